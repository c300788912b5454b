/*
 * Fixed-shape event helpers on top of YLogger. Each method fills in the category, action and label
 * for one kind of event and forwards its extra key and value pairs. The events cover SDK version,
 * configuration, method tracing, warnings and errors, and CPU info.
 */
package csdk.glumarketing.util.log;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

public class YLoggers {
    /**
     * Frame 0 of a stack trace created inside method() is method() itself, so index 1 is its
     * caller.
     */
    private static final int CALLER_INDEX = 1;

    // SDK

    public static void sdkVersion(final YLogger logger, final String name, final String version) {
        logger.i("SDK", "VERSION", null, "n", name, "v", version);
    }

    public static void sdkConfiguration(final YLogger logger, final String version, final Object... versionExtra) {
        logger.i("CONFIG", "SDK", version, versionExtra);
    }

    public static void componentConfiguration(final YLogger logger, final String version, final Object... versionExtra) {
        logger.i("CONFIG", "COMPONENT", version, versionExtra);
    }

    public static void sdkConfigurationError(final YLogger logger, final String textCode, final Object... textCodeExtra) {
        logger.i("CONFIG", "SDK", textCode, textCodeExtra);
    }

    public static void componentConfigurationError(final YLogger logger, final String textCode, final Object... textCodeExtra) {
        logger.e("CONFIG", "COMPONENT", textCode, textCodeExtra);
    }

    // DEVELOPER

    public static void ctor(final YLogger logger, final Object... args) {
        // All constructor arguments go in as one "args" value rather than as separate pairs.
        logger.t("TRACE", "METHOD", "INVOKE", "n", "#ctor", "args", args);
    }

    public static void method(final YLogger logger, final Object... args) {
        // Checked first so the stack trace is only captured when FINEST records would be written.
        if (logger.isTraceEnabled()) {
            final StackTraceElement[] elements = new Throwable().getStackTrace();

            // Guards against a stack trace with too few frames; the event is then dropped without
            // notice.
            if (elements.length > CALLER_INDEX) {
                logger.t("TRACE", "METHOD", "INVOKE", "n", elements[CALLER_INDEX].getMethodName(), "args", args);
            }
        }
    }

    public static void warn(final YLogger logger, final Throwable throwable, final String category, final String action, final Object... labelExtra) {
        // Appends the pair "e", throwable so YLogger.findThrowable attaches the exception.
        // labelExtra needs an even length: with one extra value the pairs become (value, "e") and
        // the throwable is ignored as the unpaired tail.
        logger.w(category, actionError(action), labelError(action), concatArrays(labelExtra, "e", throwable));
    }

    public static void error(final YLogger logger, final Throwable throwable, final String category, final String action, final Object... labelExtra) {
        logger.e(category, actionError(action), labelError(action), concatArrays(labelExtra, "e", throwable));
    }

    /**
     * Returns one input unchanged, not a copy, when the other is null or empty; otherwise returns
     * a new array with array1's items first.
     */
    private static Object[] concatArrays(final Object[] array1, final Object... array2) {
        if (array2 == null || array2.length == 0) {
            return array1;
        }

        if (array1 == null || array1.length == 0) {
            return array2;
        }

        final Object[] result = new Object[array1.length + array2.length];

        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);

        return result;
    }

    /**
     * A null or empty action becomes "ERROR" with a null label; a given action such as "LOAD" is
     * kept and gets the label "ERROR".
     */
    private static String actionError(final String action) {
        return TextUtils.isEmpty(action) ? "ERROR" : action;
    }

    // "ERROR" goes into the label only when the action already holds a value
    private static String labelError(final String action) {
        return TextUtils.isEmpty(action) ? null : "ERROR";
    }

    // CPU

    /**
     * Logs current CPU family by determining app environment.
     *
     * @param logger Logger to use.
     */
    public static void cpuFamily(final YLogger logger) {
        // The label is the os.arch system property; the ABI list is one string value such as
        // "[arm64-v8a, armeabi-v7a]".
        logger.i("CPU.FAMILY", "ARCH", System.getProperty("os.arch"), "SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
    }
}
