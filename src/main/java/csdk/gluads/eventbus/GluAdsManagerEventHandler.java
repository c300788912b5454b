/*
 * Lets an ad-network integration ask the central services channel on the event bus whether a
 * cross-promotion placement is blocked, and remember the answers. Each instance gets its own
 * channel and handler id by appending the ad network name to fixed prefixes. subscribe must run
 * before loadAdOnCrossPromoTargetAppCheck or onDestroy, because both use mEventBus. Requests name
 * this instance's channel as sender. Responses on that channel update the blocked set and then
 * call directLoad.
 */
package csdk.gluads.eventbus;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GluAdsManagerEventHandler implements GluEventBus.IEventHandler {
    private String mChannel;
    private String mHandler;
    private Object mToken;
    private GluEventBus mEventBus;
    /**
     * Keys are placement names whose latest response said blocked, and every value is true. Only
     * the key set is ever read.
     */
    private ConcurrentHashMap mCrossPromotionsBlocked;
    private static final String PREFIX_CHANNEL = "#csdk.gluAdsManager";
    private static final String PREFIX_HANDLER = "@csdk.gluAdsManager";
    private static final String CHANNEL_GLUCENTRALSERVICES = "#csdk.gluCentralServices";
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    protected GluAdsManagerEventHandler(String adsAdNetwork) {
        // For example, an adsAdNetwork of "X" gives the channel "#csdk.gluAdsManagerX" and the
        // handler id "@csdk.gluAdsManagerX".
        this.mChannel = PREFIX_CHANNEL + adsAdNetwork;
        this.mHandler = PREFIX_HANDLER + adsAdNetwork;
        // Placeholder until subscribe stores the token that the bus returns.
        this.mToken = GluEventBus.GLOBAL_TOKEN;
        this.mCrossPromotionsBlocked = new ConcurrentHashMap();
    }

    public void subscribe(GluEventBus eventBus) {
        this.mEventBus = eventBus;
        // The returned token is used by every publish and by onDestroy's unsubscribe. On the
        // disconnected bus it is null.
        this.mToken = eventBus.subscribe(GluEventBus.GLOBAL_TOKEN, this.mHandler, Arrays.asList(this.mChannel), this);
    }

    public void onDestroy() {
        this.mEventBus.unsubscribe(this.mToken);
    }

    protected void loadAdOnCrossPromoTargetAppCheck(String placementName, String campaign, Map<String, Object> extra) {
        Map<String, Object> data = Common.createMap();
        data.put("placementName", placementName);
        data.put("campaignName", campaign);
        if (extra != null) {
            data.put("extra", extra);
        }
        // The sender is this instance's own channel, which is the channel handleEvent accepts
        // events on.
        this.mEventBus.publish(this.mToken, new GluEventBus.Event("#csdk.gluCentralServices", "requestCrossPromoTargetAppCheck", this.mChannel, data));
    }

    protected boolean isCrossPromoBlocked(String placementName) {
        return this.mCrossPromotionsBlocked.keySet().contains(placementName);
    }

    @Override // csdk.gluads.eventbus.GluEventBus.IEventHandler
    public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event evt) throws Exception {
        // Events on any other channel are ignored. So are actions other than the check response.
        if (this.mChannel.equals(evt.channel)) {
            if (!evt.action.equals("responseCrossPromoTargetAppCheck")) {
                return;
            }
            String placementName = ConfigUtil.getString(evt.data, "placementName", null);
            Map<String, Object> extra = ConfigUtil.getMap(evt.data, "extra", null);
            // A missing status becomes "", which means not blocked. The comparison ignores case,
            // so "BLOCKED" also counts.
            boolean blocked = ConfigUtil.getString(evt.data, "status", "").equalsIgnoreCase("blocked");
            this.mLog.d("GluAds: responseCrossPromoTargetAppCheck", evt.data.toString());
            // A response without a placementName changes nothing and triggers no load.
            if (placementName != null) {
                if (blocked) {
                    this.mCrossPromotionsBlocked.put(placementName, true);
                } else {
                    this.mCrossPromotionsBlocked.remove(placementName);
                }
                // The load runs in both cases. Because the set is updated first, directLoad can
                // already see this response through isCrossPromoBlocked.
                directLoad(placementName, extra);
            }
        }
    }

    /**
     * Empty in this class. It runs after each response that names a placement.
     */
    protected void directLoad(String placementName, Map<String, Object> extra) {
    }
}
