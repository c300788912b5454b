/*
 * Maps a fixed set of keys onto named string slots in an external string store class, reached by
 * reflection so that class need only be present at run time. Each get and set looks up the class
 * and method again; when either is missing, reads return null and writes are dropped, each after a
 * log line.
 */
package csdk.gluiap.kvstore;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StringStore {
    public enum Key {
        ANALYTICS_ID,
        ANALYTICS_APP_NAME,
        ANALYTICS_ENV,
        REV_ID,
        SESSION_ID,
        USER_ID,
        RECEIPT_ENVIRONMENT,
        LOCATION_IP_ADDRESS,
        LOCALE
    }

    private static final String getMethodName = "get";
    private static final String setMethodName = "set";
    private static final String gcsClassName = "csdk.glucentralservices.kvstore.StringStore";

    /**
     * Every Key constant has an entry, so the containsKey checks in get and set fail only for a
     * null key; for example, USER_ID is stored under "IAPUserID".
     */
    private static final Map<Key, String> keys = new HashMap<Key, String>() {{
        put(Key.ANALYTICS_ID, "AnalyticsID");
        put(Key.ANALYTICS_APP_NAME, "AnalyticsAppName");
        put(Key.ANALYTICS_ENV, "AnalyticsEnvironment");
        put(Key.REV_ID, "RevID");
        put(Key.SESSION_ID, "SessionID");
        put(Key.USER_ID, "IAPUserID");
        put(Key.RECEIPT_ENVIRONMENT, "ReceiptEnvironment");
        put(Key.LOCATION_IP_ADDRESS, "LocationIPAddress");
        put(Key.LOCALE, "IAPLocale");
    }};

    public static void init() {
        // init and destroy send reserved keys starting with "*" through the same reflective set,
        // with the value "gluiap".
        StringStore.set("*init", "gluiap");
    }

    public static void destroy() {
        StringStore.set("*destroy", "gluiap");
    }

    private static void log(String msg) {
        Log.d(StringStore.class.getSimpleName(), msg);
    }

    // Values are stored through the GCS StringStore, reached by reflection.
    private static String get(String key) {
        String result = null;
        try {
            Class<?> gcsClass = Class.forName(gcsClassName);
            Method method = gcsClass.getMethod(getMethodName, String.class);
            // invoke gets a null receiver, so the looked-up get and set must be static; any other
            // failure, including one thrown inside the store, is printed and leaves result null.
            result = (String) method.invoke(null, key);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void set(String key, String value) {
        try {
            Class<?> gcsClass = Class.forName(gcsClassName);
            Method method = gcsClass.getMethod(setMethodName, String.class, String.class);
            method.invoke(null, key, value);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String get(Key key) {
        if (!keys.containsKey(key)) {
            log("Invalid Key: " + key);
            return null;
        }

        return get(keys.get(key));
    }

    public static String getOrDefault(Key key, String defaultValue) {
        String v = get(key);
        // An empty stored string counts as unset, so both "" and null give defaultValue.
        if (v == null || v.isEmpty())
            return defaultValue;

        return v;
    }

    public static void set(Key key, String value) {
        if (!keys.containsKey(key)) {
            log("Invalid Key: " + key);
            return;
        }

        set(keys.get(key), value);
    }
}
