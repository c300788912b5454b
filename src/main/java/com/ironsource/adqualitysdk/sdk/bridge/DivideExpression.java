/*
 * Divides two numbers, choosing double, int or long arithmetic by their runtime types, and returns
 * operator text from a 16-round Feistel decoder. The decoder processes pairs of ints as 64-bit
 * blocks and keeps its counter and halves in static fields of FeistelCipher, so every call runs
 * under one lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

public final class DivideExpression extends ArithmeticExpression {
    public DivideExpression(Expression left, Expression right, TaggedValue tag) {
        super(left, right, tag);
    }

    @Override
    public final Number divide(Number dividend, Number divisor) {
        if (dividend instanceof Double || divisor instanceof Double) {
            // Example: 7 and 2.0 give 3.5.
            return dividend.doubleValue() / divisor.doubleValue();
        }
        if (!(dividend instanceof Long) && !(divisor instanceof Long)) {
            // This branch also takes Float or other non-Long, non-Double values through intValue,
            // so 7.5f / 2 gives 3; int division truncates toward zero (-7 / 2 is -3), and a zero
            // divisor throws ArithmeticException.
            return dividend.intValue() / divisor.intValue();
        }
        // Reached when at least one operand is Long and neither is Double, e.g. 7L / 2 gives 3L.
        return dividend.longValue() / divisor.longValue();
    }

    @Override
    public final String getOperator() {
        return decrypt(new int[]{370184831, -2135805471}, 1 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
    }

    private static int[] subkeys = {};

    // Decodes an obfuscated string constant with a 16-round Feistel block decryption.
    private static String decrypt(int[] encoded, int length) {
        // The lock guards the shared FeistelCipher.count, left and right.
        synchronized (FeistelCipher.alreadyCalled) {
            char[] block = new char[4];
            char[] decryptedData = new char[encoded.length << 1];
            // The array is cloned so that the in-place reversals never touch the static subkeys.
            int[] roundKeys = subkeys.clone();
            FeistelCipher.count = 0;

            // Each pass reads two ints and writes four chars at 2 * count, so count 2 fills chars
            // 4 to 7; an odd number of ints would read past the end.
            while (FeistelCipher.count < encoded.length) {
                block[0] = (char) (encoded[FeistelCipher.count] >> 16);
                block[1] = (char) encoded[FeistelCipher.count];
                block[2] = (char) (encoded[FeistelCipher.count + 1] >> 16);
                block[3] = (char) encoded[FeistelCipher.count + 1];
                FeistelCipher.left = (block[0] << 16) + block[1];
                FeistelCipher.right = (block[2] << 16) + block[3];
                // Reversing before the rounds and again afterwards restores the key order for the
                // next block.
                FeistelCipher.reverseArray(roundKeys);

                for (int i = 0; i < 16; i++) {
                    // Each round XORs the left half with a round key, mixes it into the right half
                    // through roundFunction, then swaps the halves.
                    FeistelCipher.right = FeistelCipher.roundFunction(FeistelCipher.left ^= roundKeys[i]) ^ FeistelCipher.right;
                    int swap = FeistelCipher.left;
                    FeistelCipher.left = FeistelCipher.right;
                    FeistelCipher.right = swap;
                }
                // This swap undoes the final round swap before keys 16 and 17 are XORed into the
                // halves.
                int swap = FeistelCipher.left;
                FeistelCipher.left = FeistelCipher.right;
                FeistelCipher.right = swap;

                FeistelCipher.right = swap ^ roundKeys[16];
                FeistelCipher.left ^= roundKeys[17];

                block[0] = (char) (FeistelCipher.left >>> 16);
                block[1] = (char) FeistelCipher.left;
                block[2] = (char) (FeistelCipher.right >>> 16);
                block[3] = (char) FeistelCipher.right;
                FeistelCipher.reverseArray(roundKeys);
                decryptedData[FeistelCipher.count << 1] = block[0];
                decryptedData[(FeistelCipher.count << 1) + 1] = block[1];
                decryptedData[(FeistelCipher.count << 1) + 2] = block[2];
                decryptedData[(FeistelCipher.count << 1) + 3] = block[3];
                FeistelCipher.count += 2;
            }
            // Only the first length chars are returned, which drops any padding in the last block.
            return new String(decryptedData, 0, length);
        }
    }

}
