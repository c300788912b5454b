/*
 * Reads five display settings from a JSON object: title, subtitle, image URL, click URL and an
 * enabled flag. It exposes them through getters. Each JSON key name is built by decryptString from
 * the static tables, using arguments worked out from Android framework calls. The static flowIndex
 * and flowCounter counters are shared by the getters and rewritten modulo 128 on each call.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.json.JSONObject;

public final class RemoteSettings {
    private static int flowIndex;
    private static int flowCounter = 1;
    /**
     * Together these are the static inputs of decryptString. dataOffset plus a call's offset
     * indexes into byteData, or into shortData when byteData is null. lengthBias is added to each
     * call's length argument, and charBase is added to its start value to form the first char.
     */
    private static int dataOffset = 1972314206;
    private static short[] shortData;
    private static int lengthBias = 57;
    private static int charBase = -1068531306;
    private static byte[] byteData = {};
    /**
     * All five fields keep their Java defaults, null or false, when the constructor receives a
     * null object.
     */
    private String title;
    private String subtitle;
    private String imageUrl;
    private String clickUrl;
    private boolean enabled;

    public RemoteSettings(JSONObject object) {
        // optString and optBoolean do not throw on a missing key. They give a string value or
        // false, so a sparse JSON object still yields a usable instance.
        if (object != null) {
            title = object.optString(decryptString(1068531425 - View.getDefaultSize(0, 0),
                    (byte) (android.os.Process.myTid() >> 22), -1972314206 - View.resolveSize(0, 0),
                    (short) (-9 - ImageFormat.getBitsPerPixel(0)), TextUtils.indexOf("", '0') - 49).intern());
            subtitle = object.optString(decryptString(1068531405 - (ViewConfiguration.getTouchSlop() >> 8),
                    (byte) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    -1972314200 - View.combineMeasuredStates(0, 0),
                    (short) ((ViewConfiguration.getScrollDefaultDelay() >> 16) - 22),
                    View.combineMeasuredStates(0, 0) - 51).intern());
            float complexToFloat = TypedValue.complexToFloat(0);
            int start = 1068531407 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            byte key = (byte) (TextUtils.indexOf("", '0', 0, 0) + 1);
            int offset = (ViewConfiguration.getLongPressTimeout() >> 16) - 1972314195;
            short shift = (short) (MotionEvent.axisFromString("") - 99);
            float length = PointF.length(0.0F, 0.0F);
            imageUrl = object.optString(decryptString(start, key, offset, shift, -52 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern());
            clickUrl = object.optString(decryptString(1068531425 - KeyEvent.normalizeMetaState(0),
                    (byte) KeyEvent.keyCodeFromString(""), -1972314192 - TextUtils.indexOf("", '0'),
                    (short) (TextUtils.lastIndexOf("", '0', 0) + 41), -50 - TextUtils.getOffsetAfter("", 0)).intern());
            float maxVolume = AudioTrack.getMaxVolume();
            float complexToFloat1 = TypedValue.complexToFloat(0);
            enabled = object.optBoolean(decryptString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1068531422,
                    (byte) (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1),
                    -1972314185 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                    (short) (-31 - TextUtils.getCapsMode("", 0, 0)),
                    -47 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern());
        }
    }

    public final String getTitle() {
        int base = flowIndex;
        int step = base + 19;
        flowCounter = step % 128;
        String value;
        if (step % 2 != 0) {
            value = title;
        } else {
            value = title;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        base += 17;
        flowCounter = base % 128;
        int parity = base % 2;
        return value;
    }

    public final String getSubtitle() {
        int step = flowIndex + 5;
        flowCounter = step % 128;
        String value;
        if (step % 2 == 0) {
            value = subtitle;
            try {
                int unused = 33 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            value = subtitle;
        }
        return value;
    }

    public final String getImageUrl() {
        int step = flowIndex + 39;
        int next = flowCounter = step % 128;
        int parity = step % 2;
        String value = imageUrl;
        int after = next + 65;
        flowIndex = after % 128;
        int afterParity = after % 2;
        return value;
    }

    public final String getClickUrl() {
        int step = flowCounter + 55;
        int next = flowIndex = step % 128;
        int parity = step % 2;
        String value = clickUrl;
        int after = next + 37;
        flowCounter = after % 128;
        if (after % 2 != 0) {
            return value;
        }
        try {
            ((RemoteSettings) null).superHashCode();
            return value;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean isEnabled() {
        int step = flowCounter + 85;
        flowIndex = step % 128;
        boolean value;
        if (step % 2 == 0) {
            value = enabled;
        } else {
            value = enabled;
            try {
                ((RemoteSettings) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    // Decodes an obfuscated string literal stored as character deltas in the data table.
    private static String decryptString(int start, byte key, int offset, short shift, int lengthDelta) {
        String result;
        synchronized (DeltaDecoder.lock) {
            StringBuilder builder = new StringBuilder();
            int bias = lengthBias;
            // The requested length is lengthDelta + lengthBias. With the bias of 57, a lengthDelta
            // of -54 asks for 3 chars.
            int length = lengthDelta + bias;
            int noAdjust = 0;
            int fromTable;
            // The value -1 is a marker meaning the real length is stored in the table at
            // dataOffset + offset, plus the bias. The output then starts one slot after that
            // entry.
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] bytes = byteData;
                if (bytes != null) {
                    length = (byte) (bytes[dataOffset + offset] + bias);
                } else {
                    length = (short) (shortData[dataOffset + offset] + bias);
                }
            }
            // A length of zero or less skips all decoding, so no chars are appended. For length 3,
            // one start char is written, then two table entries are applied.
            if (length > 0) {
                // Points at the last of the length - 1 delta entries, and the loop walks backward
                // from there. For example, with offset + dataOffset = 100 and length 3, it reads
                // 101 and then 100, or 102 and 101 when the length came from the table.
                DeltaDecoder.offset = offset + length - 2 + dataOffset + (fromTable != 0 ? 1 : noAdjust);
                DeltaDecoder.key = key;
                // The first char does not come from the table. It is start + charBase cut down to
                // 16 bits.
                DeltaDecoder.current = (char) (start + charBase);
                builder.append(DeltaDecoder.current);
                DeltaDecoder.previous = DeltaDecoder.current;
                DeltaDecoder.count = 1;
                while (DeltaDecoder.count < length) {
                    byte[] bytes = byteData;
                    // Each next char is the previous char plus (entry + shift) XOR key. Each step
                    // therefore depends on the char before it, and decoding must run in order.
                    if (bytes != null) {
                        byte delta = bytes[DeltaDecoder.offset--];
                        DeltaDecoder.current = (char) (DeltaDecoder.previous + ((byte) (delta + shift) ^ DeltaDecoder.key));
                    } else {
                        short delta = shortData[DeltaDecoder.offset--];
                        DeltaDecoder.current = (char) (DeltaDecoder.previous + ((short) (delta + shift) ^ DeltaDecoder.key));
                    }
                    builder.append(DeltaDecoder.current);
                    DeltaDecoder.previous = DeltaDecoder.current;
                    DeltaDecoder.count++;
                }
            }
            // The lock on DeltaDecoder.lock covers all the shared DeltaDecoder fields, so
            // concurrent callers cannot mix their offsets or counts.
            result = builder.toString();
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
