/*
 * Implements the AdInfo probe for a second ad network: getSdkClass returns the FairBid class, and
 * the other getters produce strings through the private decode routine, returned bare, paired in a
 * PendingRequest.NamePair or wrapped in a ValueHolder. As in the sibling probes, each getter
 * advances one of the static counters branchState and branchSeed from the other modulo 128, so the
 * counters depend on call order. decode holds CipherState2.internalLock while it uses the shared
 * CipherState2 index and current fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fyber.FairBid;

/**
 * Probe definition for Fyber mediation adapter.
 */
public final class MediationProbeFyber implements AdInfo {
    private static int branchSeed;
    private static char charKey;
    private static int branchState = 1;
    /**
     * One of the three XOR keys applied to every decoded character; only its low 16 bits can
     * affect the char result.
     */
    private static long longKey = 412929458453921286L;
    private static int intKey;

    @Override
    public final String getName() {
        int step = branchSeed + 123;
        branchState = step % 128;
        int parity = step % 2;
        // A positive timeout makes the sign term 1, so the shift passed on is one less than the
        // constant.
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        String name = decode("",
                1262381384 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                "",
                (char) (30894 - TextUtils.lastIndexOf("", '0')), "").intern();
        int nextStep = branchState + 5;
        branchSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return name;
    }

    @Override
    public final Class getSdkClass() {
        int step = branchSeed + 63;
        // state keeps the freshly written branchState so the second step builds on it rather than
        // rereading the field.
        int state = branchState = step % 128;
        int parity = step % 2;
        // Resolving FairBid.class needs that library at run time, or a NoClassDefFoundError is
        // raised here.
        Class<FairBid> cls = FairBid.class;
        int nextStep = state + 117;
        branchSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return cls;
    }

    @Override
    public final PendingRequest.NamePair getNamePair() {
        // Builds the pair from two separately decoded strings, each with its own shift and mask; a
        // small double-tap timeout shifted right 16 bits contributes 0 to the second mask.
        PendingRequest.NamePair namePair = new PendingRequest.NamePair(decode("", MotionEvent.axisFromString("") + 1,
                "",
                (char) (KeyEvent.getDeadChar(0, 0) + 39741), "").intern(),
                decode("", 580191628 - TextUtils.indexOf("", ""), "",
                (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 30367), "").intern());
        int step = branchSeed + 105;
        branchState = step % 128;
        int parity = step % 2;
        return namePair;
    }

    @Override
    public final NetworkAdapter getProbeResult() {
        // A touch slop below 256 shifted right 8 bits gives a mask of 0.
        ValueHolder valueHolder = new ValueHolder(decode("", 1664018806 - TextUtils.indexOf("", "", 0, 0),
                "", (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                "").intern());
        int step = branchSeed + 97;
        branchState = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            try {
                int quotient = 23 / 0;
                return valueHolder;
            } catch (Throwable e) {
                throw e;
            }
        }
        return valueHolder;
    }

    @Override
    public final String getLabel() {
        int step = branchState + 55;
        branchSeed = step % 128;
        int parity = step % 2;
        // Color.argb(0, 0, 0, 0) is 0, so the shift is the bare constant 1664018806, and
        // MeasureSpec.getSize(0) gives a mask of 0.
        String label = decode("", Color.argb(0, 0, 0, 0) + 1664018806,
                "", (char) View.MeasureSpec.getSize(0),
                "").intern();
        int nextStep = branchState + 9;
        branchSeed = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 0) {
            return label;
        }
        try {
            int quotient = 92 / 0;
            return label;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String initText, int shift, String data, char mask, String seedText) {
        char[] seedChars = seedText != null ? seedText.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] initChars = initText != null ? initText.toCharArray() : null;
        String result;
        // Same multiply-with-carry generator as the other CipherState2 decoders, but the XOR keys
        // come from this class's own static fields.
        synchronized (CipherState2.internalLock) {
            char[] state = seedChars.clone();
            char[] carry = initChars.clone();
            state[0] = (char) (mask ^ state[0]);
            carry[2] += (char) shift;
            int length = dataChars.length;
            char[] output = new char[length];
            CipherState2.index = 0;
            while (CipherState2.index < length) {
                int carryIndex = (CipherState2.index + 2) % 4;
                int stateIndex = (CipherState2.index + 3) % 4;
                // current holds the new state value until the carry for the same slot has been
                // computed from the old one.
                CipherState2.current = (char) ((state[CipherState2.index % 4] * 32718 + carry[carryIndex]) % 65535);
                carry[stateIndex] = (char) ((state[stateIndex] * 32718 + carry[carryIndex]) / 65535);
                state[stateIndex] = CipherState2.current;
                int outIndex = CipherState2.index;
                char dataChar = dataChars[CipherState2.index];
                // Output is masked with longKey, intKey and charKey, then narrowed to char.
                output[outIndex] = (char) (int) (state[stateIndex] ^ dataChar ^ longKey ^ intKey ^ charKey);
                CipherState2.index++;
            }
            result = new String(output);
        }
        return result;
    }
}
