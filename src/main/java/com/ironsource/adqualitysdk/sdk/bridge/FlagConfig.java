/*
 * Holds three settings read once from a JSON object: two flags and a string that
 * StringCodec.decodeString rewrites. The getters return the stored values. Each JSON key name is
 * built at run time by decryptInts, which runs a 16-round Feistel-style block routine from the
 * shared BlockDecoder over pairs of ints. A lock on BlockDecoder.lock keeps that shared state to
 * one caller at a time.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import org.json.JSONObject;

public final class FlagConfig {
    private static int flowCounter = 1;
    private static int flowIndex;
    /**
     * The round keys used by decryptInts. Each call works on a clone, so reversing it never
     * changes this array. It needs at least 18 entries: 16 for the rounds and two for the final
     * XOR.
     */
    private static int[] keySchedule = {};
    private boolean autoPlay;
    private boolean allowSkip;
    private String targetUrl;

    /**
     * optBoolean gives false for a missing or non-boolean key, so an absent flag reads as false.
     * The second argument to decryptInts is the number of chars of the key name that are kept.
     */
    public FlagConfig(JSONObject object) {
        autoPlay = object.optBoolean(decryptInts(new int[]{},
                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 10).intern());
        allowSkip = object.optBoolean(decryptInts(new int[]{},
                8 - TextUtils.indexOf("", '0', 0)).intern());
        // The raw string is read with optString, so a missing key still gives a string value. That
        // value goes through StringCodec.decodeString before it is stored.
        targetUrl = StringCodec.decodeString(object.optString(decryptInts(new int[]{},
                6 - TextUtils.getCapsMode("", 0, 0)).intern()));
    }

    public final boolean getAutoPlay() {
        int base = flowCounter;
        int step = base + 43;
        flowIndex = step % 128;
        int parity = step % 2;
        boolean value = autoPlay;
        int after = base + 113;
        flowIndex = after % 128;
        int afterParity = after % 2;
        return value;
    }

    public final boolean getAllowSkip() {
        int base = flowCounter;
        int step = base + 125;
        flowIndex = step % 128;
        int parity = step % 2;
        boolean value = allowSkip;
        int after = base + 21;
        flowIndex = after % 128;
        if (after % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    public final String getTargetUrl() {
        int step = flowIndex + 71;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        String value = targetUrl;
        int after = next + 53;
        flowIndex = after % 128;
        int afterParity = after % 2;
        return value;
    }

    // Decodes an obfuscated string literal with a 16-round Feistel block cipher.
    private static String decryptInts(int[] data, int length) {
        String result;
        synchronized (BlockDecoder.lock) {
            char[] block = new char[4];
            char[] output = new char[data.length << 1];
            // Works on a copy of the key schedule so the static array stays in its stored order
            // for other callers.
            int[] keys = keySchedule.clone();
            BlockDecoder.position = 0;
            while (BlockDecoder.position < data.length) {
                block[0] = (char) (data[BlockDecoder.position] >> 16);
                block[1] = (char) data[BlockDecoder.position];
                // Reads data[position + 1], so data must hold an even number of ints. Each pair
                // forms one 64-bit block, split into 16-bit halves.
                block[2] = (char) (data[BlockDecoder.position + 1] >> 16);
                block[3] = (char) data[BlockDecoder.position + 1];
                BlockDecoder.left = (block[0] << 16) + block[1];
                BlockDecoder.right = (block[2] << 16) + block[3];
                // The keys are reversed so the rounds run from the last key to the first. They are
                // reversed again at the end of each block, so every block starts from the same
                // order.
                BlockDecoder.reverse(keys);
                for (int round = 0; round < 16; round++) {
                    BlockDecoder.right = BlockDecoder.round(BlockDecoder.left ^= keys[round]) ^ BlockDecoder.right;
                    int swap = BlockDecoder.left;
                    BlockDecoder.left = BlockDecoder.right;
                    BlockDecoder.right = swap;
                }
                // Undoes the swap from the last round. keys[16] and keys[17] are then XORed into
                // the two halves to finish the block.
                int swap = BlockDecoder.left;
                BlockDecoder.left = BlockDecoder.right;
                BlockDecoder.right = swap;
                BlockDecoder.right = swap ^ keys[16];
                BlockDecoder.left ^= keys[17];
                int finalLeft = BlockDecoder.left;
                int finalRight = BlockDecoder.right;
                block[0] = (char) (BlockDecoder.left >>> 16);
                block[1] = (char) BlockDecoder.left;
                block[2] = (char) (BlockDecoder.right >>> 16);
                block[3] = (char) BlockDecoder.right;
                BlockDecoder.reverse(keys);
                output[BlockDecoder.position << 1] = block[0];
                output[(BlockDecoder.position << 1) + 1] = block[1];
                output[(BlockDecoder.position << 1) + 2] = block[2];
                output[(BlockDecoder.position << 1) + 3] = block[3];
                BlockDecoder.position += 2;
            }
            // Each pair of ints yields four chars. Only the first length chars are kept, so length
            // may not be more than twice data.length.
            result = new String(output, 0, length);
        }
        return result;
    }
}
