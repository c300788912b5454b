package com.nordanix.plugins.gluanalytics;

/**
 * Current performance figures, returned to the game's scripts; -1 marks a figure not sampled.
 */
public class PerfMeasure {
    /**
     * Fields start at 0.0, not -1, so an unsampled figure must be set to -1 explicitly.
     */
    public double averageFPS;
    public double lastFPS;
    public double minFPS;
    public double maxFPS;
    public double startMem;
    public double currentMem;
    public double maxMem;
    public double time;
}
