package com.nordanix.plugins.gluanalytics;

/**
 * A stream that drops every record, for services that are turned off.
 */
public class DummyRecorderStream implements IRecordStream {
    @Override
    public void saveRecord(String streamName, String jsonRecord) {
    }

    @Override
    public void flush() {
    }

    /**
     * The limit is ignored, since this stream never stores anything to bound.
     */
    @Override
    public void setMaxStorageSize(long bytes) {
    }
}
