/*
 * Builds the analytics section that request bodies carry and writes it as JSON key/value pairs.
 * The static build method takes an optional product, a game id and an environment, then works out
 * the currency, the local amount and the extra client data. The constructor also reads the receipt
 * environment and client IP from StringStore. write emits each field under its own fixed key
 * through JsonUtil.optKeyValue.
 */
package csdk.gluiap.gvs.request;

import android.text.TextUtils;

import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.kvstore.StringStore;
import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.log.YLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class AnalyticsData implements ISerializableJsonObject {
    public final String analyticsEnvironment;
    public final String receiptEnvironment;

    public final String analyticsGameId;
    public final String localCurrencyCode;
    public final String clientIp;

    public final Double localCurrencyAmount;

    public final Map<String,Object> analyticsClientData;

    public AnalyticsData(String environment, String gameId, String currCode,
                          Double currAmount, Map<String,Object> clientData) {
        this.analyticsEnvironment = environment;
        // The StringStore values are captured when the object is constructed, so a later change in
        // the store does not affect a body already built.
        this.receiptEnvironment = StringStore.get(StringStore.Key.RECEIPT_ENVIRONMENT);

        this.analyticsGameId = gameId;
        this.localCurrencyCode = currCode;
        this.localCurrencyAmount = currAmount;
        this.clientIp = StringStore.get(StringStore.Key.LOCATION_IP_ADDRESS);

        this.analyticsClientData = clientData;
    }

    @Override
    public void write(JSONStringer json) throws JSONException {
        JsonUtil.optKeyValue(json, "analyticsEnvironment", this.analyticsEnvironment);
        JsonUtil.optKeyValue(json, "receiptEnvironment", this.receiptEnvironment);

        JsonUtil.optKeyValue(json, "analyticsGameId", this.analyticsGameId);
        JsonUtil.optKeyValue(json, "localCurrencyCode", this.localCurrencyCode);
        JsonUtil.optKeyValue(json, "localCurrencyAmount", this.localCurrencyAmount);
        JsonUtil.optKeyValue(json, "clientIp", this.clientIp);

        JsonUtil.optKeyValue(json, "analyticsClientData", this.analyticsClientData);
    }

    public static AnalyticsData build(YLogger logger,
                               final InAppPurchaseProduct product,
                               final String gameId,
                               final String environment) {
        // A missing gameId or environment only logs a warning, and the object is still built with
        // those empty values.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(environment)) {
            logger.w("GVS.REQUEST.BODY.ERROR", "m",
                    "missing analytics information.");
        }
        String currency = null;
        // When no product is given, the amount defaults to 0 and not null, the currency stays
        // null, and clientData stays an empty map.
        Double localPrice = 0d;
        Map<String,Object> clientData = new HashMap<>();

        if (product != null) {
            currency = product.currencyCode;
            localPrice = product.price;

            // An introductory price replaces the catalog price only when a subscription has at
            // least one intro cycle. For example, price 4.99 with intro price 0.99 over 1 cycle
            // gives localCurrencyAmount 0.99, catalog_amt 4.99 and sale_amt 0.99.
            if (product.subscription != null
                    && product.subscription.introductoryPriceCycles > 0) {
                localPrice = product.subscription.introductoryPrice;
                clientData.put("catalog_amt", product.price);
                clientData.put("sale_amt", localPrice);
            }
        }

        return new AnalyticsData(environment, gameId, currency, localPrice, clientData);
    }
}
