// Stand-in for the Amazon Appstore behind PurchasingService: the products it offers (a run or a
// test sets them up) and the receipts the user owns. It owns nothing unless a test's own call adds
// a receipt, so a purchase fails and a restore finds nothing.
package com.amazon.device.iap;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreStandIn {
    private static final Map<String, Product> sOffered = new HashMap<>();
    /**
     * By receipt id.
     */
    private static final Map<String, Receipt> sOwned = new LinkedHashMap<>();

    public static synchronized void offer(String sku, ProductType productType, String title, String description, String price) {
        sOffered.put(sku, new Product(sku, productType, title, description, price));
    }

    public static synchronized void own(String receiptId, String sku, ProductType productType) {
        sOwned.put(receiptId, new Receipt(receiptId, sku, productType));
    }

    public static synchronized void reset() {
        sOffered.clear();
        sOwned.clear();
    }

    static synchronized Map<String, Product> offered(Set<String> skus) {
        Map<String, Product> result = new HashMap<>();
        for (String sku : skus) {
            if (sOffered.containsKey(sku)) {
                result.put(sku, sOffered.get(sku));
            }
        }
        return result;
    }

    static synchronized Receipt ownedOf(String sku) {
        for (Receipt receipt : sOwned.values()) {
            if (receipt.getSku().equals(sku)) {
                return receipt;
            }
        }
        return null;
    }

    static synchronized List<Receipt> owned() {
        return new ArrayList<>(sOwned.values());
    }

    /**
     * A fulfilled consumable is used up; entitlements and subscriptions stay owned.
     */
    static synchronized void fulfil(String receiptId) {
        Receipt receipt = sOwned.get(receiptId);
        if (receipt != null && receipt.getProductType() == ProductType.CONSUMABLE) {
            sOwned.remove(receiptId);
        }
    }
}
