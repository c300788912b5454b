package com.nordanix.plugins.gluanalytics.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversions between US dollars and cents. Dollars are read through their decimal text, so
 * 1.99 gives 199 cents and not 198.
 */
public class Conversion {
    public static long usdToCents(double usd) {
        return usdToCentsInDecimal(usd).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    public static double centsToUsd(long cents) {
        // The scale of 2 moves the point two places left: 199 gives 1.99.
        return BigDecimal.valueOf(cents, 2).doubleValue();
    }

    /** Keeps fractions of a cent, e.g. 0.0123 USD gives 1.23. */
    public static BigDecimal usdToCentsInDecimal(double usd) {
        // BigDecimal.valueOf goes through Double.toString, so 1.99 stays 1.99 rather than
        // 1.98999..., and becomes 199.
        return BigDecimal.valueOf(usd).movePointRight(2);
    }
}
