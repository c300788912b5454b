/*
 * Implements the AdInfo probe for a third ad network: getSdkClass returns the InneractiveAdManager
 * class, and the other getters decode strings from pairs of 16-bit chars with a 16-round block
 * decryption keyed by the four teaKey fields. Each caller passes the number of leading chars to
 * keep, computed from a constant plus view-configuration terms that shift down to 0 for small
 * values. The getters also advance the static counters branchState and branchSeed modulo 128 from
 * each other, and decode runs under TeaDecoder.internalLock because it shares TeaDecoder.index.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

/**
 * Probe definition for Inneractive mediation adapter.
 */
public final class MediationProbeInneractive implements AdInfo {
    private static int branchState = 1;
    /**
     * The four teaKey chars form the 64-bit decryption key; teaKey0 and teaKey1 mix into the
     * second char of each block, teaKey2 and teaKey3 into the first.
     */
    private static char teaKey2 = '\u84d7';
    private static char teaKey0 = '\uc95d';
    private static int branchSeed;
    private static char teaKey1 = '\u79d8';
    private static char teaKey3 = '\u8801';

    @Override
    public final String getName() {
        int step = branchSeed + 69;
        branchState = step % 128;
        int parity = step % 2;
        String name = decode("",
                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 55).intern();
        int nextStep = branchSeed + 35;
        branchState = nextStep % 128;
        int nextParity = nextStep % 2;
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = branchSeed + 31;
        int state = branchState = step % 128;
        int parity = step % 2;
        int nextStep = state + 31;
        branchSeed = nextStep % 128;
        if ((nextStep % 2 != 0 ? 68 : 9) != 9) {
            try {
                int length = ((Object[]) null).length;
                return InneractiveAdManager.class;
            } catch (Throwable e) {
                throw e;
            }
        }
        return InneractiveAdManager.class;
    }

    @Override
    public final PendingRequest.NamePair getNamePair() {
        PendingRequest.NamePair namePair = new PendingRequest.NamePair(decode("",
                22 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(),
                decode("", ExpandableListView.getPackedPositionType(0L) + 3).intern());
        int step = branchState + 79;
        branchSeed = step % 128;
        if ((step % 2 != 0 ? 0 : 96) != 96) {
            try {
                ((MediationProbeInneractive) null).superHashCode();
                return namePair;
            } catch (Throwable e) {
                throw e;
            }
        }
        return namePair;
    }

    @Override
    public final NetworkAdapter getProbeResult() {
        LabelHolder labelHolder = new LabelHolder(decode("",
                11 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern());
        int step = branchState + 49;
        branchSeed = step % 128;
        if ((step % 2 != 0 ? 17 : 24) != 24) {
            try {
                int quotient = 63 / 0;
                return labelHolder;
            } catch (Throwable e) {
                throw e;
            }
        }
        return labelHolder;
    }

    @Override
    public final String getLabel() {
        int step = branchState + 55;
        branchSeed = step % 128;
        // With an even step the kept length is 11 plus the scrollbar size shifted right 8 bits,
        // which is 11 for sizes under 256.
        return decode("",
                (step % 2 != 0 ? 43 : 41) != 41 ? 3 / (ViewConfiguration.getScrollBarSize() / 71)
                : (ViewConfiguration.getScrollBarSize() >> 8) + 11).intern();
    }

    /**
     * Decodes an obfuscated string constant (TEA-style block decryption) and keeps the first {@code length} chars.
     */
    private static String decode(String data, int length) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        String result;
        synchronized (TeaDecoder.internalLock) {
            // The output has the full input length; length only limits how much of it becomes the
            // result.
            char[] output = new char[dataChars.length];
            TeaDecoder.index = 0;
            char[] block = new char[2];
            // Reads two chars per pass, so the input length must be even or dataChars[index + 1]
            // goes out of bounds on the last pass.
            while (TeaDecoder.index < dataChars.length) {
                block[0] = dataChars[TeaDecoder.index];
                block[1] = dataChars[TeaDecoder.index + 1];
                // Decryption runs the key schedule backwards: sum starts at its final value and
                // drops by 40503 each round, over 16 rounds going from 58224 down to -589824.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    // Addition binds tighter than XOR, so this is (b0 + sum) ^ ((b0 << 4) +
                    // teaKey0) ^ ((b0 >>> 5) + teaKey1), and the compound assignment narrows the
                    // result to char.
                    block[1] -= block[0] + sum ^ (block[0] << 4) + teaKey0 ^ (block[0] >>> 5) + teaKey1;
                    // Must follow the line above, because it uses the already updated second char,
                    // undoing the encryption rounds in reverse order.
                    block[0] -= block[1] + sum ^ (block[1] << 4) + teaKey2 ^ (block[1] >>> 5) + teaKey3;
                    sum -= 40503;
                }
                output[TeaDecoder.index] = block[0];
                output[TeaDecoder.index + 1] = block[1];
                TeaDecoder.index += 2;
            }
            // Keeps the first length chars; a length above the output size throws
            // StringIndexOutOfBoundsException.
            result = new String(output, 0, length);
        }
        return result;
    }

    /**
     * Calls Object's hashCode, since the class extends nothing else.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
