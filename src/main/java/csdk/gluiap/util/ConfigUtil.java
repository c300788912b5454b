/*
 * Every typed getter looks up the raw value through getObject and then converts it. A null result
 * gives the caller's default, a matching type is returned, a string is parsed where the type
 * allows, and anything else throws IllegalArgumentException. The single-argument overloads supply
 * false, 0, 0.0 or null as the default.
 */
package csdk.gluiap.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/*
 * Reads typed values from a JSON-like tree of Maps, Lists and plain values.
 *
 * Values are addressed by key paths: keys separated by dots ("."). For example, the key
 * path "b.c" is the entry "c" within the object "b" of the root object. Every step along
 * the path is looked up in a Map; if an intermediate value is missing, the default value
 * is returned.
 */
public class ConfigUtil {
    public static boolean getBoolean(Object root, String keyPath) {
        return getBoolean(root, keyPath, false);
    }

    @SuppressWarnings("unchecked")
    public static boolean getBoolean(Object root, String keyPath, boolean defaultValue) {
        Object val = getObject(root, keyPath, null);

        if (val == null) {
            return defaultValue;
        }

        if (val instanceof Boolean) {
            return (Boolean)val;
        }

        if (val instanceof String) {
            String str = (String)val;
            // The match is exact and case-sensitive, so "TRUE" or "1" throws instead of
            // converting.
            if (TextUtils.equals(str, "true")) {
                return true;
            }
            if (TextUtils.equals(str, "false")) {
                return false;
            }
            throw new IllegalArgumentException("Can't convert string to boolean value: " + str + ".");
        }

        throw new IllegalArgumentException("Unsupported type for boolean value: " + val.getClass());
    }

    public static long getLong(Object root, String keyPath) {
        return getLong(root, keyPath, 0L);
    }

    @SuppressWarnings("unchecked")
    public static long getLong(Object root, String keyPath, long defaultValue) {
        Object val = getObject(root, keyPath, null);

        if (val == null) {
            return defaultValue;
        }

        if (val instanceof Number) {
            // Floating values are truncated, so 2.9 gives 2; a string such as "2.5" makes
            // parseLong throw NumberFormatException.
            return ((Number)val).longValue();
        }

        if (val instanceof String) {
            return Long.parseLong((String)val);
        }

        throw new IllegalArgumentException("Unsupported type for long value: " + val.getClass());
    }

    public static double getDouble(Object root, String keyPath) {
        return getDouble(root, keyPath, 0.0);
    }

    @SuppressWarnings("unchecked")
    public static double getDouble(Object root, String keyPath, double defaultValue) {
        Object val = getObject(root, keyPath, null);

        if (val == null) {
            return defaultValue;
        }

        if (val instanceof Number) {
            return ((Number)val).doubleValue();
        }

        if (val instanceof String) {
            return Double.parseDouble((String)val);
        }

        throw new IllegalArgumentException("Unsupported type for double value: " + val.getClass());
    }

    public static String getString(Object root, String keyPath) {
        return getString(root, keyPath, null);
    }

    @SuppressWarnings("unchecked")
    public static String getString(Object root, String keyPath, String defaultValue) {
        Object val = getObject(root, keyPath, null);

        if (val == null) {
            return defaultValue;
        }

        if (val instanceof String) {
            return (String)val;
        }

        // numbers and booleans are returned in their string form
        if (val instanceof Number || val instanceof Boolean) {
            // For example, a stored 5L gives "5" and true gives "true"; maps and lists throw.
            return val.toString();
        }

        throw new IllegalArgumentException("Unsupported type for string value: " + val.getClass());
    }

    public static Map<String,Object> getMap(Object root, String keyPath) {
        return getMap(root, keyPath, null);
    }

    @SuppressWarnings("unchecked")
    public static Map<String,Object> getMap(Object root, String keyPath, Map<String,Object> defaultValue) {
        Object val = getObject(root, keyPath, null);

        if (val == null) {
            return defaultValue;
        }

        if (val instanceof Map) {
            // Returns the stored map itself, so changes made by the caller show up in the tree.
            return ((Map<String,Object>)val);
        }

        throw new IllegalArgumentException("Unsupported type for map value: " + val.getClass());
    }

    public static List<Object> getList(Object root, String keyPath) {
        return getList(root, keyPath, null);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getList(Object root, String keyPath, List<Object> defaultValue) {
        Object val = getObject(root, keyPath, null);

        if (val == null) {
            return defaultValue;
        }

        if (val instanceof List) {
            // Returns the stored list itself, not a copy.
            return ((List<Object>)val);
        }

        throw new IllegalArgumentException("Unsupported type for list value: " + val.getClass());
    }

    public static Object getObject(Object root, String keyPath) {
        return getObject(root, keyPath, null);
    }

    @SuppressWarnings("unchecked")
    public static Object getObject(Object root, String keyPath, Object defaultValue) {
        if (root == null) {
            return defaultValue;
        }

        Object val = root;

        for (String key : splitPath(keyPath)) {
            if (val == null) {
                return defaultValue;
            }

            // Each value before the last key must be a Map; any other type fails this cast with
            // ClassCastException.
            Map<String, Object> oval = (Map<String, Object>)val;
            val = oval.get(key);
        }

        // A path that resolves to a stored null returns the default, just like a missing key does.
        return val != null ? val : defaultValue;
    }

    private static String[] splitPath(String keyPath) {
        // "a.b" splits to ["a","b"] and "" to [""]; a null path throws NullPointerException.
        return keyPath.split("\\.");
    }
}
