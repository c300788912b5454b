/*
 * Reads and writes string values in the central-services key-value store by calling its static get
 * and set through reflection, so this plugin builds and runs without a compile-time dependency on
 * it. Client Key values map to store key names; keys missing from that map are logged and ignored.
 * If the store class or method can't be found, the failure is logged, get returns null and set
 * does nothing. init and destroy send marker keys with this plugin's name through the same set
 * path.
 */
package com.nordanix.plugins.gluanalytics.kvstore;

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
        LOCATION_IP_ADDRESS,
        LOCATION_ISO_CODE
    }

    // map client keys to gcs keys
    private static final Map<Key, String> keys = new HashMap<Key, String>() {{
        put(Key.ANALYTICS_ID, "AnalyticsID");
        put(Key.ANALYTICS_APP_NAME, "AnalyticsAppName");
        put(Key.ANALYTICS_ENV, "AnalyticsEnvironment");
        put(Key.REV_ID, "RevID");
        put(Key.SESSION_ID, "SessionID");
        put(Key.LOCATION_IP_ADDRESS, "LocationIPAddress");
        put(Key.LOCATION_ISO_CODE, "LocationISOCode");
    }};

    private static final String gcsClassName = "csdk.glucentralservices.kvstore.StringStore";
    private static final String setMethodName = "set";
    private static final String getMethodName = "get";

    public static void init() {
        // Raw marker key outside the Key map, so it goes straight to the private set.
        StringStore.set("*init", "gluanalytics");
    }

    public static void destroy() {
        StringStore.set("*destroy", "gluanalytics");
    }

    private static void log(String message) {
        Log.d(StringStore.class.getSimpleName(), message);
    }

    /**
     * Looks up the class and method on every call and invokes the static method with a null
     * receiver; a missing class or method and any other failure, including a non-String result,
     * all yield null.
     */
    private static String get(String gcsKey) {
        String gcsValue = null;

        try {
            Class<?> clazz = Class.forName(gcsClassName);
            Method method = clazz.getMethod(getMethodName, String.class);
            gcsValue = (String)method.invoke(null, gcsKey);
        }
        catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return gcsValue;
    }

    private static void set(String gcsKey, String gcsValue) {
        try {
            Class<?> clazz = Class.forName(gcsClassName);
            Method method = clazz.getMethod(setMethodName, String.class, String.class);
            method.invoke(null, gcsKey, gcsValue);
        }
        catch (ClassNotFoundException | NoSuchMethodException e) {
            log("Can't find GCS");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chosen over the private get(String) by the Key parameter type.
     */
    public static String get(Key k) {
        if (!keys.containsKey(k)) {
            log("Invalid Key: " + k);
            return null;
        }
        return get(keys.get(k));
    }

    public static String getOrDefault(Key k, String defaultValue) {
        String value = get(k);
        // An empty stored value counts as missing: a store holding "" returns defaultValue.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * A null value is passed through to the store unchanged.
     */
    public static void set(Key k, String value) {
        if (!keys.containsKey(k)) {
            log("Invalid Key: " + k);
            return;
        }
        set(keys.get(k), value);
    }
}
