// Stand-in for the Singular attribution SDK's resolved link (see Singular).
package com.singular.sdk;

public class SingularLinkParams {
    private final String mDeeplink;
    private final String mPassthrough;
    private final boolean mIsDeferred;

    SingularLinkParams(String deeplink, String passthrough, boolean isDeferred) {
        mDeeplink = deeplink;
        mPassthrough = passthrough;
        mIsDeferred = isDeferred;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public String getPassthrough() {
        return mPassthrough;
    }

    public boolean isDeferred() {
        return mIsDeferred;
    }
}
