/*
 * Parses the JSON reply to a consume call into productId, consumedDate and an optional currency
 * block, and decides which replies count as errors. build does not throw on malformed JSON; it
 * stores the JSONException in jsonError, which the base getError reports first. This subclass
 * clears the error when the server code is "RECEIPT_ALREADY_CONSUMED", so an already-consumed
 * receipt is reported like a success. write mirrors the parsed fields back out.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GVSConsumeResponse extends GVSResponse {
    public String productId;
    public String consumedDate;

    public CurrencyResponse currency;

    @Override
    public Throwable getError() {
        Throwable err = super.getError();

        // "RECEIPT_ALREADY_CONSUMED" is not treated as an error.
        if (err != null) {
            // A parse failure is never excused here; only an error that came from the server's
            // errorCode can be cleared.
            if (jsonError == null && errorCode != null
                    && errorCode.equals("RECEIPT_ALREADY_CONSUMED")) {
                err = null;
            }
        }
        return err;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        super.write(json);

        JsonUtil.optKeyValue(json, "productId", this.productId);
        JsonUtil.optKeyValue(json, "consumedDate", this.consumedDate);

        JsonUtil.optKeyValue(json, "currency", this.currency);
    }

    public static GVSConsumeResponse build(String jsonStr) {
        GVSConsumeResponse resp = new GVSConsumeResponse();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            resp.productId = JsonUtil.optString(jo, "productId", null);
            resp.consumedDate = JsonUtil.optString(jo, "consumedDate", null);

            // The currency block is read as a string and parsed as a second JSONObject. If that
            // inner parse throws, errorCode and errorDescription stay unset, because they are read
            // only after this block.
            String currency = JsonUtil.optString(jo, "currency", null);
            if (currency != null) {
                JSONObject currJo = new JSONObject(currency);

                String originalCurrencyCode = JsonUtil.optString(currJo, "originalCurrencyCode", null);
                // Missing amounts, the rate and the timestamp default to 0, and missing codes
                // default to null.
                Double originalCurrencyAmount = currJo.optDouble("originalCurrencyAmount", 0);
                String convertedToCurrencyCode = JsonUtil.optString(currJo, "convertedToCurrencyCode", null);
                Double convertedToCurrencyAmount = currJo.optDouble("convertedToCurrencyAmount", 0);
                Double exchangeRate = currJo.optDouble("exchangeRate", 0);
                long exchangeRateTimestamp = currJo.optLong("exchangeRateTimestamp", 0);

                resp.currency = new CurrencyResponse(originalCurrencyCode, originalCurrencyAmount,
                        convertedToCurrencyCode, convertedToCurrencyAmount,
                        exchangeRate, exchangeRateTimestamp);
            }
            // GVS fill in "errorCode"/"errorDescription" when error occurs.
            resp.errorCode = JsonUtil.optString(jo, "errorCode", null);
            resp.errorDescription = JsonUtil.optString(jo, "errorDescription", null);
        }
        catch (JSONException e) {
            // The fields filled before the failure are kept, and the remaining ones keep their
            // defaults.
            resp.jsonError = e;
        }
        return resp;
    }
}
