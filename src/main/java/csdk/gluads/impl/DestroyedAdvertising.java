/*
 * Implements IAdvertising with no effect at all. isLoaded is always false, getReward is always
 * null, and every other call returns without doing anything. Because the listener passed in isn't
 * kept, it never raises events, so code holding it can keep calling any method without reaching a
 * provider.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;

class DestroyedAdvertising implements IAdvertising {

    @Override
    public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra) {
        return false;
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> extra) {
    }

    @Override
    public void show(String advertisementType, String placement, Map<String, Object> extra) {
    }

    /**
     * The listener is discarded, so load and show never produce a finished event.
     */
    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String placement, Map<String, Object> extra) {
    }

    @Override
    public void onAdvertisementClick(String advertisementType, String placement, Map<String, Object> extra) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
    }

    @Override
    public void discard(String advertisementType, String placement, Map<String, Object> extra) {
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
    }

    @Override
    public Reward getReward(String advertisementType, String placement) {
        return null;
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
    }

    /**
     * Privacy updates are ignored, so unlike AdvertisingImpl this never throws for incomplete
     * stages.
     */
    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> placementToRewardMapping) {
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adFrequencyMapping) {
    }

    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionFrequencyMapping){}

    @Override
    public void internal_onNewSession() {
    }
}
