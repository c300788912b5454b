/*
 * Represents a parenthesized subexpression: evaluation hands the wrapped operand's result back
 * unchanged, toString puts the operand text between two decoded strings, and equality and hashing
 * depend only on the operand. Those strings come from a TEA-style decoder keyed by four char
 * fields, whose counter is a shared static field guarded by a lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

public final class GroupExpression extends Expression {
    private Expression operand;

    public GroupExpression(Expression operand, TaggedValue tag) {
        super(tag);
        this.operand = operand;
    }

    @Override
    public final EvalResult evaluate(CallRequest call, BridgeContext context) {
        return this.operand.evaluateValue(call, context);
    }
    /**
     * key2 and key3 mix into the second char of each block and key0 and key1 into the first.
     */
    private static char key0 = '\u1790';
    private static char key1 = '\u8a8c';
    private static char key2 = '\u116e';
    private static char key3 = '\ue00f';
    @Override
    public final String toString() {
        // Each length argument is derived from a ViewConfiguration value shifted right by 16 bits.
        return decrypt("", 1 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern() + operand + decrypt("", 1 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && this.getClass() == object.getClass()) {
            GroupExpression that = (GroupExpression)object;
            // Two groups are equal when their operands are equal or both are null.
            return this.operand != null ? this.operand.equals(that.operand) : that.operand == null;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // This matches equals, so equal groups always share a hash.
        return this.operand != null ? this.operand.hashCode() : 0;
    }
    // Decodes an obfuscated string constant with a 16-round TEA-style block decryption.
    private static String decrypt(String encoded, int length) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        synchronized (TeaCipher2.alreadyCalled) {
            char[] stringDecode = new char[input.length];
            TeaCipher2.count = 0;
            char[] block = new char[2];

            // Two chars are decoded per pass, so the input length must be even.
            while (TeaCipher2.count < input.length) {
                block[0] = input[TeaCipher2.count];
                block[1] = input[TeaCipher2.count + 1];
                // sum starts at 58224 and drops by 40503 each round; the compound assignments on
                // chars cut every result to 16 bits.
                int sum = 58224;
                for (int i = 0; i < 16; i++) {
                    block[1] -= (block[0] + sum) ^ ((block[0] << 4) + key2) ^ ((block[0] >>> 5) + key3);
                    block[0] -= (block[1] + sum) ^ ((block[1] << 4) + key0) ^ ((block[1] >>> 5) + key1);
                    sum -= 40503;
                }
                stringDecode[TeaCipher2.count] = block[0];
                stringDecode[TeaCipher2.count + 1] = block[1];
                TeaCipher2.count += 2;
            }
            return new String(stringDecode, 0, length);
        }
    }

}
