/*
 * Pairs a label with an int index. Instances are made only through create, which returns null
 * unless FeatureFlags reports that the feature is enabled. toString joins the label, a separator
 * decoded from the cipherChars table and the index. The static flowCounter and flowIndex ints are
 * rewritten modulo 128 on each call.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;

public final class TaggedValue {
    private static int flowCounter = 1;
    private static long xorKey = -4382344073115179866L;
    private static int flowIndex;
    private static char[] cipherChars = {'\u0acb'};
    private String label;
    private int index;

    public static TaggedValue create(String label, int index) {
        // Callers must handle a null result, because create returns null whenever
        // FeatureFlags.getInstance().isEnabled() is false.
        if (FeatureFlags.getInstance().isEnabled()) {
            TaggedValue value = new TaggedValue(label, index);
            int step = flowCounter + 121;
            flowIndex = step % 128;
            int parity = step % 2;
            return value;
        }
        int step = flowCounter + 73;
        flowIndex = step % 128;
        if (step % 2 != 0) {
            try {
                int unused = 16 / 0;
                return null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return null;
    }

    /**
     * The constructor is private, so create and its FeatureFlags check is the only way to get an
     * instance.
     */
    private TaggedValue(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public final int getIndex() {
        int base = flowCounter;
        int step = base + 19;
        flowIndex = step % 128;
        int parity = step % 2;
        int value = index;
        int after = base + 95;
        flowIndex = after % 128;
        int afterParity = after % 2;
        return value;
    }

    @Override
    public final String toString() {
        // A null label is appended as the text "null". The index is appended in decimal after the
        // separator.
        String text = new StringBuilder().append(label)
                .append(decryptChars(1 - Drawable.resolveOpacity(0, 0), (char) (2801 - Color.alpha(0)),
                ViewConfiguration.getScrollDefaultDelay() >> 16).intern()).append(index).toString();
        int step = flowIndex + 41;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            try {
                int unused = 73 / 0;
                return text;
            } catch (Throwable e) {
                throw e;
            }
        }
        return text;
    }

    // Decodes an obfuscated string literal from the embedded character table.
    private static String decryptChars(int length, char mask, int offset) {
        String result;
        // offset + length must not go past the end of cipherChars. Each char is cipherChars[i +
        // offset] XORed with i × xorKey and with mask, then cut down to 16 bits.
        synchronized (CharDecoder.lock) {
            char[] decoded = new char[length];
            CharDecoder.position = 0;
            while (CharDecoder.position < length) {
                decoded[CharDecoder.position] = (char) (int) (cipherChars[CharDecoder.position + offset] ^ CharDecoder.position * xorKey ^ mask);
                CharDecoder.position++;
            }
            result = new String(decoded);
        }
        return result;
    }
}
