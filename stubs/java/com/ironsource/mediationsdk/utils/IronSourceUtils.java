// Stand-in for ironSource's utilities (an ad service).
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        // The SDK returns its version number; this string is fixed.
        return "stand-in";
    }
}
