// Stand-in for Braze's configuration (a marketing service): the values the app sets.
package com.braze.configuration;

/**
 * The stub keeps only a text of the five builder values and has no getters, unlike Braze's config,
 * which exposes each setting.
 */
public class BrazeConfig {
    private final String mDescription;

    private BrazeConfig(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }

    public static class Builder {
        private String mApiKey;
        private String mEndpoint;
        private boolean mFcmRegistrationEnabled;
        private String mFcmSenderId;
        private boolean mHandlePushDeepLinks;

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String endpoint) {
            mEndpoint = endpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            mFcmRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            mFcmSenderId = senderId;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            mHandlePushDeepLinks = handle;
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig("apiKey=" + mApiKey + " endpoint=" + mEndpoint + " fcm=" + mFcmRegistrationEnabled
                    + " senderId=" + mFcmSenderId + " pushDeepLinks=" + mHandlePushDeepLinks);
        }
    }
}
