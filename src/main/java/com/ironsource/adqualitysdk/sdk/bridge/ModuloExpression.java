package com.ironsource.adqualitysdk.sdk.bridge;

import java.nio.charset.Charset;

public final class ModuloExpression extends ArithmeticExpression {

    public ModuloExpression(Expression firstOperand, Expression secondOperand, TaggedValue taggedValue) {
        super(firstOperand, secondOperand, taggedValue);
    }

    @Override
    public final Number compute(Number lhs, Number rhs) {
        if (!(lhs instanceof Double)) {
            int i7 = tempIndex;
            int i8 = i7 + 125;
            tempCounter = i8 % 128;
            int i9 = i8 % 2;
            if (!(rhs instanceof Double)) {
                if (!(lhs instanceof Long)) {
                    i7 += 65;
                    tempCounter = i7 % 128;
                    if (i7 % 2 != 0) {
                        boolean rhsIsLong = rhs instanceof Long;
                        // Deliberately throws a NullPointerException.
                        ((ModuloExpression) null).superHashCode();
                        if (!rhsIsLong) {
                            return lhs.intValue() % rhs.intValue();
                        }
                    } else if (!(rhs instanceof Long)) {
                        return lhs.intValue() % rhs.intValue();
                    }
                }
                return lhs.longValue() % rhs.longValue();
            }
        }
        Double result = lhs.doubleValue() % rhs.doubleValue();
        int i7 = tempCounter + 65;
        tempIndex = i7 % 128;
        if (i7 % 2 == 0) {
            // Deliberately throws a NullPointerException.
            ((ModuloExpression) null).superHashCode();
        }
        return result;
    }

    @Override
    public final String getLabel() {
        int i7 = tempIndex + 63;
        tempCounter = i7 % 128;
        int i1 = i7 % 2 != 0 ? 0 : 1;
        String x = i1 != 1 ? decode(true, "\u0001", new int[]{0, 1, 0, 0}) : decode(true, "\u0001", new int[]{0, 1, 0, 0});
        return x.intern();
    }

    private static int tempCounter = 0;
    private static int tempIndex = 1;
    private static char[] table = new char[]{18};

    // Decodes an obfuscated string: bit expansion, rotation, optional reversal and offset.
    private static String decode(boolean paramBoolean, String paramString, int[] arrOfInt) {

        byte[] arrayOfByte = paramString != null ? paramString.getBytes(Charset.forName("ISO-8859-1")) : null;
        synchronized (ShiftDecoder.lock) {
            int j = arrOfInt[0];
            int k = arrOfInt[1];
            int m = arrOfInt[2];
            int n = arrOfInt[3];

            char[] arrayOfChar1 = new char[k];
            System.arraycopy(table, j, arrayOfChar1, 0, k);
            if (arrayOfByte != null) {
                char[] arrayOfChar2 = new char[k];
                char c1 = '\000';
                for (ShiftDecoder.index = 0; ShiftDecoder.index < k; ShiftDecoder.index++) {
                    if (arrayOfByte[ShiftDecoder.index] == 1) {
                        arrayOfChar2[ShiftDecoder.index] = (char) ((arrayOfChar1[ShiftDecoder.index] << 1) + 1 - c1);
                    } else {
                        arrayOfChar2[ShiftDecoder.index] = (char) ((arrayOfChar1[ShiftDecoder.index] << 1) - c1);
                    }
                    c1 = arrayOfChar2[ShiftDecoder.index];
                }
                arrayOfChar1 = arrayOfChar2;
            }
            if (n > 0) {
                char[] arrayOfChar = new char[k];
                System.arraycopy(arrayOfChar1, 0, arrayOfChar, 0, k);
                System.arraycopy(arrayOfChar, 0, arrayOfChar1, k - n, n);
                System.arraycopy(arrayOfChar, n, arrayOfChar1, 0, k - n);
            }
            if (paramBoolean) {
                char[] arrayOfChar = new char[k];
                for (ShiftDecoder.index = 0; ShiftDecoder.index < k; ShiftDecoder.index++) {
                    arrayOfChar[ShiftDecoder.index] = arrayOfChar1[k - ShiftDecoder.index - 1];
                }
                arrayOfChar1 = arrayOfChar;
            }
            if (m > 0) {
                for (ShiftDecoder.index = 0; ShiftDecoder.index < k; ShiftDecoder.index++) {
                    arrayOfChar1[ShiftDecoder.index] = ((char) (arrayOfChar1[ShiftDecoder.index] - arrOfInt[2]));
                }
            }
            String str = new String(arrayOfChar1);
            return str;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
