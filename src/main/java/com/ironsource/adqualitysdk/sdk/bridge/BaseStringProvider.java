package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public abstract class BaseStringProvider implements AdInfo {

    // PAG SDK
    public static final class PagSdkStrings extends BaseStringProvider {

        private static int counter;
        private static int cursor = 1;
        private static long key = -4647099407126866928L;

        @Override
        public final String getDisplayName() {
            int i = counter + 9;
            cursor = i % 128;
            int i2 = i % 2;
            return decodeXor("", Gravity.getAbsoluteGravity(0, 0)).intern();
        }

        @Override
        public final Class getTargetClass() {
            int i = counter + 67;
            int i2 = cursor = i % 128;
            int i3 = i % 2;
            Class<PAGSdk> pagSdkClass = PAGSdk.class;
            int i4 = i2 + 35;
            counter = i4 % 128;
            int i5 = i4 % 2;
            return pagSdkClass;
        }

        private static String decodeXor(String encoded, int flag) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            synchronized (CharShuffler.lock) {
                // Permute characters and copy to a new array
                char[] permutedChars = CharShuffler.permuteChars(key, chars, flag);

                // XOR decryption using prefix-based key
                int prefixLen = 4;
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
    }


    // TT Ad SDK
    public static final class TtAdSdkStrings extends BaseStringProvider {

        private static int cursor = 1;
        private static int counter;
        private static char keyA = '\u5db9';
        private static char keyB = '\u1e86';
        private static char keyC = '\u4db6';
        private static char keyD = '\uefdb';

        @Override
        public final String getDisplayName() {
            int i = counter + 77;
            cursor = i % 128;
            int i2 = i % 2;
            long threadTime = SystemClock.currentThreadTimeMillis();
            String decoded = decodeTea("", (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 34).intern();
            int i3 = counter + 71;
            cursor = i3 % 128;
            if (i3 % 2 != 0) {
                return decoded;
            }
            // Deliberately dereferences null, throwing NullPointerException
            ((TtAdSdkStrings) null).superHashCode();
            return decoded;
        }

        @Override
        public final Class getTargetClass() {
            int i = counter + 9;
            cursor = i % 128;
            Class<TTAdSdk> ttAdSdkClass = TTAdSdk.class;
            if (i % 2 == 0) {
                // Deliberately dereferences null, throwing NullPointerException
                ((TtAdSdkStrings) null).superHashCode();
            }
            return ttAdSdkClass;
        }

        // TEA-style block decryption over pairs of chars
        private static String decodeTea(String data, int length) {
            char[] chars = data != null ? data.toCharArray() : null;

            synchronized (TeaDecoder.lock) {
                char[] result = new char[chars.length];
                for (TeaDecoder.counter = 0; TeaDecoder.counter < chars.length; TeaDecoder.counter += 2) {
                    char[] v = {chars[TeaDecoder.counter], chars[TeaDecoder.counter + 1]};
                    int sum = 58224;

                    for (int i = 0; i < 16; i++) {
                        v[1] -= (((v[0] << 4) + keyD) ^ (v[0] + sum) ^ ((v[0] >>> 5) + keyC));
                        v[0] -= (((v[1] << 4) + keyA) ^ (v[1] + sum) ^ ((v[1] >>> 5) + keyB));
                        sum -= 40503;
                    }
                    result[TeaDecoder.counter] = v[0];
                    result[TeaDecoder.counter + 1] = v[1];
                }
                return new String(result, 0, length);
            }
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }


    private static char[] sChars = {};
    private static char shift = '\u0004';
    private static int cursor = 1;
    private static int counter;

    /** Returns a pair of strings decoded via decodeCipher */
    @Override
    public final PendingRequest.StringPair getPair() {
        PendingRequest.StringPair stringPair = new PendingRequest.StringPair(decodeCipher((byte) ((int) (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 44), 19 - android.os.Process.getGidForName(""), "").intern(), decodeCipher((byte) (23 - ExpandableListView.getPackedPositionType(0L)), (int) (ViewConfiguration.getScrollDefaultDelay() >> 16) + 3, "").intern());
        int i = counter + 63;
        cursor = i % 128;
        int i1 = i % 2;
        return stringPair;
    }

    /** Returns a TextHolder with a decoded string */
    @Override
    public final NetworkAdapter getHolder() {
        TextHolder textHolder = new TextHolder(decodeCipher((byte) (64 - TextUtils.lastIndexOf("", '0', 0, 0)), 8 - MotionEvent.axisFromString(""), "").intern());
        int i = counter + 31;
        cursor = i % 128;
        int i2 = i % 2;
        return textHolder;
    }

    /** Returns a string decoded via decodeCipher */
    @Override
    public final String getLabel() {
        int i = counter + 11;
        cursor = i % 128;
        int i1 = i % 2;
        byte b = (byte) (65 - View.MeasureSpec.getMode(0));
        float minVolume = AudioTrack.getMinVolume();
        String decodeCipher = decodeCipher(b, 9 - (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1)), "").intern();
        int i2 = cursor + 85;
        counter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 10 / 0;
        }
        return decodeCipher;
    }


    // Playfair-style digraph decoding over a shift x shift grid of sChars
    private static String decodeCipher(byte b, int i, String str) {
        char[] chars = str != null ? str.toCharArray() : null;
        synchronized (DecodeContext.lock) {
            char[] cArr = sChars;
            int i3 = shift;
            char[] cArr2 = new char[i];
            if (i % 2 != 0) {
                i--;
                cArr2[i] = (char) (chars[i] - b);
            }
            if (i > 1) {
                for (DecodeContext.counter = 0; DecodeContext.counter < i; DecodeContext.counter += 2) {
                    char c = chars[DecodeContext.counter];
                    DecodeContext.ch1 = c;
                    DecodeContext.ch2 = chars[DecodeContext.counter + 1];
                    if (DecodeContext.ch1 == DecodeContext.ch2) {
                        int i4 = DecodeContext.counter;
                        cArr2[i4] = (char) (c - b);
                        cArr2[i4 + 1] = (char) (DecodeContext.ch2 - b);
                    } else {
                        int i5 = DecodeContext.ch1;
                        DecodeContext.q1 = i5 / i3;
                        DecodeContext.r1 = i5 % i3;
                        int i6 = DecodeContext.ch2;
                        DecodeContext.q2 = i6 / i3;
                        DecodeContext.r2 = i6 % i3;
                        if (DecodeContext.r1 == DecodeContext.r2) {
                            DecodeContext.q1 = ((DecodeContext.q1 + i3) - 1) % i3;
                            DecodeContext.q2 = ((DecodeContext.q2 + i3) - 1) % i3;
                            int i7 = (DecodeContext.q1 * i3) + DecodeContext.r1;
                            int i8 = (DecodeContext.q2 * i3) + DecodeContext.r2;
                            int i9 = DecodeContext.counter;
                            cArr2[i9] = cArr[i7];
                            cArr2[i9 + 1] = cArr[i8];
                        } else if (DecodeContext.q1 == DecodeContext.q2) {
                            DecodeContext.r1 = ((DecodeContext.r1 + i3) - 1) % i3;
                            DecodeContext.r2 = ((DecodeContext.r2 + i3) - 1) % i3;
                            int i10 = (DecodeContext.q1 * i3) + DecodeContext.r1;
                            int i11 = (DecodeContext.q2 * i3) + DecodeContext.r2;
                            int i12 = DecodeContext.counter;
                            cArr2[i12] = cArr[i10];
                            cArr2[i12 + 1] = cArr[i11];
                        } else {
                            int i13 = (DecodeContext.q1 * i3) + DecodeContext.r2;
                            int i14 = (DecodeContext.q2 * i3) + DecodeContext.r1;
                            int i15 = DecodeContext.counter;
                            cArr2[i15] = cArr[i13];
                            cArr2[i15 + 1] = cArr[i14];
                        }
                    }
                }
            }
            return new String(cArr2);
        }
    }

}
