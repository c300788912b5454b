/*
 * Reads and writes a small fixed set of string values by calling static get and set methods on
 * another class, found by name through reflection on each call, so this code runs whether or not
 * that class is present. Public methods accept only Key values, which the keys map translates into
 * the string names passed on. Unknown keys and failed lookups are logged and become null reads or
 * ignored writes.
 */
package csdk.glumarketing.util;

import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StringStore {

    private static void log(String s) {
        Log.d(StringStore.class.getSimpleName(), s);
    }

    private static final String gcsClassName = "csdk.glucentralservices.kvstore.StringStore";
    private static final String getMethodName = "get";
    private static final String setMethodName = "set";

    private static String get(String k) {
        String value = null;
        try {
            // The class and method are looked up again on every call rather than cached; when the
            // class is absent, reads return null.
            Class<?> storeClass = Class.forName(gcsClassName);
            Method method = storeClass.getMethod(getMethodName, String.class);
            value = (String) method.invoke(null, k);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static void set(String k, String v) {
        try {
            Class<?> storeClass = Class.forName(gcsClassName);
            Method method = storeClass.getMethod(setMethodName, String.class, String.class);
            method.invoke(null, k, v);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum Key {
        USER_ID,
        ANALYTICS_ID,
    }

    private static final Map<Key, String> keys = new HashMap<Key, String>(){
        {
            put(Key.USER_ID, "UserID");
            put(Key.ANALYTICS_ID, "AnalyticsID");
        }
    };

    @Nullable
    public static String get(Key k) {
        // Guards against an enum constant that has no entry in the keys map.
        if (!keys.containsKey(k)) {
            log("Invalid Key: " + k);
            return null;
        }
        return get(keys.get(k));
    }

    @Nullable
    public static String getOrDefault(Key k, String defaultValue) {
        String value = get(k);
        // An empty stored string counts as missing; for example "" returns defaultValue.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static void set(Key k, @Nullable String v) {
        if (!keys.containsKey(k)) {
            log("Invalid Key: " + k);
            return;
        }
        set(keys.get(k), v);
    }
}
