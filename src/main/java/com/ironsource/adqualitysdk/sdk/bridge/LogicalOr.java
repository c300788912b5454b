/*
 * Implements a null-coalescing "or" over two operand expressions. The left side is resolved first
 * and returned as is unless it is null; only then is the right side resolved and returned.
 * getOperator builds the operator text through decodeString, a 16-round decoder over char pairs
 * keyed by the four static chars set at class load.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;

public final class LogicalOr extends BinaryExpression
{
    private static int index2 = 0;
    private static int seed2 = 1;
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;
    
    static {
        // decodeString reads these four keys, so changing any one of them changes every string it
        // produces.
        LogicalOr.keyA = '\u2b13';
        LogicalOr.keyB = '\u937b';
        LogicalOr.keyC = '\u569a';
        LogicalOr.keyD = '\u7d52';
    }
    
    public LogicalOr(final Expression expression, final Expression expression2, final TaggedValue taggedValue) {
        super(expression, expression2, taggedValue);
    }
    
    @Override
    public final EvalResult evaluate(final CallRequest request, final BridgeContext context) {
        final int n = LogicalOr.index2 + 103;
        LogicalOr.seed2 = n % 128;
        final int n2 = n % 2;
        final EvalResult resolve = this.getLeft().resolve(request, context);
        // Only a null left result falls through to the right side; results such as 0, false or an
        // empty string are returned unchanged.
        if ((resolve.isNull() ? 57 : 91) != 57) {
            final int n3 = LogicalOr.seed2 + 57;
            LogicalOr.index2 = n3 % 128;
            if ((n3 % 2 != 0 ? 58 : 23) != 23) {
                try {
                    final int length = ((Object[]) null).length;
                    return resolve;
                }
                catch (Throwable t) {
                    throw t;
                }
            }
            return resolve;
        }
        // The right side is resolved only here, so its side effects happen only when the left side
        // was null.
        return this.getRight().resolve(request, context);
    }
    
    @Override
    public final String getOperator() {
        final int n = LogicalOr.index2 + 51;
        LogicalOr.seed2 = n % 128;
        final int n1 = n % 2;
        // The second argument sets how many decoded chars are kept.
        final String intern = decodeString("\u7980\udf95", 2 - KeyEvent.normalizeMetaState(0)).intern();
        final int n2 = LogicalOr.index2 + 79;
        LogicalOr.seed2 = n2 % 128;
        if (!(n2 % 2 == 0)) {
            return intern;
        }
        try {
            ((LogicalOr) null).superHashCode();
            return intern;
        }
        catch (Throwable t) {
            throw t;
        }
    }
    
    // Decodes an obfuscated string constant with a 16-round block cipher over char pairs.
    private static String decodeString(final String s, final int n) {
        final char[] value = (char[]) (s != null ? s.toCharArray() : s);
        synchronized (TeaDecoder.lock) {
            final char[] array = new char[value.length];
            char[] array2 = new char[2];
            // Input is consumed two chars at a time, so its length must be even or value[index +
            // 1] goes out of bounds.
            for (TeaDecoder.index = 0; TeaDecoder.index < value.length; TeaDecoder.index += 2) {
                array2[0] = value[TeaDecoder.index];
                array2[1] = value[TeaDecoder.index + 1];
                // i starts at 58224 and drops by 40503 each round in int arithmetic; the compound
                // subtractions on chars wrap modulo 65536.
                for (int i = 58224, j = 0; j < 16; ++j, i -= 40503) {
                    array2[1] -= array2[0] + i ^ (array2[0] << 4) + LogicalOr.keyA ^ (array2[0] >>> 5) + LogicalOr.keyD;
                    array2[0] -= array2[1] + i ^ (array2[1] << 4) + LogicalOr.keyB ^ (array2[1] >>> 5) + LogicalOr.keyC;
                }
                array[TeaDecoder.index] = array2[0];
                array[TeaDecoder.index + 1] = array2[1];
            }
            // n must not exceed the input length; decoded chars past n are discarded.
            return new String(array, 0, n);
        }
    }
    
    private int superHashCode() {
        return super.hashCode();
    }
}
