package csdk.glucustomersupport.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import csdk.glucustomersupport.util.log.YLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class GluUtil {

    /**
     * Bound to the main looper at class load, so the posts below run on the UI thread whichever
     * thread calls them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A convenience method to avoid annoying boilerplate code.
     * 
     * @param requirement the required condition
     */
    public static void require(boolean requirement) {
        if (!requirement) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A convenience method that adds an additional message on top of
     * {@link #require(boolean)} in simple cases.
     */
    public static void require(boolean requirement, String msg) {
        if (!requirement) {
            throw (msg != null) ? new IllegalArgumentException(msg) : new IllegalArgumentException();
        }
    }

    /**
     * Rethrows the given throwable, wrapping checked exceptions in a {@link RuntimeException}.
     * 
     * @param throwable any {@link Throwable}
     */
    public static RuntimeException propagate(Throwable throwable) {
        // Declared to return RuntimeException but it always throws, letting callers write "throw
        // propagate(e)" to satisfy the compiler.
        if (throwable instanceof Error) {
            throw (Error) throwable;
        } else if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        } else {
            // Checked exceptions are wrapped, so callers must look at getCause() for the original.
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Convert empty strings into null
     * 
     * @param str string to be tested
     * @return {@code null} if the string is empty or null, original string otherwise
     */
    public static String emptyToNull(String str) {
        // Only the empty string becomes null; whitespace such as " " is returned unchanged.
        return (str != null && str.length() <= 0) ? null : str;
    }

    /**
     * Plumbing to call a {@link Callable} in a generic way, rethrowing checked exceptions
     * as unchecked ones.
     * 
     * @param call any {@link Callable}
     * @return the result of 'call'
     */
    public static <T> T call(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception ex) {
            throw propagate(ex);
        }
    }

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<K, V>();
    }

    /**
     * Copies only the top-level entries; nested maps and lists are shared with the source.
     */
    public static <K, V> Map<K, V> shallowClone(Map<K, V> nullablePofo) {
        if (nullablePofo == null) {
            return null;
        }

        Map<K, V> copy = createMap();
        copy.putAll(nullablePofo);
        return copy;
    }

    public static void runOnUIThread(Runnable runnable) {
        require(runnable != null, "runnable == null");
        // post() returns false when the main looper is quitting, and this surfaces that as an
        // exception instead of dropping the task.
        if (!mainHandler.post(runnable)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void runOnUIThreadDelayed(Runnable runnable, long delayMS) {
        require(runnable != null, "runnable == null");
        if (!mainHandler.postDelayed(runnable, delayMS)) {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void log(boolean isEnabled, String msg, Object... args) {
        if (isEnabled) {
            String formatString = YLogger.format(msg, args);
            // Any Throwable among args is passed to Log.d so its stack trace is logged alongside
            // the message.
            Throwable throwable = YLogger.findThrowable(args);
            Log.d("GluCustomerSupport",  formatString, throwable);
        }
    }
}
