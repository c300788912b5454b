/*
 * Equality operator node: the constructor hands both operand expressions and the tagged value to
 * EqualityExpression, and this class supplies the checks that base class calls. isValid accepts
 * only zero, matches compares strings with String.equals, isSame compares objects by reference,
 * and getLabel builds its label through decodeString. The static tempCounter and tempIndex are
 * advanced modulo 128 on most calls and only choose branches, while the returned values come from
 * the arguments. decodeString shares loop state with other decoders through TableDecoder and must
 * hold its lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;
import java.nio.charset.Charset;

public final class EqualsExpression extends EqualityExpression {

    public EqualsExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    final boolean isValid(int i) {

        // The ternary yields 56 only when i is zero, so any nonzero argument, such as 3 or -1,
        // returns false here, and only zero goes on.
        if ((i == 0 ? 56 : 55) != 56) {
            return false;
        }
        // Each step adds a constant and keeps the remainder modulo 128, so both counters stay
        // within 0..127; from the start value 0, tempIndex becomes 117, then tempCounter becomes
        // (117 + 37) % 128 = 26.
        int i7 = tempCounter + 117;
        tempIndex = i7 % 128;
        i7 = i7 % 2;
        i7 = tempIndex + 37;
        tempCounter = i7 % 128;
        if ((i7 % 2 != 0 ? 1 : 0) != 1) {
            return true;
        }

        // Deliberately throws an ArithmeticException.
        int extras = 50 / 0;

        return true;

    }

    @Override
    final boolean matches(String a, String b) {

        // The result is fixed by String.equals before any counter work, so case and every char
        // must match; a null first argument throws NullPointerException, while a null second
        // argument simply gives false.
        int i7 = tempIndex + 27;
        tempCounter = i7 % 128;
        int i2 = i7 % 2 != 0 ? 24 : 90;
        boolean test = a.equals(b);
        if (i2 != 90) {
            int div = 24 / 0;
        }
        i7 = tempCounter + 101;
        tempIndex = i7 % 128;
        int i8 = i7 % 2 == 0 ? 57 : 53;
        if (i8 != 57) {
            return test;
        }

        // Deliberately throws a NullPointerException.
        ((EqualsExpression) null).superHashCode();

        return test;

    }

    @Override
    final boolean isSame(Object a, Object b) {

        int i7 = tempCounter + 93;
        tempIndex = i7 % 128;
        int i8 = i7 % 2 == 0 ? 70 : 58;
        if (i8 != 58) {
            // Deliberately throws a NullPointerException.
            ((EqualsExpression) null).superHashCode();
            if (a == b) {
                i7 = tempIndex + 27;
                tempCounter = i7 % 128;
                i8 = i7 % 2;
                return true;
            }
        } else if ((a == b ? 77 : 11) != 11) {
            i7 = tempIndex + 27;
            tempCounter = i7 % 128;
            i8 = i7 % 2;
            return true;
        }
        // Reaching this point means the references differed, and the counters step once more
        // before false is returned.
        i7 = tempIndex + 125;
        tempCounter = i7 % 128;
        i8 = i7 % 2;
        return false;
    }

    @Override
    public final String getLabel() {
        int i7 = tempIndex + 51;
        tempCounter = i7 % 128;
        int i1 = i7 % 2;
        // The first argument, 127 minus KeyEvent.getDeadChar(0, 0), becomes kVal, the index shift
        // in decodeString; intern() returns the pooled copy, so repeated calls hand back one
        // shared instance.
        String x = decodeString(126 + 1 - KeyEvent.getDeadChar(0, 0), null, null, "\u0081\u0081").intern();
        i7 = tempIndex + 115;
        tempCounter = i7 % 128;
        i7 = i7 % 2 != 0 ? 75 : 44;
        if (i7 != 75) {
            return x;
        }
        Object[] z = null;

        i7 = z.length;
        return x;
    }

    /**
     * These counters are static, so every instance shares them, and calls from any thread update
     * them with no lock.
     */
    private static int tempCounter;
    private static int tempIndex = 1;
    /**
     * With both flags true, decodeString always takes its byte branch here; the char and int
     * branches would run only if useBytes were false.
     */
    private static boolean useChars = true;
    private static boolean useBytes = true;
    /**
     * offset is subtracted from each looked-up table char, and table has one entry, so any index
     * other than 0 throws ArrayIndexOutOfBoundsException.
     */
    private static int offset = 17;
    private static char[] table = new char[]{78};


    // Decodes an obfuscated string by reverse lookup in the character table.
    private static String decodeString(int kVal, int[] arrOfInt, String paramString1, String paramString2) {

        // ISO-8859-1 turns each char below 256 into one byte, so the array matches the string
        // length, but Java bytes are signed, so chars 128 to 255 become negative before kVal is
        // added.
        byte[] latin1Str = paramString2 != null ? paramString2.getBytes(Charset.forName("ISO-8859-1")) : null;
        char[] arrayOfChar = null;
        if (paramString1 != null) {
            arrayOfChar = paramString1.toCharArray();
        }
        // TableDecoder.length and TableDecoder.index are static loop state shared by several
        // decoders, so this lock keeps concurrent decodes from overwriting each other's position.
        synchronized (TableDecoder.lock) {

            char[] localTable = table;
            int key = offset;

            if (useBytes) {
                TableDecoder.length = latin1Str.length;
                char[] result = new char[TableDecoder.length];

                for (TableDecoder.index = 0; TableDecoder.index < TableDecoder.length; TableDecoder.index++) {
                    // Output is filled back to front: for two input bytes, result[0] comes from
                    // byte 1 and result[1] from byte 0, each being table[byte + kVal] minus key.
                    result[TableDecoder.index] = (char) (localTable[latin1Str[TableDecoder.length - 1 - TableDecoder.index] + kVal] - key);
                }
                paramString1 = new String(result);
            } else if (useChars) {
                TableDecoder.length = arrayOfChar.length;
                char[] result = new char[TableDecoder.length];

                for (TableDecoder.index = 0; TableDecoder.index < TableDecoder.length; TableDecoder.index++) {
                    result[TableDecoder.index] = (char) (localTable[arrayOfChar[TableDecoder.length - 1 - TableDecoder.index] - kVal] - key);
                }
                paramString1 = new String(result);


            } else {
                TableDecoder.length = arrOfInt.length;
                char[] result = new char[TableDecoder.length];

                for (TableDecoder.index = 0; TableDecoder.index < TableDecoder.length; TableDecoder.index++) {
                    result[TableDecoder.index] = (char) (localTable[arrOfInt[TableDecoder.length - 1 - TableDecoder.index] - kVal] - key);
                }
                paramString1 = new String(result);
            }

        }
        return paramString1;

    }

    private int superHashCode() {
        return super.hashCode();
    }

}
