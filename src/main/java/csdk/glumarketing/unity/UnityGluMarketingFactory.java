/*
 * Builds an IMarketing for a Unity game: parses the optional runtime config JSON, hands it with
 * the asset JSON and the current Unity activity to GluMarketingFactory, and attaches a listener
 * that relays each marketing callback as a JSON message to a named Unity game object.
 */
package csdk.glumarketing.unity;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.GluMarketingFactory;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;

public class UnityGluMarketingFactory {
    public IMarketing createMarketing(String gameObject, String assetJson, String runtimeConfigJson) {
        Map<String, Object> runtimeConfig = null;
        // A null or empty config string leaves runtimeConfig null; malformed JSON is rethrown
        // through Common.propagate, so creation fails.
        if (!TextUtils.isEmpty(runtimeConfigJson)) {
            try {
                runtimeConfig = JsonUtil.parseJsonObject(runtimeConfigJson);
            } catch (JSONException e) {
                throw Common.propagate(e);
            }
        }
        // assetJson passes through Common.emptyToNull before it reaches the factory.
        IMarketing marketing = new GluMarketingFactory().createMarketing(UnityPlayer.currentActivity, Common.emptyToNull(assetJson), runtimeConfig);
        marketing.setMarketingListener(new UnityMarketingListener(gameObject));

        return marketing;
    }

    /**
     * Each callback serializes its argument with JsonUtil.toJson and sends it to gameObject; the
     * second argument names the method Unity invokes on that object.
     */
    private static class UnityMarketingListener implements IMarketingListener {

        private final String gameObject;

        private UnityMarketingListener(String gameObject) {
            this.gameObject = gameObject;
        }

        @Override
        public void onNotificationClicked(Map<String, Object> data) {
            UnityPlayer.UnitySendMessage(gameObject, "AndroidMarketingOnNotificationClicked", JsonUtil.toJson(data));
        }

        @Override
        public void onDynamicLinkEvent(DynamicLinkEvent event) {
            UnityPlayer.UnitySendMessage(gameObject, "AndroidMarketingOnDynamicLinkEvent", JsonUtil.toJson(event));
        }

        @Override
        public void onInAppMessageShow(Map<String, Object> data) {
            UnityPlayer.UnitySendMessage(gameObject, "AndroidMarketingOnInAppMessageShow", JsonUtil.toJson(data));
        }
    }
}
