/*
 * Reads typed values out of a config tree of nested Maps using dot-separated paths such as
 * "ads.timeout". Every getter goes through getObject, which walks one Map level per path segment,
 * then converts the leaf: Numbers and numeric strings to numbers, "true"/"false" to booleans, and
 * scalars to strings. A missing or null leaf yields the caller's default, while a leaf of an
 * unsupported type throws IllegalArgumentException rather than falling back.
 */
package csdk.glumarketing.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class ConfigUtil {
    public static boolean getBoolean(Object obj, String path){
        // An absent value reads as false.
        return getBoolean(obj, path, false);
    }

    public static boolean getBoolean(Object obj, String path, boolean def){
        Object o = getObject(obj, path, null);
        if (o == null) return def;
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof String) {
            String s = (String) o;
            // The match is exact and case-sensitive, so "TRUE" or "1" throws instead of
            // converting.
            if (TextUtils.equals(s, "true")) return true;
            if (TextUtils.equals(s, "false")) return false;
            throw new IllegalArgumentException("Can't convert string to boolean value: " + s + ".");
        }
        throw new IllegalArgumentException("Unsupported type for boolean value: " + o.getClass());
    }

    /**
     * Has no default overload; an absent value gives null, so callers must null-check before
     * unboxing.
     */
    public static Integer getInteger(Object obj, String path){
        Object o = getObject(obj, path, null);
        if (o == null) return null;
        // Fractional numbers are truncated, so 3.9 becomes 3, but the string "3.9" makes parseInt
        // throw NumberFormatException.
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) return Integer.parseInt((String) o);
        throw new IllegalArgumentException("Unsupported type for integer value: " + o.getClass());
    }

    public static long getLong(Object obj, String path){
        // An absent value reads as 0.
        return getLong(obj, path, 0);
    }

    public static long getLong(Object obj, String path, long def){
        Object o = getObject(obj, path, null);
        if (o == null) return def;
        if (o instanceof Number) return ((Number)o).longValue();
        // Strings must be plain integers; "10.5" throws NumberFormatException, while the Number
        // 10.5 gives 10.
        if (o instanceof String) return Long.parseLong((String) o);
        throw new IllegalArgumentException("Unsupported type for long value: " + o.getClass());
    }

    public static double getDouble(Object obj, String path){
        // An absent value reads as 0.0.
        return getDouble(obj, path, 0d);
    }

    public static double getDouble(Object obj, String path, double def){
        Object o = getObject(obj, path, null);
        if (o == null) return def;
        if (o instanceof Number) return ((Number)o).doubleValue();
        if (o instanceof String) return Double.parseDouble((String) o);
        throw new IllegalArgumentException("Unsupported type for double value: " + o.getClass());
    }

    public static String getString(Object obj, String path){
        return getString(obj, path, null);
    }

    public static String getString(Object obj, String path, String def){
        Object o = getObject(obj, path, null);
        if (o == null) return def;
        if (o instanceof String) return (String)o;
        // Scalars become their text, for example 5L gives "5" and true gives "true"; Maps and
        // Lists throw.
        if ((o instanceof Number) || (o instanceof Boolean)) return o.toString();
        throw new IllegalArgumentException("Unsupported type for string value: " + o.getClass());
    }

    public static Map<String, Object> getMap(Object obj, String path){
        return getMap(obj, path, null);
    }

    public static Map<String, Object> getMap(Object obj, String path, Map<String, Object> def){
        Object o = getObject(obj, path, null);
        if (o == null) return def;
        // The stored map is returned as is, so changes to it alter the config tree.
        if (o instanceof Map) return (Map<String, Object>)o;
        throw new IllegalArgumentException("Unsupported type for map value: " + o.getClass());
    }

    public static List<Object> getList(Object obj, String path){
        return getList(obj, path, null);
    }

    public static List<Object> getList(Object obj, String path, List<Object> def){
        Object o = getObject(obj, path, null);
        if (o == null) return def;
        // Like getMap, this hands back the list stored in the tree itself.
        if (o instanceof List) return (List<Object>)o;
        throw new IllegalArgumentException("Unsupported type for list value: " + o.getClass());
    }

    public static Object getObject(Object obj, String path){
        return getObject(obj, path, null);
    }

    /**
     * Example: for {a={b=1}} and path "a.b" the walk goes to {b=1}, then to 1. Each intermediate
     * value must be a Map or the cast throws ClassCastException. A missing segment, or a leaf
     * stored as null, yields def.
     */
    public static Object getObject(Object obj, String path, Object def){
        if (obj == null) return def;
        for (String part : splitPath(path)) {
            // Checked before each lookup so a missing middle segment stops the walk with def
            // instead of casting null.
            if (obj == null) return def;
            obj = ((Map<String, Object>) obj).get(part);
        }
        return obj != null ? obj : def;
    }

    private static String[] splitPath(String path){
        // split takes a regex, so the dot is escaped; path must not be null.
        return path.split("\\.");
    }
}
