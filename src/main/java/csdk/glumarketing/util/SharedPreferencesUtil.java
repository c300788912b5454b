package csdk.glumarketing.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * String values cached in preferences, so that a value already sent is not sent again.
 */
public final class SharedPreferencesUtil {
    private SharedPreferencesUtil() {
    }

    /**
     * True when the cached value differs from the given one, or nothing is cached.
     */
    public static boolean canSetValue(SharedPreferences prefs, String key, String value) {
        // TextUtils.equals treats two nulls as equal, so a null value returns false when nothing
        // is cached.
        return !TextUtils.equals(getCachedValue(prefs, key), value);
    }

    /**
     * A null value removes the key.
     */
    public static void cacheValue(SharedPreferences prefs, String key, String value) {
        // apply() writes to disk later, but readers of the same preferences in this process see
        // the value at once.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is cached under the key.
     */
    public static String getCachedValue(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }

    public static void removeCachedValue(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public static void clearCache(SharedPreferences prefs) {
        // Removes every key in this preferences file, not only those set here.
        prefs.edit().clear().apply();
    }
}
