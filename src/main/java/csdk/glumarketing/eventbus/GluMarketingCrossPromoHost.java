/*
 * Runs cross-promotion on an event bus: the constructor subscribes to one channel, and handleEvent
 * dispatches each action to link-info updates, target-app checks, impression logging or readiness
 * signals. Campaign data for each placement lives in mLinkInfo and must arrive through
 * updateLinkInfo or handleIAM before campaignInfoFor, makeUrl or crossPromoLogic can return
 * anything. Readiness combines the ad-showing flag with an install check on the target scheme,
 * which is cached per scheme and rate-limits "blocked" logging per placement. Click, impression,
 * blocked, install and launch events are published back on the bus as maps.
 */
package csdk.glumarketing.eventbus;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.GluMarketingUrlRouter;
import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.ConfigUtil;
import csdk.glumarketing.util.JsonUtil;
import csdk.glumarketing.util.StringStore;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own bus handler; only events on the channel it subscribes to in the constructor
 * reach handleEvent.
 */
public class GluMarketingCrossPromoHost implements GluEventBus.IEventHandler {

    /**
     * Maps a target scheme to its last install-check result and the time the next real check is
     * allowed; static, so each constructor call replaces it for all instances.
     */
    private static ConcurrentHashMap<String, InstallCache> mInstallCheckCache;
    /**
     * Caches one ICrossPromoLogic per placement name while that placement stays ready; static and
     * reset by each constructor call, like the install cache.
     */
    private static ConcurrentHashMap<String, ICrossPromoLogic> mLogicCache;
    final static private String CHANNEL_CROSSPROMO_EVT = "#csdk.gluMarketing.crossPromo.evt";
    final static private String CHANNEL_SDK = "#csdk.gluMarketing.crossPromo";
    final static private String CHANNEL_GLUCENTRALSERVICES_EVT = "#csdk.gluCentralServices.evt";
    final static private String CHANNEL_GLUCENTRALSERVICES = "#csdk.gluCentralServices";
    final static private String ID_HANDLER = "@csdk.gluMarketing.crossPromo";
    final static private String CHANNEL_GLUCENTRALSERVICES_PROFILE_SERVICE = "#csdk.gluCentralServices.profileService";

    final private YLogger mLog = YLoggerFactory.getLogger(getClass());
    final private GluEventBus mEventBus;
    /**
     * Maps placement name to its campaign info map; updates merge into it rather than replacing
     * it.
     */
    private ConcurrentHashMap<String, Object> mLinkInfo = new ConcurrentHashMap<String, Object>();
    private boolean mAutoFetchCrossPromoConfigs;
    private static boolean mDebug;
    /**
     * Set by advertisementShown and cleared by advertisementDismissed; while true,
     * isCrossPromoReady returns false and crossPromoLogic returns null.
     */
    private boolean mAdIsShowing;
    /**
     * Maps placement name to the earliest time another logCrossPromoBlocked event may be published
     * for it.
     */
    private ConcurrentHashMap<String, Timestamp> mAllowBlockedEvent;
    /**
     * Token returned by subscribe; reused for several publishes and for unsubscribe in release.
     */
    private Object mToken;

    /**
     * coolDownTime is a Long that gets unboxed when isCrossPromoReady computes the blocked-event
     * cooldown, so it must not be null; both cooldowns are in seconds.
     */
    public GluMarketingCrossPromoHost(GluEventBus eventBus, boolean autoFetchCrossPromoConfigs, Long coolDownTime, long installCheckCoolDown, boolean isDebug) {
        mEventBus = eventBus;
        mAutoFetchCrossPromoConfigs = autoFetchCrossPromoConfigs;
        mLogicCache = new ConcurrentHashMap<>();
        mDebug = isDebug;
        mAdIsShowing = false;
        mAllowBlockedEvent = new ConcurrentHashMap<String, Timestamp>();
        mInstallCheckCache = new ConcurrentHashMap<String, InstallCache>();

        List<String> channels = Arrays.asList(CHANNEL_SDK);
        mToken = eventBus.subscribe(GluEventBus.GLOBAL_TOKEN, ID_HANDLER, channels, this);
        // These are static fields of CrossPromoLogicImpl, so the latest constructed host sets the
        // cooldowns and debug flag for every instance.
        CrossPromoLogicImpl.mCoolDownTimeInSeconds = coolDownTime;
        CrossPromoLogicImpl.mDebug = isDebug;
        CrossPromoLogicImpl.mInstallCheckCoolDownTimeInSeconds = installCheckCoolDown;
    }

    @Override
    public void handleEvent(GluEventBus eventBus, Object token, String id, GluEventBus.Event event) {
        String action = event.action;
        Map<String, Object> data = event.data;

        if (CHANNEL_SDK.equals(event.channel)) {
            switch (action) {
                case "updateCrossPromoLinkInfo":
                    handleCrossPromoLinkInfoTag(data);
                    break;

                case "deviceID":
                    String deviceID = ConfigUtil.getString(data, "deviceID", null);
                    if (deviceID != null) {
                        // setQuery takes the value first and the query key second.
                        GluMarketingUrlRouter.setQuery(deviceID, "deviceID");
                    }
                    break;

                case "sessionID":
                    String sessionID = ConfigUtil.getString(data, "id", null);
                    // A missing id leaves sessionID null, and requestCrossPromoConfigs then
                    // publishes its request with null data.
                    requestCrossPromoConfigs(sessionID);
                    break;

                case "showStartedCrossPromo":
                    GluMarketingUrlRouter.setCustomData(ConfigUtil.getString(data, "extra.customDataCrossPromo"));
                    break;

                case "requestCrossPromoTargetAppCheck":
                    // Status stays "ready" only when campaign info exists and its target is not
                    // installed or has no scheme; for example, an installed target scheme gives
                    // "blocked"/"installed" and an unknown campaign gives
                    // "blocked"/"noCampaignInfo".
                    String status = "ready";
                    String campaignName = ConfigUtil.getString(data, "campaignName", null);
                    Map campaignInfo = campaignInfoFor(campaignName);
                    String reason = "";
                    if (campaignInfo != null) {
                        String targetScheme = getTargetScheme(campaignInfo);
                        if (targetScheme == null) {
                            reason = "noScheme";
                        } else if (GluMarketingUrlRouter.isPackageAvailable(targetScheme)) {
                            status = "blocked";
                            reason = "installed";
                        } else {
                            reason = "notInstalled";
                        }
                    } else {
                        status = "blocked";
                        reason = "noCampaignInfo";
                    }

                    // The result is written into the incoming data map and that same map is
                    // republished, so the caller's map must be mutable.
                    data.put("status", status);
                    data.put("reason", reason);

                    mLog.d("GluMarketingCrossPromoHost: requestCrossPromoTargetAppCheck result: " + campaignName, status, reason);
                    mEventBus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "responseCrossPromoTargetAppCheck", null, data));
                    break;

                case "advertisementShown":
                    // Publishes crossPromoDisabled before setting the flag; afterwards readiness
                    // checks fail until the ad is dismissed.
                    signalCrossPromoIsDisabled();
                    mAdIsShowing = true;
                    break;

                case "advertisementDismissed":
                    signalCrossPromoIsReady();
                    mAdIsShowing = false;
                    break;

                case "logCrosspromoImpressionWithData":
                    String placement = ConfigUtil.getString(data, "placementName", null);
                    Map<String, Object> dynamicLinkInput = ConfigUtil.getMap(data, "data", null);
                    if (placement != null && dynamicLinkInput != null) {
                        // Storing the IAM data first gives the placement campaign info, so the
                        // crossPromoLogic lookup below can see it; the source is recorded as
                        // "PENGUIN".
                        handleIAM(dynamicLinkInput, placement, "PENGUIN");
                        // The impression is logged only if the placement passes the readiness
                        // check, which can itself publish a blocked impression.
                        ICrossPromoLogic logic = crossPromoLogic(placement);
                        if (logic != null) {
                            logic.logImpression();
                        }
                    }
                    break;

                case "requestTargetSchemeVerification":
                    String placementName = ConfigUtil.getString(data, "placementName", null);
                    // Only a ready placement gets a reply; otherwise nothing is published here,
                    // though isCrossPromoReady may emit a blocked-impression event.
                    if (isCrossPromoReady(placementName)) {
                        data.put("targetSchemeVerified", true);
                        mEventBus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL_GLUCENTRALSERVICES_PROFILE_SERVICE, "crossPromoTargetSchemeVerified", null, data));
                    }
                    break;

                default:
                    throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Returns true only when no ad is showing, campaign info exists, and the target scheme is
     * either absent or not installed; an installed target returns false and may log a blocked
     * impression.
     */
    private boolean isCrossPromoReady(String placementName) {
        if (!mAdIsShowing) {
            Map<String, Object> campaignInfo = campaignInfoFor(placementName);
            if (campaignInfo == null) {
                return false;
            } else {
                String targetScheme = getTargetScheme(campaignInfo);
                if (targetScheme != null) {

                    // Install checks are cached per scheme; with a 60-second cooldown, a check at
                    // time T stores T+60000 ms and later calls reuse the stored result until that
                    // time passes.
                    InstallCache checkCache = mInstallCheckCache.get(targetScheme);

                    if (checkCache == null || new Timestamp((new Date()).getTime()).after(checkCache.allowCheck)) {
                        if (checkCache == null) {
                            checkCache = new InstallCache();
                            mInstallCheckCache.put(targetScheme, checkCache);
                        }
                        checkCache.result = GluMarketingUrlRouter.isPackageAvailable(targetScheme);
                        Long allowTime = (new Date()).getTime() + CrossPromoLogicImpl.mInstallCheckCoolDownTimeInSeconds * 1000L;
                        // An existing Timestamp is updated in place, so the cached entry keeps the
                        // same object.
                        if (checkCache.allowCheck != null) {
                            checkCache.allowCheck.setTime(allowTime);
                        } else {
                            checkCache.allowCheck = new Timestamp(allowTime);
                        }
                        if (checkCache.result) {
                            mLog.d("GluMarketingCrossPromoHost.isCrossPromoReady", "sdk", "GLUMARKETING", "TargetScheme is available", targetScheme);
                        } else {
                            mLog.d("GluMarketingCrossPromoHost.isCrossPromoReady", "sdk", "GLUMARKETING", "TargetScheme is not available", targetScheme);
                        }
                    }
                    if (checkCache.result) {
                        // Blocked impressions are rate-limited per placement; with a 300-second
                        // cooldown at most one logCrossPromoBlocked is published every 300
                        // seconds, yet the method returns false on every call.
                        Timestamp allowBlockedEvents = mAllowBlockedEvent.get(placementName);
                        if (allowBlockedEvents == null || new Timestamp((new Date()).getTime()).after(allowBlockedEvents)) {

                            Long newAllowTime = (new Date()).getTime() + CrossPromoLogicImpl.mCoolDownTimeInSeconds * 1000L;
                            if (allowBlockedEvents != null) {
                                allowBlockedEvents.setTime(newAllowTime);
                            } else {
                                mAllowBlockedEvent.put(placementName, new Timestamp(newAllowTime));
                            }
                            logBlockedImpression(placementName);
                        }
                        return false;
                    }
                }
                // A campaign with no target scheme counts as ready, since there is nothing to
                // check.
                return true;
            }
        }
        return false;
    }

    /**
     * targetSchemeAndroid takes precedence; targetScheme is read only when it is missing.
     */
    private static String getTargetScheme(Map campaignInfo) {
        String result = ConfigUtil.getString(campaignInfo, "targetSchemeAndroid", null);
        if (result == null) {
            result = ConfigUtil.getString(campaignInfo, "targetScheme", null);
        }
        return result;
    }


    /**
     * Entries overwrite existing keys and leave other placements untouched; a null map throws
     * NullPointerException in the loop.
     */
    public void updateLinkInfo(Map<String, Object> linkInfo) {
        mLog.d("URLROUTER.updateLinkInfo", "sdk", "GLUMARKETING", "linkInfo", linkInfo);
        for (Map.Entry<String, Object> entry : linkInfo.entrySet()) {
            mLinkInfo.put(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, Object> campaignInfoFor(String placementName) {
        return ConfigUtil.getMap(mLinkInfo, placementName, null);
    }

    /**
     * Copies only the five string fields that are present and always adds is_cross_promo = 1;
     * returns null for an unknown placement.
     */
    private Map<String, Object> getImpressionDataForPlacement(String placementName) {
        Map<String, Object> campaignInfo = ConfigUtil.getMap(mLinkInfo, placementName, null);

        if (campaignInfo != null) {
            Map<String, Object> data = Common.createMap();
            String value = ConfigUtil.getString(campaignInfo, "cid_key", null);
            if (value != null) data.put("cid_key", value);

            value = ConfigUtil.getString(campaignInfo, "targetAppID", null);
            if (value != null) data.put("targetAppID", value);

            value = ConfigUtil.getString(campaignInfo, "campaign_name", null);
            if (value != null) data.put("campaign_name", value);

            value = ConfigUtil.getString(campaignInfo, "source", null);
            if (value != null) data.put("source", value);

            value = ConfigUtil.getString(campaignInfo, "type", null);
            if (value != null) data.put("type", value);

            data.put("is_cross_promo", 1);

            return data;
        }
        return null;
    }


    /**
     * Click data is the same map that impressions use.
     */
    private Map<String, Object> getClickDataForPlacement(String placementName) {
        return getImpressionDataForPlacement(placementName);
    }

    public void logClick(String placementName) {
        if (mEventBus != null) {
            Map<String, Object> data = getClickDataForPlacement(placementName);
            // A click is logged only when the campaign info carries a "type", as IAM entries built
            // by getDynamicLinkDataFromIAM do.
            if (data != null && data.containsKey("type")) {
                Map<String, Object> payload = Common.createMap();
                payload.put("data", data);
                payload.put("placementName", placementName);
                mEventBus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL_GLUCENTRALSERVICES_EVT, "logCrossPromoClicked", null, payload));
            }
        }
    }

    /**
     * Uses the "extra" and "placement" keys on the cross-promo event channel, unlike impressions
     * and clicks, which use "data" and "placementName" on the central-services channel.
     */
    private void logBlockedImpression(String placementName) {
        if (mEventBus != null) {
            Map<String, Object> data = getImpressionDataForPlacement(placementName);
            if (data != null) {
                Map<String, Object> payload = Common.createMap();
                payload.put("extra", data);
                payload.put("placement", placementName);
                mEventBus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "logCrossPromoBlocked", null, payload));
            }
        }
    }

    public void logImpression(String placementName) {
        if (mEventBus != null) {
            Map<String, Object> data = getImpressionDataForPlacement(placementName);
            if (data != null) {
                Map<String, Object> payload = Common.createMap();
                payload.put("data", data);
                payload.put("placementName", placementName);
                mEventBus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL_GLUCENTRALSERVICES_EVT, "logCrossPromoShown", null, payload));
            }
        }
    }

    /**
     * The four keys are copied as-is, so absent ones become null values; firebaseLinkJSON is cast
     * to String, and any other type throws ClassCastException.
     */
    public Map<String, ?> getDynamicLinkDataFromIAM(Map<String, ?> inAppMessage, String network) {
        Map<String, Object> data = Common.createMap();
        String[] keys = {"cid_key", "prefix", "targetAppID", "campaign_name"};
        for (String k : keys) {
            data.put(k, inAppMessage.get(k));
        }
        data.put("firebaseLink", JsonUtil.toMap((String) inAppMessage.get("firebaseLinkJSON")));
        data.put("source", network);
        data.put("type", "IAM");
        return data;
    }

    public void handleIAM(Map<String, ?> inAppMessage, String placementName, String network) {
        // Replaces the whole entry for this placement rather than merging into it.
        mLinkInfo.put(placementName, getDynamicLinkDataFromIAM(inAppMessage, network));
    }

    /**
     * Does nothing unless auto-fetch was enabled in the constructor.
     */
    public void requestCrossPromoConfigs(String sessionID) {
        if (mEventBus != null && mAutoFetchCrossPromoConfigs) {
            Map<String, Object> data = null;
            if (sessionID != null) {
                data = Common.createMap();
                data.put("sessionID", sessionID);
            }
            mEventBus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "crossPromoDynamicLinkConfigRequested", null, data));
        }
    }


    /**
     * Fills in the userID query parameter before building the URL if it has not been set yet;
     * returns null for an unknown placement.
     */
    Uri makeUrl(String placementName, String customData) {
        Map<String, Object> campaignInfo = campaignInfoFor(placementName);
        if (campaignInfo != null) {
            Map<String, ?> queryParams = GluMarketingUrlRouter.getQueryParams();
            if (!queryParams.containsKey("userID")) {
                updateUserID();
            }
            return GluMarketingUrlRouter.makeUrl(campaignInfo, mDebug, customData);
        }
        return null;
    }

    /**
     * The click is logged only after a URL was built, and before the URL is opened.
     */
    void handleClick(String placementName, String customDataStr) {
        Uri url = makeUrl(placementName, customDataStr);
        if (url != null) {
            logClick(placementName);
            mLog.d("URLROUTER.handleURL", "sdk", "GLUMARKETING", "open url", url.toString());
            GluMarketingUrlRouter.openUrl(url);
        }
    }

    /**
     * The cached logic is looked up before the readiness check; a placement that stops being ready
     * loses its cache entry, so a new instance is created when it becomes ready again.
     */
    public ICrossPromoLogic crossPromoLogic(String placementName) {
        if (!mAdIsShowing) {
            ICrossPromoLogic logic = mLogicCache.get(placementName);
            if (isCrossPromoReady(placementName)) {
                if (logic == null) {
                    logic = new CrossPromoLogicImpl(placementName, this);
                    mLogicCache.put(placementName, logic);
                }
                return logic;
            } else {
                if (logic != null) {
                    mLogicCache.remove(placementName);
                }
            }
        }
        return null;
    }

    /**
     * Ignored unless data has crossPromo = true; the whole incoming map is then republished as
     * shareCrossPromoInfo.
     */
    private void handleCrossPromoLinkInfoTag(Map<String, Object> data) {
        if (ConfigUtil.getBoolean(data, "crossPromo", false)) {
            Map<String, Object> linkInfo = ConfigUtil.getMap(data, "crossPromoDynamicLink");
            updateLinkInfo(linkInfo);
            mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "shareCrossPromoInfo", null, data));
        }
    }

    /**
     * Publishes crossPromoDisabled while the token is still valid, then unsubscribes with it.
     */
    public void release() {
        signalCrossPromoIsDisabled();
        mEventBus.unsubscribe(mToken);
    }

    public void signalCrossPromoIsDisabled() {
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "crossPromoDisabled", null, null));
    }

    public void signalCrossPromoIsReady() {
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "crossPromoReady", null, null));
    }

    /**
     * Keys are checked in order and the check stops at the first absent or empty one, which
     * missingKey then names; for example, a map without "prefix" logs "Required field missing:
     * prefix". A key whose value is null throws NullPointerException on isEmpty.
     */
    public boolean allCrossPromoV2KeysPresent(String placementName, Map<String, String> placementAndCampaignData) {
        String missingKey = "";
        boolean isReady = true;
        String[] keys = {"cid_key", "prefix", "targetAppID", "campaign_name", "firebaseLinkJSON"};
        // Every required key must be present with a non-empty value
        for (String key : keys) {
            missingKey = key;
            if (!placementAndCampaignData.containsKey(key)) {
                isReady = false;
                break;
            } else {
                if (placementAndCampaignData.get(key).isEmpty()) {
                    isReady = false;
                    break;
                }
            }
        }
        if (isReady) {
            if (!TextUtils.isEmpty(placementAndCampaignData.get("firebaseLinkJSON"))) {

                // A JSON that parses to null or to an empty map fails while missingKey still reads
                // "firebaseLinkJSON".
                Map firebaseLinkJSON = JsonUtil.toMap(placementAndCampaignData.get("firebaseLinkJSON"));

                if (firebaseLinkJSON == null || firebaseLinkJSON.size() == 0) {
                    isReady = false;
                } else {
                    // The parsed link must also carry non-empty apn, ibi and link values; each
                    // value is cast to String.
                    String[] secondKeys = {"apn", "ibi", "link"};

                    for (String key2 : secondKeys) {
                        missingKey = key2;
                        if (!firebaseLinkJSON.containsKey(key2)) {
                            isReady = false;
                            break;
                        } else {
                            String value = (String) firebaseLinkJSON.get(key2);
                            if (value.isEmpty()) {
                                isReady = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                isReady = false;
            }
        }
        if (isReady) {
            mLog.d("CrossPromo", "All required fields found.", null);
            return true;
        }
        mLog.d("CrossPromo", "Required field missing: " + missingKey, null);
        return false;
    }

    void publishCrossPromoV2Install(DynamicLinkEvent event) {
        // The event is serialized with toMap and published under this host's token.
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "logInstallEventV2", null, event.toMap()));
    }

    void publishCrossPromoV2Launch(DynamicLinkEvent event) {
        mEventBus.publish(mToken, new GluEventBus.Event(CHANNEL_CROSSPROMO_EVT, "logLaunchEventV2", null, event.toMap()));
    }

    public void updateUserID() {
        // Only a non-null, non-empty stored user ID is applied; otherwise any existing userID
        // query is left as it is.
        String userId = StringStore.get(StringStore.Key.USER_ID);
        if (userId != null && !userId.isEmpty()) {
            //Handle Deeplink user Id updates
            GluMarketingUrlRouter.setQuery(userId, "userID");
        }
    }

    /**
     * Sets appID from the activity's package name, then refreshes userID from storage.
     */
    public void updateParams(final Activity activity) {
        GluMarketingUrlRouter.setQuery(activity.getPackageName(), "appID");
        updateUserID();
    }

}
