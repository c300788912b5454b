// Stand-in for ironSource ad quality's config (an ad service).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    private final boolean mTestMode;
    private final ISAdQualityLogLevel mLogLevel;

    private ISAdQualityConfig(boolean testMode, ISAdQualityLogLevel logLevel) {
        mTestMode = testMode;
        mLogLevel = logLevel;
    }

    boolean isTestMode() {
        return mTestMode;
    }

    ISAdQualityLogLevel getLogLevel() {
        return mLogLevel;
    }

    public static class Builder {
        private boolean mTestMode;
        private ISAdQualityLogLevel mLogLevel;

        public Builder setTestMode(boolean testMode) {
            mTestMode = testMode;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(mTestMode, mLogLevel);
        }
    }
}
