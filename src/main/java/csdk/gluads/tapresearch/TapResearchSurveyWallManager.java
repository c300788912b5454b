/*
 * Loads and shows TapResearch survey walls for the game's placements, reporting progress to an
 * IAdvertisingListener as "surveyWall" placement events. load maps the game placement to a
 * TapResearch placement id and needs a user id; it either reports an already-loaded placement or
 * asks the SDK to initialise one. TapResearchPlacementListener stores a ready TRPlacement in
 * mTRPlacementMapping, and isLoaded and show read that map, so show works only after a successful
 * load. setUserIdentifier must therefore come before load. TapResearchSurveyListener removes the
 * loading screen when the wall opens and reports showFinished when it is dismissed.
 */
package csdk.gluads.tapresearch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapr.sdk.PlacementListener;
import com.tapr.sdk.SurveyListener;
import com.tapr.sdk.TRPlacement;
import com.tapr.sdk.TapResearch;

import csdk.gluads.GemsDataUtil;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * TapResearchSurveyWallManager is responsible to load and manage survey-wall.
 *
 */
public class TapResearchSurveyWallManager implements IAdvertising {
  private final YLogger mLog = YLoggerFactory.getLogger(getClass());

  private final AtomicReference<IAdvertisingListener> mListener =
      new AtomicReference<>(NullAdvertisingListener.INSTANCE);

  /**
   * The raw user id as given; load refuses to run while it is empty. The SDK may receive a
   * stripped form instead.
   */
  private final AtomicReference<String> mUserIdentifier = new AtomicReference<>(null);
  private final Context mApplicationContext;
  /**
   * SDK Params
   */
  private final Map<String, String> mPlacementToTRPlacementId = Common.createMap();
  /**
   * Ready placements keyed by their TapResearch identifier, written in the placement callback and
   * read by isLoaded and show.
   */
  private final ConcurrentHashMap<String, TRPlacement> mTRPlacementMapping;
  private final Map<String, Object> mSdkExtra;
  private final String mDefaultPlacementId;
  private final LoadingScreen mLoadingScreen;
  /**
   * When false, setUserIdentifier passes the id through Common.removeRevIDAndSessionIDFromUserID
   * before handing it to the SDK.
   */
  private final boolean mKeepExtraDataFromUserID;

  public TapResearchSurveyWallManager(final Callable<Activity> activityProvider,
      final Map<String, String> placementMapping,
      final String defaultPlacement,
      final LoadingScreen loadingScreen,
      final boolean keepExtraDataFromUserID) {

    mPlacementToTRPlacementId.putAll(placementMapping);
    mTRPlacementMapping = new ConcurrentHashMap<>();
    mSdkExtra = Common.createMap();
    mSdkExtra.put("mediationNetwork", "tapResearch");

    mDefaultPlacementId = defaultPlacement;
    mLoadingScreen = loadingScreen;

    final Activity activity = Common.call(activityProvider);

    mApplicationContext = activity.getApplicationContext();

    mKeepExtraDataFromUserID = keepExtraDataFromUserID;
  }

  @Override
  public boolean isLoaded(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    final String placementId = Common.get(mPlacementToTRPlacementId, gemPlacement, mDefaultPlacementId);

    // No stored placement for the resolved id means not loaded.
    final TRPlacement placement = Common.get(mTRPlacementMapping, placementId);

    // Needs both a stored placement and an available wall, so a stored placement whose wall is
    // gone reports not loaded.
    return (null != placement) && placement.isSurveyWallAvailable();
  }

  @Override
  public void load(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    mLog.d("SURVEY_WALL.LOAD", "l", "tapResearch", "placement", gemPlacement);

    final String placementId = Common.get(mPlacementToTRPlacementId, gemPlacement, mDefaultPlacementId);
    // Configuration failures in load report loadStarted with the error, while SDK failures later
    // report loadFinished with the error.
    if (TextUtils.isEmpty(placementId)) {
      final Exception e = new IllegalArgumentException("No mapping for " + gemPlacement);
      mLog.e("SURVEY_WALL.LOAD.ERROR", "l", "tapResearch", "placement", gemPlacement,
          "e", e);

      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
          "loadStarted", e, mSdkExtra));
      return;
    }

    if (TextUtils.isEmpty(mUserIdentifier.get())) {
      final Exception e = new IllegalArgumentException("UserId is empty.");
      mLog.e("SURVEY_WALL.LOAD.ERROR", "l", "tapResearch", "placement", gemPlacement,
          "e", e);

      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
          "loadStarted", e, mSdkExtra));
      return;
    }

    // An already-loaded placement is reported as loadFinished at once, with no new SDK request.
    if (isLoaded(placementType, gemPlacement, extraParams)) {
      mLog.d("SURVEY_WALL.LOAD.OK", "n", gemPlacement, "l", "tapResearch");
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
          "loadFinished", null, mSdkExtra));
    } else {
      // The stale entry is dropped first, so isLoaded stays false until the new callback stores a
      // ready placement.
      mTRPlacementMapping.remove(placementId);
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
          "loadStarted", null, mSdkExtra));
      // The result arrives in TapResearchPlacementListener.onPlacementReady, tagged with the game
      // placement.
      TapResearch.getInstance().initPlacement(placementId, new TapResearchPlacementListener(gemPlacement));
    }
  }

  @Override
  public void show(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    mLog.d("SURVEY_WALL.SHOW", "l", "tapResearch", "placement", gemPlacement);

    final String placementId = Common.get(mPlacementToTRPlacementId, gemPlacement, mDefaultPlacementId);
    if (TextUtils.isEmpty(placementId)) {
      mLoadingScreen.dismiss();

      final Exception e = new IllegalArgumentException("No mapping for " + gemPlacement);
      mLog.e("SURVEY_WALL.SHOW.ERROR", "l", "tapResearch", "placement", gemPlacement,
          "e", e);
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
          "showStarted", e, mSdkExtra));
      return;
    }

    // show needs a prior successful load; otherwise it fails with "Not ready" after dismissing the
    // loading screen.
    if (!isLoaded(placementType, gemPlacement, extraParams)) {
      mLoadingScreen.dismiss();

      final Exception e = new IllegalArgumentException("Not ready");
      mLog.e("SURVEY_WALL.SHOW.ERROR", "l", "tapResearch", "placement", gemPlacement,
          "e", e);
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
          "showStarted", e, mSdkExtra));
      return;
    }

    // The loading screen is posted to the UI thread and removed by onSurveyWallOpened.
    Common.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        mLoadingScreen.show();
      }
    });

    AdvertisingUtil.broadcastNetworkIntent(mApplicationContext, "tapResearch");
    // Uses the placement that isLoaded just found in the map, with a listener bound to the game
    // placement.
    Common.get(mTRPlacementMapping, placementId).showSurveyWall(
        new TapResearchSurveyListener(gemPlacement));

    mLog.d("SURVEY_WALL.SHOW.START", "n", gemPlacement, "l", "tapResearch");
    // showStarted is sent right after the wall is requested, before the SDK reports it open.
    mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
        "showStarted", null, mSdkExtra));
  }

  @Override
  public void discard(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    // Not available
  }

  @Override
  public Reward getReward(@NonNull final String placementType,
      @NonNull final String gemPlacement) {
    return null;
  }

  @Override
  public void setAdvertisingListener(@Nullable final IAdvertisingListener listener) {
    mListener.set((null == listener) ? NullAdvertisingListener.INSTANCE : listener);
  }

  @Override
  public void destroy() {
    // Only the listener is reset; stored placements and the user id remain.
    mListener.set(NullAdvertisingListener.INSTANCE);
  }

  @Override
  public void onResume() {
    // Not available
  }

  @Override
  public void onPause() {
    // Not available
  }

  @Override
  public void setCustomProperties(@Nullable final Map<String, Object> properties) {
    // Not available
  }

  @Override
  public void setUserIdentifier(@Nullable final String userId,
      @Nullable final Map<String, Object> extraParams) {
    mLog.d("SURVEY_WALL.UPDATE.USER_ID", "l", "tapResearch", "userId", userId);
    // An empty id clears the stored one, which makes load fail until a new id is set.
    if (TextUtils.isEmpty(userId)) {
      mUserIdentifier.set(null);
    } else {
      final String mediationUserId =
          mKeepExtraDataFromUserID ? userId : Common.removeRevIDAndSessionIDFromUserID(userId);

      // The SDK gets the possibly stripped id, while mUserIdentifier keeps the raw one.
      TapResearch.getInstance().setUniqueUserIdentifier(mediationUserId);
      mUserIdentifier.set(userId);
    }
  }

  @Override
  public void internal_setGemsData(@Nullable final String gemsData,
      @Nullable final Map<String, Object> configuration) {
    mLog.d("SURVEY_WALL.UPDATE.GEMSDATA", "l", "tapResearch", "gemsData", gemsData);

    // the base64 encoded gemsData is used as the user id
    setUserIdentifier(GemsDataUtil.base64Encode(gemsData), null);
  }

  @Override
  public void onAdvertisementClick(@NonNull final String placementType,
      @NonNull final String gemPlacement, @Nullable final Map<String, Object> extras) {
    // not supported for survey wall
  }

  @Override
  public void onAdvertisementImpression(@NonNull final String placementType,
      @NonNull final String gemPlacement, @Nullable final Map<String, Object> extras) {
    // not supported for survey wall
  }

  ///////////////////////////////
  // IAdvertising - INTERNAL API
  ///////////////////////////////

  @Override
  public void internal_updateAdsFrequency(@NonNull final Map<String, Object> updateValue) {
    // not supported by {@code IAdvertising}
  }

  @Override
  public void internal_updateRewardList(@NonNull final Map<String, Reward> rewards) {
    // not supported by {@code IAdvertising}
  }

  @Override
  public void internal_updatePrivacyStatus(final PrivacyStatus status) {
    // not used
  }

  ///////////////////////////////////////////
  //              INNER CLASS
  ///////////////////////////////////////////

  private class TapResearchPlacementListener implements PlacementListener {
    private final String mAppPlacement;

    TapResearchPlacementListener(final String appPlacement) {
      mAppPlacement = appPlacement;
    }

    // onPlacementReady() is called with a TRPlacement object which is used to interact with
    // the placement instance. getPlacementCode() is used to determine if the placement was
    // successfully initialized.
    @Override
    public void onPlacementReady(final TRPlacement placement) {

      // A placement code of -1 is treated as the SDK not being ready: loadFinished is sent with an
      // error and nothing is stored.
      if (-1 == placement.getPlacementCode()) {
        final Exception e = new Exception("TapResearch SDK Not Ready");

        mLog.e("SURVEY_WALL.LOAD.ERROR", "l", "tapResearch", "placement", mAppPlacement,
            "e", e);
        mListener.get()
            .onPlacementEvent(new PlacementEvent("surveyWall", mAppPlacement,
                "loadFinished", e, mSdkExtra));

        return;
      }

      if (placement.isSurveyWallAvailable()) {
        // Only placements with an available wall are stored, under the placement's own identifier.
        mTRPlacementMapping.put(placement.getPlacementIdentifier(), placement);
        mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", mAppPlacement,
            "loadFinished", null, mSdkExtra));
      } else {
        // The SDK's own error message is carried in the loadFinished event.
        final Exception e = new Exception(placement.getPlacementErrorMessage());
        mLog.e("SURVEY_WALL.LOAD.ERROR", "l", "tapResearch", "placement", mAppPlacement,
            "e", e);
        mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", mAppPlacement,
            "loadFinished", e, mSdkExtra));
      }
    }
  }

  private class TapResearchSurveyListener implements SurveyListener {
    private final String mAppPlacement;

    TapResearchSurveyListener(final String appPlacement) {
      mAppPlacement = appPlacement;
    }

    @Override
    public void onSurveyWallOpened() {
      // Removes the loading screen that show put up.
      mLoadingScreen.dismiss();
    }

    @Override
    public void onSurveyWallDismissed() {
      // Closing the wall ends the show; the stored placement is left in the map.
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", mAppPlacement,
          "showFinished", null, mSdkExtra));
    }
  }
}
