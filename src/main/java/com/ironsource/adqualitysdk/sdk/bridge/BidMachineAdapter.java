/*
 * Describes the BidMachine SDK to the bridge through AdInfo. Each getter passes decodeString a
 * four-char seed text, a shift and a mix char. decodeString steps a four-slot multiply-and-carry
 * generator over the payload and XORs each generated value with the static mask, seed and offset
 * fields. getSdkClass returns BidMachine.class, getConfig pairs two decoded strings, and
 * getFactory wraps one in a BidMachineNetworkAdapter. Every call updates the shared static phase
 * and counter modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import io.bidmachine.BidMachine;

public final class BidMachineAdapter implements AdInfo {
    private static int phase = 1;
    private static int counter;
    /**
     * XORed into every output char alongside mask and offset; after the char cast only its low 16
     * bits matter.
     */
    private static int seed = 1144744894;
    private static long mask;
    private static char offset;

    @Override
    public final String getName() {
        int step = counter + 31;
        phase = step % 128;
        int volumeSign;
        int touchSlop;
        // The parity of step picks both the sign threshold and the touch-slop transform: an even
        // step compares the volume with 2.0 and adds 83, an odd step compares it with 0.0 and
        // shifts right by 8.
        if (step % 2 == 0) {
            float minVolume = AudioTrack.getMinVolume();
            volumeSign = minVolume > 2.0F ? 1 : minVolume == 2.0F ? 0 : -1;
            touchSlop = ViewConfiguration.getTouchSlop() + 83;
        } else {
            float minVolume = AudioTrack.getMinVolume();
            volumeSign = minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1;
            touchSlop = ViewConfiguration.getTouchSlop() >> 8;
        }
        // The seed text is four NUL chars, so the carry array starts at zero in every slot and
        // decodeString then adds the shift to slot 2.
        return decodeString("\0\0\0\0", volumeSign, "", (char) touchSlop, "").intern();
    }

    @Override
    public final Class getSdkClass() {
        int step = phase + 81;
        int next = step % 128;
        counter = next;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        // next continues from the already reduced counter value, so phase ends as (counter + 71) %
        // 128.
        next += 71;
        phase = next % 128;
        int parity = next % 2;
        return BidMachine.class;
    }

    @Override
    public final AdapterTypes.StringPair getConfig() {
        AdapterTypes.StringPair stringPair = new AdapterTypes.StringPair(decodeString("\0\0\0\0", -970138809 - android.os.Process.getGidForName(""), "",
                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), "").intern(),
                decodeString("\0\0\0\0", TextUtils.indexOf("", '0', 0) + 1137194811, "",
                        (char) (41510 - Color.blue(0)), "").intern());
        int step = counter + 109;
        phase = step % 128;
        int parity = step % 2;
        return stringPair;
    }

    @Override
    public final NetworkAdapter getFactory() {
        BidMachineNetworkAdapter networkAdapter = new BidMachineNetworkAdapter(decodeString("\0\0\0\0", ViewConfiguration.getEdgeSlop() >> 16,
                "", (char) View.getDefaultSize(0, 0), "").intern());
        int step = counter + 51;
        phase = step % 128;
        if (step % 2 != 0) {
            return networkAdapter;
        }
        ((BidMachineAdapter) null).baseHashCode();
        return networkAdapter;
    }

    @Override
    public final String getVersion() {
        int step = counter + 53;
        phase = step % 128;
        int parity = step % 2;
        int edgeSlop = ViewConfiguration.getEdgeSlop() >> 16;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        String version = decodeString("\0\0\0\0", edgeSlop, "",
                (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1), "").intern();
        int next = phase + 39;
        counter = next % 128;
        int nextParity = next % 2;
        return version;
    }

    // Decodes the payload with a rolling four-slot state seeded from the key and seed texts
    private static String decodeString(String seedText, int shift, String payload, char mix, String keyText) {
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] payloadChars = payload != null ? payload.toCharArray() : null;
        char[] seedChars = seedText != null ? seedText.toCharArray() : null;
        String decoded;
        synchronized (MixDecodeState.decodeLock) {
            char[] state = keyChars.clone();
            // carry is a copy of the seed text, so each call starts from the same values no matter
            // what earlier decodes did.
            char[] carry = seedChars.clone();
            // The mix char perturbs only slot 0, and only once, before the loop starts.
            state[0] = (char) (mix ^ state[0]);
            carry[2] += (char) shift;
            int length = payloadChars.length;
            char[] result = new char[length];
            MixDecodeState.counter = 0;
            while (MixDecodeState.counter < length) {
                // Step i reads carry[(i + 2) % 4] and writes slot (i + 3) % 4; at i = 0 it reads
                // state[0] and carry[2] and writes slot 3.
                int carryIndex = (MixDecodeState.counter + 2) % 4;
                int slot = (MixDecodeState.counter + 3) % 4;
                MixDecodeState.key = (char) ((state[MixDecodeState.counter % 4] * 32718 + carry[carryIndex]) % 65535);
                // The new carry is computed from the old state[slot] before the next line
                // overwrites it, so swapping these two lines changes every later value.
                carry[slot] = (char) ((state[slot] * 32718 + carry[carryIndex]) / 65535);
                state[slot] = MixDecodeState.key;
                int position = MixDecodeState.counter;
                char encoded = payloadChars[MixDecodeState.counter];
                // The new state word is XORed with the payload char and the three static fields,
                // then cut to 16 bits.
                result[position] = (char) (int) (state[slot] ^ encoded ^ mask ^ seed ^ offset);
                MixDecodeState.counter++;
            }
            decoded = new String(result);
        }
        return decoded;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
