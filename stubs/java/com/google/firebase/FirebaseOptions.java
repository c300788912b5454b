// Stand-in for Firebase's app options: the settings a Firebase app is made with. As in Firebase,
// an application id and an API key are required.
package com.google.firebase;

public final class FirebaseOptions {
    private FirebaseOptions() {
    }

    public static final class Builder {
        private String mApplicationId;
        private String mApiKey;

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            mApiKey = apiKey;
            return this;
        }

        /**
         * This and the next three setters drop their value here, unlike Firebase, whose options
         * keep each for its getter.
         */
        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public FirebaseOptions build() {
            if (mApplicationId == null || mApplicationId.isEmpty()) {
                throw new IllegalStateException("ApplicationId must be set.");
            }
            if (mApiKey == null || mApiKey.isEmpty()) {
                throw new IllegalStateException("ApiKey must be set.");
            }
            return new FirebaseOptions();
        }
    }
}
