// Stand-in for the Amazon Appstore IAP PurchaseResponse.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    /**
     * Only two statuses exist here; the Amazon SDK also has INVALID_SKU, ALREADY_PURCHASED and
     * NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestId mRequestId;
    private final RequestStatus mRequestStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
        mRequestId = requestId;
        mRequestStatus = requestStatus;
        mReceipt = receipt;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
