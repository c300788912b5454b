package csdk.glucustomersupport.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * A utility class to access simple configuration objects nested within collections.
 * 
 */
public class ConfigUtil {

    /**
     * A utility method for testing if a value exists and is a true boolean value. Works for both
     * boolean and string values.
     * 
     * @param map a map containing a boolean object
     * @param key the property to look up.
     * @return the boolean value of 'key', false if 'key' isn't defined.
     */
    public static boolean getBoolean(Object map, String key) {
        return getBoolean(map, key, false);
    }

    /**
     * Test if the given value is a boolean and if so return it.
     * 
     * @param map a map object containing a boolean value.
     * @param key the property to look up
     * @param defaultValue the default return value if 'key' isn't defined
     * @return the boolean value of 'key' or 'defaultValue' if 'key' isn't defined
     */
    public static boolean getBoolean(Object map, String key, boolean defaultValue) {
        // A missing key and a key explicitly mapped to null both yield defaultValue, so the two
        // cases cannot be told apart.
        Object value = getObject(map, key, null);
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String sValue = (String) value;
            // Only the exact lowercase strings "true" and "false" are accepted; "TRUE", "1" or
            // "yes" fall through to the exception below.
            if (TextUtils.equals(sValue, "true")) {
                return true;
            } else if (TextUtils.equals(sValue, "false")) {
                return false;
            } else {
                throw new IllegalArgumentException("Can't convert string to boolean value: "
                            + sValue + ".");
            }
        } else {
            throw new IllegalArgumentException("Unsupported type for boolean value: "
                        + value.getClass());
        }
    }

    /**
     * @param map a map object containing a long value.
     * @param key the property to look up
     * @return long value of key if key maps to long value.
     */
    public static long getLong(Object map, String key) {
        return getLong(map, key, 0);
    }

    /**
     * Get a long from a map
     * 
     * @param map a Map with key and objects to look up
     * @param key the key string to look up
     * @param defaultValue default value if key does not exist
     * @return the key value if exists, default value otherwise.
     */
    public static long getLong(Object map, String key, long defaultValue) {
        Object value = getObject(map, key, null);
        if (value == null) {
            return defaultValue;
        }

        // Any Number is narrowed with longValue(), so a stored 3.9 becomes 3 and an out-of-range
        // value wraps silently.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            // A non-numeric string, or one such as "3.5", throws NumberFormatException rather than
            // returning defaultValue.
            return Long.parseLong(((String) value));
        } else {
            throw new IllegalArgumentException("Unsupported type for long value: "
                        + value.getClass());
        }
    }

    /**
     * @param map a map object containing a double value.
     * @param key the property to look up
     * @return double value of key if key maps to double value.
     */
    public static double getDouble(Object map, String key) {
        return getDouble(map, key, 0.0);
    }

    /**
     * Get a double from a map
     * 
     * @param map a Map with key and objects to look up
     * @param key the key string to look up
     * @param defaultValue default value if key does not exist
     * @return the key value if exists, default value otherwise.
     */
    public static double getDouble(Object map, String key, double defaultValue) {
        Object value = getObject(map, key, null);
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            // Malformed text throws NumberFormatException; only a missing or null value falls back
            // to the default.
            return Double.parseDouble(((String) value));
        } else {
            throw new IllegalArgumentException("Unsupported type for double value: "
                        + value.getClass());
        }
    }

    /**
     * @param map a map object containing a String value.
     * @param key the property to look up
     * @return String value of key if key maps to String value.
     */
    public static String getString(Object map, String key) {
        return getString(map, key, null);
    }

    /**
     * Get a string from a map
     * 
     * @param map a Map with key and objects to look up
     * @param key the key string to look up
     * @param defaultValue default value if key does not exist
     * @return the key value if exists, default value otherwise.
     */
    public static String getString(Object map, String key, String defaultValue) {
        Object value = getObject(map, key, null);
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        } else {
            throw new IllegalArgumentException("Unsupported type for string value: "
                        + value.getClass());
        }
    }

    /**
     * @param map a map object containing a Map object.
     * @param key the property to look up
     * @return Map if key maps to a Map.
     */
    public static Map<String, Object> getMap(Object map, String key) {
        return getMap(map, key, null);
    }

    public static Map<String, Object> getMap(Object map, String key, Map<String, Object> defaultValue) {
        Object value = getObject(map, key, null);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Map<?, ?>) {
            // Unchecked cast: the keys and values are not verified, so a map with non-String keys
            // fails only when a caller reads them.
            return (Map<String, Object>) value;
        } else {
            throw new IllegalArgumentException("Unsupported type for map value: "
                       + value.getClass());
        }
    }

    /**
     * @param map a map object containing a List object.
     * @param key the property to look up
     * @return List if key maps to a List collection
     */
    public static List<Object> getList(Object map, String key) {
        return getList(map, key, null);
    }

    /**
     * Get a list from a Map
     * 
     * @param map a Map with keys and values
     * @param key the key string to look up
     * @param defaultValue the default value if the key does not exist or value is null
     * @return a list of Objects or defaultValue if the key does not exist or value is null
     */
    public static List<Object> getList(Object map, String key, List<Object> defaultValue) {
        Object value = getObject(map, key, null);
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof List<?>) {
            // Unchecked cast: the element types are not checked here.
            return (List<Object>) value;
        } else {
            throw new IllegalArgumentException("Unsupported type for list value: "
                       + value.getClass());
        }
    }

    /**
     * @param map a map object containing a object value.
     * @param key the property to look up
     * @return Object value of key if key maps to Object.
     */
    public static Object getObject(Object map, String key) {
        return getObject(map, key, null);
    }

    /**
     * @param map a map object containing a Object value.
     * @param key the property to look up
     * @param defaultValue default value if Object not found in map
     * @return Object key value of key if key maps to Object.
     */
    public static Object getObject(Object map, String key, Object defaultValue) {
        if (map == null) {
            return defaultValue;
        }

        Object it = map;

        // The key is a dotted path walked one level at a time, e.g. "a.b.c" reads
        // map.get("a").get("b").get("c").
        for (String keyFragment : splitPath(key)) {
            // A missing level, including a null found at the last fragment, returns
            // defaultValue.
            if (it == null) {
                return defaultValue;
            }
            // Every intermediate level must be a Map; a non-map value part-way along the path
            // throws ClassCastException.
            it = ((Map<String, Object>) it).get(keyFragment);
        }

        return it != null ? it : defaultValue;
    }

    private static String[] splitPath(String key) {
        // The argument to split is a regex, so the dot must be escaped; an unescaped "." would
        // match every character and yield no fragments. A null key throws NullPointerException.
        return key.split("\\.");
    }
}
