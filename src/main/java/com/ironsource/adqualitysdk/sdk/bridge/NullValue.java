/*
 * Represents the null literal as one shared expression instance. The static block runs initTables
 * before creating the instance, getInstance hands that instance out, and evaluate returns a new
 * result wrapping null. toString builds its text through decodeBytes, which reads base, shift,
 * offset and byteKeys, so those tables must be set before any decoding.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;

public final class NullValue extends Expression {
    private static int counter, counterB;
    private static NullValue instance;
    private static int shift, offset, base;
    private static byte[] byteKeys;
    private static short[] shortKeys;

    static {
        counterB = 1;
        // The tables are filled first, so any decodeBytes call made after class loading sees base,
        // shift, offset and byteKeys set.
        initTables();
        instance = new NullValue();
        final int n = counter + 35;
        counterB = n % 128;
        final int n2 = n % 2;
    }

    public NullValue() {
        super(TaggedValue.create("", -1));
    }

    /**
     * Synchronized on the class; it returns the instance the static block created and creates none
     * of its own.
     */
    public static synchronized NullValue getInstance() {
        final int n = counterB + 39;
        counter = n % 128;
        NullValue result;
        if ((n % 2 != 0 ? 83 : 70) != 83) {
            result = instance;
        } else {
            result = instance;
            try {
                final int n1 = 14 / 0;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        return result;
    }

    @Override
    public final EvalResult evaluate(final CallRequest callRequest, final BridgeContext bridgeContext) {
        // A new result is built on each call, and neither argument is read.
        final EvalResult evalResult = new EvalResult(null);
        final int n = counter + 121;
        counterB = n % 128;
        final int n2 = n % 2;
        return evalResult;
    }

    @Override
    public final String toString() {
        final int n = counterB + 39;
        counter = n % 128;
        final int n1 = n % 2;
        final float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        final String intern = decodeBytes(1576680652 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), (byte) (104 - View.resolveSize(0, 0)), -1300781496 - Color.blue(0), (short) (-1 - TextUtils.indexOf("", '0')), -24 - ExpandableListView.getPackedPositionType(0L)).intern();
        final int n2 = counter + 59;
        counterB = n2 % 128;
        final int n3 = n2 % 2;
        return intern;
    }

    // Decodes an obfuscated string constant as a running sum of key-table deltas.
    private static String decodeBytes(final int n, final byte b, final int n2, final short n3, final int length) {
        synchronized (DecodeState5.lock) {
            final StringBuilder sb = new StringBuilder();
            final int shiftValue = NullValue.shift;
            // The requested length is offset by shift; a sum of exactly -1 means the length is
            // stored in the key table itself.
            int count = length + shiftValue;
            final int zero = 0;
            int fromTable;
            if (count == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                final byte[] byteKeys = NullValue.byteKeys;
                if (byteKeys != null) {
                    // The table entry plus shift is cast to byte, so a count read from the table
                    // wraps into the range -128 to 127.
                    count = (byte) (byteKeys[NullValue.base + n2] + shiftValue);
                } else {
                    count = (short) (NullValue.shortKeys[NullValue.base + n2] + shiftValue);
                }
            }
            // A count of zero or less yields an empty string.
            if (count > 0) {
                // Reading starts at the far end of the run and moves downward. base + n2 must land
                // inside byteKeys, and the start moves up by one when the count was read from the
                // table, so the stored count itself is skipped.
                DecodeState5.index = n2 + count - 2 + NullValue.base + (fromTable != 0 ? 1 : zero);
                DecodeState5.key = b;
                // The first char comes straight from n + offset, truncated to 16 bits; the
                // remaining count - 1 chars come from the table.
                DecodeState5.output = (char) (n + NullValue.offset);
                sb.append(DecodeState5.output);
                DecodeState5.previous = DecodeState5.output;
                DecodeState5.counter = 1;
                while (DecodeState5.counter < count) {
                    final byte[] byteKeys2 = NullValue.byteKeys;
                    if (byteKeys2 != null) {
                        final byte b2 = byteKeys2[DecodeState5.index--];
                        // Each char is the previous char plus a delta of (table byte + n3, as a
                        // byte) XOR key, so output is a running sum: with previous 'a' (97) and a
                        // delta of 1 the next char is 'b'.
                        DecodeState5.output = (char) (DecodeState5.previous + ((byte) (b2 + n3) ^ DecodeState5.key));
                    }
                    else {
                        final short n4 = NullValue.shortKeys[DecodeState5.index--];
                        DecodeState5.output = (char) (DecodeState5.previous + ((short) (n4 + n3) ^ DecodeState5.key));
                    }
                    sb.append(DecodeState5.output);
                    DecodeState5.previous = DecodeState5.output;
                    ++DecodeState5.counter;
                }
            }
            return sb.toString();
        }
    }

    static void initTables() {
        // base is added to every caller-supplied index to reach an entry in the key table.
        NullValue.base = 1300781496;
        NullValue.shift = 28;
        NullValue.offset = -1576680542;
        // With byteKeys set, decodeBytes takes its byte branches; every computed index must fall
        // within these four entries.
        NullValue.byteKeys = new byte[]{104, -97, 111, 0};
    }
}
