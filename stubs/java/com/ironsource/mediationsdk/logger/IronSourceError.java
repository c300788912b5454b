// Stand-in for ironSource's error (an ad service).
package com.ironsource.mediationsdk.logger;

/**
 * There is no getErrorCode or getErrorMessage here, unlike the SDK.
 */
public class IronSourceError {
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + mCode + ", errorMessage:" + mMessage;
    }
}
