// Stand-in for AppLovin's SDK configuration (an ad service): what initializeSdk hands back.
package com.applovin.sdk;

/**
 * Empty, unlike the real configuration with its getters.
 */
public class AppLovinSdkConfiguration {
}
