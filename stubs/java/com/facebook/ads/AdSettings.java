// Stand-in for Meta Audience Network's ad settings (an ad service): keeps the data processing
// options the app sets.
package com.facebook.ads;

public class AdSettings {
    private static String[] sDataProcessingOptions = new String[0];
    private static int sCountry;
    private static int sState;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        sDataProcessingOptions = options;
        sCountry = country;
        sState = state;
    }
}
