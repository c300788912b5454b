/*
 * Immutable store product that serializes itself as JSON. write emits each field under its own
 * name through JsonUtil.optKeyValue, in declaration order, and toString returns that JSON. The
 * nested Subscription holds a subscription product's terms and is handed to optKeyValue as a
 * value.
 */
package csdk.gluiap;

import csdk.gluiap.util.Common;
import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * A product as the store describes it; the price is in units of the currency (0.99, not micros).
 */
public class InAppPurchaseProduct implements ISerializableJsonObject {
    public final String productId;
    public final String title;
    public final String description;
    /**
     * "inapp", "subs" or null.
     */
    public final String type;
    /**
     * Boxed Double, so the price can be null; priceString is kept separately as text.
     */
    public final Double price;
    public final String priceString;
    public final String currencyCode;
    public final Subscription subscription;

    public InAppPurchaseProduct(String productId, String title, String description, String type, Double price,
                                String priceString, String currencyCode, Subscription subscription) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.type = type;
        this.price = price;
        this.priceString = priceString;
        this.currencyCode = currencyCode;
        this.subscription = subscription;
    }

    /**
     * Calls equals on the constant rather than on type, so a null type gives false instead of
     * throwing.
     */
    public boolean isSubscription() {
        return Common.ITEM_TYPE_SUBS.equals(type);
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        JsonUtil.optKeyValue(json, "productId", productId);
        JsonUtil.optKeyValue(json, "title", title);
        JsonUtil.optKeyValue(json, "description", description);
        JsonUtil.optKeyValue(json, "type", type);
        JsonUtil.optKeyValue(json, "price", price);
        JsonUtil.optKeyValue(json, "priceString", priceString);
        JsonUtil.optKeyValue(json, "currencyCode", currencyCode);
        JsonUtil.optKeyValue(json, "subscription", subscription);
    }

    @Override
    public String toString() {
        // Logging a product therefore prints its full JSON rather than an object reference.
        return JsonUtil.toJson(this);
    }

    /**
     * Subscription terms of a product, distinct from csdk.gluiap.Subscription, which records a
     * user's active subscription.
     */
    public static class Subscription implements ISerializableJsonObject {
        public final String subscriptionPeriod;
        public final String freeTrialPeriod;
        /**
         * The introductory price in units, or null when there is none.
         */
        public final Double introductoryPrice;
        public final String introductoryPriceText;
        public final String introductoryPricePeriod;
        /**
         * A primitive int, so unlike introductoryPrice it cannot be null; a product with no
         * introductory offer still passes a number to optKeyValue.
         */
        public final int introductoryPriceCycles;

        public Subscription(String subscriptionPeriod, String freeTrialPeriod, Double introductoryPrice,
                            String introductoryPriceText, String introductoryPricePeriod, int introductoryPriceCycles) {
            this.subscriptionPeriod = subscriptionPeriod;
            this.freeTrialPeriod = freeTrialPeriod;
            this.introductoryPrice = introductoryPrice;
            this.introductoryPriceText = introductoryPriceText;
            this.introductoryPricePeriod = introductoryPricePeriod;
            this.introductoryPriceCycles = introductoryPriceCycles;
        }

        /**
         * Same scheme as the outer write: one key per field, in declaration order.
         */
        @Override
        public void write(JSONStringer json) throws JSONException {
            JsonUtil.optKeyValue(json, "subscriptionPeriod", subscriptionPeriod);
            JsonUtil.optKeyValue(json, "freeTrialPeriod", freeTrialPeriod);
            JsonUtil.optKeyValue(json, "introductoryPrice", introductoryPrice);
            JsonUtil.optKeyValue(json, "introductoryPriceText", introductoryPriceText);
            JsonUtil.optKeyValue(json, "introductoryPricePeriod", introductoryPricePeriod);
            JsonUtil.optKeyValue(json, "introductoryPriceCycles", introductoryPriceCycles);
        }
    }
}
