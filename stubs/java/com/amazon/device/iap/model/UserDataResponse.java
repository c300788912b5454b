// Stand-in for the Amazon Appstore IAP UserDataResponse.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    /**
     * Only SUCCESSFUL exists here; the Amazon SDK also has FAILED and NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL }

    private final RequestStatus mRequestStatus;
    private final UserData mUserData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData) {
        mRequestStatus = requestStatus;
        mUserData = userData;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }
}
