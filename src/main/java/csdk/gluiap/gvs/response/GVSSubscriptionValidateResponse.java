/*
 * Parses a subscription validation reply into receiptValid, storeStatus and validationUrl. Parse
 * failures are stored in jsonError and are not thrown. getError reports a server or parse error
 * first, and otherwise reports failure whenever receiptValid is false.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GVSSubscriptionValidateResponse extends GVSResponse {
    public boolean receiptValid;
    public String storeStatus;
    public String validationUrl;

    public static GVSSubscriptionValidateResponse build(String jsonStr) {

        GVSSubscriptionValidateResponse resp = new GVSSubscriptionValidateResponse();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            // GVS fill in "errorCode"/"errorDescription" when error occurs.
            resp.errorCode = JsonUtil.optString(jo, "errorCode", null);
            // The error fields are read before the other fields, so they stay set even if later
            // reads fail.
            resp.errorDescription = JsonUtil.optString(jo, "errorDescription", null);

            // A missing key defaults to false, so a reply without "receiptValid" counts as a
            // failed validation in getError.
            resp.receiptValid = jo.optBoolean("receiptValid", false);
            resp.storeStatus = JsonUtil.optString(jo, "storeStatus", null);

            resp.validationUrl = JsonUtil.optString(jo, "validationUrl", null);
        }
        catch (JSONException e){
            resp.jsonError = e;
        }
        return resp;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        super.write(json);

        JsonUtil.optKeyValue(json, "receiptValid", this.receiptValid);
        JsonUtil.optKeyValue(json, "storeStatus", this.storeStatus);
        JsonUtil.optKeyValue(json, "validationUrl", this.validationUrl);
    }

    @Override
    public Throwable getError() {
        Throwable err = super.getError();

        // The receiptValid check applies only when there is no server or parse error, so that
        // error's message takes precedence.
        if (err == null && !receiptValid) {
            err = new Throwable("ResponseError: Receipt validated failed");
        }
        return err;
    }
}
