// Stand-in for the Singular attribution SDK's configuration (see Singular).
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public boolean enableLogging;
    public int logLevel;
    public String customUserId;

    final String apiKey;
    Intent linkIntent;
    SingularLinkHandler linkHandler;

    /**
     * Drops the secret, unlike Singular's SDK, which keeps it.
     */
    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        linkIntent = intent;
        linkHandler = handler;
        return this;
    }
}
