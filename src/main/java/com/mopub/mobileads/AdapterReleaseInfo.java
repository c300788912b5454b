/*
 * Holds per-network adapter version strings and network name strings as public constants with no
 * state or behaviour of their own. AdapterSettings.getAdapterVersion and getAdapterNetworkName
 * pick one of each using the network index derived from an adapter class, and return null when no
 * network matches.
 */
package com.mopub.mobileads;

@SuppressWarnings("unused")
public class AdapterReleaseInfo {

    public final static String VERSION_ADCOLONY = "4.2.1.0";
    public final static String VERSION_ADMOB = "19.3.0.1";
    public final static String VERSION_APPLOVIN = "9.13.2.0";
    public final static String VERSION_FACEBOOK_AUDIENCE_NETWORK = "5.11.0.0";
    public final static String VERSION_IRONSOURCE = "7.0.3.1.0";
    public final static String VERSION_TAPJOY = "12.6.1.0";
    public final static String VERSION_UNITY_ADS = "3.5.1.0";
    public final static String NETWORK_NAME_ADCOLONY = "adcolony";
    public final static String NETWORK_NAME_ADMOB = "admob_native";
    public final static String NETWORK_NAME_APPLOVIN = "applovin_sdk";
    public final static String NETWORK_NAME_FACEBOOK_AUDIENCE_NETWORK = "facebook";
    public final static String NETWORK_NAME_IRONSOURCE = "ironsource";
    public final static String NETWORK_NAME_TAPJOY = "tapjoy";
    public final static String NETWORK_NAME_UNITY_ADS = "unity";

}
