package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.io.File;

/**
 * A record stream kept by a Kinesis recorder in a directory of the app's files. Saving, submitting
 * and the storage limit are all handled on the given looper's thread, in the order they were
 * asked for, so none of the disk or network work runs on the caller's thread.
 */
public class KinesisRecorderStream extends Handler implements IRecordStream {
    private static final int MESSAGE_SAVE_RECORD = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_SET_MAX_STORAGE_SIZE = 3;

    private final YLogger mLog;
    private final File mDirectory;
    private final KinesisSharedCognito mSharedCognito;
    private KinesisRecorder mRecorder;

    /**
     * @param name      the stream's name in the log ("analytics", "pps" or "gluID").
     * @param directory the directory under the app's files that keeps the unsent records.
     */
    public static IRecordStream create(Context context, String name, Looper looper,
            KinesisSharedCognito sharedCognito, String directory) {
        return new KinesisRecorderStream(name, looper, sharedCognito, new File(context.getFilesDir(), directory));
    }

    private KinesisRecorderStream(String name, Looper looper, KinesisSharedCognito sharedCognito, File directory) {
        super(looper);
        mLog = YLogger.create("KinesisRecorderStream." + name);
        mDirectory = directory;
        mSharedCognito = sharedCognito;
        // Queued before any save or flush can be posted, so the looper builds mRecorder first and
        // later messages never find it null.
        sendMessage(obtainMessage(MESSAGE_SET_MAX_STORAGE_SIZE, new KinesisRecorderConfig().getMaxStorageSize()));
    }

    @Override
    public void saveRecord(String streamName, String jsonRecord) {
        // Index 0 holds the stream name and index 1 the JSON; handleMessage reads them by those
        // positions.
        sendMessage(obtainMessage(MESSAGE_SAVE_RECORD, new String[] { streamName, jsonRecord }));
    }

    @Override
    public void flush() {
        sendEmptyMessage(MESSAGE_FLUSH);
    }

    @Override
    public void setMaxStorageSize(long bytes) {
        // Boxed to Long here; handleMessage casts msg.obj back to Long, so every sender must pass
        // a boxed long.
        sendMessage(obtainMessage(MESSAGE_SET_MAX_STORAGE_SIZE, bytes));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_SAVE_RECORD) {
            final String[] record = (String[]) msg.obj;
            try {
                // The recorder takes the data first and the stream name second, hence the swapped
                // indices.
                mRecorder.saveRecord(record[1], record[0]);
            } catch (AmazonClientException e) {
                // A record that does not fit within the storage limit is dropped.
                mLog.e("KINESIS.SAVE.ERROR", "stream", record[0], "e", e.getMessage());
            }
        } else if (msg.what == MESSAGE_FLUSH) {
            try {
                mRecorder.submitAllRecords();
            } catch (AmazonClientException e) {
                // Unsent records stay on disk for the next flush.
                mLog.e("KINESIS.SUBMIT.ERROR", "e", e.getMessage());
            }
        } else if (msg.what == MESSAGE_SET_MAX_STORAGE_SIZE) {
            // Each limit change builds a new recorder over the same directory, region and
            // credentials provider; the new limit applies only to messages handled after this one.
            mRecorder = new KinesisRecorder(mDirectory, mSharedCognito.getRegion(),
                    mSharedCognito.getAWSCredentialsProvider(),
                    new KinesisRecorderConfig().withMaxStorageSize((Long) msg.obj));
        }
    }
}
