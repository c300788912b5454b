/*
 * Static helpers shared by the purchase code: argument checks, exception rethrowing, null and
 * empty tests for strings, arrays and maps, posting to the Android main thread, a monotonic
 * timestamp, prefixed error creation, subscription group maps, MD5 hex digests and a stack-frame
 * lookup. Each method stands alone. The only shared state is the main-thread Handler, which is
 * created when the class loads.
 */
package csdk.gluiap.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

public class Common {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS  = "subs";

    /**
     * Bound to the main Looper, so both runOnUIThread variants run their runnable on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void require(boolean cond) {
        if (!cond) throw new IllegalArgumentException();
    }

    public static void require(boolean cond, String msg) {
        if (!cond)
            throw msg != null ? new IllegalArgumentException(msg) : new IllegalArgumentException();
    }


    /**
     * If the argument is an Error or RuntimeException, throws it; otherwise wraps it in a
     * RuntimeException and throws that.
     */
    public static RuntimeException propagate(Throwable e) {
        if ( e instanceof Error ) throw (Error)e;
        if ( e instanceof RuntimeException ) throw (RuntimeException)e;
        throw new RuntimeException(e);
    }

    public static String emptyToNull(String str) {
        // Maps "" to null and returns every other value, null included, unchanged.
        return (str != null && str.length() <= 0) ? null : str;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return (array == null || array.length == 0);
    }

    public static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            // Checked exceptions from the callable are wrapped in a RuntimeException; unchecked
            // ones are rethrown as they are.
            throw Common.propagate(e);
        }
    }


    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    public static <K,V> Map<K,V> createMap() {
        return new HashMap<K,V>();
    }

    public static <K,V> Map<K,V> shallowClone(Map<K,V> map) {
        if (map == null) return null;
        Map<K,V> copy = createMap();
        copy.putAll(map);
        return copy;
    }

    public static <K,V> V get(Map<K,V> map, K key, V defaultValue) {
        if (map == null || key == null) return defaultValue;
        V value = map.get(key);
        // A key that is present but mapped to null returns null, not the default; only an absent
        // key, a null key or a null map gives the default.
        if (value != null || map.containsKey(key))
            return value;
        else
            return defaultValue;
    }

    public static <K,V> V get(Map<K,V> map, K key) {
        return Common.get(map, key, null);
    }

    public static boolean isEmpty(Map<?,?> map) {
        return map == null || map.isEmpty();
    }

    public static void runOnUIThread(Runnable runnable) {
        Common.require(runnable != null, "runnable == null");

        // Handler.post returns false when the target Looper is exiting, and that case is turned
        // into an exception here.
        if (!mainHandler.post(runnable))
            throw new IllegalStateException("Failed to post runnable");
    }

    public static void runOnUIThreadDelayed(Runnable runnable, long delayMillis) {
        Common.require(runnable != null, "runnable == null");

        if (!mainHandler.postDelayed(runnable, delayMillis))
            throw new IllegalStateException("Failed to post runnable");
    }


    // Milliseconds derived from the monotonic nanosecond clock
    public static long msTimestamp() {
        // Suitable only for measuring intervals, not wall-clock time; for example, 2,500,000,000
        // ns gives 2500 ms.
        return System.nanoTime() / 1000000;
    }

    //---------------------------

    public static List<String> getList(Bundle bundle, String key, List<String> defaultValue) {
        ArrayList<String> list = bundle.getStringArrayList(key);
        return (list != null ? list : defaultValue);
    }

    public static Exception createError(String type, String message) {
        // For example, ("StoreError", "x") produces the message "StoreError: x".
        return new Exception(type + ": " + message);
    }

    /**
     * Maps each SKU to the set of other SKUs that share a group with it, merging across groups.
     * For example, [[a,b],[a,c]] gives a→{b,c}, b→{a}, c→{a}. Null or empty groups and keys are
     * skipped, and a null input gives an empty map.
     */
    public static Map<String, Set<String>> buildMapOfSubscriptionGroups(List<Object> subscriptionGroups)  {
        Map<String, Set<String>> map = new HashMap<>();
        if (subscriptionGroups == null) {
            return map;
        }

        for (int i = 0; i < subscriptionGroups.size(); i++) {
            @SuppressWarnings("unchecked")
            List<String> skuGroup = (List<String>)subscriptionGroups.get(i);
            if (skuGroup == null || skuGroup.size() == 0) {
                continue;
            }

            List<Set<String>> skuGroupPossible = new ArrayList<>();
            for (int k = 0; k < skuGroup.size(); k++) {
                String key = skuGroup.get(k);
                if (key == null || key.length() == 0) {
                    continue;
                }

                // Set t collects every key in the group except skuGroup[t], so a key's set also
                // receives SKUs that come later in the same group.
                for (int t = 0; t < skuGroup.size(); t++) {
                    if (skuGroupPossible.size()  <= t) {
                        skuGroupPossible.add(new LinkedHashSet<String>());
                    }
                    if (t != k && !skuGroup.get(k).equals(skuGroup.get(t))) {
                        skuGroupPossible.get(t).add(key);
                    }
                }

                if (map.containsKey(key)) {
                    map.get(key).addAll(skuGroupPossible.get(k));
                    // Switches slot k to the merged set already in the map, so later keys of this
                    // group are added to that shared set too.
                    skuGroupPossible.set(k, map.get(key));
                }
                else {
                    map.put(key, skuGroupPossible.get(k));
                }
            }
        }
        return map;
    }

    public static String md5(String str) {
        try {
            if (isNullOrEmpty(str)) {
                return "";
            }

            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = digester.digest(str.getBytes("UTF-8"));
            StringBuilder md5 = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1,3) keeps the low two,
                // which zero-pads each byte; for example, 0x0a becomes "10a" and then "0a".
                md5.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
            }
            str = md5.toString();
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public static String getCaller() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null || stackTraceElements.length <= 4) {
            return null;
        }
        // Returns "class::method" of the frame at index 4, or null when the stack has five or
        // fewer frames.
        return stackTraceElements[4].getClassName() + "::" + stackTraceElements[4].getMethodName();
    }

    public static <T> T or(T value, T fallback) {
        return value == null ? fallback : value;
    }

}
