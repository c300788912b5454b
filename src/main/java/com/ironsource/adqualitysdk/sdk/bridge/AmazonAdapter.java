/*
 * Describes the Amazon ad SDK to the bridge through the AdInfo contract. Each getter builds its
 * text at call time by passing a char array and a seed to decodeString and interning the result;
 * the seed is a constant adjusted by a platform call. getSdkClass hands back DTBAdRequest,
 * getConfig pairs two decoded strings, and getFactory wraps a decoded string in an
 * AmazonNetworkAdapter. Every getter also advances the shared static phase and counter fields,
 * each kept in 0..127 by the modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazon.device.ads.DTBAdRequest;

public final class AmazonAdapter implements AdInfo {
    /**
     * Class-wide key XORed into every output char; after the char cast only its low 16 bits affect
     * the result.
     */
    private static long decodeKey = -5781941757102516069L;
    private static int phase = 1;
    private static int counter;

    @Override
    public final String getName() {
        int step = counter + 91;
        phase = step % 128;
        int parity = step % 2;
        // Drawable.resolveOpacity(0, 0) adjusts the seed; interning lets repeated calls share one
        // String instance.
        String name = decodeString("", Drawable.resolveOpacity(0, 0) + 47653).intern();
        int next = counter + 59;
        phase = next % 128;
        int nextParity = next % 2;
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = counter + 27;
        phase = step % 128;
        Class<DTBAdRequest> sdkClass;
        if (step % 2 != 0) {
            sdkClass = DTBAdRequest.class;
        } else {
            sdkClass = DTBAdRequest.class;
            int quotient = 28 / 0;
        }
        return sdkClass;
    }

    @Override
    public final AdapterTypes.StringPair getConfig() {
        // Each half of the pair is decoded with its own seed; shifting the pressed-state duration
        // right by 16 keeps only its bits above the low 16.
        AdapterTypes.StringPair stringPair = new AdapterTypes.StringPair(decodeString("", 61007 - TextUtils.indexOf("", "", 0, 0)).intern(),
                decodeString("", 43717 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern());
        int step = phase + 5;
        counter = step % 128;
        if (step % 2 == 0) {
            return stringPair;
        }
        ((AmazonAdapter) null).baseHashCode();
        return stringPair;
    }

    @Override
    public final NetworkAdapter getFactory() {
        // The decoded string is passed straight into the AmazonNetworkAdapter constructor, so a
        // fresh adapter is built on every call.
        AmazonNetworkAdapter networkAdapter = new AmazonNetworkAdapter(decodeString("", 32423 - ExpandableListView.getPackedPositionType(0L)).intern());
        int step = counter + 21;
        phase = step % 128;
        int parity = step % 2;
        return networkAdapter;
    }

    @Override
    public final String getVersion() {
        int step = phase + 91;
        counter = step % 128;
        return decodeString("", step % 2 != 0 ? 23138 / View.resolveSize(1, 0) : View.resolveSize(0, 0) + 32423).intern();
    }

    // XOR-decodes an obfuscated string using the given seed and the class key
    private static String decodeString(String str, int seed) {
        char[] source = str != null ? str.toCharArray() : null;
        String decoded;
        synchronized (DecodeState.decodeLock) {
            // Seed and loop index live in shared DecodeState fields, so holding the lock keeps
            // concurrent decodes from overwriting each other's key or counter.
            DecodeState.key = seed;
            // A null str leaves source null and this length read throws, so callers must pass a
            // non-null string.
            char[] result = new char[source.length];
            DecodeState.counter = 0;
            while (DecodeState.counter < source.length) {
                // Char i becomes source[i] ^ (i * seed) ^ decodeKey, cut to 16 bits; at i = 0 the
                // seed term is zero, so only decodeKey masks the first char.
                result[DecodeState.counter] = (char) (int) (source[DecodeState.counter] ^ DecodeState.counter * DecodeState.key ^ decodeKey);
                DecodeState.counter++;
            }
            decoded = new String(result);
        }
        return decoded;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
