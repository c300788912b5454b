/*
 * Helpers that write structured entries to a YLogger: each picks a level and an event tag and
 * passes alternating key/value arguments. Error helpers append "e" with the throwable. Async
 * helpers put "n" with the operation name first. Both build their arguments through concatArrays.
 * method() reads the caller's name from a stack trace, and only when trace logging is on.
 */
package csdk.gluads.util.log;

import android.os.Build;

import java.util.Arrays;

public class YLoggers {
    /**
     * Index 0 of a new Throwable's stack is method() itself, so index 1 is whoever called it.
     */
    private final static int CALLER_INDEX = 1;

    public static void sdkVersion(YLogger logger, String name, String version) {
        logger.i("SDK.VERSION", "n", name, "v", version);
    }

    public static void sdkConfiguration(YLogger logger, String sdkName, Object... p) {
        logger.i("CONFIG.SDK." + sdkName, p);
    }

    public static void componentConfiguration(YLogger logger, String componentName, Object... p) {
        logger.i("CONFIG.COMPONENT." + componentName, p);
    }

    public static void sdkConfigurationError(YLogger logger, String sdkName, Object... p) {
        logger.e("CONFIG.SDK." + sdkName, p);
    }

    public static void componentConfigurationError(YLogger logger, String componentName, Object... p) {
        logger.e("CONFIG.COMPONENT." + componentName, p);
    }

    public static void ctor(YLogger logger, Object... p) {
        // p is passed as a single value under "args", so the constructor arguments stay grouped as
        // one array.
        logger.t("TRACE.METHOD.INVOKE", "n", "#ctor", "args", p);
    }

    public static void method(YLogger logger, Object... p) {
        if (!logger.isTraceEnabled()) {
            return;
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Guards against a stack too short to hold a caller frame, which would otherwise index out
        // of bounds.
        if (elements.length <= CALLER_INDEX) {
            return;
        }

        StackTraceElement element = elements[CALLER_INDEX];
        String mName = element.getMethodName();

        logger.t("TRACE.METHOD.INVOKE", "n", mName, "args", p);
    }

    public static void warn(YLogger logger, Throwable e, String errorContext, Object... p) {
        logger.w(errorContext + ".ERROR", concatArrays(p, new Object[] {"e", e}));
    }

    public static void error(YLogger logger, Throwable e, String errorContext, Object... p) {
        logger.e(errorContext + ".ERROR", concatArrays(p, new Object[] {"e", e}));
    }

    public static void beginAsync(YLogger logger, String opName, Object... p) {
        logger.d("ASYNC.BEGIN", concatArrays(new Object[] {"n", opName}, p));
    }

    public static void endAsync(YLogger logger, String opName, Object... p) {
        logger.d("ASYNC.END", concatArrays(new Object[] {"n", opName}, p));
    }

    public static void failAsync(YLogger logger, Throwable e, String opName, Object... p) {
        // Resulting order: "n", opName, then the caller's pairs, then "e" and the throwable.
        logger.w("ASYNC.ERROR", concatArrays(new Object[] {"n", opName}, concatArrays(p, new Object[] {"e", e})));
    }

    /**
     * Returns one input unchanged, not copied, when the other is null or empty; example:
     * {"n","load"} and {"k",1} give a new four-element array with a1 first.
     */
    private static Object[] concatArrays(Object[] a1, Object[] a2) {
        if (a2 == null || a2.length == 0) {
            return a1;
        } else if (a1 == null || a1.length == 0) {
            return a2;
        } else {
            Object[] a3 = new Object[a1.length + a2.length];

            System.arraycopy(a1, 0, a3, 0, a1.length);
            System.arraycopy(a2, 0, a3, a1.length, a2.length);

            return a3;
        }
    }

    public static void cpuFamily(YLogger logger) {
        logger.i(
                "CPU.FAMILY",
                "ARCH", System.getProperty("os.arch"),
                "SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
    }
}
