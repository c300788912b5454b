/*
 * No-op listener; the shared INSTANCE can fill any place that needs a listener when clicks, in-app
 * messages and dynamic-link events should have no effect.
 */
package csdk.glumarketing.impl;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.IMarketingListener;

import java.util.Map;

public class NullMarketingListener implements IMarketingListener {
    public static final IMarketingListener INSTANCE = new NullMarketingListener();

    @Override
    public void onNotificationClicked(Map<String, Object> data) {

    }

    @Override
    public void onInAppMessageShow(Map<String, Object> inAppMessageData) {

    }

    @Override
    public void onDynamicLinkEvent(DynamicLinkEvent event) {

    }
}
