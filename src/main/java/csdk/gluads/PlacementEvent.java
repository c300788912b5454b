/*
 * Describes one ad placement event: its ad type, placement, status, an optional error, an extra
 * map, and a native texture handle. Listeners receive it, and the native bridge forwards its
 * fields. write serializes the same six fields as key-value pairs into a JSON object the caller
 * has already opened.
 */
package csdk.gluads;

import csdk.gluads.util.ISerializableJsonObject;
import csdk.gluads.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class PlacementEvent implements ISerializableJsonObject {

    /// region fields
    public final String advertisementType;

    public final String placement;

    public final String status;

    public final Throwable error;

    public final Map<String, Object> extra;

    /**
     * 传给原生侧的 textureInfo 句柄，没有时为 0。
     */
    public final long textureInfo;

    /// endregion

    /// region methods

    public PlacementEvent(String advertisementType, String placement, String status, Throwable error, Map<String, Object> extra) {
        // Events that carry no texture get 0 as their handle.
        this(advertisementType, placement, status, error, extra, 0);
    }

    public PlacementEvent(String advertisementType, String placement, String status, Throwable error, Map<String, Object> extra, long textureInfo) {
        this.advertisementType = advertisementType;
        this.placement = placement;
        this.status = status;
        this.error = error;
        this.extra = extra;
        this.textureInfo = textureInfo;
    }

    @Override
    public void write(JSONStringer jsonStringer) throws JSONException {
        JsonUtil.optKeyValue(jsonStringer, "advertisementType", advertisementType);
        JsonUtil.optKeyValue(jsonStringer, "placement", placement);
        JsonUtil.optKeyValue(jsonStringer, "status", status);
        // Here the Throwable itself is handed to JsonUtil, whereas the native bridge passes on
        // only its message.
        JsonUtil.optKeyValue(jsonStringer, "error", error);
        JsonUtil.optKeyValue(jsonStringer, "extra", extra);
        // textureInfo is a primitive, so it is never null here; it is 0 when the event carries no
        // texture.
        JsonUtil.optKeyValue(jsonStringer, "textureInfo", textureInfo);
    }
    /// endregion
}
