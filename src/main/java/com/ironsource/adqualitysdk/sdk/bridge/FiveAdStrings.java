/*
 * Supplies the AdInfo values for the FiveAd target. Each text accessor decodes a string with
 * decodeXor, passing a flag computed from an Android platform call, and interns the result.
 * getTargetClass returns FiveAd.class, and getHolder wraps its decoded string in a FiveAdHandler.
 * The static counter and cursor are stepped to (value + constant) % 128 on each call and are
 * shared by every method, so the parity seen in getPair and getTargetClass depends on which
 * accessors ran before.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.five_corp.ad.FiveAd;

/**
 * FiveAd obfuscation — long key + XOR.
 */
// FiveAd
public final class FiveAdStrings implements AdInfo {
    /**
     * counter and cursor stay in 0..127 after any update, and they are read and written without a
     * lock.
     */
    private static int counter;
    private static int cursor = 1;
    private static long key = 8385671161637244923L;

    @Override
    public final String getDisplayName() {
        int i = cursor + 97;
        counter = i % 128;
        int i1 = i % 2;
        float minVolume = AudioTrack.getMinVolume();
        // The flag is the sign of the minimum volume (-1, 0 or 1) plus one, so a minimum volume of
        // 0.0f gives a flag of 1.
        String intern = decodeXor("", (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1)) + 1).intern();
        int i2 = cursor + 107;
        counter = i2 % 128;
        int i3 = i2 % 2;
        return intern;
    }

    @Override
    public final PendingRequest.StringPair getPair() {
        PendingRequest.StringPair stringPair = new PendingRequest.StringPair(decodeXor("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 1).intern(), decodeXor("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern());
        int i = counter + 45;
        cursor = i % 128;
        if (i % 2 == 0) {
            // Deliberately dereferences null, throwing NullPointerException
            ((FiveAdStrings) null).superHashCode();
            return stringPair;
        }
        return stringPair;
    }

    @Override
    public final NetworkAdapter getHolder() {
        FiveAdHandler fiveAdHandler = new FiveAdHandler(decodeXor("", -TextUtils.lastIndexOf("", '0', 0)).intern());
        int i = cursor + 93;
        counter = i % 128;
        int i2 = i % 2;
        return fiveAdHandler;
    }

    @Override
    public final String getLabel() {
        int i = counter + 39;
        cursor = i % 128;
        int i1 = i % 2;
        String intern = decodeXor("", View.resolveSizeAndState(0, 0, 0) + 1).intern();
        int i2 = cursor + 69;
        counter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 40 / 0;
        }
        return intern;
    }

    @Override
    public final Class getTargetClass() {
        // counter is read once into i, so both sums share the same base. With counter 0, i3 is 81,
        // which is odd, so the class is returned by the early return.
        int i = counter;
        int i1 = i + 11;
        cursor = i1 % 128;
        int i2 = i1 % 2;
        Class<FiveAd> fiveAdClass = FiveAd.class;
        int i3 = i + 81;
        cursor = i3 % 128;
        if (i3 % 2 != 0) {
            return fiveAdClass;
        }
        // Deliberately dereferences null, throwing NullPointerException
        ((FiveAdStrings) null).superHashCode();
        return fiveAdClass;
    }

    private static String decodeXor(String data, int flag) {
        char[] chars = data != null ? data.toCharArray() : null;
        // CharShuffler.lock also guards the shared CharShuffler.sCounterA and sCounterB fields
        // that serve as loop indices, so concurrent decodes cannot interleave their index updates.
        synchronized (CharShuffler.lock) {
            // Permute characters and copy to a new array
            char[] permutedChars = CharShuffler.permuteChars(key, chars, flag);

            // XOR decryption using prefix-based key
            int prefixLen = 4;
            // Each char from index 4 on is XORed with one of the first four chars (index % 4) and
            // with (index - 4) * key. The long result is cast to char, keeping its low 16 bits;
            // for example, index 6 uses char 2 and 2 * key. The first four chars serve only as key
            // material and are dropped, so the output is four chars shorter than the permuted
            // array.
            for (CharShuffler.sCounterB = prefixLen; CharShuffler.sCounterB < permutedChars.length; CharShuffler.sCounterB++) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - prefixLen;
                permutedChars[CharShuffler.sCounterB] = (char) (permutedChars[CharShuffler.sCounterB]
                        ^ permutedChars[CharShuffler.sCounterB % prefixLen]
                        ^ (CharShuffler.sCounterA * key));
            }

            // Return result string, skipping prefix
            String result = new String(permutedChars, prefixLen, permutedChars.length - prefixLen);
            return result;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
