package csdk.gluiap.gvs.request;

import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.util.log.YLogger;

import org.json.JSONObject;

public class UdpGVSRequestBody {
    /**
     * Returns the JSON body (the UDP purchase under "receipt", analytics and identifier sections), or
     * null when the purchase's ProductId is not the product's id.
     */
    public static String buildValidateBody(JSONObject receipt, YLogger logger, InAppPurchaseProduct product,
                                           String userId, String gameId, String environment,
                                           String analyticsDeviceId, String revId, String sessionId) {
        // "ProductId" is the UDP receipt's field name. The null store key leaves the body without
        // a store field.
        return AmazonGVSRequestBody.buildStoreBody(receipt, "ProductId", null, null, logger, product, userId,
                gameId, environment, analyticsDeviceId, revId, sessionId);
    }
}
