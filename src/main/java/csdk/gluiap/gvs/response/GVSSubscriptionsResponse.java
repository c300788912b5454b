/*
 * Parses a reply that lists subscriptions, turning each object in "subscriptions" into a
 * Subscription record. build stores a JSONException in jsonError instead of throwing, and then
 * reads the top-level error fields for the base getError. write emits the records under
 * "subscriptions", and cast narrows a GVSResponse to this type or returns null.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GVSSubscriptionsResponse extends GVSResponse {

    public Subscription[] subscriptions;

    public static GVSSubscriptionsResponse build(String jsonStr) {

        GVSSubscriptionsResponse resp = new GVSSubscriptionsResponse();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            // subscriptions stays null when the array is missing or empty.
            JSONArray joArr = jo.optJSONArray("subscriptions");
            if (joArr != null && joArr.length() > 0) {
                resp.subscriptions = new Subscription[joArr.length()];
                for (int i = 0; i < joArr.length(); i++) {
                    JSONObject joSubs = joArr.optJSONObject(i);
                    // An entry that is not an object leaves a null slot, so subscriptions keeps
                    // the server's indexes.
                    if (joSubs != null) {
                        Subscription subs = new Subscription();

                        subs.transactionId = JsonUtil.optString(joSubs, "transactionId", null);
                        // Missing dates default to 0, and isFreeTrial defaults to false.
                        subs.purchaseDate = joSubs.optLong("purchaseDate", 0);
                        subs.productId = JsonUtil.optString(joSubs, "productId", null);
                        subs.expiresDate = joSubs.optLong("expiresDate", 0);
                        subs.isFreeTrial = joSubs.optBoolean("isFreeTrial", false);

                        resp.subscriptions[i] = subs;
                    }
                }
            }

            // GVS fill in "errorCode"/"errorDescription" when error occurs.
            resp.errorCode = JsonUtil.optString(jo, "errorCode", null);
            // The error fields are read after the list, so a parse failure above leaves them null.
            resp.errorDescription = JsonUtil.optString(jo, "errorDescription", null);

        }
        catch (JSONException e){
            resp.jsonError = e;
        }
        return resp;
    }

    /**
     * Holder for one subscription whose public fields build sets directly; write emits each field
     * under a key equal to its field name.
     */
    public static class Subscription implements ISerializableJsonObject {
        public String transactionId;
        public long purchaseDate;
        public String productId;
        public long expiresDate;
        public boolean isFreeTrial;

        @Override
        public void write(JSONStringer json) throws JSONException {

            JsonUtil.optKeyValue(json, "transactionId", this.transactionId);
            JsonUtil.optKeyValue(json, "purchaseDate", this.purchaseDate);
            JsonUtil.optKeyValue(json, "productId", this.productId);
            JsonUtil.optKeyValue(json, "expiresDate", this.expiresDate);
            JsonUtil.optKeyValue(json, "isFreeTrial", this.isFreeTrial);
        }
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        super.write(json);

        JsonUtil.optKeyValue(json, "subscriptions", this.subscriptions);
    }

    /**
     * Returns null for null input or any other subtype instead of throwing ClassCastException.
     */
    public static GVSSubscriptionsResponse cast(GVSResponse data) {
        if (data instanceof GVSSubscriptionsResponse) {
            return (GVSSubscriptionsResponse) data;
        }
        else {
            return null;
        }
    }
}
