package com.nordanix.plugins.gluanalytics;

/**
 * A stream of JSON records: saved records are kept until a flush submits them.
 */
public interface IRecordStream {
    /**
     * Limit in bytes on records kept on disk before a flush submits them.
     */
    void saveRecord(String streamName, String jsonRecord);

    void flush();

    void setMaxStorageSize(long bytes);
}
