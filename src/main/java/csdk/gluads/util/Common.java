/*
 * Static helpers used across the SDK: argument checks and exception propagation, null-tolerant map
 * access, posting work to the main thread through one shared Handler, device identifiers,
 * conversion between user-id strings and maps via Base64-encoded JSON, and JSON persistence in
 * SharedPreferences.
 */
package csdk.gluads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class Common {

    /**
     * Created at class load and bound to the main looper; every runOnUIThread call posts through
     * it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    public static void require(final boolean requirement) {
        if (!requirement) {
            throw new IllegalArgumentException();
        }
    }

    public static void require(final boolean requirement, final String msg) {
        if (!requirement) {
            throw msg != null ? new IllegalArgumentException(msg) : new IllegalArgumentException();
        }
    }

    /**
     * Always throws; the return type only lets callers write "throw propagate(e)". Errors and
     * runtime exceptions are rethrown unchanged, and checked exceptions are wrapped in a
     * RuntimeException.
     */
    public static RuntimeException propagate(final Throwable throwable) {
        if (throwable instanceof Error) {
            throw (Error) throwable;
        } else if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        } else {
            throw new RuntimeException(throwable);
        }
    }

    public static String emptyToNull(final String text) {
        // Only the empty string becomes null; null, " " and any other non-empty text pass through
        // unchanged.
        return ((text != null) && (text.length() <= 0)) ? null : text;
    }

    public static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (final Exception e) {
            throw propagate(e);
        }
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    public static <K, V> Map<K, V> createMap() {
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> shallowClone(final Map<K, V> map) {
        if (map == null) {
            return null;
        } else {
            final Map<K, V> clone = createMap();
            clone.putAll(map);
            return clone;
        }
    }

    public static <K, V> V get(final Map<K, V> map, final K key, final V defValue) {
        V result = defValue;
        if (map != null && key != null) {
            final V value = map.get(key);
            // A key that is present but mapped to null returns null, not the default. For example,
            // with {"a": null}, get(map, "a", "d") gives null while get(map, "b", "d") gives "d".
            result = value != null || map.containsKey(key) ? value : defValue;
        }
        return result;
    }

    public static <K, V> V get(final Map<K, V> map, final K key) {
        return get(map, key, null);
    }

    public static <T> T or(final T v1, final T v2) {
        return v1 != null ? v1 : v2;
    }

    public static boolean isEmpty(final Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static void runOnUIThread(final Runnable runnable) {
        require(runnable != null, "runnable == null");
        // post returns false once the main looper is quitting, and the runnable is then reported
        // with an exception instead of being silently dropped.
        if (mainHandler.post(runnable)) {
            return;
        } else {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void runOnUIThreadDelayed(final Runnable runnable, final long delay) {
        require(runnable != null, "runnable == null");
        if (mainHandler.postDelayed(runnable, delay)) {
            return;
        } else {
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static long msTimestamp() {
        // Based on the monotonic nanoTime clock, so only differences between values are
        // meaningful; for example, 2500000000 ns gives 2500 ms.
        return System.nanoTime() / 1000000;
    }

    public static String getGAID(final Context applicationContext) {
        try {
            // Any failure, including the library's refusal to run on the main thread, yields an
            // empty string.
            return AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).getId();
        } catch (final Exception e) {
            return "";
        }
    }

    public static String getAdMobTestDeviceID(final Context applicationContext) {
        // Returns the MD5 of the device's ANDROID_ID as 32 uppercase hex digits.
        return md5(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase(Locale.US);
    }

    public static Map<String, Object> getMapFromUserID(final String userID) {
        try {
            // URL_SAFE characters are mapped to the standard alphabet, so ids in either encoding
            // decode.
            final byte[] decoded = Base64.decode(userID.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            // Any failure (null id, bad Base64 or bad JSON) ends in the catch block and returns a
            // new empty map.
            return JsonUtil.parseJsonObject(new String(decoded, "UTF-8"));
        } catch (final Exception e) {
            return createMap();
        }
    }

    public static String getUserIDFromMap(final Map<String, Object> userIDMap) {
        final String userIDJson = JsonUtil.toJson(userIDMap);
        // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP removes line breaks;
        // padding is kept, and getMapFromUserID accepts this form.
        return Base64.encodeToString(userIDJson.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP).trim();
    }

    public static String removeRevIDAndSessionIDFromUserID(final String userID) {
        final Map<String, Object> userIDMap = getMapFromUserID(userID);
        userIDMap.remove("revId");
        userIDMap.remove("sessionId");
        // An id that can't be decoded is re-encoded as an empty map.
        return getUserIDFromMap(userIDMap);
    }

    private static String md5(final String input) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // The signum of 1 makes the digest positive, and %032X pads with leading zeros so the
            // result is always 32 digits; getBytes uses the platform default charset.
            return String.format("%032X", new BigInteger(1, md.digest(input.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static Map<String, Object> loadMap(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, "");
        Map<String, Object> map = new HashMap<>();
        try {
            // If parsing throws, the empty map created above is returned.
            map = JsonUtil.parseJsonObject(json);
        } catch (Exception ex) {
            // do nothing, we'll return an empty map
        }
        return map;
    }

    public static void saveMap(SharedPreferences prefs, String key, Map<String, Object> map) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, JsonUtil.toJson(map));
        // apply writes to disk asynchronously, so this call returns before the value is persisted.
        editor.apply();
    }

    public static Map<String, String> mapSSFromConfig(final Map<String, Object> config) {
        final Map<String, String> res = Common.createMap();
        if (config != null) {
            for (final Map.Entry<String, Object> entry : config.entrySet()) {
                // Each value is cast to String, so a non-string value throws ClassCastException;
                // null values are kept as null.
                res.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return res;
    }
}
