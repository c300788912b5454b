/*
 * Lazily creates one shared ServiceLocator holding a FieldFinder and a ConfigHolder2; both methods
 * that touch the instance lock on the class.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Singleton holding shared FieldFinder and ConfigHolder2 instances.
 */
public final class ServiceLocator {
    private final FieldFinder store;
    private final ConfigHolder2 tracker;
    private static ServiceLocator instance;

    private ServiceLocator() {
        this.store = new FieldFinder();
        this.tracker = new ConfigHolder2();
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public final FieldFinder getStore() {
        return store;
    }

    public final ConfigHolder2 getTracker() {
        return tracker;
    }

    /**
     * After reset, the next getInstance builds fresh objects, while references already handed out
     * keep the old ones.
     */
    public synchronized static void reset() {
        instance = null;
    }
}
