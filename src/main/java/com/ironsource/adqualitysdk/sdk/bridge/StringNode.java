package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class StringNode extends Expression {

    private static int flagA = 1;
    private String value;
    private static int phase = 0;

    public StringNode(String value, TaggedValue token) {
        super(token);
        this.value = StringCodec.unescape(value);
    }

    @Override
    public EvalResult evaluate(CallRequest request, BridgeContext bridgeContext) {
        EvalResult result = new EvalResult(bridgeContext.getStringResolver().resolve(StringUtils.split(this.value, decode(false, 3 - KeyEvent.normalizeMetaState(0), "\u0001\u0013\u0013\uffce\u0003\f", MotionEvent.axisFromString("") + 7, TextUtils.getOffsetAfter("", 0) + 241).intern())));

        int i = phase + 107;
        flagA = i % 128;

        return result;
    }

    @Override
    public String toString() {
        String toStringResult;
        int i = flagA + 125;
        phase = i % 128;
        if (i % 2 != 0) {
            toStringResult = this.value;
            ((StringNode) null).superHashCode();
        } else {
            toStringResult = this.value;
        }

        return toStringResult;
    }

    @Override
    public boolean equals(Object another) {

        if (this != another) {
            if ((another != null)) {
                if (getClass() == another.getClass()) {
                    StringNode input = (StringNode) another;
                    if (value != null) {
                        return value.equals(input.value);
                    } else {
                        return input.value == null;
                    }
                }

                return false;
            }

        } else {

            int j = flagA;
            phase = (j + 5) % 128;
            int k = j + 23;
            phase = k % 128;
            if (k % 2 != 0) {
                int unused = ((Object[]) null).length;
            }
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int j = flagA;
        int step = j + 25;
        phase = step % 128;

        if (step % 2 != 0) {
            int unused = 93 / 0;
        }

        if (value == null) {
            j += 27;
            phase = j % 128;
            return 0;
        }

        j += 19;
        phase = j % 128;
        int hashCode = value.hashCode();
        phase = (flagA + 73) % 128;
        return hashCode;
    }

    private static int delta = 145;

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its chars.
    private static String decode(boolean reverse, int rotation, String encoded, int length, int shift) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        String result;
        synchronized (DecodeState.lock) {
            char[] data = new char[length];
            for (DecodeState.index = 0; DecodeState.index < length; ++DecodeState.index) {
                DecodeState.tempValue = source[DecodeState.index];
                data[DecodeState.index] = (char) (DecodeState.tempValue + shift);

                data[DecodeState.index] = (char) (data[DecodeState.index] - delta);
            }

            if (rotation > 0) {
                DecodeState.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(data, 0, copy, 0, length);
                System.arraycopy(copy, 0, data, length - DecodeState.shift, DecodeState.shift);
                System.arraycopy(copy, DecodeState.shift, data, 0, length - DecodeState.shift);
            }

            if (reverse) {
                char[] copy = new char[length];

                for (DecodeState.index = 0; DecodeState.index < length; ++DecodeState.index) {
                    copy[DecodeState.index] = data[length - DecodeState.index - 1];
                }

                data = copy;
            }

            result = new String(data);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
