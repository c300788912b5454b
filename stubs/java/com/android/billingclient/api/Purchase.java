// Stand-in for Google Play Billing's purchase record (see BillingClient).
package com.android.billingclient.api;

public class Purchase {
}
