package csdk.glucentralservices.util;

import android.os.Handler;
import android.os.Looper;

public class Common {

    /**
     * Bound to the main looper when the class loads, so runnables posted from any thread run on
     * the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always throws and never returns; the return type lets callers write "throw propagate(e)".
     * Errors and runtime exceptions are rethrown unchanged, checked exceptions are wrapped in a
     * RuntimeException.
     */
    public static RuntimeException propagate(Throwable t) {
        if (t instanceof Error) {
            throw (Error)t;
        }
        else if (t instanceof RuntimeException) {
            throw (RuntimeException)t;
        }
        else {
            throw new RuntimeException(t);
        }
    }

    /**
     * Posts even when called on the UI thread, so the runnable always runs later, never inline.
     * post returns false typically when the main looper is exiting.
     */
    public static void runOnUIThread(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("runnable == null");
        }
        if (!mainHandler.post(r)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }
}
