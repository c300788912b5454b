/*
 * Builds an advertising instance for a Unity game and wires its callbacks back into Unity. The
 * activity is fetched lazily from UnityPlayer, and the runtime config string is parsed into a map.
 * Every listener callback is sent as JSON to a named GameObject via UnitySendMessage.
 */
package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class UnityGluAdsFactory {

  public IAdvertising createAdvertising(final String gameObject, String jsonConfig, String jsonRuntimeConfig) {
    // Resolved on each call rather than captured now, so the activity current at that moment is
    // used; a missing activity throws an Error.
    Callable<Activity> accessor = new Callable<Activity>() {
      @Override
      public Activity call() throws Exception {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
          throw new Error("Current activity is null.");
        } else {
          return activity;
        }
      }
    };
    Map<String, Object> config;
    // An empty runtime config becomes null; malformed JSON is rethrown through Common.propagate
    // rather than ignored.
    if (!TextUtils.isEmpty(jsonRuntimeConfig)) {
      try {
        config = JsonUtil.parseJsonObject(jsonRuntimeConfig);
      } catch (JSONException e) {
        throw Common.propagate(e);
      }
    } else {
      config = null;
    }
    IAdvertising adverts = new GluAdsFactory().createAdvertising(accessor, Common.emptyToNull(jsonConfig), config);
    adverts.setAdvertisingListener(new UnityAdvertisingListener(gameObject));
    return adverts;
  }

  private static class UnityAdvertisingListener
  implements IAdvertisingListener {
    /**
     * Name of the Unity GameObject that receives each message; the second UnitySendMessage
     * argument names the method called on it.
     */
    private final String gameObject;

    private UnityAdvertisingListener(String gameObject) {
      this.gameObject = gameObject;
    }

    @Override
    public void onCustomActionReceived(CustomAction action) {
      UnityPlayer.UnitySendMessage(this.gameObject, "AndroidAdvertisingOnCustomActionReceived", JsonUtil.toJson(action));
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
      UnityPlayer.UnitySendMessage(this.gameObject, "AndroidAdvertisingOnPlacementEvent", JsonUtil.toJson(event));
    }

    @Override
    public void onRewardReceived(Reward reward) {
      UnityPlayer.UnitySendMessage(this.gameObject, "AndroidAdvertisingOnRewardReceived", JsonUtil.toJson(reward));
    }

  }

}
