// Stand-in for the Amazon Appstore IAP Receipt: what the user bought.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    /**
     * Always false here, as is "canceled" in toJSON, whereas the Amazon SDK reports whether the
     * purchase was canceled.
     */
    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", mReceiptId).put("sku", mSku)
                    .put("itemType", mProductType.name()).put("canceled", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
