/*
 * Subtraction node on ArithmeticExpression. compute promotes its operands: the result is a Double
 * if either operand is a Double, otherwise a Long if either is a Long, otherwise an int. getLabel
 * decodes a one-char label through decodeText, which XORs each char with its index times a key and
 * with the constant mask, under XorDecoder's lock. The static tempCounter and tempIndex counters
 * only choose branches.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.SystemClock;

public final class SubtractExpression extends ArithmeticExpression {


    public SubtractExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    public final Number compute(Number paramNumber1, Number paramNumber2) {
        int i7 = tempCounter + 101;
        tempIndex = i7 % 128;
        int i8 = i7 % 2;
        // Either side being Double gives a Double result, so Integer 5 minus Double 1.5 gives 3.5.
        boolean res = (paramNumber1 instanceof Double) || (paramNumber2 instanceof Double);
        if (res) {
            Double d = paramNumber1.doubleValue() - paramNumber2.doubleValue();
            i7 = tempCounter + 119;
            tempIndex = i7 % 128;
            i8 = i7 % 2;
            return d;
        }
        // Otherwise a Long on either side gives long arithmetic, so Integer 5 minus Long 7 gives
        // -2L.
        res = (paramNumber1 instanceof Long) || (paramNumber2 instanceof Long);
        if (res) {
            i7 = tempIndex + 9;
            tempCounter = i7 % 128;
            i8 = i7 % 2;
            return paramNumber1.longValue() - paramNumber2.longValue();
        }
        // All other types fall to intValue(): a Float 2.5 truncates to 2, and Integer.MIN_VALUE
        // minus 1 wraps to Integer.MAX_VALUE.
        return paramNumber1.intValue() - paramNumber2.intValue();
    }

    @Override
    public final String getLabel() {
        int i7 = tempIndex + 25;
        tempCounter = i7 % 128;
        boolean i8 = i7 % 2 != 0;

        long uptimeMillis = SystemClock.uptimeMillis();
        // The parity of tempIndex + 25 picks the branch, so it depends on how many calls came
        // before. One branch shifts 43094 right by the result of comparing uptime with 1, and the
        // other subtracts the result of comparing uptime with 0; each comparison yields 1, 0 or
        // -1.
        String str = i8 ? decodeText("\uae5b", 43094 >> ((uptimeMillis > 1L ? 1 : (uptimeMillis == 1L ? 0 : -1)))).intern() : decodeText("\uae5b", 43094 - ((uptimeMillis > 0 ? 1 : (uptimeMillis == 0 ? 0 : -1)))).intern();
        return str;
    }

    private static int tempCounter;
    private static int tempIndex = 1;
    /**
     * Only the low 16 bits of this constant affect each char, because of the char cast.
     */
    private static long mask = 3636126877088657014L;

    // Decodes an obfuscated string by XOR with an index-dependent key.
    private static String decodeText(String s, int paramInt) {
        char[] arrayOfChar = null;
        if (s != null) {
            arrayOfChar = s.toCharArray();
        }
        synchronized (XorDecoder.lock) {
            XorDecoder.key = (1 * paramInt);
            char[] arrayOfChar2 = new char[arrayOfChar.length];
            for (XorDecoder.index = 0; XorDecoder.index < arrayOfChar.length; XorDecoder.index++) {
                // Multiplication binds tighter than ^, so index 0 gets only mask, and index 1 adds
                // the key itself.
                arrayOfChar2[XorDecoder.index] = ((char) (arrayOfChar[XorDecoder.index] ^ XorDecoder.index * XorDecoder.key ^ mask));
            }
            String str = new String(arrayOfChar2);
            return str;
        }
    }
}
