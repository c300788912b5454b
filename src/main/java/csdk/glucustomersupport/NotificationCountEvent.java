/*
 * Immutable result of a notification-count query, carrying a count and an optional error and
 * writing both under the "count" and "error" JSON keys.
 */
package csdk.glucustomersupport;

import csdk.glucustomersupport.util.ISerializableJsonObject;
import csdk.glucustomersupport.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONStringer;

public class NotificationCountEvent implements ISerializableJsonObject {
  public final Throwable error;
  public final int count;

  public NotificationCountEvent(int count, Throwable error) {
    this.count = count;
    this.error = error;
  }

  @Override
  public void write(JSONStringer stringer) throws JSONException {
    JsonUtil.optKeyValue(stringer, "count", count);
    JsonUtil.optKeyValue(stringer, "error", error);
  }
}
