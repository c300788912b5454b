// Stand-in for Play Billing's BillingFlowParams: the product to buy (the stand-in store keeps the
// subscription that a purchase would replace).
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails mSkuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * Ignored here, so no old subscription is replaced.
         */
        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            return this;
        }

        /**
         * Without SkuDetails this still builds; Play Billing's build throws.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails);
        }
    }

    public static class SubscriptionUpdateParams {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams();
            }
        }
    }
}
