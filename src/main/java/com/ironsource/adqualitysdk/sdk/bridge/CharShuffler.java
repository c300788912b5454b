package com.ironsource.adqualitysdk.sdk.bridge;

public final class CharShuffler {
    public static final Object lock;
    public static int sCounterA;
    public static int sCounterB;
    static {
        lock = new Object();
    }

    /**
     * Moves up to four characters whose bit in mask equals bit to the front; the others fill the
     * array from index 4 on, and once that part is full the rest go to the front as well.
     */
    public static char[] permuteChars(final long mask, final char[] chars, final int bit) {
        final char[] out = new char[chars.length];

        int writeIndex = 0;
        int skipIndex = 4;
        for (int i = 0; i < chars.length; i++) {
            if (((mask >>> i) & 0x01) == bit && writeIndex < 4 || skipIndex >= out.length) {
                out[writeIndex++] = chars[i];
            } else {
                out[skipIndex++] = chars[i];
            }
        }
        return out;
    }

}
