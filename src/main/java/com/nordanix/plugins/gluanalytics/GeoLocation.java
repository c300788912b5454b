package com.nordanix.plugins.gluanalytics;

/**
 * Where the geo service placed the device: its public IP address and the country's ISO code.
 */
public class GeoLocation {
    public final String ipAddress;
    public final String isoCode;

    /**
     * Both fields are final and set as given, with no checks.
     */
    public GeoLocation(String ipAddress, String isoCode) {
        this.ipAddress = ipAddress;
        this.isoCode = isoCode;
    }
}
