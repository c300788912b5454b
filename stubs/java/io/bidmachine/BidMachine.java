// Stand-in for BidMachine's SDK (an ad service, not rebuilt here): keeps what the app sets.
package io.bidmachine;

import android.content.Context;

public class BidMachine {
    private static boolean sTestMode;
    private static boolean sLoggingEnabled;
    private static String sSellerId;
    private static Boolean sSubjectToGDPR;
    private static boolean sHasConsent;
    private static String sConsentString;
    private static String sUSPrivacyString;
    private static Boolean sCoppa;

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    /**
     * Only keeps the seller id; BidMachine's own initialize also starts its SDK.
     */
    public static void initialize(Context context, String sellerId) {
        sSellerId = sellerId;
    }

    public static void setSubjectToGDPR(Boolean subject) {
        sSubjectToGDPR = subject;
    }

    public static void setConsentConfig(boolean hasConsent, String consentString) {
        sHasConsent = hasConsent;
        sConsentString = consentString;
    }

    public static void setUSPrivacyString(String usPrivacyString) {
        sUSPrivacyString = usPrivacyString;
    }

    public static void setCoppa(Boolean coppa) {
        sCoppa = coppa;
    }
}
