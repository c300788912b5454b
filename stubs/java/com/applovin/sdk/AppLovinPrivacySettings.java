// Stand-in for AppLovin's privacy settings (an ad service): keeps the flags the app sets.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;
    private static boolean sDoNotSell;
    private static boolean sAgeRestrictedUser;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }

    public static void setIsAgeRestrictedUser(boolean ageRestrictedUser, Context context) {
        sAgeRestrictedUser = ageRestrictedUser;
    }
}
