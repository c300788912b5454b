package com.nordanix.disneygame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;

/**
 * The stand-in of the game's native side (stubs/native/game.c, libgamenative) as the tests and the
 * start see it: loading this class loads the library, and the lines that its callbacks printed can
 * be read back.
 */
public final class GameNative {
    static {
        // Runs once, on first use of the class.
        System.loadLibrary("gamenative");
    }

    private static final StringBuilder sPrinted = new StringBuilder();

    private static native byte[] takePrinted();

    /**
     * Empty on purpose: calling it initializes the class, which loads the library.
     */
    public static void load() {
    }

    /** Forgets what was printed so far. */
    public static void clear() {
        // Drains the native buffer too, so earlier output cannot reappear in a later awaitLine.
        takePrinted();
        sPrinted.setLength(0);
    }

    /**
     * Runs the main looper's posted work until a printed line starts with prefix, and returns that
     * line (the other lines stay for later calls); fails after a few seconds.
     */
    public static String awaitLine(String prefix) throws InterruptedException {
        // 500 rounds with a 10 ms sleep each: at least 5 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sPrinted.append(new String(takePrinted(), StandardCharsets.UTF_8));
            for (String line : sPrinted.toString().split("\n")) {
                if (line.startsWith(prefix)) {
                    int at = sPrinted.indexOf(line + "\n");
                    // Removes only the matched line and its newline; other lines stay for later
                    // calls.
                    sPrinted.delete(at, at + line.length() + 1);
                    return line;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no line " + prefix + " in: " + sPrinted);
    }
}
