// Stand-in for Google Play Billing's build constants (see api.BillingClient).
package com.android.billingclient;

public final class BuildConfig {
    public static final String VERSION_NAME = "stand-in";
}
