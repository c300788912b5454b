/*
 * Holds a shared lock and counters plus two int helpers: in-place array reversal and a word
 * substitution built from four TransformTables lookups.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class CipherUtils {
    public static final Object lock = new Object();
    public static int counterA = 0;
    public static int counterB = 0;
    public static int counterC = 0;

    public static void reverseArray(int[] iArr) {
        // Swaps mirrored pairs up to the midpoint, so for length 5 it swaps (0,4) and (1,3) and
        // leaves index 2 in place.
        for (int i = 0; i < iArr.length / 2; i++) {
            int i2 = iArr[i];
            iArr[i] = iArr[(iArr.length - i) - 1];
            iArr[(iArr.length - i) - 1] = i2;
        }
    }

    // Round function: mixes four table lookups indexed by the bytes of i.
    public static int substituteWord(int i) {
        TransformTables transformTables = TransformTables.instance;
        // The unsigned shift keeps the top-byte index within 0..255 even when i is negative.
        return ((transformTables.sBoxes[0][i >>> 24] + transformTables.sBoxes[1][(i >>> 16) & 255]) ^ transformTables.sBoxes[2][(i >>> 8) & 255]) + transformTables.sBoxes[3][i & 255];
    }
}
