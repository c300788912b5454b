// Stand-in for Google Play Billing's product details (see BillingClient): read from the store's
// JSON description of the product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    public String getPriceCurrencyCode() {
        return mParsedJson.optString("price_currency_code");
    }

    public long getOriginalPriceAmountMicros() {
        return mParsedJson.has("original_price_micros") ? mParsedJson.optLong("original_price_micros") : mParsedJson.optLong("price_amount_micros");
    }
}
