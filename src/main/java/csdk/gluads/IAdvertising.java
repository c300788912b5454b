/*
 * Every call names an advertisement type and a placement, with an extra map for options. Events
 * flow back through the listener set with setAdvertisingListener, and the internal_ methods push
 * config, privacy, reward, frequency and cross-promotion updates.
 */
package csdk.gluads;

import java.util.Map;

/**
 * Shared contract for every advertising backend and the proxies around them. Dummy and destroyed
 * implementations stand in where none is set up.
 */
public interface IAdvertising {
    boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra);
    void load(String advertisementType, String placement, Map<String, Object> extra);
    void show(String advertisementType, String placement, Map<String, Object> extra);
    /**
     * The listener gets custom actions, placement events and granted rewards.
     */
    void setAdvertisingListener(IAdvertisingListener listener);
    void onAdvertisementImpression(String advertisementType, String placement, Map<String, Object> extra);
    void onAdvertisementClick(String advertisementType, String placement, Map<String, Object> extra);
    void destroy();
    void onPause();
    void onResume();
    void setUserIdentifier(String userIdentifier, Map<String, Object> extra);
    void discard(String advertisementType, String placement, Map<String, Object> extra);
    void setCustomProperties(Map<String, Object> properties);
    /**
     * Looks up the reward tied to this type and placement.
     */
    Reward getReward(String advertisementType, String placement);
    void internal_setGemsData(String gemsData, Map<String, Object> extra);
    void internal_updatePrivacyStatus(PrivacyStatus privacyStatus);
    void internal_updateRewardList(Map<String, Object> placementToRewardMapping);
    void internal_updateAdsFrequency(Map<String, Object> adsFrequency);
    void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionMapping);
    /**
     * Signals that a new app session has begun.
     */
    void internal_onNewSession();
}
