/*
 * Adapts calls from Unity, which passes only strings, to the IAdvertising interface. Empty type,
 * location and placement strings become null via Common.emptyToNull. Gems or property JSON strings
 * become maps through toMap before each call is forwarded.
 */
package csdk.gluads;

import android.text.TextUtils;

import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;

public class UnityMarshallingUtil {

  public static boolean isLoaded(IAdvertising adverts, String advertisementType, String location, String gemsData) {
    return adverts.isLoaded(Common.emptyToNull(advertisementType), Common.emptyToNull(location), toMap(gemsData));
  }

  public static void load(IAdvertising adverts, String advertisementType, String location, String gemsData) {
    adverts.load(Common.emptyToNull(advertisementType), Common.emptyToNull(location), toMap(gemsData));
  }

  public static void show(IAdvertising adverts, String advertisementType, String location, String gemsData) {
    adverts.show(Common.emptyToNull(advertisementType), Common.emptyToNull(location), toMap(gemsData));
  }

  public static void onAdvertisementImpression(IAdvertising adverts, String advertisementType, String placement, String gemsData) {
    adverts.onAdvertisementImpression(Common.emptyToNull(advertisementType), Common.emptyToNull(placement), toMap(gemsData));
  }

  public static void onAdvertisementClick(IAdvertising adverts, String advertisementType, String placement, String gemsData) {
    adverts.onAdvertisementClick(Common.emptyToNull(advertisementType), Common.emptyToNull(placement), toMap(gemsData));
  }

  public static void setUserIdentifier(IAdvertising adverts, String userIdentifier, String gemsData) {
    adverts.setUserIdentifier(Common.emptyToNull(userIdentifier), toMap(gemsData));
  }

  public static void discard(IAdvertising adverts, String advertisementType, String placement, String gemsData) {
    adverts.discard(Common.emptyToNull(advertisementType), Common.emptyToNull(placement), toMap(gemsData));
  }

  /**
   * Uses the same parsing as gems data, so an empty properties string passes null.
   */
  public static void setCustomProperties(IAdvertising adverts, String propertiesJson) {
    adverts.setCustomProperties(toMap(propertiesJson));
  }

  /**
   * An empty string stands for no reward, since Unity receives the result as a string; the type
   * and placement strings are passed as given.
   */
  public static String getReward(IAdvertising adverts, String advertisementType, String placement) {
    Reward reward = adverts.getReward(advertisementType, placement);
    return (reward != null) ? reward.toJson() : "";
  }

  /**
   * Empty or null JSON maps to null, so the advertising call sees no data. Malformed JSON is
   * rethrown through Common.propagate, which fails the Unity call.
   */
  private static Map<String, Object> toMap(String jsonGems) {
    if (TextUtils.isEmpty(jsonGems)) {
      return null;
    }
    try {
      return JsonUtil.parseJsonObject(jsonGems);
    } catch (JSONException e) {
      throw Common.propagate(e);
    }
  }

}
