/*
 * Less-than operator node on ComparisonExpression: isValid returns true only for negative
 * arguments. getLabel decodes a one-char label through decodeText, which XORs each char with its
 * index times a key and with the constant mask. The static tempCounter and tempIndex counters step
 * modulo 128 and only select branches.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

public final class LessThanExpression extends ComparisonExpression {

    public LessThanExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    final boolean isValid(int i) {

        int i7 = tempCounter + 43;
        tempIndex = i7 % 128;
        boolean a = i7 % 2 != 0;
        boolean cc;
        if (a) {
            // Deliberately throws a NullPointerException.
            int length = ((Object[]) null).length;
            cc = (i < 0 ? 23 : 71) != 23;
        } else {
            // Any non-negative argument leads to false, so -1 gives true while 0 gives false.
            cc = i >= 0;
        }
        if (cc) {
            return false;
        }
        i7 = tempIndex + 23;
        tempCounter = i7 % 128;
        boolean x = i7 % 2 != 0;
        if (x) {
            return true;
        }
        // Deliberately throws a NullPointerException.
        int length = ((Object[]) null).length;
        return true;
    }

    @Override
    public final String getLabel() {

        int i7 = tempCounter + 111;
        tempIndex = i7 % 128;
        boolean x = i7 % 2 != 0;
        // The key is 24407 adjusted by TextUtils.getOffsetBefore("", 0), and intern() returns a
        // pooled, shared copy.
        String z = decodeText("\u98c7", TextUtils.getOffsetBefore("", 0) + 24407).intern();
        i7 = tempCounter + 17;
        tempIndex = i7 % 128;
        boolean y = i7 % 2 != 0;

        return z;
    }

    private static int tempCounter = 1;
    private static int tempIndex;
    /**
     * The char cast keeps only the low 16 bits of this 64-bit XOR term.
     */
    private static long mask = 5815516903044454651L;

    // Decodes an obfuscated string by XOR with an index-dependent key.
    private static String decodeText(String paramString, int paramInt) {
        // A null input leaves arrayOfChar null, so the length read below throws
        // NullPointerException.
        char[] arrayOfChar = paramString != null ? paramString.toCharArray() : null;
        synchronized (XorDecoder.lock) {
            XorDecoder.key = paramInt;
            char[] arrayOfChar2 = new char[arrayOfChar.length];
            for (XorDecoder.index = 0; XorDecoder.index < arrayOfChar.length; XorDecoder.index++) {
                // Multiplication binds tighter than ^, so at index 2 with key k the char is input
                // ^ 2k ^ mask; at index 0 only mask applies.
                arrayOfChar2[XorDecoder.index] = ((char) (arrayOfChar[XorDecoder.index] ^ XorDecoder.index * XorDecoder.key ^ mask));
            }
            String str = new String(arrayOfChar2);
            return str;
        }
    }
}
