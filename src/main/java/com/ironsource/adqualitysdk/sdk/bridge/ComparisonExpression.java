/*
 * Specializes relational evaluation through isNonNegative, which accepts any value of zero or
 * more. getOperator builds its text with a multiply-with-carry keystream whose running counter and
 * state are static fields of LcgCipher, guarded by a lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class ComparisonExpression extends RelationalExpression {
    public ComparisonExpression(Expression left, Expression right, TaggedValue tag) {
        super(left, right, tag);
    }

    @Override
    final boolean isNonNegative(int value) {
        // For example, 0 and 5 pass while -1 fails.
        return value >= 0;
    }

    @Override
    public final String getOperator() {
        // The offset is added to the third carry and the mask is XORed into the first state char
        // before any output is produced.
        return decrypt("\0\0\0\0", MotionEvent.axisFromString("") + 1, "", (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 34358), "").intern();
    }

    private static long keyLong;
    private static int keyInt;
    /**
     * keyLong, keyInt and keyChar are XORed into every output char.
     */
    private static char keyChar = '\u8c23';

    // Decodes an obfuscated string constant with a multiply-with-carry keystream.
    private static String decrypt(String carry, int offset, String data, char mask, String seed) {
        char[] seedChars = seed != null ? seed.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] carryChars = carry != null ? carry.toCharArray() : null;
        // The lock is needed because LcgCipher.count and LcgCipher.state are shared static fields.
        synchronized (LcgCipher.alreadyCalled) {
            // The clones are changed at every step, and seed and carry must hold at least four
            // chars because the indexes reach 3.
            char[] state = seedChars.clone();
            char[] carries = carryChars.clone();
            state[0] = (char) (mask ^ state[0]);
            carries[2] += (char) offset;
            int length = dataChars.length;
            char[] decryptData = new char[length];

            LcgCipher.count = 0;
            while (LcgCipher.count < length) {
                int carryIndex = (LcgCipher.count + 2) % 4;
                int stateIndex = (LcgCipher.count + 3) % 4;
                // For step i, the new state is (state[i % 4] * 32718 + carries[(i + 2) % 4]) mod
                // 65535; step 0 reads state[0] and carries[2], then writes slot 3.
                LcgCipher.state = (char) ((state[LcgCipher.count % 4] * 32718 + carries[carryIndex]) % 65535);
                // The carry for the written slot becomes the integer quotient of the same kind of
                // product, so it feeds the next steps.
                carries[stateIndex] = (char) ((state[stateIndex] * 32718 + carries[carryIndex]) / 65535);
                state[stateIndex] = LcgCipher.state;
                // The output has exactly as many chars as the data string.
                decryptData[LcgCipher.count] = ((char) (state[stateIndex] ^ dataChars[LcgCipher.count] ^ keyLong ^ keyInt ^ keyChar));
                LcgCipher.count += 1;
            }
            return new String(decryptData);
        }
    }
}
