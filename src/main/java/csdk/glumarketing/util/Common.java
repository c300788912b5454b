/*
 * Static helpers shared by the other utilities: argument checks that throw
 * IllegalArgumentException, rethrowing any Throwable unchecked (which call relies on), null-aware
 * map helpers, posting work to the main thread, a millisecond clock and a SHA-256 hex digest. The
 * only shared state is one main-thread Handler created when the class initializes, and both
 * runOnUIThread variants post through it.
 */
package csdk.glumarketing.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class Common {

	/**
	 * Bound to the main Looper, so every posted Runnable runs on the UI thread regardless of which
	 * thread posts it.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()); 
	
	public static void require(boolean cond){
		if (!cond){
			throw new IllegalArgumentException();
		}
	}
	
	public static void require(boolean cond, String msg){
		if (!cond) {
			// A null msg still throws, just without a message.
			throw (msg != null) ? new IllegalArgumentException(msg) : new IllegalArgumentException();
		}
	}
	
	/**
	 * Propagates {@code t} if it is an {@link Error}, or {@code RuntimeException}, and
	 * re-throws it. Propagating prevents wrapping errors and exceptions that get thrown up the
	 * stack.
	 */
	public static RuntimeException propagate(Throwable t) {
		// Never returns normally; the RuntimeException return type lets callers write "throw
		// propagate(e)" so the compiler sees the branch end. Errors and unchecked exceptions pass
		// through unchanged, and checked ones are wrapped as the cause.
		if (t instanceof Error) {
			throw (Error)t;
		}
		else if (t instanceof RuntimeException) {
			throw (RuntimeException)t;
		}
		else {
			throw new RuntimeException(t);
		}
	}
	
	public static String emptyToNull(String s){
		// Turns only the empty string into null; null and non-empty strings come back unchanged.
		return ((s != null) && (s.length() <= 0)) ? null : s;
	}
	
	public static <T> T call(Callable<T> c) {
		T result = null;
		try {
			result = c.call();
		} catch (Exception e) {
			// Checked exceptions from the Callable come out wrapped in a RuntimeException, so
			// callers need no try/catch.
			throw propagate(e);
		}
		return result;
	}

    public static String uuid(){
        return UUID.randomUUID().toString();
    }

    public static <K, V> Map<K, V> createMap(){
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> shallowClone(Map<K, V> map){
        Map<K, V> ret = null;
        // A null map gives null rather than an empty copy; the entries are shared references, not
        // copied values.
        if (map != null) {
            ret = createMap();
            ret.putAll(map);
        }
        return ret;
    }

    public static <K, V> V get(final Map<K, V> map, final K key, final V def){
        V ret = def;
        if ((map != null) && (key != null)){
            ret = map.get(key);
            // Tells a key mapped to null apart from a missing key: with m = {a=null}, get(m, "a",
            // "x") returns null but get(m, "b", "x") returns "x". A null map or null key returns
            // def.
            if ((ret == null) && !map.containsKey(key)){
                ret = def;
            }
        }
        return ret;
    }

    public static <K, V> V get(final Map<K, V> map, final K key){
        return Common.get(map, key, null);
    }

    public static boolean isEmpty(Map<?, ?> m){
        return ((m == null) || m.isEmpty());
    }

    public static void runOnUIThread(Runnable r){
        require(r != null, "runnable == null");
        // post returns false when the main Looper is quitting; that failure is turned into an
        // exception instead of being ignored.
        if (!mainHandler.post(r)){
            throw new IllegalStateException("Failed to post runnable");
        }
    }

    public static void runOnUIThreadDelayed(Runnable r, long delayMS){
        require(r != null, "runnable == null");
        if (!mainHandler.postDelayed(r, delayMS)){
            throw new IllegalStateException("Failed to post runnable");
        }
    }
    
    public static long msTimestamp(){
    	// nanoTime has an arbitrary origin, so the result is only good for measuring intervals,
    	// not as wall-clock time.
    	return System.nanoTime() / (1000 * 1000);
    }
    
    public static List<String> getList(final Bundle b, final String key, final List<String> def){
    	// b must not be null; def is returned when the key holds no string list.
    	ArrayList<String> list = b.getStringArrayList(key);
    	return (list != null) ? list : def;
    }

    public static String sha2(String plain){
        String ret = "";
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // Signum 1 reads the 32-byte digest as a non-negative number, so the uppercase hex
            // output has no minus sign. The string is encoded with the platform default charset,
            // and "" is returned if SHA-256 is unavailable.
            BigInteger positive = new BigInteger(1, sha256.digest(plain.getBytes()));
            ret = String.format("%032X", positive);

        } catch (NoSuchAlgorithmException e) {
        }
        return ret;
    }

    public static <T> T or(T v1, T v2){
        // Returns v1 unless it is null, otherwise v2, which may itself be null.
        return (v1 != null) ? v1 : v2;
    }
}
