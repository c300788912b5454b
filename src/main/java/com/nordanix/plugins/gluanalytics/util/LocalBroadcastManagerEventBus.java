/*
 * Implements the event bus on the app-wide LocalBroadcastManager, as a single instance per
 * process. Each subscription wraps the subscriber in an adapter receiver holding it weakly, stored
 * by key so that unsubscribe can find it. An adapter that finds its subscriber collected
 * unregisters itself on the next broadcast it receives.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalBroadcastManagerEventBus implements EventBus {

    private static volatile EventBus sInstance;

    public static EventBus getInstance(Context context) {
        Common.require(context != null, "context can't be null.");
        // Double-checked locking on a volatile field builds the bus once, and only the first
        // caller's context is used; later contexts are ignored.
        if (sInstance == null) {
            synchronized (LocalBroadcastManagerEventBus.class) {
                if (sInstance == null) {
                    sInstance = new LocalBroadcastManagerEventBus(context);
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * The adapter keeps only a weak reference, so a subscription alone does not keep its
     * subscriber alive.
     */
    private class SubscriberAdapter extends BroadcastReceiver {
        private final UUID mKey;
        private final Reference<Subscriber> mSubscriber;

        public SubscriberAdapter(UUID key, Subscriber subscriber) {
            mKey = key;
            mSubscriber = new WeakReference<>(subscriber);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Subscriber subscriber = mSubscriber.get();
            if (subscriber != null) {
                subscriber.onReceive(LocalBroadcastManagerEventBus.this, intent);
            } else {
                // The subscriber was garbage-collected, so the subscription is removed by its key.
                LocalBroadcastManagerEventBus.this.unsubscribe(mKey);
            }
        }
    }

    private final LocalBroadcastManager mLbm;
    private final Map<UUID, BroadcastReceiver> mReceivers;

    private LocalBroadcastManagerEventBus(Context context) {
        mLbm = LocalBroadcastManager.getInstance(context);
        mReceivers = new HashMap<>();
    }

    @Override
    public void subscribe(UUID key, Subscriber weakSubscriber, Iterable<IntentFilter> filters) {
        Common.require(key != null, "key can't be null.");
        Common.require(weakSubscriber != null, "weakSubscriber can't be null.");
        Common.require(filters != null, "filters can't be null.");

        // Re-subscribing with a key already in use first unregisters the old adapter; without this
        // the old receiver would stay registered and the map would lose track of it.
        unsubscribe(key);

        SubscriberAdapter adapter = new SubscriberAdapter(key, weakSubscriber);
        synchronized (this) {
            mReceivers.put(key, adapter);
        }

        // One adapter is registered once per filter; unregistering it later removes all of those
        // registrations at once.
        for (IntentFilter filter: filters) {
            mLbm.registerReceiver(adapter, filter);
        }
    }

    @Override
    public void unsubscribe(UUID key) {
        Common.require(key != null, "key can't be null.");

        BroadcastReceiver receiver;
        // Only map access is locked; the broadcast manager calls happen outside the lock, and an
        // unknown key is simply ignored.
        synchronized (this) {
            receiver = mReceivers.remove(key);
        }

        if (receiver != null) {
            mLbm.unregisterReceiver(receiver);
        }
    }
}
