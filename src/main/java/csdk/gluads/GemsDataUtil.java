/*
 * Prepares player and custom data strings for ad requests. Gems JSON is split into two parts: a
 * base64 encoded part holding only the player id, and a map of everything else.
 * buildSplitIDCustomData packs base64 SDK data and the caller's JSON into one JSON string, keeping
 * each within a size limit. Both base64 helpers go through base64Encode, which encodes UTF-8 bytes
 * with NO_WRAP, so the output has no line breaks.
 */
package csdk.gluads;

import android.text.TextUtils;
import android.util.Base64;

import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;

import java.nio.charset.Charset;
import java.util.Map;

public class GemsDataUtil {

  public static final String  PLAYER_ID                  = "playerId";

  /**
   * Returns the base64 encoded JSON holding only the player id of the given gems data
   */
  public static String gemsPlayerIDEncoded(String gemsData) {
    // Null or empty input, and input that fails to parse, are returned unchanged rather than
    // encoded.
    if (TextUtils.isEmpty(gemsData)) {
      return gemsData;
    }

    Map<String, Object> jsonGems;
    try {
      jsonGems = JsonUtil.parseJsonObject(gemsData);
    } catch (Throwable ignore) {
      return gemsData;
    }

    Map<String, Object> filteredGemsData = Common.createMap();
    if (jsonGems != null) {
      if (jsonGems.containsKey(PLAYER_ID)) {
        filteredGemsData.put(PLAYER_ID, jsonGems.get(PLAYER_ID));
      }
    }
    // Example: {"playerId":"p1","level":3} encodes only {"playerId":"p1"}. If the key is absent,
    // or parsing yields null, the empty map is encoded.
    gemsData = base64EncodeMap(filteredGemsData);

    return gemsData;
  }

  /**
   * Returns the parsed gems map without playerId, which is the complement of gemsPlayerIDEncoded;
   * returns null for empty or unparseable input.
   */
  public static Map<String, Object> gemsCustomData(String gemsData) {
    if (TextUtils.isEmpty(gemsData)) {
      return null;
    }
    Map<String, Object> jsonGems;
    try {
      jsonGems = JsonUtil.parseJsonObject(gemsData);
    } catch (Throwable ignore) {
      return null;
    }
    if (jsonGems != null) {
      jsonGems.remove(PLAYER_ID);
    }
    return jsonGems;
  }

  public static String buildSplitIDCustomData(
  final String customData,
  final Map<String, Object> sdkCustomData,
  final String mediationName,
  final YLogger logger) {
    Map<String, Object> splitIDCustomData = Common.createMap();
    String            sdkData           = base64EncodeMap(sdkCustomData);
    // An oversized sdkData is left out of the result, but its length still counts toward the
    // overall limit checked for customData below.
    if (sdkData.length() <= Consts.SDK_CUSTOM_DATA_LIMIT) {
      splitIDCustomData.put("sdkData", sdkData);
    } else {
      logger.e(
      "REWARDED_INTERSTITIAL.CUSTOM.DATA.ERROR", "l", mediationName, "m",
      "SDK custom data exceeds 1K size limit");
    }
    if (!TextUtils.isEmpty(customData)) {
      if ((customData.length() + sdkData.length()) <= Consts.GEMS_CUSTOM_DATA_LIMIT) {
        // Checking if the custom data is json string before we forward it
        try {
          JsonUtil.parseJsonObject(customData);
          // Parsing only validates the string; the caller's original string is forwarded, not a
          // re-serialized copy.
          splitIDCustomData.put("customData", customData);
        } catch (Throwable e) {
          logger.e(
          "REWARDED_INTERSTITIAL.CUSTOM.DATA.ERROR", "l", mediationName, "m",
          "Custom data is not a valid json");
        }
      } else {
        logger.e(
        "REWARDED_INTERSTITIAL.CUSTOM.DATA.ERROR", "l", mediationName, "m",
        "Overall custom data exceeds 6K size limit");
      }
    }
    return JsonUtil.toJson(splitIDCustomData);
  }

  public static String base64EncodeMap(final Map<String, Object> gemsData) {
    // A null map gives an empty string, so buildSplitIDCustomData can take the length without a
    // null check.
    if (gemsData == null) {
      return "";
    } else {
      return base64Encode(JsonUtil.toJson(gemsData));
    }
  }

  public static String base64Encode(final String str) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }
    return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")),
                                 Base64.NO_WRAP).trim();
  }

}
