/*
 * Builds a JSON object describing the device and the identity state it was constructed with.
 * buildDeviceInfo starts from the caller's object, or an empty one, and adds the value and user id
 * from the DeviceIdState. When asked, it also adds many more fields, directly and through
 * SystemInfoCollector and JsonFieldCollector. Every key name is produced at run time by
 * decodeString or decodeInt, two static routines that keep their scratch state in lock-guarded
 * DecodeState and CipherUtils fields. The static stateIndex and stateSeed counters are rewritten
 * by buildDeviceInfo and getConfig, but neither method's result depends on them.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {
    /**
     * Passed to the collectors and to getDeviceValue(context) when the optional fields are added.
     */
    private Context context;
    /**
     * Source of the value, user id, flag, id type, label and enabled state written into every
     * result; getConfig hands back this same instance.
     */
    private DeviceIdState config;

    /**
     * Shared by all instances; only the counter arithmetic in buildDeviceInfo and getConfig
     * touches these two, and nothing reads them back to decide a result.
     */
    private static int stateIndex = 1;
    private static int stateSeed;
    /**
     * Subtracted from every character in decodeString after the per-call shift is added.
     */
    private static int xorSeed = 164;

    /**
     * Key table for decodeInt; each call works on a clone and reads entries 0 through 17.
     */
    private static int[] keyWords = new int[]{
    };

    public DeviceInfoBuilder(Context context, DeviceIdState config) {
        this.context = context;
        this.config = config;
        // The new DeviceContext is not kept, so its constructor's work with the context is the
        // only effect of this line.
        new DeviceContext(context);
    }

    /**
     * Returns the filled object. mockDeviceSwitch and includeVpnState are used only when
     * isIncludeInfo is true: the first as a value, the second passed on to appendOptionalInfo.
     */
    public JSONObject buildDeviceInfo(JSONObject deviceInfo, boolean mockDeviceSwitch,
                                      boolean isIncludeInfo, boolean includeVpnState) throws
            JSONException {
        stateSeed = (stateIndex + 39) % 128;
        // A null argument becomes an empty object, so copyJson always gets something to copy and
        // the base fields still go in.
        deviceInfo = deviceInfo == null ? new JSONObject() : deviceInfo;
        // All further puts go to the object returned by copyJson, not to the reference the caller
        // passed.
        deviceInfo = JsonUtils.copyJson(deviceInfo);
        // The thread time only feeds a decode argument; it is not stored in the result.
        long threadTime = SystemClock.currentThreadTimeMillis();
        deviceInfo.put(
                decodeString(
                        true,
                        5 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                        "",
                        6 - (KeyEvent.getMaxKeyCode() >> 16),
                        267 - TextUtils.indexOf("", "", 0, 0)
                ).intern(),
                config.getValue()
        );
        String userId = config.getUserId();

        // TextUtils.isEmpty is true for both null and "", so the user id key is absent rather than
        // empty in those cases.
        if (!TextUtils.isEmpty(userId)) {
            deviceInfo.put(
                    decodeString(
                            false,
                            4 - TextUtils.getCapsMode("", 0, 0),
                            "",
                            4 + (ViewConfiguration.getLongPressTimeout() >> 16),
                            272 - KeyEvent.getDeadChar(0, 0)
                    ).intern(),
                    userId
            );
        }

        // Everything up to the closing brace is skipped when isIncludeInfo is false, leaving just
        // the value and the optional user id.
        if (isIncludeInfo) {// include collected info
            stateSeed = (stateIndex + 51) % 128;
            deviceInfo.put(
                    decodeInt(new int[]{},
                            5 - Color.argb(0, 0, 0, 0)
                    ).intern(),
                    config.isFlagged()
            );
            deviceInfo.put(decodeString(
                    true, 2 + (ViewConfiguration.getJumpTapTimeout() >> 16), "",
                    android.os.Process.getGidForName("") + 4,
                    270 - ImageFormat.getBitsPerPixel(0)).intern(), config.getDeviceIdType());
            deviceInfo.put(
                    decodeInt(new int[]{},
                            3 + (ViewConfiguration.getEdgeSlop() >> 16)
                    ).intern(),
                    config.getLabel()
            );
            deviceInfo.put(
                    decodeString(
                            true,
                            2 + Color.argb(0, 0, 0, 0),
                            "",
                            2 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            272 + (ViewConfiguration.getTapTimeout() >> 16)
                    ).intern(),
                    config.isEnabled()
            );
            // These locals are only arguments for the next key's decodeString call.
            int rotation = 2 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            int length = 16777218 + Color.rgb(0, 0, 0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            // The value is the raw zone offset in hours as a double, e.g. 19,800,000 ms /
            // 3,600,000 = 5.5. getRawOffset leaves out daylight saving, so it does not change with
            // the season.
            deviceInfo.put(
                    decodeString(
                            false,
                            rotation,
                            "",
                            length,
                            284 - (scrollFriction > 0.0f ? 1
                                    : scrollFriction == 0.0f ? 0 : -1)
                    ).intern(),
                    Calendar.getInstance().getTimeZone().getRawOffset() / (3.6 * 1000 * 1000)// Gmt
            );
            deviceInfo.put(decodeString(
                    false, 2 - TextUtils.indexOf("", ""), "",
                    5 - ExpandableListView.getPackedPositionGroup(0L),
                    269 - View.resolveSize(0, 0)).intern(),
                    IronSourceAdQuality.getSDKVersion()
            );
            deviceInfo.put(decodeString(
                    false, 1 - (ViewConfiguration.getTapTimeout() >> 16), "",
                    1 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                    279 - TextUtils.lastIndexOf("", '0', 0)).intern(),
                    SystemInfoCollector.collectValue());
            deviceInfo.put(decodeInt(new int[]{},
                    5 + Color.alpha(0)).intern(),
                    Build.MODEL
            );
            deviceInfo.put(decodeInt(new int[]{},
                    11 - TextUtils.indexOf("", '0', 0)).intern(),
                    Build.MANUFACTURER
            );
            // Both the key and the value here are decoded strings; nothing from the device goes
            // into this entry.
            deviceInfo.put(
                    decodeInt(new int[]{},
                            8 - TextUtils.indexOf("", "")
                    ).intern(),
                    decodeInt(new int[]{},
                            7 + (ViewConfiguration.getKeyRepeatTimeout() >> 16)
                    ).intern()
            );
            int touchRotation = 2 - (ViewConfiguration.getTouchSlop() >> 8);
            int touchLength = 4 + TextUtils.indexOf("", '0');
            long elapsedRealtime = SystemClock.elapsedRealtime();
            deviceInfo.put(
                    decodeString(
                            false,
                            touchRotation,
                            "",
                            touchLength,
                            277 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)
                    ).intern(),
                    JsonFieldCollector.getDeviceValue()
            );

            deviceInfo.put(
                    decodeInt(
                            new int[]{},
                            2 - (ViewConfiguration.getEdgeSlop() >> 16)
                    ).intern(),
                    JsonFieldCollector.getDeviceValue(context)
            );
            // The collectors write into the same object. JSONObject.put replaces an existing key,
            // so a key written by a later call wins; the order of these calls and of the put below
            // decides which value survives.
            SystemInfoCollector.appendInfo(context, deviceInfo);
            JsonFieldCollector.appendContextInfo(context, deviceInfo);
            JsonFieldCollector.appendOptionalInfo(context, deviceInfo, includeVpnState);
            JsonFieldCollector.appendDeviceInfo(deviceInfo);
            JsonFieldCollector.appendSystemInfo(deviceInfo);
            int gidRotation = -android.os.Process.getGidForName("");
            int maskLength = 5 + (byte) KeyEvent.getModifierMetaStateMask();
            long threadTime1 = SystemClock.currentThreadTimeMillis();
            // Written after the earlier collectors and before the app and environment ones, so
            // only those later calls could still replace it.
            deviceInfo.put(decodeString(
                    false, gidRotation, "", maskLength,
                    276 - (threadTime1 < -1L ? -1 : threadTime1 == -1L ? 0 : 1)).intern(),
                    mockDeviceSwitch);
            JsonFieldCollector.appendAppInfo(context, deviceInfo);
            JsonFieldCollector.appendEnvironmentInfo(context, deviceInfo);

            JsonFieldCollector.appendStatusInfo(deviceInfo);
        }

        // Counter update only; the returned object does not depend on it.
        stateSeed = (stateIndex + 93) % 128;
        return deviceInfo;
    }

    /**
     * Returns the DeviceIdState given to the constructor; the two counter writes leave stateIndex
     * at seed plus 13, modulo 128.
     */
    public final DeviceIdState getConfig() {
        int seed = stateSeed;
        stateIndex = (seed + 81) % 128;
        DeviceIdState config = this.config;
        stateIndex = (seed + 13) % 128;
        return config;
    }

    /**
     * Decodes in three steps: each char of encoded gets shift added and xorSeed subtracted, the
     * array is rotated left by rotation, and it is reversed if asked. For example, char 300 with
     * shift 270 gives 300 + 270 - 164 = 406. encoded must hold at least length chars.
     */
    private static String decodeString(boolean reverse, int rotation, String encoded, int length, int shift) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        // DecodeState.index and DecodeState.temp are static, so concurrent calls would corrupt
        // each other's loop without this lock.
        synchronized (DecodeState.lock) {
            char original[] = new char[length];

            for (DecodeState.index = 0; DecodeState.index < length; DecodeState.index++) {
                DecodeState.temp = chars[DecodeState.index];
                original[DecodeState.index] = (char) (DecodeState.temp + shift);
                // Compound subtraction narrows back to char, so results below zero wrap modulo
                // 65536 instead of failing.
                original[DecodeState.index] -= xorSeed;
            }
            // Rotation moves the first rotation chars to the end: length 5, rotation 2 turns a b c
            // d e into c d e a b. A rotation of zero or less skips this step, and one above length
            // would make arraycopy throw.
            if (rotation > 0) {
                DecodeState.shift = rotation;
                char temp[] = new char[length];
                System.arraycopy(original, 0, temp, 0, length);
                System.arraycopy(temp, 0, original, length - DecodeState.shift,
                        DecodeState.shift);
                System.arraycopy(temp, DecodeState.shift, original, 0,
                        length - DecodeState.shift);
            }
            // Reversal comes after rotation, so swapping the two steps would give a different
            // string.
            if (reverse) {
                char temp2[] = new char[length];

                for (DecodeState.index = 0; DecodeState.index < length; DecodeState.index++) {
                    temp2[DecodeState.index] = original[length - DecodeState.index - 1];
                }
                original = temp2;
            }
            return new String(original);
        }
    }

    /**
     * Treats in as pairs of ints, each pair a 64-bit block, and runs 16 rounds on it. Each round
     * XORs one half with a key word, mixes it through substituteWord into the other half and swaps
     * the halves. The output holds two chars per input int, and only the first lg chars are
     * returned, so lg must not exceed twice in.length.
     */
    private static String decodeInt(int[] in, int lg) {
        // The working words and the loop counter are static CipherUtils fields, so the lock keeps
        // concurrent decodes apart.
        synchronized (CipherUtils.lock) {
            char[] tmp = new char[4];
            char[] out = new char[in.length << 1];
            // Cloned because reverseArray works in place; the shared table is never touched, and
            // the two calls per block return the clone to its earlier order.
            int[] key = DeviceInfoBuilder.keyWords.clone();
            for (CipherUtils.counterC = 0; CipherUtils.counterC < in.length;
                 CipherUtils.counterC += 2) {
                // Splitting each int into 16-bit chars and recombining gives the same value, e.g.
                // 0x00010002 becomes 1 and 2, then 65538.
                tmp[0] = (char) (in[CipherUtils.counterC] >> 16);
                tmp[1] = (char) in[CipherUtils.counterC];
                tmp[2] = (char) (in[CipherUtils.counterC + 1] >> 16);
                tmp[3] = (char) in[CipherUtils.counterC + 1];
                CipherUtils.counterA = (tmp[0] << 16) + tmp[1];
                CipherUtils.counterB = (tmp[2] << 16) + tmp[3];
                CipherUtils.reverseArray(key);
                for (int j = 0; j < 16; j++) {
                    CipherUtils.counterA ^= key[j];
                    CipherUtils.counterB = (CipherUtils.substituteWord(CipherUtils.counterA)
                            ^ CipherUtils.counterB);
                    int swap = CipherUtils.counterA;
                    CipherUtils.counterA = CipherUtils.counterB;
                    CipherUtils.counterB = swap;
                }
                // Undoes the swap from the last round before the final key words 16 and 17 are
                // XORed in.
                int swap = CipherUtils.counterA;
                CipherUtils.counterA = CipherUtils.counterB;
                CipherUtils.counterB = swap;
                CipherUtils.counterB = swap ^ key[16];
                CipherUtils.counterA = CipherUtils.counterA ^ key[16 + 1];
                // Unsigned shifts keep sign bits from leaking into the high char.
                tmp[0] = (char) (CipherUtils.counterA >>> 16);
                tmp[1] = (char) CipherUtils.counterA;
                tmp[2] = (char) (CipherUtils.counterB >>> 16);
                tmp[3] = (char) CipherUtils.counterB;
                CipherUtils.reverseArray(key);
                out[CipherUtils.counterC << 1] = tmp[0];
                out[(CipherUtils.counterC << 1) + 1] = tmp[1];
                out[(CipherUtils.counterC << 1) + 2] = tmp[2];
                out[(CipherUtils.counterC << 1) + 3] = tmp[3];
            }
            // Returns only the first lg chars, which drops any padding in the last block.
            return new String(out, 0, lg);
        }

    }
}
