/*
 * Reads typed values from nested config maps by dot-separated path. getObject walks the path one
 * Map level at a time, and each typed getter coerces the raw value: strings are parsed to numbers
 * or booleans, and numbers or booleans are turned into strings. A missing or null value gives the
 * default, while an unsupported type throws IllegalArgumentException. Higher-level helpers reach
 * the "csdk.gluAds" section, choose phone or tablet variants of a key, and read or write the
 * cross-promo custom data.
 */
package csdk.gluads.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class ConfigUtil {

    public static boolean getBoolean(final Object root, final String path) {
        return getBoolean(root, path, false);
    }

    /**
     * Only a Boolean or the exact strings "true" and "false" are accepted; "TRUE" or "1" throw.
     */
    public static boolean getBoolean(final Object root, final String path, final boolean defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            boolean value;
            if (raw instanceof Boolean) {
                value = (Boolean) raw;
            } else if (raw instanceof String) {
                final String text = (String) raw;
                if (TextUtils.equals(text, "true")) {
                    value = true;
                } else if (TextUtils.equals(text, "false")) {
                    value = false;
                } else {
                    throw new IllegalArgumentException("Can't convert string to boolean value: " + text + ".");
                }
            } else {
                throw new IllegalArgumentException("Unsupported type for boolean value: " + raw.getClass());
            }
            return value;
        }
    }

    public static int getInteger(final Object root, final String path) {
        return getInteger(root, path, 0);
    }

    public static int getInteger(final Object root, final String path, final int defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final int value;
            if (raw instanceof Number) {
                // Narrowed with intValue: 3.9 becomes 3, and a long outside the int range wraps,
                // so 4294967297 becomes 1.
                value = ((Number) raw).intValue();
            } else if (raw instanceof String) {
                // Parsed strictly, so "3.5" throws NumberFormatException, which is a subclass of
                // IllegalArgumentException.
                value = Integer.parseInt((String) raw);
            } else {
                throw new IllegalArgumentException("Unsupported type for int value: " + raw.getClass());
            }
            return value;
        }
    }

    /**
     * The boxed overload lets a caller pass a null default and so tell an absent value from any
     * int.
     */
    public static Integer getInteger(final Object root, final String path, final Integer defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final int value;
            if (raw instanceof Number) {
                value = ((Number) raw).intValue();
            } else if (raw instanceof String) {
                value = Integer.parseInt((String) raw);
            } else {
                throw new IllegalArgumentException("Unsupported type for int value: " + raw.getClass());
            }
            return value;
        }
    }

    public static long getLong(final Object root, final String path) {
        return getLong(root, path, 0L);
    }

    public static long getLong(final Object root, final String path, final long defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final long value;
            if (raw instanceof Number) {
                value = ((Number) raw).longValue();
            } else if (raw instanceof String) {
                // Parsed strictly as a whole number; a string such as "1e3" throws
                // NumberFormatException.
                value = Long.parseLong((String) raw);
            } else {
                throw new IllegalArgumentException("Unsupported type for long value: " + raw.getClass());
            }
            return value;
        }
    }

    public static double getDouble(final Object root, final String path) {
        return getDouble(root, path, 0D);
    }

    public static double getDouble(final Object root, final String path, final double defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final double value;
            if (raw instanceof Number) {
                value = ((Number) raw).doubleValue();
            } else if (raw instanceof String) {
                value = Double.parseDouble((String) raw);
            } else {
                throw new IllegalArgumentException("Unsupported type for double value: " + raw.getClass());
            }
            return value;
        }
    }

    public static String getString(final Object root, final String path) {
        return getString(root, path, null);
    }

    public static String getString(final Object root, final String path, final String defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final String value;
            if (raw instanceof String) {
                value = (String) raw;
            } else if (raw instanceof Number || raw instanceof Boolean) {
                value = raw.toString();
            } else {
                throw new IllegalArgumentException("Unsupported type for string value: " + raw.getClass());
            }
            return value;
        }
    }

    public static Map<String, Object> getMap(final Object root, final String path) {
        return getMap(root, path, null);
    }

    public static Map<String, Object> getMap(final Object root, final String path, final Map<String, Object> defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final Map<String, Object> value;
            if (raw instanceof Map) {
                // Unchecked cast that returns the nested map itself, not a copy, so changes to it
                // write through to the config.
                value = (Map) raw;
            } else {
                throw new IllegalArgumentException("Unsupported type for map value: " + raw.getClass());
            }
            return value;
        }
    }

    public static List<Object> getList(final Object root, final String path) {
        return getList(root, path, null);
    }

    public static List<Object> getList(final Object root, final String path, final List<Object> defValue) {
        final Object raw = getObject(root, path);
        if (raw == null) {
            return defValue;
        } else {
            final List<Object> value;
            if (raw instanceof List) {
                value = (List) raw;
            } else {
                throw new IllegalArgumentException("Unsupported type for list value: " + raw.getClass());
            }
            return value;
        }
    }

    public static Object getObject(final Object root, final String path) {
        return getObject(root, path, null);
    }

    /**
     * Each intermediate value must be a Map or a ClassCastException is thrown. With {"a": {"b":
     * 1}}, "a.b" gives 1, "a.c" gives the default, and "a.b.c" tries to cast 1 to Map and throws.
     */
    public static Object getObject(final Object root, final String path, final Object defValue) {
        Object result = root;
        if (root != null) {
            final String[] pathSegments = splitPath(path);
            for (String segment : pathSegments) {
                // Checked before each lookup, so a missing intermediate level returns the default
                // early.
                if (result == null) {
                    return defValue;
                } else {
                    result = ((Map<?, ?>) result).get(segment);
                }
            }
        } else {
            return defValue;
        }
        return result != null ? result : defValue;
    }

    private static String[] splitPath(final String path) {
        // Splits on literal dots, so a key that itself contains a dot can't be addressed; trailing
        // empty segments are dropped, so "a." reads key "a".
        return path.split("\\.");
    }

    public static String getCustomCrossPromoQueries(final Object root) {
        return getString(root, "customDataCrossPromo", null);
    }

    public static Object setCustomCrossPromoQueries(final String customData, Map root) {
        // Modifies the given map in place and returns that same map.
        root.put("customDataCrossPromo", customData);
        return root;
    }

    public static Map<String, Object> configSdk(final Map<String, Object> config) {
        // Two segments: the key "csdk", then "gluAds" inside it.
        return getMap(config, "csdk.gluAds");
    }

    public static Map<String, Object> configComponents(final Map<String, Object> config) {
        return getMap(configSdk(config), "components");
    }

    public static Map<String, Object> configDisabled(final Map<String, Object> config) {
        return getMap(configSdk(config), "disabled");
    }

    public static Map<String, Object> getConfigMapVariant(final Map<String, Object> config, final String path, final boolean isTablet, final Map<String, Object> defValue) {
        // The device-specific key is tried first; for path "layout" on a tablet that is
        // "layoutTablet". It falls back to "layout", then to defValue.
        Map<String, Object> result = getMap(config, path + (isTablet ? "Tablet" : "Phone"), null);
        if (result == null) {
            result = getMap(config, path, defValue);
        }
        return result;
    }

    public static int getIntegerVariant(final Map<String, Object> config, final String path, final boolean isTablet, final int defValue) {
        // -1 marks a missing variant, so any value of 0 or less falls back to the base key. For
        // example, {"sizeTablet": 0, "size": 50} on a tablet gives 50.
        int result = getInteger(config, path + (isTablet ? "Tablet" : "Phone"), -1);
        if (result <= 0) {
            result = getInteger(config, path, defValue);
        }
        return result;
    }

    public static boolean shouldSendImpressionData(final Map<String, Object> config) {
        // Returns the inverse of the "impressionData" flag: absent or false gives true, and true
        // gives false.
        return !getBoolean(config, "impressionData", false);
    }

}
