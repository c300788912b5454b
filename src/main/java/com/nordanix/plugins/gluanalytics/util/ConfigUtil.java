package com.nordanix.plugins.gluanalytics.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

//utility class for parsing config values
public class ConfigUtil {

    /**
     * Only Boolean or the exact strings "true" and "false" are accepted; "TRUE" or "1" throw.
     */
    public static Boolean getNullableBoolean(Object data, String path, Boolean def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof Boolean){
            return (boolean)dat;
        }else if(dat instanceof String){
            String str = (String)dat;
            //explicitly check for supported values
            if(TextUtils.equals(str, "true")) return true;
            if(TextUtils.equals(str, "false")) return false;
            //invalid string value
            throw new IllegalArgumentException("Can't convert string to boolean value: " + str + ".");
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for boolean value: " + dat.getClass());
    }

    public static boolean getBoolean(Object data, String path){
        return getBoolean(data, path, false);
    }

    public static boolean getBoolean(Object data, String path, boolean def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof Boolean){
            return (boolean)dat;
        }else if(dat instanceof String){
            String str = (String)dat;
            //explicitly check for supported values
            if(TextUtils.equals(str, "true")) return true;
            if(TextUtils.equals(str, "false")) return false;
            //invalid string value
            throw new IllegalArgumentException("Can't convert string to boolean value: " + str + ".");
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for boolean value: " + dat.getClass());
    }

    /**
     * Doubles are truncated by longValue, e.g. 2.9 gives 2; a non-numeric string throws
     * NumberFormatException.
     */
    public static Long getNullableLong(Object data, String path, Long def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof Number){
            return ((Number)dat).longValue();
        }else if(dat instanceof String){
            //attempt to parse the string
            return Long.parseLong((String)dat);
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for long value: " + dat.getClass());
    }

    public static long getLong(Object data, String path){
        return getLong(data, path, 0);

    }

    public static long getLong(Object data, String path, long def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof Number){
            return ((Number)dat).longValue();
        }else if(dat instanceof String){
            //attempt to parse the string
            return Long.parseLong((String)dat);
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for long value: " + dat.getClass());
    }

    public static double getDouble(Object data, String path){
        return getDouble(data, path, 0.0);
    }

    public static double getDouble(Object data, String path, double def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof Number){
            return ((Number)dat).doubleValue();
        }else if(dat instanceof String){
            //attempt to parse the string
            return Double.parseDouble((String)dat);
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for double value: " + dat.getClass());
    }

    public static String getString(Object data, String path){
        return getString(data, path, null);

    }

    /**
     * Numbers and Booleans are stringified; maps and lists throw.
     */
    public static String getString(Object data, String path, String def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof String){
            return (String)dat;
        }else if(dat instanceof Number || dat instanceof Boolean){
            //attempt to convert using toString
            return dat.toString();
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for string value: " + dat.getClass());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Object data, String path){
        return getMap(data, path, null);

    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Object data, String path, Map<String, Object> def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof Map){
            return (Map<String, Object>)dat;
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for map value: " + dat.getClass());
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getList(Object data, String path){
        return getList(data, path, null);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getList(Object data, String path, List<Object> def){
        Object dat = getObject(data, path);
        //handle missing or null values
        if(dat == null) return def;

        //convert value
        if(dat instanceof List){
            return (List<Object>)dat;
        }

        //invalid type
        throw new IllegalArgumentException("Unsupported type for list value: " + dat.getClass());
    }

    public static Object getObject(Object data, String path){
        return getObject(data, path, null);
    }

    /**
     * Path segments are separated by dots, e.g. "ads.enabled" reads data["ads"]["enabled"]; a
     * missing segment returns def, but a non-map in the middle throws ClassCastException.
     */
    public static Object getObject(Object data, String path, Object def){
        if(data == null) return def;

        String[] parts = splitPath(path);
        for(String part : parts){
            //return default on reaching an end of the tree
            if(data == null){
                return def;
            }
            data = ((Map)data).get(part);
        }
        // A value found at the full path is returned even when it is null rather than def; a null
        // along the way returns def only if more segments remain.
        return data;
    }

    /**
     * Split takes a regex, so the dot is escaped; an empty path gives one empty segment.
     */
    private static String[] splitPath(String path){ return path.split("\\."); }
}
