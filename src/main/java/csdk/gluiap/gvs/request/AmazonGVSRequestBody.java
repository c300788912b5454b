/*
 * Builds the JSON body that sends a store receipt to GVS for validation, for Amazon here and,
 * through buildStoreBody, for UDP too. The receipt's product id is checked against the product
 * first, and on a mismatch nothing is built and null is returned. Otherwise the receipt, an
 * optional store field, the analytics data and an identifier are written as one JSON object.
 */
package csdk.gluiap.gvs.request;

import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.log.YLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AmazonGVSRequestBody {
    /**
     * Returns the JSON body (the receipt under "receipt", the Amazon user, analytics and identifier
     * sections), or null when the receipt's sku is not the product's id.
     */
    public static String buildValidateBody(JSONObject receipt, YLogger logger, String amazonUserId,
                                           InAppPurchaseProduct product, String userId, String gameId,
                                           String environment, String analyticsDeviceId, String revId, String sessionId) {
        // Amazon receipts name the product under sku and add the Amazon user id as the store
        // field.
        return buildStoreBody(receipt, "sku", "amazonUserId", amazonUserId, logger, product, userId, gameId,
                environment, analyticsDeviceId, revId, sessionId);
    }

    /**
     * Shared with the UDP body; storeKey/storeValue add one store field when the key is not null.
     */
    static String buildStoreBody(final JSONObject receipt, String productIdKey, final String storeKey,
                                 final String storeValue, YLogger logger, InAppPurchaseProduct product,
                                 String userId, String gameId, String environment, String analyticsDeviceId,
                                 String revId, String sessionId) {
        // Both sections are built before the product check, so their warnings are logged even when
        // null is returned.
        final AnalyticsData analyticsData = AnalyticsData.build(logger, product, gameId, environment);
        final GVSIdentifier identifier = GVSIdentifier.build(logger, userId, analyticsDeviceId, revId, sessionId);

        // A missing key gives null, which fails the check below.
        String productId = JsonUtil.optString(receipt, productIdKey, null);
        // For example, a receipt sku of gems_100 with a product id of gems_100 passes; a null
        // product or any other sku returns null.
        if (product == null || productId == null || !productId.equals(product.productId)) {
            logger.w("VALIDATION.REQUEST.BODY.ERROR", "m", "product ID mismatch.");
            return null;
        }

        // The receipt is written through its map form.
        final Map<String, Object> receiptMap = JsonUtil.toMap(receipt);
        return JsonUtil.toJson(new ISerializableJsonObject() {
            @Override
            public void write(JSONStringer json) throws JSONException {
                JsonUtil.optKeyValue(json, "receipt", receiptMap);
                // UDP passes a null key, so its body has no store field.
                if (storeKey != null) {
                    JsonUtil.optKeyValue(json, storeKey, storeValue);
                }
                JsonUtil.optKeyValue(json, "analyticsData", analyticsData);
                JsonUtil.optKeyValue(json, "identifier", identifier);
            }
        });
    }
}
