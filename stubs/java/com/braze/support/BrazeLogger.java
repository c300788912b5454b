// Stand-in for Braze's logger (a marketing service): its log tags. The stand-in writes no log of
// its own, so the level is not kept.
package com.braze.support;

public class BrazeLogger {
    public static void setLogLevel(int logLevel) {
    }

    public static String getBrazeLogTag(Class<?> cls) {
        return "Braze." + cls.getSimpleName();
    }
}
