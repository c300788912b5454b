// Stand-in for the Play Store's side of Google Play Billing: the products the store offers (a run
// or a test sets them up) and the purchases the user owns. The user owns nothing unless a test's own
// call adds a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreStandIn {
    private static final Map<String, String> sOffered = new LinkedHashMap<>();
    private static final List<String[]> sOwned = new ArrayList<>();

    /** skuDetailsJson: the product as the store describes it ("productId", "type", prices). */
    public static synchronized void offer(String skuDetailsJson) {
        try {
            sOffered.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void own(String purchaseJson, String signature) {
        sOwned.add(new String[] {purchaseJson, signature});
    }

    public static synchronized void reset() {
        sOffered.clear();
        sOwned.clear();
    }

    /** The offered products of the given type among skus. */
    static synchronized List<SkuDetails> skuDetails(List<String> skus, String type) throws JSONException {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            String json = sOffered.get(sku);
            if (json != null && type.equals(new JSONObject(json).optString("type"))) {
                details.add(new SkuDetails(json));
            }
        }
        return details;
    }
}
