/*
 * Wraps a game server payload map, reading passthrough and consumed from it once at construction;
 * write re-emits every payload entry, so the JSON mirrors the map.
 */
package csdk.gluiap;

import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A game server payload; passthrough identifies it when it is consumed.
 */
public class Notification implements ISerializableJsonObject {
    public final Map<String, Object> payload;
    public final String passthrough;
    public final boolean consumed;

    public Notification(Map<String, Object> payload) {
        this.payload = payload;
        this.passthrough = ConfigUtil.getString(payload, "passthrough");
        // Passes false as the default for a payload that has no consumed value.
        this.consumed = ConfigUtil.getBoolean(payload, "consumed", false);
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        // Key order follows the map's iteration order.
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            JsonUtil.optKeyValue(json, entry.getKey(), entry.getValue());
        }
    }
}
