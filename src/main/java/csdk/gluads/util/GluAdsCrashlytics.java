package csdk.gluads.util;

import java.lang.reflect.Method;

/**
 * Helper to invoke Crashlytics methods via reflection.
 */
public class GluAdsCrashlytics {

    /**
     * Invokes FirebaseCrashlytics.getInstance().setCustomKey(String, String)
     * from firebase-crashlytics, if detected in classpath. Otherwise no-op.
     */
    public static void setCustomKeyString(String key, String value) {
        // Any failure, such as the library being absent or the API being different, is silently
        // ignored.
        try {
            Class<?> firebaseCrashlyticsClass =
                Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            Method getInstance = firebaseCrashlyticsClass.getMethod("getInstance");
            Object crashlytics = getInstance.invoke(null);
            if (crashlytics != null) {
                Method setCustomKey = firebaseCrashlyticsClass.getMethod("setCustomKey", String.class, String.class);
                setCustomKey.invoke(crashlytics, key, value);
            }
        } catch (Exception e) {
            // Don't care.
        }
    }


    /**
     * Invokes FirebaseCrashlytics.getInstance().log(String)
     * from firebase-crashlytics, if detected in classpath. Otherwise no-op.
     */
    public static void logMessage(String message) {
        // Same lookup as setCustomKeyString, and failures are ignored in the same way.
        try {
            Class<?> firebaseCrashlyticsClass =
                Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            Method getInstance = firebaseCrashlyticsClass.getMethod("getInstance");
            Object crashlytics = getInstance.invoke(null);
            if (crashlytics != null) {
                Method log = firebaseCrashlyticsClass.getMethod("log", String.class);
                log.invoke(crashlytics, message);
            }
        } catch (Exception e) {
            // Don't care.
        }
    }
}
