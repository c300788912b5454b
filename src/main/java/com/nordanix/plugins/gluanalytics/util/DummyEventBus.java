/*
 * An event bus that does nothing: subscribing and unsubscribing are ignored, so its subscribers
 * never receive an intent.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.content.IntentFilter;

import java.util.UUID;

public class DummyEventBus implements EventBus {

    public static final EventBus INSTANCE = new DummyEventBus();

    @Override
    public void subscribe(UUID key, Subscriber weakSubscriber, Iterable<IntentFilter> filter) {}

    @Override
    public void unsubscribe(UUID key) {}
}
