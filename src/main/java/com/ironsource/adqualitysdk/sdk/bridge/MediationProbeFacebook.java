/*
 * Implements the AdInfo probe for one ad network: getSdkClass returns the AdSettings class, and
 * the other getters build strings at call time through the private decode routine, returning them
 * bare, inside a PendingRequest.NamePair or inside a NameHolder. Every getter reads one of the
 * static counters branchState and branchSeed and writes the other modulo 128, so their values
 * depend on the order of calls across all instances. decode runs under CipherState2.internalLock
 * because it drives its loop through the shared static fields CipherState2.index and
 * CipherState2.current.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.facebook.ads.AdSettings;

/**
 * Probe definition for Facebook mediation adapter.
 */
public final class MediationProbeFacebook implements AdInfo {
    /**
     * XORed into every character decode produces, together with longKey and charKey, so changing
     * any of the three changes every string this class returns.
     */
    private static int intKey = 1974486007;
    /**
     * Counter kept in 0..127 by the modulo steps; only its value modulo 2 is used to pick a
     * branch.
     */
    private static int branchState = 1;
    private static long longKey;
    private static int branchSeed;
    private static char charKey;

    @Override
    public final String getName() {
        // Adding a constant and reducing modulo 128 keeps the counter in range, e.g. branchSeed
        // 100 gives step 163 and branchState 35.
        int step = branchSeed + 63;
        branchState = step % 128;
        int parity = step % 2;
        int shift = TextUtils.getOffsetBefore("", 0) - 1378090948;
        // The length of a zero vector is 0, so the sign expression below yields 0 and the mask
        // stays 52511.
        float length = PointF.length(0.0F, 0.0F);
        // intern returns the pooled canonical copy, so repeated calls hand back the same String
        // instance.
        String name = decode("\0\0\0\0", shift,
                "",
                (char) (52511 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)), "").intern();
        int nextStep = branchSeed + 45;
        branchState = nextStep % 128;
        int nextParity = nextStep % 2;
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = branchState + 113;
        branchSeed = step % 128;
        if ((step % 2 != 0 ? 80 : 1) == 80) {
            try {
                ((MediationProbeFacebook) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextStep = branchState + 91;
        branchSeed = nextStep % 128;
        if ((nextStep % 2 != 0 ? 29 : 8) != 29) {
            // Referencing AdSettings.class needs that library on the classpath at run time;
            // without it, resolving the literal fails with NoClassDefFoundError.
            return AdSettings.class;
        }
        try {
            ((MediationProbeFacebook) null).superHashCode();
            return AdSettings.class;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final PendingRequest.NamePair getNamePair() {
        // resolveOpacity returns its first argument when both are equal, so the 0 terms leave the
        // bare constants as shift and mask; a small positive scroll delay shifted right 16 bits
        // also adds 0.
        PendingRequest.NamePair namePair = new PendingRequest.NamePair(decode("\0\0\0\0", Drawable.resolveOpacity(0, 0) + 161685484,
                "",
                (char) (18912 - Drawable.resolveOpacity(0, 0)), "").intern(),
                decode("\0\0\0\0", -1249323468 - TextUtils.getTrimmedLength(""), "",
                (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 33558), "").intern());
        int step = branchState + 93;
        branchSeed = step % 128;
        int parity = step % 2;
        return namePair;
    }

    @Override
    public final NetworkAdapter getProbeResult() {
        // normalizeMetaState(0) is 0 and a fade duration below 65536 shifted right 16 bits is 0,
        // so both shift and mask are 0 here.
        NameHolder nameHolder = new NameHolder(decode("\0\0\0\0", KeyEvent.normalizeMetaState(0),
                "",
                (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16), "").intern());
        int step = branchSeed + 111;
        branchState = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            return nameHolder;
        }
        try {
            int length = ((Object[]) null).length;
            return nameHolder;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String getLabel() {
        int step = branchState + 113;
        branchSeed = step % 128;
        int parity = step % 2;
        // Color.argb with all zero channels packs to 0, which becomes the shift.
        int argb = Color.argb(0, 0, 0, 0);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // Thread CPU time is never negative: a positive time gives sign 1 and mask 0, while
        // exactly 0 gives -1, which the char cast turns into 0xFFFF.
        String label = decode("\0\0\0\0", argb, "",
                (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1),
                "").intern();
        int nextStep = branchState + 95;
        branchSeed = nextStep % 128;
        if ((nextStep % 2 != 0 ? 21 : 80) != 80) {
            try {
                int quotient = 78 / 0;
                return label;
            } catch (Throwable e) {
                throw e;
            }
        }
        return label;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String initText, int shift, String data, char mask, String seedText) {
        // A null argument yields a null array here, and the clone or length calls below would then
        // throw NullPointerException.
        char[] seedChars = seedText != null ? seedText.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] initChars = initText != null ? initText.toCharArray() : null;
        String result;
        // The lock must be held for the whole loop because index and current are shared statics;
        // two threads decoding at once would corrupt each other's loop counter.
        synchronized (CipherState2.internalLock) {
            // Cloning keeps the source arrays untouched; state and carry are used as four-slot
            // working arrays, as the modulo 4 indices below show.
            char[] state = seedChars.clone();
            char[] carry = initChars.clone();
            // The per-call mask and shift seed the generator, so the same data with a different
            // mask or shift decodes to a different string.
            state[0] = (char) (mask ^ state[0]);
            carry[2] += (char) shift;
            int length = dataChars.length;
            char[] output = new char[length];
            CipherState2.index = 0;
            while (CipherState2.index < length) {
                // Multiply-with-carry step: the new value is (state[i%4]*32718 + carry[(i+2)%4])
                // mod 65535, e.g. 3*32718 + 10 = 98164 gives 32629.
                int carryIndex = (CipherState2.index + 2) % 4;
                int stateIndex = (CipherState2.index + 3) % 4;
                CipherState2.current = (char) ((state[CipherState2.index % 4] * 32718 + carry[carryIndex]) % 65535);
                // Uses the old value of state at slot (i+3)%4, so this carry must be computed
                // before that slot is overwritten on the next line.
                carry[stateIndex] = (char) ((state[stateIndex] * 32718 + carry[carryIndex]) / 65535);
                state[stateIndex] = CipherState2.current;
                int outIndex = CipherState2.index;
                char dataChar = dataChars[CipherState2.index];
                // Each output char is the new state value XOR the input char XOR the three static
                // keys, cut to 16 bits; the output always has the same length as data.
                output[outIndex] = (char) (int) (state[stateIndex] ^ dataChar ^ longKey ^ intKey ^ charKey);
                CipherState2.index++;
            }
            result = new String(output);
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
