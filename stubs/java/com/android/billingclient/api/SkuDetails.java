// Stand-in for Play Billing's SkuDetails: a product as the store describes it, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mJson;

    /**
     * An empty productId or type is accepted here; Play Billing's constructor throws
     * IllegalArgumentException.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    public long getOriginalPriceAmountMicros() {
        return mJson.optLong("original_price_micros", mJson.optLong("price_amount_micros"));
    }

    public long getIntroductoryPriceAmountMicros() {
        return mJson.optLong("introductoryPriceAmountMicros");
    }

    public String getSubscriptionPeriod() {
        return mJson.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return mJson.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return mJson.optString("introductoryPrice");
    }

    public String getIntroductoryPricePeriod() {
        return mJson.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return mJson.optInt("introductoryPriceCycles");
    }
}
