package com.nordanix.plugins.gluanalytics.util;

import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Keys identify registrations; callers must keep their own strong reference to the subscriber,
 * since the bus holds it weakly.
 */
public interface EventBus {

    /**
     * Register a subscriber with key
     * @param key remember to call un-subscribe with the same key
     * @param weakSubscriber the subscriber, held by a weak reference until un-subscribing
     * @param filter what you care about
     */
    void subscribe(@NonNull UUID key, @NonNull Subscriber weakSubscriber, @NonNull Iterable<IntentFilter> filter);

    /**
     * Un-register the subscriber with the identity key
     * @param key the same used in subscribing
     */
    void unsubscribe(@NonNull UUID key);
}
