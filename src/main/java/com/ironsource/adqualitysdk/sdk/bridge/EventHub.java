/*
 * Collects state for one event pass: a RequestConfig given at construction, a new FieldScopeStack,
 * and three hash sets that callers fill through addItem, addListener or the live set returned by
 * getObjects. The open flag starts false and enable turns it on, and no member here turns it back
 * off.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds a RequestConfig, a FieldScopeStack helper, and sets of objects,
 * items and listeners, together with an open flag.
 */
public final class EventHub<T> {
    private FieldScopeStack helper;
    private Set<Object> objects;
    private Set<T> items;
    private Set<PendingResult> listeners;
    private RequestConfig config;
    private boolean open;

    public EventHub(RequestConfig config) {
        this.config = config;
        this.helper = new FieldScopeStack();
        this.objects = new HashSet<>();
        this.items = new HashSet<>();
        this.listeners = new HashSet<>();
    }

    public final RequestConfig getConfig() {
        return config;
    }

    public final FieldScopeStack getHelper() {
        return helper;
    }

    public final Set<Object> getObjects() {
        return objects;
    }

    public final boolean isOpen() {
        return open;
    }

    /**
     * Returns this so the call can be chained after construction, e.g. new
     * EventHub<>(config).enable().
     */
    public final EventHub enable() {
        this.open = true;
        return this;
    }

    public final void addItem(T item) {
        items.add(item);
    }

    public final Set<T> getItems() {
        return items;
    }

    public final void addListener(PendingResult listener) {
        listeners.add(listener);
    }

    public final Set<PendingResult> getListeners() {
        return listeners;
    }
}
