/*
 * Keeps a process-wide map of string keys to string values, reached through the static get and set
 * on a lazily created singleton. Reads take the read lock. Writes go through setKeyValue under the
 * write lock. The keys "*init" and "*destroy" are never stored: they go to handlers that track
 * which names from a fixed plugin list are initialized. Any "*destroy" for a listed name that
 * leaves no plugin initialized clears every stored value.
 */
package csdk.glucentralservices.kvstore;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StringStore {
    /**
     * Volatile so the double-checked creation in Instance publishes a fully built object to other
     * threads.
     */
    private static volatile StringStore sInstance;

    private HashMap<String,String> mStore = new HashMap<>();
    /**
     * Changed only by the handlers, which run only inside setKeyValue while the write lock is
     * held.
     */
    private HashSet<String> mInitializedPlugins = new HashSet<>();
    private ReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * The only values the handlers accept; any other value is logged and ignored.
     */
    private final HashSet<String> mPluginNames = new HashSet<String>() {{
        add("gluads");
        add("gluanalytics");
        add("gluapptracking");
        add("glucentralservices");
        add("gluiap");
        add("glumarketing");
        add("glucustomersupport");
    }};

    /**
     * Maps the reserved keys to their handlers; a key found here is handled instead of being put
     * into mStore.
     */
    private final HashMap<String, SetStringHandler> mHandlers = new HashMap<String, SetStringHandler>() {{
        put("*init", new SetStringHandler() {
            @Override
            public void process(String v) {
                if (!mPluginNames.contains(v)) {
                    Log.d("SS", "Unsupported plugin: " + v);
                    return;
                }

                if (mInitializedPlugins.contains(v)) {
                    Log.d("SS", v + " is already initialized");
                }
                else {
                    mInitializedPlugins.add(v);
                }
            }
        });

        put("*destroy", new SetStringHandler() {
            @Override
            public void process(String v) {
                if (!mPluginNames.contains(v)) {
                    Log.d("SS", "Unsupported plugin: " + v);
                    return;
                }

                if (!mInitializedPlugins.contains(v)) {
                    Log.d("SS", v + " has not been initialized");
                }
                else {
                    mInitializedPlugins.remove(v);
                }

                // Runs even when v was not initialized, so destroying "gluads" while nothing is
                // initialized still clears the store.
                if (mInitializedPlugins.size() == 0) {
                    Log.d("SS", "clear");
                    mStore.clear();
                }
            }
        });
    }};

    private interface SetStringHandler { void process(String v); }

    /**
     * Double-checked locking: the lock is taken only while sInstance is still null, and it is
     * checked again inside so only one instance is ever built.
     */
    private static StringStore Instance() {
        if(sInstance == null) {
            synchronized (StringStore.class) {
                if(sInstance == null) {
                    sInstance = new StringStore();
                }
            }
        }
        return sInstance;
    }

    private StringStore() {
    }

    /**
     * Returns null for a key that was never set or that was cleared by the last "*destroy".
     */
    private String getValue(String k){
        mLock.readLock().lock();
        String value = mStore.get(k);
        mLock.readLock().unlock();
        return value;
    }

    private void setKeyValue(String k, String v){
        mLock.writeLock().lock();
        // Handlers are chosen by exact key, so "*init" is handled but "*Init" is stored as an
        // ordinary value.
        SetStringHandler handler = mHandlers.get(k);
        if (handler == null) {
            mStore.put(k, v);
        }
        else {
            handler.process(v);
        }
        mLock.writeLock().unlock();
    }

    public static String get(String k) {
        return Instance().getValue(k);
    }

    public static void set(String k, String v) {
        Instance().setKeyValue(k, v);
    }
}
