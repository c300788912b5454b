package com.nordanix.plugins.gluanalytics;

/**
 * The privacy properties, returned to the game's scripts.
 */
public class CustomProperties {
    /**
     * These are boxed Booleans, so each can be null as well as true or false.
     */
    public Boolean usageSharing;
    public Boolean internalTargetedAds;
}
