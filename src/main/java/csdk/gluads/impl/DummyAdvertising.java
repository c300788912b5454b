/*
 * Provider that never has an ad to offer. Each load or show is answered at once with a
 * loadFinished or showFinished event that carries an UnsupportedOperationException and goes to the
 * current listener. isLoaded is always false, getReward always returns null, and all other calls
 * do nothing except destroy, which drops the listener.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DummyAdvertising implements IAdvertising {

    /**
     * Never null, because a null listener passed in is replaced by NullAdvertisingListener.
     */
    private final AtomicReference<IAdvertisingListener> listener;

    public DummyAdvertising() {
        this.listener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
    }

    @Override
    public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra) {
        return false;
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> extra) {
        // The failure is reported on the caller's thread before load returns, with the caller's
        // extra passed through unchanged.
        listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadFinished",
                new UnsupportedOperationException("Dummy."), extra));
    }

    @Override
    public void show(String advertisementType, String placement, Map<String, Object> extra) {
        // Same immediate failure as load, with showFinished as the status.
        listener.get().onPlacementEvent(new PlacementEvent(advertisementType, placement, "showFinished",
                new UnsupportedOperationException("Dummy."), extra));
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        this.listener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String placement, Map<String, Object> extra) {
    }

    @Override
    public void onAdvertisementClick(String advertisementType, String placement, Map<String, Object> extra) {
    }

    @Override
    public void destroy() {
        // After destroy, later load and show failures go to the null listener instead of the
        // previous one.
        listener.set(NullAdvertisingListener.INSTANCE);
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
