/*
 * Static helpers that log fixed event names through a YLogger, shaping their arguments into the
 * key/value lists that YLogger.format expects. Error helpers append an "e" pair holding the
 * Throwable so YLogger.findThrowable attaches it to the record; async helpers put an "n" pair
 * naming the operation first. method() takes the caller's method name from a new stack trace, and
 * only when trace logging is on.
 */
package csdk.glucustomersupport.util.log;

import android.os.Build;

import java.util.Arrays;

public class YLoggers {

    /**
     * In a trace taken inside method(), index 0 is method() itself, so index 1 is the method that
     * called it.
     */
    private static final int CALLER_INDEX = 1;


    public static void sdkVersion(YLogger log, String name, String version) {
        log.i("SDK.VERSION", "n", name, "v", version);
    }


    public static void sdkConfiguration(YLogger log, String sdk, Object...plist) {
        log.i("CONFIG.SDK." + sdk, plist);
    }

    public static void componentConfiguration(YLogger log, String component, Object... plist) {
        log.i("CONFIG.COMPONENT." + component, plist);
    }

    public static void sdkConfigurationError(YLogger log, String sdk, Object... plist) {
        log.i("CONFIG.SDK." + sdk, plist);
    }

    public static void componentConfigurationError(YLogger log, String component, Object... plist) {
        log.e("CONFIG.COMPONENT." + component, plist);
    }


    public static void ctor(YLogger log, Object...args) {
        // The whole args array becomes the value of the "args" key, and "#ctor" stands in for a
        // method name.
        log.t("TRACE.METHOD.INVOKE", "n", "#ctor", "args", args);
    }


    public static void method(YLogger log, Object...args) {
        // Checked before new Throwable() so the stack walk costs nothing when trace is off.
        if(log.isTraceEnabled()) {
            final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if(stackTrace.length > CALLER_INDEX) {
                log.t("TRACE.METHOD.INVOKE", "n", stackTrace[CALLER_INDEX].getMethodName(),
                          "args", args);
            }
        }
    }

    public static void warn(YLogger log, Throwable e, String event, Object... plist) {
        // E.g. warn(log, e, "LOAD", "id", 7) logs event "LOAD.ERROR" with list {"id", 7, "e", e}.
        log.w(event + ".ERROR", concatArrays(plist, new Object[]{ "e", e }));
    }

    public static void error(YLogger log, Throwable e, String event, Object... plist) {
        log.e(event + ".ERROR", concatArrays(plist, new Object[]{ "e", e }));
    }


    public static void beginAsync(YLogger log, String name, Object...plist) {
        log.d("ASYNC.BEGIN", concatArrays(new Object[]{ "n", name }, plist));
    }

    public static void endAsync(YLogger log, String name, Object...plist) {
        log.d("ASYNC.END", concatArrays(new Object[]{ "n", name }, plist));
    }

    public static void failAsync(YLogger log, Throwable e, String name, Object...plist) {
        // Resulting order is "n" first, then the caller's pairs, then "e".
        log.w("ASYNC.ERROR",
                 concatArrays(new Object[]{ "n", name }, concatArrays(plist, new Object[]{ "e", e })));
    }


    /**
     * When either side is null or empty, the other array itself is returned and not copied;
     * otherwise, e.g. lengths 2 and 3, a new array of 5 holds a2 at offsets 2 to 4.
     */
    private static Object[] concatArrays(Object[] a1, Object[] a2) {
        if(a2 == null || a2.length == 0) {
            return a1;
        } else if(a1 == null || a1.length == 0) {
            return a2;
        } else {
            Object[] result = new Object[a1.length + a2.length];
            System.arraycopy(a1, 0, result, 0, a1.length);
            System.arraycopy(a2, 0, result, a1.length, a2.length);
            return result;
        }
    }


    public static void cpuFamily(YLogger log) {
        // Logs the JVM's os.arch next to the ABIs the device reports, the latter joined by
        // Arrays.toString as "[x, y]".
        log.i("CPU.FAMILY",
                 "ARCH", System.getProperty("os.arch"),
                 "SUPPORTED_ABIS",
                 Arrays.toString(Build.SUPPORTED_ABIS));
    }
}
