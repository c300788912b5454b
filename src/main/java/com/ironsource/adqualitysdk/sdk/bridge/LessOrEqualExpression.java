/*
 * Less-or-equal operator node built on ComparisonExpression: isValid returns true only for zero or
 * negative arguments. getLabel produces its label through decodeChars, which takes the first char
 * directly from its arguments and each later char as the previous one plus a keyed delta, reading
 * deltas backward from the bytes table. DeltaDecoder's static fields hold the running state, so
 * decodeChars works under its lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

public final class LessOrEqualExpression extends ComparisonExpression {

    public LessOrEqualExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    final boolean isValid(int i) {
        int i7 = baseIndex + 57;
        tempIndex = i7 % 128;
        int i1 = i7 % 2;
        // Positive i maps to 27, which differs from 52, so it returns false; 0 or -5 map to 52 and
        // reach true.
        if ((i > 0 ? 27 : 52) != 52) {
            i7 = baseIndex + 17;
            tempIndex = i7 % 128;
            i1 = i7 % 2;
            return false;


        }
        return true;
    }

    @Override
    public final String getLabel() {
        int i7 = baseIndex + 123;
        tempIndex = i7 % 128;
        int i1 = i7 % 2;
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // Each argument is a fixed constant adjusted by an Android call: charVal gets charBase
        // added later, byteVal becomes the XOR key, indexVal gets indexBase added to form table
        // positions, shortVal is added to every delta byte, and the last one gets keyOffset added
        // to form the output length.
        String str = decodeChars(Color.alpha(0) - 1989950899, (byte) ((zoomControlsTimeout < 0L ? -1 : (zoomControlsTimeout == 0L ? 0 : 1)) - 47), TextUtils.getOffsetAfter("", 0) - 902923941, (short) (-23 - View.MeasureSpec.getSize(0)), (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 87).intern();
        i7 = baseIndex + 97;
        tempIndex = i7 % 128;
        int i8 = i7 % 2;
        return str;
    }

    private static int baseIndex;
    private static int tempIndex = 1;
    /**
     * shorts is read only when bytes is null; bytes is set here, so every read in decodeChars goes
     * to bytes.
     */
    private static short[] shorts;
    private static int keyOffset = 86;

    /**
     * Signed delta bytes, read from the highest position used downward.
     */
    private static byte[] bytes = new byte[]{-84, -22};
    private static int indexBase = 902923941;
    private static int charBase = 1989950959;

    // Decodes an obfuscated string where each char is the previous one plus a keyed delta.
    private static String decodeChars(int charVal, byte byteVal, int indexVal, short shortVal, int length) {
        synchronized (DeltaDecoder.lock) {
            StringBuilder result = new StringBuilder();
            int keyOffset = LessOrEqualExpression.keyOffset;
            // The output length is length plus keyOffset; only the special result -1 makes the
            // length come from the table entry at indexBase + indexVal instead.
            int l = length + keyOffset;
            boolean bool = l == -1;
            if (bool) {
                byte[] bytesArr = bytes;
                if (bytesArr != null) {
                    l = (byte) (bytesArr[indexBase + indexVal] + keyOffset);
                } else {
                    l = (short) (shorts[indexBase + indexVal] + keyOffset);
                }
            }
            // A length of zero or less skips the loop and yields an empty string.
            if (l > 0) {
                // The pointer starts at the last delta position and walks down: with p = indexBase
                // + indexVal and l = 3 it starts at p + 1 and reads p + 1 then p; when the length
                // came from the table it starts one higher, so the length entry at p is never read
                // as a delta.
                DeltaDecoder.pointer = indexVal + l - 2 + indexBase + (bool == true ? 1 : 0);
                DeltaDecoder.key = byteVal;
                // The first char is charVal + charBase directly, and each one after it is stored
                // as a difference from its predecessor.
                DeltaDecoder.current = ((char) (charVal + charBase));
                result.append(DeltaDecoder.current);
                DeltaDecoder.previous = DeltaDecoder.current;
                for (DeltaDecoder.index = 1; DeltaDecoder.index < l; DeltaDecoder.index++) {
                    if (bytes != null) {
                        byte b = bytes[DeltaDecoder.pointer--];
                        // Next char = previous + ((byte)(b + shortVal) XOR key), cut to 16 bits;
                        // for example previous 100, b 5, shortVal -3 gives 2, and key 1 makes 3,
                        // so the char is 103.
                        DeltaDecoder.current = ((char) (DeltaDecoder.previous + ((byte) (b + shortVal) ^ DeltaDecoder.key)));
                    } else {
                        short s = shorts[DeltaDecoder.pointer--];
                        DeltaDecoder.current = ((char) (DeltaDecoder.previous + ((short) (s + shortVal) ^ DeltaDecoder.key)));
                    }
                    result.append(DeltaDecoder.current);
                    DeltaDecoder.previous = DeltaDecoder.current;
                }
            }
            String str = result.toString();
            return str;
        }
    }

}
