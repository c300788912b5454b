/*
 * Implements a binary addition node in the bridge's expression tree. Both operands are resolved,
 * then the values are either concatenated, when either one is a String, or added as numbers at the
 * widest type present: Double over Long over int. getOperator builds the node's operator text
 * through decodeWithShift, which uses the static DecodeState fields as scratch under their shared
 * lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class Addition extends BinaryExpression
{
    private static int counter2 = 0;
    private static int index3 = 1;
    private static int offset = 178;
    
    public Addition(final Expression expression, final Expression expression2, final TaggedValue taggedValue) {
        super(expression, expression2, taggedValue);
    }
    
    @Override
    public final EvalResult evaluate(final CallRequest callRequest, final BridgeContext bridgeContext) {
        final int n = Addition.index3 + 93;
        Addition.counter2 = n % 128;
        final int n2 = n % 2;
        // Both sides are resolved, left then right, before any type check, so both operands' side
        // effects run even when the result is a concatenation.
        final EvalResult resolve = this.getLeft().resolve(callRequest, bridgeContext);
        final EvalResult resolve2 = this.getRight().resolve(callRequest, bridgeContext);
        // A String on either side selects concatenation, e.g. "a" with 1 gives "a1" and 1 with "a"
        // gives "1a"; only two non-String values reach the numeric path.
        if (!(resolve.getValue() instanceof String)) {
            final int n3 = Addition.index3 + 31;
            Addition.counter2 = n3 % 128;
            final int n4 = n3 % 2;
            if (!(resolve2.getValue() instanceof String)) {
                final Number value = resolve.getNumber();
                final Number number = resolve2.getNumber();
                // A Double on either side makes the whole sum a double, e.g. Integer 1 with Double
                // 2.5 gives 3.5.
                if (!(value instanceof Double) && !(number instanceof Double)) {
                    // A Long on the left jumps straight to the long sum; otherwise the right
                    // operand decides between long and int.
                    if ((!(value instanceof Long) ? 58 : 6) != 6) {
                        final int n5 = Addition.index3 + 43;
                        Addition.counter2 = n5 % 128;
                        final int n6 = n5 % 2;
                        if (!(number instanceof Long)) {
                            // With neither side Double nor Long, both are added as ints and
                            // overflow wraps, e.g. Integer.MAX_VALUE plus 1 gives
                            // Integer.MIN_VALUE.
                            return new EvalResult(value.intValue() + number.intValue());
                        }
                    }
                    // Reached when at least one side is a Long, e.g. 3L with Integer 4 gives the
                    // Long 7.
                    return new EvalResult(value.longValue() + number.longValue());
                }
                return new EvalResult(value.doubleValue() + number.doubleValue());
            }
        }
        // StringBuilder.append(Object) writes a null value as the text "null", so a null left
        // operand with "x" gives "nullx".
        final EvalResult concatenated = new EvalResult(new StringBuilder().append(resolve.getValue()).append(resolve2.getValue()).toString());
        final int n7 = Addition.index3 + 19;
        Addition.counter2 = n7 % 128;
        if ((n7 % 2 != 0 ? 1 : 0) != 1) {
            return concatenated;
        }
        try {
            final int n8 = 56 / 0;
            return concatenated;
        }
        catch (Throwable t) {
            throw t;
        }
    }
    
    @Override
    public final String getOperator() {
        final int n = Addition.counter2 + 37;
        Addition.index3 = n % 128;
        return ((n % 2 == 0 ? 0 : 1) != 0
                ? decodeWithShift(true, 1 - View.MeasureSpec.makeMeasureSpec(0, 0), "\0", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1, MotionEvent.axisFromString("") + 222)
                : decodeWithShift(false, 0 - View.MeasureSpec.makeMeasureSpec(1, 1), "\0", ViewConfiguration.getScrollDefaultDelay() % 82 + 1, 28009 % MotionEvent.axisFromString(""))).intern();
    }
    
    // Decodes an obfuscated string constant: offsets each char, rotates by shift and optionally reverses.
    private static String decodeWithShift(final boolean b, final int shift, final String s, final int n, final int n2) {
        final char[] value = (char[]) (s != null ? s.toCharArray() : s);
        // The DecodeState fields are static and shared as the loop index and shift, so the whole
        // decode holds their lock to keep concurrent calls from corrupting each other's position.
        synchronized (DecodeState.lock) {
            // The output has n chars regardless of the input length, so n must not exceed s's
            // length or value[index] goes out of bounds.
            final char[] array = new char[n];
            DecodeState.index = 0;
            while (DecodeState.index < n) {
                DecodeState.current = value[DecodeState.index];
                // Each char becomes input plus n2 minus offset, with the result wrapping within
                // the 16-bit char range.
                array[DecodeState.index] = (char)(DecodeState.current + n2);
                array[DecodeState.index] -= Addition.offset;
                ++DecodeState.index;
            }
            // Rotates left by shift, e.g. "abcd" with shift 1 becomes "bcda"; shift must not
            // exceed n or the array copies fail.
            if (shift > 0) {
                DecodeState.shift = shift;
                final char[] array3 = new char[n];
                System.arraycopy(array, 0, array3, 0, n);
                System.arraycopy(array3, 0, array, n - DecodeState.shift, DecodeState.shift);
                System.arraycopy(array3, DecodeState.shift, array, 0, n - DecodeState.shift);
            }
            char[] array4 = array;
            // When b is set the rotated chars are reversed, e.g. "bcda" becomes "adcb".
            if (b) {
                array4 = new char[n];
                DecodeState.index = 0;
                while (DecodeState.index < n) {
                    array4[DecodeState.index] = array[n - DecodeState.index - 1];
                    ++DecodeState.index;
                }
            }
            return new String(array4);
        }
    }
}
