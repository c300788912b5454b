/*
 * Shows a Tapjoy placement as a survey wall and reports its progress to an IAdvertisingListener as
 * "surveyWall" placement events. load reports success at once, because content is only requested
 * in show. show checks the connection, the placement mapping and the user id, puts up the loading
 * screen and requests content; the SDK then answers through TapjoyListener. The user id is stored
 * here and also handed to Tapjoy by a background task that waits on mLock until
 * onConnectStateChange reports that connecting has ended. mTapjoyIsConnecting is the state shared
 * under mLock, and destroy clears it so that no waiting task stays blocked.
 */
package csdk.gluads.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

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
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tapjoy survey wall implementation.
 *
 * <p>Shows Tapjoy placements as a survey wall and sets the Tapjoy user id once Tapjoy has
 * finished connecting.
 *
 */
public class TapjoySurveyWallManager implements IAdvertising, TapjoyConnectState.Listener {
  // internal logger
  private final YLogger mLog = YLoggerFactory.getLogger(getClass());

  // synchronization
  private final Object mLock = new Object();
  /**
   * Shown on the UI thread in show, and dismissed when content shows or a show fails; in
   * onRequestSuccess its state also decides whether fetched content is still displayed.
   */
  private final LoadingScreen mLoadingScreen;

  // Interface to notify about advertising events
  private final AtomicReference<IAdvertisingListener> mListener =
      new AtomicReference<>(NullAdvertisingListener.INSTANCE);

  /**
   * Maps the game's placement name to a Tapjoy placement id, filled once in the constructor from
   * the given mapping.
   */
  private final Map<String, String> mPlacementToPlacementId = Common.createMap();
  /**
   * Fallback id for placements with no mapping; if it is empty too, show fails with "No mapping
   * for".
   */
  private final String mDefaultPlacementId;

  /**
   * Extra data attached to placement events; clicked events pass null instead.
   */
  private final Map<String, Object> mExtra;
  private final Context mApplicationContext;

  /**
   * Last non-empty user id, written in setUserIdentifier and read in show, which refuses to run
   * while it is empty.
   */
  private final AtomicReference<String> mUserIdentifier;

  /**
   * True while Tapjoy reports it is connecting; ConnectStateAsyncTask waits on mLock for as long
   * as this stays true.
   */
  private boolean mTapjoyIsConnecting; // GUARDED BY: mLock

  public TapjoySurveyWallManager(Callable<Activity> activityProvider,
      Map<String, String> placementMapping, String defaultPlacement,
      LoadingScreen loadingScreen) {

    mPlacementToPlacementId.putAll(placementMapping);
    mDefaultPlacementId = defaultPlacement;
    mLoadingScreen = loadingScreen;
    mExtra = Common.<String, Object>createMap();
    mExtra.put("mediationNetwork", "tapjoy");

    mUserIdentifier = new AtomicReference<>(null);

    // Only the application context is kept from the activity, for the network broadcast in show.
    final Activity activity = Common.call(activityProvider);

    mApplicationContext = activity.getApplicationContext();
  }

  ///////////////////////////////////////////
  // Connect State listener implementation
  ///////////////////////////////////////////

  @Override
  public void onConnectStateChange(final boolean connecting) {
    mLog.d("SURVEY_WALL", "l", "tapjoy", "Tapjoy is connecting", connecting);
    // The flag and notifyAll run under the same lock the waiting task holds, so a change can't
    // slip in between the task's check and its wait.
    synchronized (mLock) {
      mTapjoyIsConnecting = connecting;
      if (!mTapjoyIsConnecting) {
        // notifyAll wakes every pending ConnectStateAsyncTask, so each set user id is passed on
        // once connecting ends.
        mLock.notifyAll();
      }
    }
  }

  ///////////////////////////////////////////
  //        IAdvertising Implementation
  ///////////////////////////////////////////

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isLoaded(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    // Always true, because there is nothing to preload; content is fetched in show.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void load(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    mLog.d("SURVEY_WALL.LOAD", "l", "tapjoy", "placement", gemPlacement);

    // loadStarted and loadFinished are sent back to back with no error, so the caller's load flow
    // completes without any network request.
    mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
        "loadStarted", null, mExtra));
    mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
        "loadFinished", null, mExtra));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void show(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    mLog.d("SURVEY_WALL.SHOW", "l", "tapjoy", "placement", gemPlacement);

    // A placement missing from the mapping falls back to mDefaultPlacementId, for example an
    // unmapped "wall2" uses the default id.
    final String placementId = Common.get(mPlacementToPlacementId, gemPlacement, mDefaultPlacementId);

    // Checks run in order: connection, then mapping, then user id; each failure dismisses the
    // loading screen and reports showStarted carrying the exception.
    if (!Tapjoy.isConnected()) {
      onSurveyWallShowFailed(gemPlacement,
          new Exception("Tapjoy is not connected."));
      return;
    }

    if (TextUtils.isEmpty(placementId)) {
      onSurveyWallShowFailed(gemPlacement,
          new IllegalArgumentException("No mapping for " + gemPlacement));
      return;
    }

    if (TextUtils.isEmpty(mUserIdentifier.get())) {
      onSurveyWallShowFailed(gemPlacement,
          new IllegalArgumentException("UserId is empty."));
      return;
    }

    // The loading screen stays up until onContentShow or a failure dismisses it.
    Common.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        mLoadingScreen.show();
      }
    });

    // A new listener for each request, bound to gemPlacement, so the callbacks report under the
    // game's placement name.
    final TJPlacement placement =
        Tapjoy.getPlacement(placementId, new TapjoyListener(gemPlacement));
    AdvertisingUtil.broadcastNetworkIntent(mApplicationContext, "tapjoy");
    // The result arrives later in TapjoyListener.onRequestSuccess or onRequestFailure.
    placement.requestContent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void discard(@NonNull final String placementType, @NonNull final String gemPlacement,
      @Nullable final Map<String, Object> extraParams) {
    // Not available
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Reward getReward(@NonNull final String placementType,
      @NonNull final String gemPlacement) {
    // No reward is tracked for the survey wall.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAdvertisingListener(@Nullable final IAdvertisingListener listener) {
    // A null listener is replaced with the no-op instance, so mListener.get() is never null
    // anywhere in this class.
    mListener.set((null == listener) ? NullAdvertisingListener.INSTANCE : listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void destroy() {
    // Ends the Tapjoy session if connected, the same as a pause.
    onPause();

    mListener.set(NullAdvertisingListener.INSTANCE);

    // Clearing the connecting flag releases any ConnectStateAsyncTask still waiting, so it does
    // not block forever after destroy.
    onConnectStateChange(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    // Session calls are made only while Tapjoy is connected.
    if (Tapjoy.isConnected()) {
      Tapjoy.endSession();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    if (Tapjoy.isConnected()) {
      Tapjoy.startSession();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCustomProperties(@Nullable final Map<String, Object> properties) {
    // Not available
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUserIdentifier(@Nullable final String userId,
      @Nullable final Map<String, Object> extraParams) {
    mLog.d("SURVEY_WALL.UPDATE.USER_ID", "l", "tapjoy", "userId", userId);

    // An empty id clears the stored one, so show then fails; a non-empty id is stored and passed
    // on to Tapjoy once connecting is done.
    if (TextUtils.isEmpty(userId)) {
      mUserIdentifier.set(null);
    } else {
      mUserIdentifier.set(userId);
      // Waiting for the connection happens in the task's background step, not on the caller's
      // thread.
      new ConnectStateAsyncTask().execute(userId);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void internal_setGemsData(@Nullable final String gemsData,
      @Nullable final Map<String, Object> configuration) {
    mLog.d("SURVEY_WALL.UPDATE.GEMSDATA", "l", "tapjoy", "gemsData", gemsData);
    // the base64 encoded gemsData is used as the user id
    setUserIdentifier(GemsDataUtil.base64Encode(gemsData), null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAdvertisementClick(@NonNull final String placementType,
      @NonNull final String gemPlacement, @Nullable final Map<String, Object> extras) {
    // not supported for survey wall
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAdvertisementImpression(@NonNull final String placementType,
      @NonNull final String gemPlacement, @Nullable final Map<String, Object> extras) {
    // not supported for survey wall
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void internal_updateAdsFrequency(@NonNull final Map<String, Object> updateValue) {
    // not supported by {@code IAdvertising}
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void internal_updateRewardList(@NonNull final Map<String, Reward> rewards) {
    // not supported by {@code IAdvertising}
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void internal_updatePrivacyStatus(final PrivacyStatus status) {
    // not used
  }

  /**
   * Shared failure path for show checks and request errors: it dismisses the loading screen and
   * reports showStarted with the exception, telling the listener the wall never appeared.
   */
  private void onSurveyWallShowFailed(final String gemPlacement, final Exception e) {
    mLoadingScreen.dismiss();
    mLog.e("SURVEY_WALL.SHOW.ERROR", "l", "tapjoy", "placement", gemPlacement, "e",
        e);
    mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", gemPlacement,
        "showStarted", e, mExtra));
  }

  // INNER CLASSES

  private class TapjoyListener implements TJPlacementListener {
    /**
     * The game's placement name, used in every event this listener sends.
     */
    private final String mPlacement;

    public TapjoyListener(String placement) {
      mPlacement = placement;
    }

    @Override
    public void onRequestSuccess(final TJPlacement tjPlacement) {
      // Content is shown only if the loading screen was never initialized or is still showing;
      // otherwise showFinished is reported through onContentDismiss and nothing is displayed.
      if (tjPlacement.isContentAvailable()) {
        if (!mLoadingScreen.isInitialized() || mLoadingScreen.isShowing()) {
          tjPlacement.showContent();
        } else {
          onContentDismiss(tjPlacement);
        }
      } else {
        // Missing content becomes a TJError with code 0 and goes through the same failure path as
        // a failed request.
        onRequestFailure(tjPlacement,
            new TJError(0, "Content is not available for " + tjPlacement.getName()));
      }
    }

    @Override
    public void onRequestFailure(final TJPlacement tjPlacement, final TJError tjError) {
      onSurveyWallShowFailed(mPlacement, new Exception(tjError.message));
    }

    @Override
    public void onContentReady(final TJPlacement tjPlacement) {
      // do nothing
    }

    @Override
    public void onContentShow(final TJPlacement tjPlacement) {
      // Once the wall is visible, the loading screen goes and showStarted is sent with no error.
      mLoadingScreen.dismiss();
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", mPlacement,
          "showStarted", null, mExtra));
    }

    @Override
    public void onContentDismiss(final TJPlacement tjPlacement) {
      // Also reached from onRequestSuccess when fetched content is skipped.
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", mPlacement,
          "showFinished", null, mExtra));
    }

    @Override
    public void onPurchaseRequest(final TJPlacement tjPlacement, final TJActionRequest tjActionRequest,
        final String s) {
      // do nothing
    }

    @Override
    public void onRewardRequest(final TJPlacement tjPlacement, final TJActionRequest tjActionRequest,
        final String s, final int i) {
      // do nothing
    }

    @Override
    public void onClick(final TJPlacement tjPlacement) {
      // Clicked events carry no extra map, unlike the other events.
      mListener.get().onPlacementEvent(new PlacementEvent("surveyWall", mPlacement,
          "clicked", null, null));
    }
  }

  // Waits in the background until Tapjoy is no longer connecting,
  // then calls Tapjoy's setUserID on the main thread
  private class ConnectStateAsyncTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(final String... userIds) {

      synchronized (mLock) {
        // The loop checks the flag again after each wake-up; an interrupt is only logged, and the
        // wait goes on while Tapjoy is still connecting.
        while (mTapjoyIsConnecting) {
          try {
            mLog.d("SURVEY_WALL", "l", "tapjoy", "m", "Wait for Tapjoy to connect");
            mLock.wait();
          } catch (InterruptedException e) {
            mLog.d("SURVEY_WALL", "l", "tapjoy", "InterruptedException", e.getMessage());
          }
        }
      }
      // Only the first id is used; execute is always called with a single id.
      return userIds[0];
    }

    /**
     * onPostExecute runs on the main thread, so setUserID is called there after the background
     * wait.
     */
    @Override protected void onPostExecute(final String userId) {
      mLog.d("SURVEY_WALL", "l", "tapjoy", "m", "Tapjoy setUserID");
      Tapjoy.setUserID(userId);
    }
  }
}
