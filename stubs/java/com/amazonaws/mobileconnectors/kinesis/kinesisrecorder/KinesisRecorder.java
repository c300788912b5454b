// Stand-in for the AWS Kinesis recorder (aws-android-sdk-kinesis, not served as a jar): each saved
// record is kept as a file in the recorder's directory while the files stay within the storage
// limit; submitAllRecords puts them, oldest first, into their streams at the Kinesis stand-in
// (servers.KinesisService) and deletes the files it sent. The credentials are not used: the
// stand-in service takes no sign-in.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import servers.KinesisService;

public class KinesisRecorder {
    private final File mDirectory;
    private final KinesisRecorderConfig mConfig;
    private long mNextRecord;

    /**
     * The region is ignored here, unlike the AWS recorder, which sends to that region's Kinesis
     * endpoint.
     */
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
            KinesisRecorderConfig config) {
        mDirectory = directory;
        mConfig = config;
        mDirectory.mkdirs();
        for (File file : records()) {
            mNextRecord = Math.max(mNextRecord, Long.parseLong(file.getName()) + 1);
        }
    }

    /** A record file holds the stream name on its first line and the record after it. */
    public synchronized void saveRecord(String data, String streamName) {
        byte[] bytes = (streamName + "\n" + data).getBytes(StandardCharsets.UTF_8);
        if (getDiskBytesUsed() + bytes.length > mConfig.getMaxStorageSize()) {
            throw new AmazonClientException("Record not saved: the storage limit of "
                    + mConfig.getMaxStorageSize() + " bytes would be passed");
        }
        try {
            Files.write(new File(mDirectory, String.format(Locale.US, "%019d", mNextRecord++)).toPath(), bytes);
        } catch (IOException e) {
            throw new AmazonClientException("Record not saved", e);
        }
    }

    public synchronized void submitAllRecords() {
        Map<String, List<File>> files = new LinkedHashMap<>();
        Map<String, List<String>> records = new LinkedHashMap<>();
        try {
            for (File file : records()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                int newline = text.indexOf('\n');
                String stream = text.substring(0, newline);
                files.computeIfAbsent(stream, s -> new ArrayList<>()).add(file);
                records.computeIfAbsent(stream, s -> new ArrayList<>()).add(text.substring(newline + 1));
            }
            for (Map.Entry<String, List<String>> entry : records.entrySet()) {
                KinesisService.putRecords(entry.getKey(), entry.getValue());
                for (File file : files.get(entry.getKey())) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            throw new AmazonClientException("Records not submitted", e);
        }
    }

    public synchronized long getDiskBytesUsed() {
        long used = 0;
        for (File file : records()) {
            used += file.length();
        }
        return used;
    }

    private File[] records() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
