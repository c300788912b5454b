package csdk.glucustomersupport.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Simple Key-Value String Store
 * Delegates to the central services key-value store via reflection, if it is present.
 * </p>
 */
public class StringStore {

    /**
     * The stored names are fixed in the keys map; renaming an entry there orphans values already
     * saved under the old name.
     */
    public enum Key {
        ANALYTICS_ID,
        LOCATION_ISO_CODE,
        IDENTITY_PIN,
        UNDER_AGE_USER,
        PREEXISTING_UNDER_AGE_USER
    }

    /**
     * Enum members map to the string keys used in the shared store. A member with no entry here is
     * rejected by get and set.
     */
    private static final Map<Key, String> keys = new HashMap<Key, String>() {{
        put(Key.ANALYTICS_ID, "AnalyticsID");
        put(Key.LOCATION_ISO_CODE, "LocationISOCode");
        put(Key.IDENTITY_PIN, "IdentityPin");
        put(Key.UNDER_AGE_USER, "UnderAge");
        put(Key.PREEXISTING_UNDER_AGE_USER, "PreExistingUnderAge");
    }};

    private static final String gcsClassName = "csdk.glucentralservices.kvstore.StringStore";
    private static final String getMethodName = "get";
    private static final String setMethodName = "set";

    /**
     * The "*init" and "*destroy" keys are sent straight through the private set, bypassing the Key
     * lookup.
     */
    public static void init() {
        set("*init", "glucustomersupport");
    }

    public static void destroy() {
        set("*destroy", "glucustomersupport");
    }

    private static void log(String msg) {
        Log.d(StringStore.class.getSimpleName(), msg);
    }

    /**
     * Reflection lets this work whether or not the central store class is packaged; when it is
     * absent the method logs and returns null.
     */
    private static String get(String key) {
        String value = null;

        try {
            Class<?> cls = Class.forName(gcsClassName);
            Method obtainedMethod = cls.getMethod(getMethodName, String.class);
            value = (String) obtainedMethod.invoke(null, key);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            // Failures during invocation are only printed, so callers see null just as if nothing
            // were stored.
            e.printStackTrace();
        }

        return value;
    }

    private static void set( String key, String value) {
        try {
            Class<?> cls = Class.forName(gcsClassName);
            Method obtainedMethod = cls.getMethod(setMethodName, String.class, String.class);
            obtainedMethod.invoke(null, key, value);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get value from store by key.
     *
     * @param stringKey the key to retrieve the value for.
     * @return the stored value, or null if the key is invalid or no value is stored
     */
    public static String get(Key stringKey) {
        if (!keys.containsKey(stringKey)) {
            log("Invalid Key: " + stringKey);
            return null;
        }
        return get(keys.get(stringKey));
    }

    /**
     * Get a value from the store by key.
     *
     * @param stringKey    the key to retrieve the value for.
     * @param defaultValue the default String value.
     * @return the stored value if it is non-empty - defaultValue otherwise
     */
    public static String getOrDefault(Key stringKey, String defaultValue) {
        String value = get(stringKey);
        // An empty stored string is treated as absent and replaced by defaultValue.
        return (value != null && !value.isEmpty()) ? value : defaultValue;
    }

    /**
     * Set value in store.
     *
     * @param stringKey the key to associate the value with.
     * @param value    the value to set for the key.
     */
    public static void set(Key stringKey, String value) {
        if (!keys.containsKey(stringKey)) {
            log("Invalid Key: " + stringKey);
            return;
        }
        set(keys.get(stringKey), value);
    }
}
