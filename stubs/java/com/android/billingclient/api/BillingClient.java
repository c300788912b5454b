// Stand-in for Play Billing's BillingClient (the billing service is not rebuilt here). It answers
// from StoreStandIn, on the main thread as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build throws without it, and also without a listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static final BillingResult DISCONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Stand-in store: not connected");
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * Setup always succeeds and onBillingServiceDisconnected is never called, whereas the real
     * client can fail or lose its connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(OK);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * The stub can reconnect after this, unlike Play Billing, whose closed client cannot be
     * reused.
     */
    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mMainHandler.post(() -> listener.onSkuDetailsResponse(mReady ? OK : DISCONNECTED, mReady
                ? StoreStandIn.offered(params.mSkus, params.mType) : Collections.<SkuDetails>emptyList()));
    }

    /**
     * The flow ends at the PurchasesUpdatedListener: with the purchase the user owns of that SKU
     * (a test's own call adds one), else unpaid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return DISCONNECTED;
        }
        if (params.mSkuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Stand-in store: no SkuDetails");
        }
        final Purchase owned = StoreStandIn.ownedOf(params.mSkuDetails.getSku());
        mMainHandler.post(() -> {
            if (owned != null) {
                mListener.onPurchasesUpdated(OK, Collections.singletonList(owned));
            } else {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Stand-in store: nothing was paid"), null);
            }
        });
        return OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mMainHandler.post(() -> listener.onConsumeResponse(
                result(mReady && StoreStandIn.consume(params.mPurchaseToken)), params.mPurchaseToken));
    }

    /**
     * Only checks that the token is owned; nothing records the purchase as acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                result(mReady && StoreStandIn.owns(params.mPurchaseToken))));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(mReady ? OK : DISCONNECTED, mReady
                ? StoreStandIn.owned(skuType) : Collections.<Purchase>emptyList()));
    }

    private BillingResult result(boolean owned) {
        return !mReady ? DISCONNECTED : owned ? OK : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Stand-in store: not owned");
    }
}
