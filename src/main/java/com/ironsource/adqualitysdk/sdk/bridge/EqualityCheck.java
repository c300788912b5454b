/*
 * Supplies the equality-specific hooks of a ComparisonBase node. isTruthy turns an int into a
 * boolean, isNotEqual compares two strings by content, and isNotSame compares two objects by
 * reference. getSymbol builds the node's symbol text with decodeString, which combines
 * CharShuffler.permuteChars with the static key while holding CharShuffler's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

public final class EqualityCheck extends ComparisonBase
{
    private static int counter = 0;
    private static long key = 570696359580120190L;
    private static int seed = 1;
    
    public EqualityCheck(final Expression expression, final Expression expression2, final TaggedValue taggedValue) {
        super(expression, expression2, taggedValue);
    }
    
    @Override
    final boolean isTruthy(final int n) {
        final int zero = 0;
        // A zero argument gives false; any non-zero value goes on to the true path.
        if ((n != 0 ? 66 : 77) != 66) {
            return false;
        }
        final int n2 = EqualityCheck.seed;
        final int n3 = n2 + 47;
        EqualityCheck.counter = n3 % 128;
        final int n4 = n3 % 2;
        final int n5 = n2 + 55;
        EqualityCheck.counter = n5 % 128;
        if ((n5 % 2 == 0 ? 1 : zero) != 1) {
            try {
                final int length = ((Object[]) null).length;
                return true;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        return true;
    }
    
    @Override
    final boolean isNotEqual(final String s, final String s2) {
        // s is dereferenced directly, so a null first argument throws NullPointerException; the
        // second may be null, since String.equals returns false for it.
        final int branch = !s.equals(s2) ? 61 : 35;
        final int one = 1;
        if (branch != 35) {
            final int n = EqualityCheck.counter + 95;
            EqualityCheck.seed = n % 128;
            return n % 2 != 0;
        }
        final int n = EqualityCheck.seed + 39;
        EqualityCheck.counter = n % 128;
        if ((n % 2 == 0 ? 0 : one) != 0) {
            try {
                final int n2 = 57 / 0;
                return false;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        // Strings equal by content end here with false.
        return false;
    }
    
    @Override
    final boolean isNotSame(final Object o, final Object o2) {
        // Only reference identity counts: two distinct but equal objects take this branch, while
        // the same reference, including two nulls, returns false below.
        if ((o != o2 ? 1 : 0) != 0) {
            final int n = EqualityCheck.counter;
            final int n1 = n + 29;
            EqualityCheck.seed = n1 % 128;
            final int n2 = n1 % 2;
            final int n3 = n + 65;
            EqualityCheck.seed = n3 % 128;
            if ((n3 % 2 != 0 ? 30 : 2) != 30) {
                try {
                    ((EqualityCheck) null).superHashCode();
                    return true;
                }
                catch (Throwable t) {
                    throw t;
                }
            }
            return true;
        }
        return false;
    }
    
    @Override
    public final String getSymbol() {
        final int n = EqualityCheck.counter + 59;
        EqualityCheck.seed = n % 128;
        final int n1 = n % 2;
        final String intern = decodeString("\u5ab1\u5a90\uc0b7\u74f4\ua6ec\u0997", View.combineMeasuredStates(0, 0)).intern();
        final int n2 = EqualityCheck.seed + 13;
        EqualityCheck.counter = n2 % 128;
        final int n3 = n2 % 2;
        return intern;
    }
    
    // Decodes an obfuscated string constant; the first four chars of the permuted buffer act as key material.
    private static String decodeString(final String s, final int n) {
        final char[] value = (char[]) (s != null ? s.toCharArray() : s);
        // CharShuffler's counters are static and serve as loop indexes, so the permute and XOR
        // steps run entirely under its lock.
        synchronized (CharShuffler.lock) {
            final char[] array = CharShuffler.permuteChars(EqualityCheck.key, value, n);
            for (CharShuffler.sCounterB = 4; CharShuffler.sCounterB < array.length; ++CharShuffler.sCounterB) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
                // The XOR is done in long arithmetic and then cut to the low 16 bits. Each char
                // from index 4 on is mixed with one of the first four chars, chosen by index mod
                // 4, and with (index - 4) times the key.
                array[CharShuffler.sCounterB] = (char) (int) (array[CharShuffler.sCounterB] ^ array[CharShuffler.sCounterB % 4] ^ CharShuffler.sCounterA * EqualityCheck.key);
            }
            // The first four chars serve only as mixing material and are dropped, so the permuted
            // buffer must hold at least four chars or the String constructor throws.
            return new String(array, 4, array.length - 4);
        }
    }
    
    private int superHashCode() {
        return super.hashCode();
    }
}
