/*
 * Parses the reply to a subscription consume, which wraps its single result in
 * "consumeResponseList", and decides whether the consume succeeded. The top-level error fields are
 * read first. Only when they are empty is the one list entry read, and that entry's own error
 * fields then replace the top-level ones. getError adds a failure when success is false and
 * excuses the code "RENEWAL_ALREADY_CONSUMED".
 */
package csdk.gluiap.gvs.response;

import android.text.TextUtils;

import csdk.gluiap.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Consume response of subscription is different with product one, it has a different json structure.
 */
public class GVSSubscriptionConsumeResponse extends GVSResponse {

    public boolean success;
    public String renewalId;
    public String productId;
    public long consumedDate;
    public long consumedCount;

    public String[] consumedBy;

    public static GVSSubscriptionConsumeResponse build(String jsonStr) {

        GVSSubscriptionConsumeResponse resp = new GVSSubscriptionConsumeResponse();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            // GVS fill in "errorCode"/"errorDescription" when error occurs.
            resp.errorCode = JsonUtil.optString(jo, "errorCode", null);
            resp.errorDescription = JsonUtil.optString(jo, "errorDescription", null);
            // success stays false when there is a top-level error, or when the list is missing or
            // has other than exactly one entry, or that entry is not an object.
            resp.success = false;
            // A non-empty top-level errorCode skips the list entirely, so the per-entry fields
            // keep their defaults.
            if (TextUtils.isEmpty(resp.errorCode)) {
                JSONArray joArr = jo.optJSONArray("consumeResponseList");
                if (joArr != null && joArr.length() == 1 && joArr.optJSONObject(0) != null) {
                    JSONObject joBackCon = joArr.optJSONObject(0);
                    resp.renewalId = JsonUtil.optString(joBackCon, "renewalId", null);
                    resp.productId = JsonUtil.optString(joBackCon, "productId", null);
                    resp.consumedDate = joBackCon.optLong("consumedDate", 0);
                    resp.success = joBackCon.optBoolean("success", false);

                    // These overwrite top-level values that were empty, so a per-entry error
                    // becomes the response's errorCode and drives getError.
                    resp.errorCode = JsonUtil.optString(joBackCon, "errorCode", null);
                    resp.errorDescription = JsonUtil.optString(joBackCon, "errorDescription", null);

                    resp.consumedCount = joBackCon.optLong("consumedCount", 0);

                    JSONArray joArray = joBackCon.optJSONArray("consumedBy");
                    if (joArray != null && joArray.length() > 0) {
                        resp.consumedBy = new String[joArray.length()];
                        // Missing slots default to null through JsonUtil.optString.
                        for (int idx = 0; idx < joArray.length(); idx++) {
                            resp.consumedBy[idx] = JsonUtil.optString(joArray, idx, null);
                        }
                    }
                }
            }
        }
        catch (JSONException e){
            // If parsing fails before the list is read, success stays false; getError still
            // reports jsonError first.
            resp.jsonError = e;
        }
        return resp;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        super.write(json);

        JsonUtil.optKeyValue(json, "renewalId", this.renewalId);
        JsonUtil.optKeyValue(json, "productId", this.productId);
        JsonUtil.optKeyValue(json, "consumedDate", this.consumedDate);
        JsonUtil.optKeyValue(json, "success", this.success);
        JsonUtil.optKeyValue(json, "consumedCount", this.consumedCount);
        JsonUtil.optKeyValue(json, "consumedBy", this.consumedBy);
    }

    @Override
    public Throwable getError() {
        Throwable err = super.getError();

        // An unsuccessful consume is an error; "RENEWAL_ALREADY_CONSUMED" is not.
        if (err == null) {
            // For example, a reply with no errorCode and success false gives "ResponseError:
            // Consume failed". A reply whose errorCode is "RENEWAL_ALREADY_CONSUMED" gives null
            // even though success is false.
            if (!success) {
                err = new Throwable("ResponseError: Consume failed");
            }
        }
        else {
            // A parse failure in jsonError is never cleared.
            if (this.jsonError == null && this.errorCode != null
                    && this.errorCode.equals("RENEWAL_ALREADY_CONSUMED")) {
                err = null;
            }
        }
        return err;
    }
}
