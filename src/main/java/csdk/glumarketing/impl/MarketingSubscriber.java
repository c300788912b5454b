/*
 * Reacts to three broadcast actions on behalf of one activity. A notification-open broadcast
 * passes the notification's extras to the marketing listener as a map. An init broadcast replays a
 * notification click that was cached in shared preferences under "notifyKey". A dynamic-link
 * broadcast replaces the activity's current intent. Instances are created only through subscribe,
 * which registers the subscriber with the broadcast manager under the caller's key before
 * returning it.
 */
package csdk.glumarketing.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.util.JsonUtil;
import csdk.glumarketing.util.SharedPreferencesUtil;
import csdk.glumarketing.util.broadcastmanager.IBroadcastManger;
import csdk.glumarketing.util.broadcastmanager.ISubscriber;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.util.Collections;
import java.util.UUID;

public class MarketingSubscriber implements ISubscriber {
    private final IMarketingListener marketingListener;
    private final Activity mActivity;
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final SharedPreferences mSharedPreferences;

    /**
     * Private, so every instance comes from subscribe and is registered before anyone receives it.
     */
    private MarketingSubscriber(Activity activity, IMarketingListener marketingListener, SharedPreferences sharedPreferences) {
        super();
        this.marketingListener = marketingListener;
        mSharedPreferences = sharedPreferences;
        mActivity = activity;

    }

    /**
     * One filter holds all three actions and is passed as a one-element set, so onReceive has to
     * branch on the action string itself.
     */
    public static ISubscriber subscribe(Activity activity, IBroadcastManger broadcastManger, UUID key,
            IMarketingListener marketingListener, final SharedPreferences sharedPreferences) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordanix.intent.action.BRAZE_INIT");
        filter.addAction("com.nordanix.intent.action.BRAZE_NOTIFICATION_OPENED");
        filter.addAction("com.nordanix.intent.action.DYNAMIC_LINK_NEW_INTENT");
        ISubscriber subscriber = new MarketingSubscriber(activity, marketingListener, sharedPreferences);
        broadcastManger.subscribe(key, subscriber, Collections.singleton(filter));
        return subscriber;
    }

    @Override
    public void onReceive(IBroadcastManger broadcastManger, Intent intent) {
        final String action = intent.getAction();
        if ("com.nordanix.intent.action.BRAZE_NOTIFICATION_OPENED".equals(action)) {
            Bundle extras = BrazeUtil.getNotificationExtras(intent);
            marketingListener.onNotificationClicked(JsonUtil.toMap(extras));
            // Dropping the cached entry here stops a later init broadcast from delivering the same
            // click a second time.
            SharedPreferencesUtil.removeCachedValue(mSharedPreferences, "notifyKey");
        } else if ("com.nordanix.intent.action.BRAZE_INIT".equals(action)) {

            // deliver a notification click that was cached before init
            String notificationContent = SharedPreferencesUtil.getCachedValue(mSharedPreferences, "notifyKey");
            // An absent or empty cached value means no click is waiting, so the listener is not
            // called.
            if (!TextUtils.isEmpty(notificationContent)) {
                marketingListener.onNotificationClicked(JsonUtil.toMap(notificationContent));
                SharedPreferencesUtil.removeCachedValue(mSharedPreferences, "notifyKey");
            }
        } else if ("com.nordanix.intent.action.DYNAMIC_LINK_NEW_INTENT".equals(action)) {
            // The wrapped intent is read from Intent.EXTRA_INTENT, and setIntent makes later
            // getIntent calls on the activity return it.
            Intent newIntentFromDynamicLinks = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            mActivity.setIntent(newIntentFromDynamicLinks);
        } else {
            // Any other action is only logged, not thrown, so one unexpected broadcast cannot
            // break delivery of the others.
            mLog.i("MARKETING.BROADCAST.ERROR", "m", "unsupported-action", "v", action);
        }


    }
}
