package csdk.gluiap.gvs.request;

import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A Google Play purchase receipt (the purchase's original JSON) as GVS takes it: its fields as they
 * are, plus what kind of validation is asked for.
 */
public class GoogleGVSReceipt implements ISerializableJsonObject {
    public final String productId;
    public final boolean isSubscription;
    public final boolean demandSandbox;
    private final JSONObject mReceipt;

    public GoogleGVSReceipt(JSONObject receipt, boolean isSubscription, boolean demandSandbox) {
        this.mReceipt = receipt;
        // Read once here; null when the receipt has no productId.
        this.productId = JsonUtil.optString(receipt, "productId", null);
        this.isSubscription = isSubscription;
        this.demandSandbox = demandSandbox;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        // A null receipt still writes the two flags.
        if (mReceipt != null) {
            // The receipt's own fields go at the top level, before the flags, not nested under a
            // key.
            for (Map.Entry<String, Object> entry : JsonUtil.toMap(mReceipt).entrySet()) {
                JsonUtil.optKeyValue(json, entry.getKey(), entry.getValue());
            }
        }
        JsonUtil.optKeyValue(json, "isSubscription", isSubscription);
        JsonUtil.optKeyValue(json, "demandSandbox", demandSandbox);
    }
}
