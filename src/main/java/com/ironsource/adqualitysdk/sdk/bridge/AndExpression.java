/*
 * Evaluates a logical AND of two subexpressions as a boolean result, and supplies its operator
 * text through a private decoder whose counters live in shared static fields of CharShuffler.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.widget.ExpandableListView;

public final class AndExpression extends BinaryExpression {
    public AndExpression(Expression left, Expression right, TaggedValue tag) {
        super(left, right, tag);
    }

    @Override
    public final EvalResult evaluate(CallRequest call, BridgeContext context)  {
        // Java's && short-circuits, so the right operand is evaluated only when the left one is
        // true; with a false left side, any work or side effects in the right side are skipped.
        return new EvalResult(this.getLeft().evaluateValue(call, context).asBoolean() && this.getRight().evaluateValue(call, context).asBoolean());
    }

    @Override
    public final String getOperator() {
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        // The shift is the negated sign of the packed position: a negative, zero or positive value
        // gives 1, 0 or -1.
        return decrypt("", -(packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)).intern();
    }

    private static long cipherKey = -4046433265750068417L;

    // Decodes an obfuscated string constant; the first four chars of the permuted buffer are the XOR seed.
    private static String decrypt(String encoded, int shift){
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        // Locking is needed because sCounterA and sCounterB are static fields shared by every
        // caller of this decoder.
        synchronized (CharShuffler.alreadyCalled) {
            char[] decoded = CharShuffler.permuteChars(cipherKey, chars, shift);
            CharShuffler.sCounterB = 4;
            while (CharShuffler.sCounterB < decoded.length) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
                // Each char from index 4 on is XORed with one of the first four chars (index mod
                // 4) and with (index - 4) times cipherKey, cut to 16 bits; index 5, for example,
                // uses decoded[1] and 1 * cipherKey.
                decoded[CharShuffler.sCounterB] = (char)(decoded[CharShuffler.sCounterB] ^ decoded[CharShuffler.sCounterB % 4] ^ CharShuffler.sCounterA * cipherKey);
                CharShuffler.sCounterB += 1;
            }
            return new String(decoded, 4, decoded.length - 4);
        }
    }


}
