/*
 * Base for one link in a chain of IAdvertising implementations: commands pass down to the next
 * link, and that link's events come back up through this object to its own listener. init must be
 * called before any forwarding method, because it supplies the next link and registers this proxy
 * as that link's listener. Subclasses can override single calls or events and use next() and
 * listener() to pass them on.
 */
package csdk.gluads.impl;

import csdk.gluads.CustomAction;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AdvertisingProxy implements IAdvertising, IAdvertisingListener {

    private IAdvertising mNext;
    /**
     * Starts as the null listener; setAdvertisingListener stores its argument as given, including
     * null.
     */
    private final AtomicReference<IAdvertisingListener> mListener;

    public AdvertisingProxy() {
        mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
    }

    /**
     * Replacing the next link doesn't unregister this proxy from the old one, which keeps it as
     * listener.
     */
    public void init(IAdvertising next) {
        mNext = next;
        mNext.setAdvertisingListener(this);
    }

    public IAdvertising next() {
        return mNext;
    }

    public IAdvertisingListener listener() {
        return mListener.get();
    }


    @Override
    public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra) {
        return mNext.isLoaded(advertisementType, placement, extra);
    }

    @Override
    public void load(String advertisementType, String placement, Map<String, Object> extra) {
        mNext.load(advertisementType, placement, extra);
    }

    @Override
    public void show(String advertisementType, String placement, Map<String, Object> extra) {
        mNext.show(advertisementType, placement, extra);
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        mListener.set(listener);
    }

    @Override
    public void onAdvertisementImpression(String advertisementType, String placement, Map<String, Object> extra) {
        mNext.onAdvertisementImpression(advertisementType, placement, extra);
    }

    @Override
    public void onAdvertisementClick(String advertisementType, String placement, Map<String, Object> extra) {
        mNext.onAdvertisementClick(advertisementType, placement, extra);
    }

    @Override
    public void destroy() {
        mNext.destroy();
    }

    @Override
    public void onPause() {
        mNext.onPause();
    }

    @Override
    public void onResume() {
        mNext.onResume();
    }

    @Override
    public void setUserIdentifier(String userIdentifier, Map<String, Object> extra) {
        mNext.setUserIdentifier(userIdentifier, extra);
    }

    @Override
    public void discard(String advertisementType, String placement, Map<String, Object> extra) {
        mNext.discard(advertisementType, placement, extra);
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        mNext.setCustomProperties(properties);
    }

    @Override
    public Reward getReward(String advertisementType, String placement) {
        return mNext.getReward(advertisementType, placement);
    }

    @Override
    public void onCustomActionReceived(CustomAction customAction) {
        listener().onCustomActionReceived(customAction);
    }

    @Override
    public void onPlacementEvent(PlacementEvent placementEvent) {
        // Events from the next link are passed up unchanged.
        listener().onPlacementEvent(placementEvent);
    }

    @Override
    public void onRewardReceived(Reward reward) {
        listener().onRewardReceived(reward);
    }

    @Override
    public void internal_setGemsData(String gemsData, Map<String, Object> extra) {
        mNext.internal_setGemsData(gemsData, extra);
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {
        mNext.internal_updatePrivacyStatus(privacyStatus);
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> placementToRewardMapping) {
        mNext.internal_updateRewardList(placementToRewardMapping);
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> adFrequencyMapping) {
        mNext.internal_updateAdsFrequency(adFrequencyMapping);
    }

    /**
     * Cross-promotion data stops here and is not passed to the next link.
     */
    @Override
    public void internal_updateCrossPromotion(String adType, Map<String, Object> placementMapping, Map<String, Object> impressionFrequencyMapping){}

    @Override
    public void internal_onNewSession() {
        mNext.internal_onNewSession();
    }

}
