/*
 * Greater-than operator node: the constructor forwards both operands and the tagged value to
 * ComparisonExpression. isValid returns true only for positive arguments. getLabel produces a
 * one-char label through decodeString, which reads its input in reverse and looks each byte up in
 * a one-entry static table, subtracting keyOffset. The static baseIndex and tempIndex counters are
 * kept modulo 128 and only select branches.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.widget.ExpandableListView;
import java.nio.charset.Charset;

public final class GreaterThanExpression extends ComparisonExpression {

    public GreaterThanExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    public final String getLabel() {
        int i = baseIndex + 77;
        tempIndex = i % 128;
        // With baseIndex at its start value 0, i is 77, which is odd, so kVal comes from
        // ExpandableListView.getPackedPositionGroup(0L) + 127; an even i would use 93 >>>
        // getPackedPositionGroup(1L) instead.
        String l = decodeString((i % 2 == 0 ? 1 : 0) != 1 ? ExpandableListView.getPackedPositionGroup(0L) + 127 : 93 >>> ExpandableListView.getPackedPositionGroup(1L), null, null, "\u0081").intern();
        int i16 = baseIndex + 35;
        tempIndex = i16 % 128;
        int i17 = i16 % 2;
        return l;
    }

    @Override
    final boolean isValid(int i) {
        int i1 = baseIndex;
        int i2 = i1 + 33;
        tempIndex = i2 % 128;
        int i3 = i2 % 2;
        // Positive i maps to '0' and skips straight to true; zero or any negative value, for
        // example -4, enters the block and ends with false.
        if ((i > 0 ? '0' : 14) != '0') {
            int i7 = i1 + 45;
            tempIndex = i7 % 128;
            if (i7 % 2 != 0) {
                return false;
            }
            // Deliberately throws a NullPointerException.
            ((GreaterThanExpression) null).superHashCode();
            return false;
        }
        return true;
    }

    /**
     * Nothing in this class writes baseIndex, so it keeps 0, and each branch choice that reads it
     * sees the same parity.
     */
    private static int tempIndex = 1;
    private static int baseIndex;
    /**
     * Both flags start true, so decodeString takes the byte branch.
     */
    private static boolean useBytes = true;
    private static boolean useChars = true;
    /**
     * keyOffset is subtracted from every table char, and the table has only index 0, so a byte
     * plus kVal that lands elsewhere throws ArrayIndexOutOfBoundsException.
     */
    private static int keyOffset = 143;
    private static char[] table = new char[]{205};

    // Decodes an obfuscated string by reverse lookup in the character table.
    private static String decodeString(int kVal, int[] arrOfInt, String paramString1, String paramString2) {
        // Latin-1 gives one signed byte per char, so the array length equals the string length,
        // and chars above 127 turn negative.
        byte[] latin1Str = paramString2 != null ? paramString2.getBytes(Charset.forName("ISO-8859-1")) : null;
        char[] arrayOfChar = null;
        if (paramString1 != null) {
            arrayOfChar = paramString1.toCharArray();
        }
        // The lock guards the shared TableDecoder.length and TableDecoder.index fields used as the
        // loop state.
        synchronized (TableDecoder.lock) {

            char[] localTable = table;
            int key = keyOffset;

            if (useBytes) {
                TableDecoder.length = latin1Str.length;
                char[] result = new char[TableDecoder.length];

                for (TableDecoder.index = 0; TableDecoder.index < TableDecoder.length; TableDecoder.index++) {
                    // Reads input from last to first, so result[0] is table[lastByte + kVal] minus
                    // key.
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
