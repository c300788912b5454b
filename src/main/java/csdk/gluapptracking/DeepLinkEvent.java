/*
 * Immutable deep-link value: the link, its pass-through string, and whether it was deferred. It
 * can be written as key/value pairs into an open JSON object or copied into a map with the same
 * three keys.
 */
package csdk.gluapptracking;

import csdk.gluapptracking.util.ISerializableJsonObject;
import csdk.gluapptracking.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeepLinkEvent implements ISerializableJsonObject {
  public final String deepLink;
  public final String passThrough;
  public final boolean isDeferred;

  public DeepLinkEvent(String deepLink, String passThrough, boolean isDeferred) {
    this.deepLink = deepLink;
    this.passThrough = passThrough;
    this.isDeferred = isDeferred;
  }

  @Override
  public void write(JSONStringer json) throws JSONException {
    JsonUtil.optKeyValue(json, "deepLink", deepLink);
    JsonUtil.optKeyValue(json, "passThrough", passThrough);
    // Only fields are written, so the caller must already have opened the enclosing JSON object.
    JsonUtil.optKeyValue(json, "isDeferred", isDeferred);
  }

  public Map<String, Object> toMap() {
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put("deepLink", deepLink);
    data.put("passThrough", passThrough);
    data.put("isDeferred", isDeferred);
    return data;
  }
}
