/*
 * Holds the currency figures of a reply and writes them back out as JSON, each under the same name
 * as its field.
 */
package csdk.gluiap.gvs.response;

import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The currency part of a validation or consume reply.
 */
public class CurrencyResponse implements ISerializableJsonObject {
    public final String originalCurrencyCode;
    /**
     * Boxed, so an amount can be absent as null.
     */
    public final Double originalCurrencyAmount;
    public final String convertedToCurrencyCode;
    public final Double convertedToCurrencyAmount;
    /**
     * Boxed like the amounts, so the rate can be absent as well.
     */
    public final Double exchangeRate;
    /**
     * A primitive, unlike the amounts, so it can never be null.
     */
    public final long exchangeRateTimestamp;

    public CurrencyResponse(String originalCurrencyCode, Double originalCurrencyAmount, String convertedToCurrencyCode,
                            Double convertedToCurrencyAmount, Double exchangeRate, long exchangeRateTimestamp) {
        this.originalCurrencyCode = originalCurrencyCode;
        this.originalCurrencyAmount = originalCurrencyAmount;
        this.convertedToCurrencyCode = convertedToCurrencyCode;
        this.convertedToCurrencyAmount = convertedToCurrencyAmount;
        this.exchangeRate = exchangeRate;
        this.exchangeRateTimestamp = exchangeRateTimestamp;
    }

    /**
     * Keys match the field names and are written in the order the fields are declared.
     */
    @Override
    public void write(JSONStringer json) throws JSONException {
        JsonUtil.optKeyValue(json, "originalCurrencyCode", originalCurrencyCode);
        JsonUtil.optKeyValue(json, "originalCurrencyAmount", originalCurrencyAmount);
        JsonUtil.optKeyValue(json, "convertedToCurrencyCode", convertedToCurrencyCode);
        JsonUtil.optKeyValue(json, "convertedToCurrencyAmount", convertedToCurrencyAmount);
        JsonUtil.optKeyValue(json, "exchangeRate", exchangeRate);
        JsonUtil.optKeyValue(json, "exchangeRateTimestamp", exchangeRateTimestamp);
    }
}
