/*
 * Static helpers for argument checks, rethrowing, null-or-empty tests, random UUID strings, new
 * maps and delayed posting to the main thread.
 */
package csdk.gluapptracking.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Common {
    /**
     * Built when the class loads, and bound to the main looper wherever that happens.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void require(boolean cond, String msg) {
        // With a null msg the exception carries no message.
        if (!cond)
            throw msg != null ? new IllegalArgumentException(msg) : new IllegalArgumentException();
    }

    /**
     * If the argument is an Error or RuntimeException, throws it; otherwise wraps it in a
     * RuntimeException and throws that.
     */
    public static RuntimeException propagate(Throwable e) {
        // It never returns normally; the RuntimeException return type lets a caller write throw
        // Common.propagate(e) to end a branch.
        if ( e instanceof Error ) throw (Error)e;
        if ( e instanceof RuntimeException ) throw (RuntimeException)e;
        throw new RuntimeException(e);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return (array == null || array.length == 0);
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    public static <K,V> Map<K,V> createMap() {
        return new HashMap<K,V>();
    }

    public static void runOnUIThreadDelayed(Runnable runnable, long delayMillis) {
        Common.require(runnable != null, "runnable == null");

        // postDelayed returns false when the main looper is quitting, and that case is raised as
        // an error rather than dropped.
        if (!mainHandler.postDelayed(runnable, delayMillis))
            throw new IllegalStateException("Failed to post runnable");
    }
}
