// Stand-in for Tapjoy's privacy policy (an ad service): keeps the flags the app sets.
package com.tapjoy;

public class TJPrivacyPolicy {
    private String mUserConsent;
    private String mUSPrivacy;
    private boolean mBelowConsentAge;

    public void setUserConsent(String userConsent) {
        mUserConsent = userConsent;
    }

    public void setUSPrivacy(String usPrivacy) {
        mUSPrivacy = usPrivacy;
    }

    public void setBelowConsentAge(boolean belowConsentAge) {
        mBelowConsentAge = belowConsentAge;
    }
}
