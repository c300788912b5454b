/*
 * Serves ironSource interstitials by turning the SDK's global interstitial callbacks into
 * per-placement events. Because those callbacks carry no placement, load records the loading
 * placement and show records the showing placement for the listener to report against. Readiness
 * combines the SDK's global ready state with this class's own and ironSource's frequency capping.
 * The listener is registered in the constructor and cleared by destroy.
 */
package csdk.gluads.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import csdk.gluads.max.EAPlacementListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceInterstitialManager extends EAIronSourceManagerBase {
  /**
   * Ready and load-failed callbacks report against the loading placement; close, show-failed and
   * click callbacks report against the showing placement.
   */
  class IntListener extends EAPlacementListener implements InterstitialListener {
    @Override
    public void onInterstitialAdReady() {
      sendPlacementEvent(loadingPlacement(), "loadFinished", null, null);
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
      IllegalStateException ex = new IllegalStateException("Failed to load ad: " + ironSourceError.toString());
      sendPlacementEvent(loadingPlacement(), "loadFinished", ex, null);
    }

    @Override
    public void onInterstitialAdOpened() {
    }

    @Override
    public void onInterstitialAdClosed() {
      // Counts the show toward frequency capping before reporting showFinished, then clears the
      // showing placement for the next show.
      frequencyController().increaseCount(false, showingPlacement());
      sendPlacementEvent(showingPlacement(), "showFinished", null, null);
      setShowingPlacement("");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
      // Called after an ad has been successfully shown.
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
      IllegalStateException ex = new IllegalStateException("Failed to show ad: " + ironSourceError.toString());
      // A show failure is reported as a failed "showStarted" event, not as "showFinished".
      sendPlacementEvent(showingPlacement(), "showStarted", ex, null);
    }

    @Override
    public void onInterstitialAdClicked() {
      // Called after a click on an IronSource ad.
      sendPlacementEvent(showingPlacement(), "clicked", null, null);
    }
  }

  private boolean mIsLoadedIgnoreFrequencyCapping;
  /**
   * Holds the last placement that started a load; a newer load overwrites it, so load callbacks
   * report the most recent placement.
   */
  private AtomicReference<String> mLoadingPlacement = new AtomicReference<String>();

  private AtomicReference<IntListener> mListener = new AtomicReference<IntListener>(new IntListener());

  public EAIronSourceInterstitialManager(Callable<Activity> activityGetter, Map<String, String> placementMapping, Map<String, Object> defaultFrequency,
                                         boolean sendImpressionData, boolean isLoadedIgnoreFrequencyCapping, boolean adQualityEnabled) {
    super(activityGetter, placementMapping, defaultFrequency, sendImpressionData, adQualityEnabled);
    IronSource.setInterstitialListener(mListener.get());
    mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
  }

  @Override
  protected void setShowingPlacement(String showingPlacement) {
    // Keeps the listener's copy of the placement in step with the base class, so callbacks report
    // the placement that is actually showing.
    IntListener listener = mListener.get();
    if (listener != null) {
      listener.setShowingPlacement(showingPlacement);
    }
    super.setShowingPlacement(showingPlacement);
  }

  String loadingPlacement() {
    return mLoadingPlacement.get();
  }

  void setLoadingPlacement(String placement) {
    mLoadingPlacement.set(placement);
  }

  private boolean isCapped(String placement) {
    // A placement counts as capped if either this class's own counter or ironSource's placement
    // capping says so.
    return frequencyController().isLimitReached(placement) || IronSource.isInterstitialPlacementCapped(placement);
  }

  @Override
  protected String adType() {
    return "interstitial";
  }

  @Override
  public void destroy() {
    IronSource.setInterstitialListener(null);
    super.destroy();
  }

  @Override
  public boolean isLoaded(final String advertisementType, final String placement, Map<String, Object> extra) {
    // SDK readiness is global across placements; for example, with an ad ready but the placement
    // at its limit, this returns false unless mIsLoadedIgnoreFrequencyCapping is set.
    return IronSource.isInterstitialReady() && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
  }

  @Override
  public void load(final String advertisementType, final String placement, Map<String, Object> extra) {
    // The class's own cap is checked first and reported as a failed loadFinished without
    // contacting the SDK.
    if (frequencyController().isLimitReached(placement)) {
      sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("FrequencyCap limit."), extra);
      return;
    }

    // If an ad is already ready, success is reported immediately instead of starting a new SDK
    // load.
    if (isLoaded(advertisementType, placement, extra)) {
      sendPlacementEvent(placement, "loadFinished", null, extra);
    } else {
      setLoadingPlacement(placement);
      IronSource.loadInterstitial();
    }
  }

  @Override
  public void show(final String advertisementType, final String placement, Map<String, Object> extra) {
    // The check uses adType() rather than the advertisementType passed in.
    if (!isLoaded(adType(), placement, extra)) {
      sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"), null);
      return;
    }

    // Set before showInterstitial so that callbacks fired during the show find the placement.
    setShowingPlacement(placement);

    mLog.d("INTERSTITIAL.SHOW", "v", placement, "l", "ironSource");
    IronSource.showInterstitial(placement);
  }
}
