/*
 * Helpers that log SDK versions, configuration and constructor or method invocations through a
 * given YLogger.
 */
package csdk.gluapptracking.util.log;

public class YLoggers {
    private static final int CALLER_INDEX = 1;

    // SDK

    public static void sdkVersion(final YLogger logger, final String name, final String version) {
        logger.i("SDK", "VERSION", null, "n", name, "v", version);
    }

    public static void sdkConfiguration(final YLogger logger, final String version, final Object... versionExtra) {
        logger.i("CONFIG", "SDK", version, versionExtra);
    }

    // DEVELOPER

    public static void ctor(final YLogger logger, final Object... args) {
        logger.t("TRACE", "METHOD", "INVOKE", "n", "#ctor", "args", args);
    }

    public static void method(final YLogger logger, final Object... args) {
        // The stack is captured only when trace is enabled, since building it is costly.
        if (logger.isTraceEnabled()) {
            final StackTraceElement[] elements = new Throwable().getStackTrace();

            // Element 0 is this method and element 1 is its caller, so a call from init() logs the
            // name "init".
            if (elements.length > CALLER_INDEX) {
                logger.t("TRACE", "METHOD", "INVOKE", "n", elements[CALLER_INDEX].getMethodName(), "args", args);
            }
        }
    }
}
