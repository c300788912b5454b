// Stand-in for the AWS Kinesis recorder's settings (aws-android-sdk-kinesis, not served as a jar):
// the storage limit, 5 MiB unless set.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {
    private long mMaxStorageSize = 5L * 1024 * 1024;

    public KinesisRecorderConfig withMaxStorageSize(long maxStorageSize) {
        mMaxStorageSize = maxStorageSize;
        return this;
    }

    public long getMaxStorageSize() {
        return mMaxStorageSize;
    }
}
