/*
 * Builds the JSON request strings for receipt validation and for subscription consume. Both entry
 * points first build the shared AnalyticsData and GVSIdentifier sections. Validation then picks
 * one of two body shapes by product type and serializes the body only if the product id read from
 * the receipt equals the expected one. The subscription validate body nests the receipt under
 * "receiptJson". The consumable body extends GoogleGVSReceipt, so its receipt fields sit at the
 * top level beside "analyticsData" and "identifier".
 */
package csdk.gluiap.gvs.request;

import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.util.ISerializableJsonObject;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.log.YLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GoogleGVSRequestBody {
    /**
     * Returns null, after logging a warning, when the receipt's product id is null or differs from
     * expectedProductId. The comparison uses equals, so it is case-sensitive.
     */
    public static String buildValidateBody(JSONObject receiptProperty,
                                           YLogger logger,
                                           String expectedProductId,
                                           InAppPurchaseProduct product,
                                           boolean demandSandbox,
                                           String userId, String gameId,
                                           String environment, String store,
                                           String serverEnvironment, String deviceKey) {
        String productId;
        ISerializableJsonObject data;

        AnalyticsData analyticsData = AnalyticsData.build(logger, product,
                gameId, environment);

        GVSIdentifier gvsIdentifier = GVSIdentifier
                .build(logger, userId, store, serverEnvironment, deviceKey);

        // check whether it is a subscription or consumable.
        if (product != null && product.type.equals("subs")) {
            // A null product falls to the consumable branch. A non-null product must have a
            // non-null type, because equals is called on it.
            SubscriptionValidateBody body =
                    new SubscriptionValidateBody(receiptProperty,
                            analyticsData, gvsIdentifier);
            // The id is taken from the parsed receipt and not from product, so the later check
            // tests what the receipt itself reports.
            productId = body.receiptJson.productId;
            data = body;
        }
        else {
            IAPValidateBody body =
                    new IAPValidateBody(receiptProperty, demandSandbox,
                            analyticsData, gvsIdentifier);
            productId = body.productId;
            data = body;
        }

        // The "productId" must match the requested one.
        if (productId != null && productId.equals(expectedProductId)) {
            return JsonUtil.toJson(data);
        }
        else {
            logger.w("VALIDATION.REQUEST.BODY.ERROR", "m", "product ID mismatch.");
            return null;
        }
    }

    /**
     * build for validate subscription.
     */
    private static class SubscriptionValidateBody implements ISerializableJsonObject {
        public final GoogleGVSReceipt receiptJson;
        public final AnalyticsData analyticsData;
        public final GVSIdentifier identifier;

        public SubscriptionValidateBody(JSONObject reqProp,
                                        AnalyticsData data,
                                        GVSIdentifier ident) {
            // Sandbox is never requested for subscriptions.
            boolean sandbox = false;
            // Only the consumable body passes the caller's demandSandbox through; this body always
            // passes false.
            this.receiptJson = new GoogleGVSReceipt(reqProp, true, sandbox);
            this.analyticsData = data;
            this.identifier = ident;
        }

        @Override
        public void write(JSONStringer json) throws JSONException {
            // The receipt, analytics and identifier are written as three nested sections, in that
            // order.
            JsonUtil.optKeyValue(json, "receiptJson", this.receiptJson);

            // analytics section
            JsonUtil.optKeyValue(json, "analyticsData", this.analyticsData);

            // identifier section
            JsonUtil.optKeyValue(json, "identifier", this.identifier);
        }
    }

    /**
     * build for validate product (consumable).
     */
    private static class IAPValidateBody extends GoogleGVSReceipt {
        public final AnalyticsData analyticsData;
        public final GVSIdentifier identifier;

        public IAPValidateBody(JSONObject reqProp, boolean demandSandbox,
                               AnalyticsData data, GVSIdentifier ident) {
            // ignore subscription here.
            super(reqProp, false, demandSandbox);

            // analytics data.
            this.analyticsData = data;

            // gvs identifier.
            this.identifier = ident;
        }

        @Override
        public void write(JSONStringer json) throws JSONException {
            // super.write emits the receipt fields first, so the analytics and identifier keys
            // follow them inside the same object.
            super.write(json);

            // analytics section
            JsonUtil.optKeyValue(json, "analyticsData", this.analyticsData);

            // identifier section
            JsonUtil.optKeyValue(json, "identifier", this.identifier);
        }
    }

    /**
     * Takes no receipt and does no product id check, so unlike buildValidateBody it has no
     * null-return branch of its own.
     */
    public static String buildConsumeBody(
            YLogger logger,
            final InAppPurchaseProduct product,
            final String userId,
            final String gameId, final String environment,
            final String store,
            final String serverEnvironment, final String deviceKey) {
        AnalyticsData analyticsData = AnalyticsData.build(logger, product,
                gameId, environment);

        GVSIdentifier gvsIdentifier = GVSIdentifier
                .build(logger, userId, store, serverEnvironment, deviceKey);

        SubscriptionConsumeBody data =
                new SubscriptionConsumeBody(analyticsData, gvsIdentifier);

        return JsonUtil.toJson(data);
    }

    /**
     * build for consume subscription.
     */
    private static class SubscriptionConsumeBody implements ISerializableJsonObject {
        public final AnalyticsData analyticsData;
        public final GVSIdentifier identifier;

        public SubscriptionConsumeBody(AnalyticsData data,
                          GVSIdentifier ident) {
            this.analyticsData = data;
            this.identifier = ident;
        }

        @Override
        public void write(JSONStringer json) throws JSONException {
            // Only the analytics and identifier sections are written; this body has no receipt
            // section.
            JsonUtil.optKeyValue(json, "analyticsData", this.analyticsData);
            JsonUtil.optKeyValue(json, "identifier", this.identifier);
        }
    }
}
