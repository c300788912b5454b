// Stand-in for the Play store behind Play Billing: the products it offers (a run or a test sets
// them up) and the purchases the user owns. It owns nothing unless a test's own call adds a
// purchase, so a purchase flow ends unpaid and a restore finds nothing.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StoreStandIn {
    private static final Map<String, SkuDetails> sOffered = new LinkedHashMap<>();
    /**
     * By purchase token.
     */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();

    public static synchronized void offer(String skuDetailsJson) {
        try {
            SkuDetails details = new SkuDetails(skuDetailsJson);
            sOffered.put(details.getSku(), details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void own(String purchaseJson, String signature) {
        try {
            Purchase purchase = new Purchase(purchaseJson, signature);
            sOwned.put(purchase.getPurchaseToken(), purchase);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void reset() {
        sOffered.clear();
        sOwned.clear();
    }

    static synchronized List<SkuDetails> offered(List<String> skus, String type) {
        List<SkuDetails> result = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = sOffered.get(sku);
            if (details != null && details.getType().equals(type)) {
                result.add(details);
            }
        }
        return result;
    }

    static synchronized Purchase ownedOf(String sku) {
        for (Purchase purchase : sOwned.values()) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * A purchase counts as the type of the SKU it bought, and as in-app when that SKU is not offered.
     */
    static synchronized List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : sOwned.values()) {
            SkuDetails details = purchase.getSkus().isEmpty() ? null : sOffered.get(purchase.getSkus().get(0));
            String skuType = details != null ? details.getType() : BillingClient.SkuType.INAPP;
            if (skuType.equals(type)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean owns(String purchaseToken) {
        return sOwned.containsKey(purchaseToken);
    }

    static synchronized boolean consume(String purchaseToken) {
        return sOwned.remove(purchaseToken) != null;
    }
}
