/*
 * Supplies the AdInfo values for the OfferWallActivity target by decoding strings with
 * decodeRotate and interning the result. decodeRotate takes a direction flag, the source text and
 * a four-entry parameter array. getHolder wraps the decoded string in a FyberNetworkAdapter, and
 * getPair builds a StringPair from one reversed and one non-reversed decode. The static counter
 * and cursor are updated to (value + constant) % 128 and shared across the accessors, so the
 * parity that selects the branch in getDisplayName depends on earlier calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import com.fyber.ads.ofw.OfferWallActivity;

import java.io.UnsupportedEncodingException;

/**
 * OfferWall obfuscation — rotate + shift.
 */
// Fyber OfferWall
public final class OfferWallStrings implements AdInfo {
    /**
     * counter starts at 1 and cursor at 0; both stay in 0..127 after each update.
     */
    private static int counter = 1;
    private static int cursor;
    private static char[] sChars = {};

    @Override
    public final PendingRequest.StringPair getPair() {
        PendingRequest.StringPair stringPair = new PendingRequest.StringPair(decodeRotate(true, "", new int[]{}).intern(), decodeRotate(false, "", new int[]{}).intern());
        int i = counter + 101;
        cursor = i % 128;
        int i2 = i % 2;
        return stringPair;
    }

    @Override
    public final NetworkAdapter getHolder() {
        FyberNetworkAdapter fyberNetworkAdapter = new FyberNetworkAdapter(decodeRotate(true, "", new int[]{}).intern());
        int i = cursor + 19;
        counter = i % 128;
        int i2 = i % 2;
        return fyberNetworkAdapter;
    }

    @Override
    public final String getDisplayName() {
        int i = counter + 13;
        cursor = i % 128;
        // An odd sum decodes with reverse set and an even sum without it; with counter at 1 the
        // sum is 14, so reverse is false.
        String decodeRotate = (i % 2 != 0 ? decodeRotate(true, "", new int[]{}) : decodeRotate(false, "", new int[]{})).intern();
        int i1 = counter + 7;
        cursor = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 38 / 0;
        }
        return decodeRotate;
    }

    @Override
    public final String getLabel() {
        int i = counter + 75;
        cursor = i % 128;
        return (i % 2 != 0 ? decodeRotate(true, "", new int[]{}) : decodeRotate(true, "", new int[]{})).intern();
    }

    @Override
    public final Class getTargetClass() {
        int i = cursor + 99;
        counter = i % 128;
        int i2 = i % 2 != 0 ? 48 : 2;
        Class<OfferWallActivity> offerWallActivityClass = OfferWallActivity.class;
        if (i2 != 48) {
            int i3 = 17 / 0;
        }
        return offerWallActivityClass;
    }

    /**
     * Decoding runs in a fixed order: copy len chars from sChars starting at offset, undo a
     * running difference against the bytes of data, rotate, optionally reverse, then subtract a
     * constant. params must hold offset, len, rotate and mode at indexes 0 to 3, offset + len must
     * not exceed sChars.length, and bytes must have at least len entries.
     */
    private static String decodeRotate(boolean reverse, String data, int[] params) {
        byte[] bytes;
        try {
            bytes = data != null ? data.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        // DecodeState3.lock guards the shared DecodeState3.counter, which every loop below uses as
        // its index.
        synchronized (DecodeState3.lock) {
            int offset = params[0];
            int len = params[1];
            int rotate = params[2];
            int mode = params[3];
            char[] cArr = sChars; // используем ссылку на статическое поле
            char[] dataChars = new char[len];
            System.arraycopy(cArr, offset, dataChars, 0, len);
            if (bytes != null) {
                char[] out = new char[len];
                int prev = 0;
                for (DecodeState3.counter = 0; DecodeState3.counter < len; DecodeState3.counter++) {
                    // Each output char is twice the source char, plus 1 when the byte is 1, minus
                    // the previous output char. For example, sources 3 then 5 with bytes 1 then 0
                    // give 7, then 10 - 7 = 3.
                    if (bytes[DecodeState3.counter] == 1) {
                        out[DecodeState3.counter] = (char) (((dataChars[DecodeState3.counter] << 1) + 1) - prev);
                    } else {
                        out[DecodeState3.counter] = (char) ((dataChars[DecodeState3.counter] << 1) - prev);
                    }
                    prev = out[DecodeState3.counter];
                }
                dataChars = out;
            }
            // Rotates left by mode: the first mode chars move to the end, so with len 5 and mode
            // 2, abcde becomes cdeab. mode must not exceed len.
            if (mode > 0) {
                char[] rotated = new char[len];
                System.arraycopy(dataChars, 0, rotated, 0, len);
                System.arraycopy(rotated, 0, dataChars, len - mode, mode);
                System.arraycopy(rotated, mode, dataChars, 0, len - mode);
            }
            if (reverse) {
                char[] rev = new char[len];
                for (DecodeState3.counter = 0; DecodeState3.counter < len; DecodeState3.counter++) {
                    rev[DecodeState3.counter] = dataChars[(len - DecodeState3.counter) - 1];
                }
                dataChars = rev;
            }
            // params[2] holds the same value as rotate, and it is subtracted from every char only
            // when positive.
            if (rotate > 0) {
                for (DecodeState3.counter = 0; DecodeState3.counter < len; DecodeState3.counter++) {
                    dataChars[DecodeState3.counter] = (char) (dataChars[DecodeState3.counter] - params[2]);
                }
            }
            String result = new String(dataChars);
            return result;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged, and T is
        // inferred as an unchecked type at the call site, so no throws clause is needed. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }

}
