// Stand-in for ironSource's integration check (an ad service): there are no adapters to check here.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
