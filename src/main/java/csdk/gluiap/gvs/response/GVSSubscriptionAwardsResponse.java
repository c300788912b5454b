/*
 * Parses a subscription renewals reply into an array of Award records, one for each object in
 * "renewals". build stores a JSONException in jsonError instead of throwing, and then reads the
 * top-level error fields, which the base getError interprets. Each Award serializes itself field
 * by field, and write emits the array under "awards". cast narrows a GVSResponse to this type, or
 * returns null for anything else.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GVSSubscriptionAwardsResponse extends GVSResponse {

    public Award[] awards;

    public static GVSSubscriptionAwardsResponse build(String jsonStr) {

        GVSSubscriptionAwardsResponse resp = new GVSSubscriptionAwardsResponse();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            // awards stays null, not an empty array, when "renewals" is missing or empty.
            JSONArray joArr = jo.optJSONArray("renewals");
            if (joArr != null && joArr.length() > 0) {
                resp.awards = new Award[joArr.length()];
                for (int i = 0; i < joArr.length(); i++) {
                    JSONObject joAway = joArr.optJSONObject(i);
                    // An entry that is not an object leaves a null slot at its index.
                    if (joAway != null) {
                        Award awa = new Award();

                        awa.renewalId = JsonUtil.optString(joAway, "renewalId", null);
                        // Missing times and counts default to 0, and the values are copied as
                        // given, with no unit conversion.
                        awa.renewalTime = joAway.optLong("renewalTime", 0);
                        awa.expiresTime = joAway.optLong("expiresTime", 0);
                        awa.productId = JsonUtil.optString(joAway, "productId", null);
                        awa.store = JsonUtil.optString(joAway, "store", null);
                        awa.gameId = JsonUtil.optString(joAway, "gameId", null);
                        awa.userId = JsonUtil.optString(joAway, "userId", null);
                        awa.transactionId = JsonUtil.optString(joAway, "transactionId", null);
                        awa.renewalStatus = JsonUtil.optString(joAway, "renewalStatus", null);
                        awa.lastConsumedDate = joAway.optLong("lastConsumedDate", 0);
                        awa.consumedCount = joAway.optLong("consumedCount", 0);

                        awa.isFreeTrial = joAway.optBoolean("isFreeTrial", false);

                        // consumedBy stays null when the list is missing or empty.
                        JSONArray joArray = joAway.optJSONArray("consumedBy");
                        if (joArray != null && joArray.length() > 0) {
                            awa.consumedBy = new String[joArray.length()];
                            for (int idx = 0; idx < joArray.length(); idx++) {
                                // Each slot is filled through JsonUtil.optString with null as the
                                // default.
                                awa.consumedBy[idx] = JsonUtil.optString(joArray, idx, null);
                            }
                        }
                        resp.awards[i] = awa;
                    }
                }
            }
            // GVS fill in "errorCode"/"errorDescription" when error occurs.
            resp.errorCode = JsonUtil.optString(jo, "errorCode", null);
            // The error fields are read after the renewals, so a parse failure above leaves them
            // null.
            resp.errorDescription = JsonUtil.optString(jo, "errorDescription", null);

        }
        catch (JSONException e){
            resp.jsonError = e;
        }
        return resp;
    }

    /**
     * Holder for one renewal whose public fields build sets directly. write emits each field under
     * a key equal to its field name.
     */
    public static class Award implements ISerializableJsonObject {
        public String renewalId;
        public long renewalTime;
        public long expiresTime;
        public String productId;
        public String store;
        public String gameId;
        public String userId;
        public String transactionId;
        public String renewalStatus;
        public long lastConsumedDate;
        public long consumedCount;
        public String[] consumedBy;
        public boolean isFreeTrial;

        @Override
        public void write(JSONStringer json) throws JSONException {
            JsonUtil.optKeyValue(json, "renewalId", this.renewalId);
            JsonUtil.optKeyValue(json, "renewalTime", this.renewalTime);
            JsonUtil.optKeyValue(json, "expiresTime", this.expiresTime);
            JsonUtil.optKeyValue(json, "productId", this.productId);
            JsonUtil.optKeyValue(json, "store", this.store);
            JsonUtil.optKeyValue(json, "gameId", this.gameId);
            JsonUtil.optKeyValue(json, "userId", this.userId);
            JsonUtil.optKeyValue(json, "transactionId", this.transactionId);
            JsonUtil.optKeyValue(json, "renewalStatus", this.renewalStatus);
            JsonUtil.optKeyValue(json, "lastConsumedDate", this.lastConsumedDate);
            JsonUtil.optKeyValue(json, "consumedCount", this.consumedCount);
            // consumedBy may be null here when the reply had no consumedBy entries.
            JsonUtil.optKeyValue(json, "consumedBy", this.consumedBy);
            JsonUtil.optKeyValue(json, "isFreeTrial", this.isFreeTrial);
        }
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        super.write(json);

        JsonUtil.optKeyValue(json, "awards", this.awards);
    }

    /**
     * Returns null for null input or any other GVSResponse subtype instead of throwing
     * ClassCastException.
     */
    public static GVSSubscriptionAwardsResponse cast(GVSResponse data) {
        if (data instanceof GVSSubscriptionAwardsResponse) {
            return (GVSSubscriptionAwardsResponse) data;
        }
        else {
            return null;
        }
    }
}
