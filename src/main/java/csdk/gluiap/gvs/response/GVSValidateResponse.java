/*
 * Represents a receipt-validation reply. build parses a JSON body into the public fields, getError
 * turns an invalid receipt into an error when the base class reports none, and write serializes
 * the same fields back through a JSONStringer after the base fields.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GVSValidateResponse extends GVSResponse
{
    public String productId;
    public String sku;
    public boolean receiptValid;
    public boolean isConsumed;
    public CurrencyResponse currency;
    public String storeStatus;
    public String validationUrl;

    @Override
    public Throwable getError() {
        // The base error wins, and the receipt check supplies an error only when the base reports
        // none; a body that is not JSON at all leaves receiptValid false, so it always yields a
        // non-null error.
        Throwable error = super.getError();
        if (error == null && !receiptValid) {
            error = new Throwable("ResponseError: Receipt validated failed");
        }
        return error;
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        // Base fields are written first, then these keys in this order.
        super.write(writer);
        JsonUtil.optKeyValue(writer, "receiptValid", receiptValid);
        JsonUtil.optKeyValue(writer, "isConsumed", isConsumed);
        JsonUtil.optKeyValue(writer, "productId", productId);
        JsonUtil.optKeyValue(writer, "sku", sku);
        JsonUtil.optKeyValue(writer, "storeStatus", storeStatus);
        JsonUtil.optKeyValue(writer, "validationUrl", validationUrl);
        JsonUtil.optKeyValue(writer, "currency", currency);
    }

    public static GVSValidateResponse build(String response) {
        GVSValidateResponse result = new GVSValidateResponse();
        try {
            // A JSONException anywhere in this block is kept in jsonError rather than thrown;
            // fields assigned before the failure keep their parsed values, and the rest keep their
            // defaults of false or null.
            JSONObject json = new JSONObject(response);
            result.receiptValid = json.optBoolean("receiptValid", false);
            result.isConsumed = json.optBoolean("isConsumed", false);
            result.productId = JsonUtil.optString(json, "productId", null);
            result.sku = JsonUtil.optString(json, "sku", null);
            result.storeStatus = JsonUtil.optString(json, "storeStatus", null);
            result.validationUrl = JsonUtil.optString(json, "validationUrl", null);

            // currency is read as a string and parsed as its own JSON object; missing numeric
            // members become 0 and missing codes become null.
            String currency = JsonUtil.optString(json,"currency", null);
            if (currency != null) {
                JSONObject c = new JSONObject(currency);
                String originalCurrencyCode = JsonUtil.optString(c, "originalCurrencyCode", null);
                Double originalCurrencyAmount = c.optDouble("originalCurrencyAmount", 0);
                String convertedToCurrencyCode = JsonUtil.optString(c, "convertedToCurrencyCode", null);
                Double convertedToCurrencyAmount = c.optDouble("convertedToCurrencyAmount", 0);
                Double exchangeRate = c.optDouble("exchangeRate", 0);
                long exchangeRateTimestamp = c.optLong("exchangeRateTimestamp", 0);

                result.currency = new CurrencyResponse(originalCurrencyCode, originalCurrencyAmount,
                        convertedToCurrencyCode, convertedToCurrencyAmount,
                        exchangeRate, exchangeRateTimestamp);
            }
            result.errorCode = JsonUtil.optString(json, "errorCode", null);
            result.errorDescription = JsonUtil.optString(json, "errorDescription", null);

        } catch (JSONException e) {
            result.jsonError = e;
        }
        return result;
    }

    /**
     * Returns null for any other response type and for null, since instanceof is false for null.
     */
    public static GVSValidateResponse cast(GVSResponse response) {
        if (response instanceof GVSValidateResponse) {
            return (GVSValidateResponse) response;
        }
        return null;
    }
}
