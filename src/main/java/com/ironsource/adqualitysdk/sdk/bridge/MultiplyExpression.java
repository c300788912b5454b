/*
 * Multiplication node on ArithmeticExpression. compute promotes its operands: the result is a
 * Double if either operand is a Double, otherwise a Long if either is a Long, otherwise an int.
 * getLabel decodes a label through decodeText, which has PermutationDecoder reorder the chars,
 * then uses the first four as a repeating XOR key and drops them. The static tempCounter and
 * tempIndex counters only choose branches.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Process;

public final class MultiplyExpression extends ArithmeticExpression {

    public MultiplyExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    public final Number compute(Number lhs, Number rhs) {
        int i11 = tempIndex + 49;
        tempCounter = i11 % 128;
        if (i11 % 2 != 0) {
            boolean lhsIsDouble = lhs instanceof Double;
            // Deliberately throws a NullPointerException.
            int length = ((Object[]) null).length;
            if (lhsIsDouble) {
                return lhs.doubleValue() * rhs.doubleValue();
            }
        } else if (lhs instanceof Double) {
            // A Double on the left decides double arithmetic before the right operand's type is
            // checked.
            return lhs.doubleValue() * rhs.doubleValue();
        }
        // A Double on the right also forces double arithmetic, so Integer 3 times Double 0.5 gives
        // 1.5.
        if (!(rhs instanceof Double)) {
            if (!(lhs instanceof Long)) {
                i11 = tempCounter + 59;
                tempIndex = i11 % 128;
                if ((i11 % 2 == 0 ? 74 : 82) != 82) {
                    boolean rhsIsLong = rhs instanceof Long;
                    // Deliberately throws a NullPointerException.
                    int length = ((Object[]) null).length;
                    if (!rhsIsLong) {
                        return lhs.intValue() * rhs.intValue();
                    }
                } else if (!(rhs instanceof Long)) {
                    // Neither operand is Double or Long, so intValue() is used: a Float 2.5
                    // truncates to 2, and Integer 65536 times 65536 wraps to 0.
                    return lhs.intValue() * rhs.intValue();
                }
            }
        } else {
            return lhs.doubleValue() * rhs.doubleValue();
        }
        // At least one operand is a Long here, so both widen to long; overflow still wraps
        // silently.
        return lhs.longValue() * rhs.longValue();
    }

    @Override
    public final String getLabel() {

        int i11 = tempCounter + 113;
        tempIndex = i11 % 128;
        // The int key passed to decodeText depends on the parity of tempCounter + 113 and on
        // Process.myPid(), divided by 29 in one branch and shifted right by 22 in the other.
        return decodeText("\u18b8\u1892\uaef9\u15fc\u5a19", (i11 % 2 == 0 ? 4 : 42) != 42 ? 1 + (Process.myPid() / 29) : 1 - (Process.myPid() >> 22)).intern();
    }

    private static int tempCounter;
    private static int tempIndex = 1;
    /**
     * seed feeds both permuteChars and the per-position XOR term below.
     */
    private static long seed = 5880068249839320713L;

    // Decodes an obfuscated string; the first four chars are the key and are dropped.
    private static String decodeText(String paramString, int paramInt) {
        char[] arrayOfChar = null;
        if (paramString != null) {
            arrayOfChar = paramString.toCharArray();
        }

        String str;
        // The lock guards PermutationDecoder's static counters, which serve as the loop variables.
        synchronized (PermutationDecoder.lock) {
            arrayOfChar = PermutationDecoder.permuteChars(seed, arrayOfChar, paramInt);
            // From index 4 on, each char is XORed with the key char at index % 4 and with (index -
            // 4) times seed, so index 5 uses char 1 and 1 × seed.
            for (PermutationDecoder.sCounterB = 4; PermutationDecoder.sCounterB < arrayOfChar.length; PermutationDecoder.sCounterB++) {
                PermutationDecoder.sCounterA = PermutationDecoder.sCounterB - 4;
                arrayOfChar[PermutationDecoder.sCounterB] = ((char) (arrayOfChar[PermutationDecoder.sCounterB] ^ arrayOfChar[PermutationDecoder.sCounterB % 4] ^ PermutationDecoder.sCounterA * seed));
            }
            // The four key chars are dropped, so the five-char input from getLabel yields one
            // char, and input shorter than four chars would give a negative length and throw.
            str = new String(arrayOfChar, 4, arrayOfChar.length - 4);
        }
        return str;
    }
}
