/*
 * Forwards marketing callbacks to native code through a handle stored as a long. Every method
 * locks this object, so destroy cannot clear the handle while a callback is using it. After
 * destroy the handle is 0 and every callback is skipped, and calling destroy again does nothing.
 */
package csdk.glumarketing;

import csdk.glumarketing.util.Common;

import java.util.Map;

class NativeMarketingListener implements IMarketingListener {

    /**
     * Zero means the native side is gone or was never set.
     */
    private long mNativeData;
    public NativeMarketingListener(long nativeData) {
        mNativeData = nativeData;
    }

    public void destroy() {
        synchronized (this) {
            // The handle is cleared before the native destroy call, so a second destroy sees 0 and
            // does not free the native side twice.
            long nativeData = mNativeData;
            mNativeData = 0;
            if (nativeData != 0) {
                destroy(nativeData);
            }
        }
    }

    @Override
    public void onNotificationClicked(Map<String, Object> notification) {
        synchronized (this) {
            // not forwarded to native code
        }
    }

    @Override
    public void onDynamicLinkEvent(DynamicLinkEvent event) {
        synchronized (this) {
            if (mNativeData != 0) {
                onDynamicLinkEvent(mNativeData, event);
            }
        }
    }

    @Override
    public void onInAppMessageShow(Map<String, Object> message) {
        synchronized (this) {
            if (mNativeData != 0) {
                String messageStr = (String) message.get("message");

                Map<String, String> extras = Common.createMap();
                // When there is no "extra" entry, the empty map gives zero-length arrays.
                if (message.containsKey("extra")) {
                    extras = (Map<String, String>) message.get("extra");
                }

                String[] keys = new String[extras.size()];
                String[] values = new String[extras.size()];

                // Both arrays are filled in the same iteration, so keys[i] pairs with values[i];
                // for example, {a: "1", b: "2"} gives [a, b] and ["1", "2"] in the map's iteration
                // order.
                int i = 0;
                for (Map.Entry<String,String> entry : extras.entrySet()) {
                    keys[i] = entry.getKey();
                    values[i] = entry.getValue();
                    i++;
                }

                // flatten the extras into parallel key/value arrays for the native callback
                onInAppMessageShow(mNativeData, messageStr, keys, values);
            }
        }
    }

    private static native void destroy(long nativeData);
    private static native void onDynamicLinkEvent(long nativeData, DynamicLinkEvent event);
    private static native void onInAppMessageShow(long nativeData, String message, String[] keys, String[] values);
}
