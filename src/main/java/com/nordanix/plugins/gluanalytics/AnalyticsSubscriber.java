/*
 * Bridges intent-style broadcasts on an EventBus to IAnalytics. subscribe registers one instance
 * for the log-event and track-revenue actions, and onReceive unpacks the intent extras into the
 * matching internal call. Any other action is only logged.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.EventBus;
import com.nordanix.plugins.gluanalytics.util.Subscriber;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.util.Collections;
import java.util.UUID;

public class AnalyticsSubscriber implements Subscriber {
    private static final String ACTION_LOG_EVENT = "com.nordanix.intent.action.LOG_EVENT";
    private static final String ACTION_TRACK_REVENUE = "com.nordanix.intent.action.TRACK_REVENUE";

    private final IAnalytics mAnalytics;
    private final YLogger mLog = YLogger.create(this.getClass());

    /**
     * The constructor is private, so instances exist only through subscribe, which registers them
     * at once.
     */
    private AnalyticsSubscriber(IAnalytics analytics) {
        mAnalytics = analytics;
    }

    public static Subscriber subscribe(EventBus eventBus, UUID id, IAnalytics analytics) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOG_EVENT);
        intentFilter.addAction(ACTION_TRACK_REVENUE);

        AnalyticsSubscriber subscriber = new AnalyticsSubscriber(analytics);
        eventBus.subscribe(id, subscriber, Collections.singleton(intentFilter));
        return subscriber;
    }

    @Override
    public void onReceive(EventBus eventBus, Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOG_EVENT.equals(action)) {
            logEvent(intent);
        } else if (ACTION_TRACK_REVENUE.equals(action)) {
            trackRevenue(intent);
        } else {
            // Any other action is logged and otherwise ignored.
            mLog.i("ANALYTICS.BROADCAST.ERROR", "m", "unsupported-action", "v", action);
        }
    }

    /**
     * A present extra must be a Number, otherwise the cast throws ClassCastException; an absent
     * key yields the default.
     */
    private static Number getNumber(Bundle extras, String key, Number defaultValue) {
        Object value = extras.get(key);
        return (value != null) ? (Number) value : defaultValue;
    }

    private void logEvent(Intent intent) {
        Bundle extras = intent.getExtras();

        // The event name is read from the extra "n".
        String name = intent.getStringExtra("n");
        String st1 = intent.getStringExtra("st1");
        String st2 = intent.getStringExtra("st2");
        String st3 = intent.getStringExtra("st3");

        Number v = getNumber(extras, "v", null);
        Number l = getNumber(extras, "l", null);

        // Any numeric type is accepted and truncated to long, so a double 2.9 becomes 2; missing
        // extras stay null.
        Long value = (v != null) ? Long.valueOf(v.longValue()) : null;
        Long level = (l != null) ? Long.valueOf(l.longValue()) : null;

        Bundle data = intent.getBundleExtra("data");

        mAnalytics.internal_logEvent(name, st1, st2, st3, value, level, CollectionUtil.toMap(data));
    }

    private void trackRevenue(Intent intent) {
        Bundle extras = intent.getExtras();

        // A missing price defaults to 0.0 USD, so the revenue call still goes out.
        double priceUsd = getNumber(extras, "price-usd", 0.0).doubleValue();
        String st1 = intent.getStringExtra("st1");
        String st2 = intent.getStringExtra("st2");
        String st3 = intent.getStringExtra("st3");

        Bundle data = intent.getBundleExtra("data");

        mAnalytics.internal_trackRevenueInUsd(priceUsd, st1, st2, st3, CollectionUtil.toMap(data));
    }
}
