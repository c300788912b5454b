/*
 * Holds a width and height with a start and end time, set only through the four-argument
 * constructor since no setters exist; the no-argument constructor leaves all four at zero.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class Measurement {

    private int width;
    private int height;
    private long startTime;
    private long endTime;

    public Measurement() {
    }

    public Measurement(int width, int height, long startTime, long endTime) {
        this.width = width;
        this.height = height;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }
}
