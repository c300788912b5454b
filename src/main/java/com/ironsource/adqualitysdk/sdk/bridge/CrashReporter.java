/*
 * Handles uncaught exceptions by reporting the throwable to ErrorReporter with three decoded
 * strings and flushing the agent's buffered data. It then forwards the same thread and throwable
 * to the manager's default handler. The decoder turns each input char into output with a four-slot
 * keyed stream, whose working state lives in LcgDecodeState and is guarded by that class's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;

final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static int counterSeed = 1;
    private static long xorLong;
    private static int counterState;
    private static int xorInt;
    private static char xorChar = '\u9058';
    private EventManager agent;

    CrashReporter(EventManager agent) {
        this.agent = agent;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        int i = counterSeed + 77;
        counterState = i % 128;
        int parity = i % 2;
        int seedIncrement = TextUtils.lastIndexOf("", '0') + 369916310;
        float maxVolume = AudioTrack.getMaxVolume();
        ErrorReporter.report(decryptText("", seedIncrement,
                (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1), "\0\0\0\0",
                "").intern(),
                decryptText("",
                -1 - TextUtils.indexOf("", '0', 0, 0), (char) (11072 - TextUtils.lastIndexOf("", '0')), "\0\0\0\0",
                "").intern(),
                decryptText("", View.getDefaultSize(0, 0) - 1258042885,
                (char) (android.os.Process.myPid() >> 22), "\0\0\0\0", "").intern(), throwable);
        // Reporting and flushing both happen before delegation, so they finish before the default
        // handler takes over.
        agent.flushAll();
        EventManager.getDefaultHandler(agent).uncaughtException(thread, throwable);
        int i3 = counterState + 117;
        counterSeed = i3 % 128;
        int parity2 = i3 % 2;
    }

    // Decodes an obfuscated string by XOR with a multiplicative key stream.
    private static String decryptText(String input, int seedIncrement, char firstKey, String stateSeed, String keySeed) {
        char[] keyChars = keySeed != null ? keySeed.toCharArray() : null;
        char[] stateChars = stateSeed != null ? stateSeed.toCharArray() : null;
        char[] inputChars = input != null ? input.toCharArray() : null;
        String result;
        synchronized (LcgDecodeState.lock) {
            // Both arrays are copied and need at least four entries, because slots are chosen mod
            // 4.
            char[] keys = keyChars.clone();
            char[] state = stateChars.clone();
            keys[0] = (char) (firstKey ^ keys[0]);
            state[2] += (char) seedIncrement;
            int length = inputChars.length;
            char[] output = new char[length];
            LcgDecodeState.index = 0;
            while (LcgDecodeState.index < length) {
                int carryIndex = (LcgDecodeState.index + 2) % 4;
                int slot = (LcgDecodeState.index + 3) % 4;
                // For index i, the new key is (keys[i mod 4] * 32718 + state[(i + 2) mod 4]) mod
                // 65535. The matching quotient by 65535 becomes the carry in state[(i + 3) mod 4],
                // computed from keys[slot] before it is replaced. For example, at i = 0 with
                // keys[0] = 2 and state[2] = 1, the key is 65437.
                LcgDecodeState.value = (char) ((keys[LcgDecodeState.index % 4] * 32718 + state[carryIndex]) % 65535);
                state[slot] = (char) ((keys[slot] * 32718 + state[carryIndex]) / 65535);
                keys[slot] = LcgDecodeState.value;
                int position = LcgDecodeState.index;
                char inputChar = inputChars[LcgDecodeState.index];
                // The output char is the new key XORed with the input char and the three static
                // xor fields, truncated to 16 bits.
                output[position] = (char) (int) (keys[slot] ^ inputChar ^ xorLong ^ xorInt ^ xorChar);
                LcgDecodeState.index++;
            }
            result = new String(output);
        }
        return result;
    }
}
