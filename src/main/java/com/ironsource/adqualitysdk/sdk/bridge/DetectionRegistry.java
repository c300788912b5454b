package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DetectionRegistry {
    private static Map<String, List<? extends AdInfo>> checksByName;

    static {
        initConstants();
    }

    private static char mixChar;

    private static int mixSeed;

    private static long mixLong;

    static {
        // Each key is decoded at class load and maps to the checks for one SDK
        Map<String, List<? extends AdInfo>> map = new LinkedHashMap<>();

        long elapsedRealtime = SystemClock.elapsedRealtime();
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        map.put(decodeString(-676280686 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                (byte) (TextUtils.indexOf("", '0') - 107),
                -1966117194 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                (short) (ViewConfiguration.getScrollDefaultDelay() >> 16), -111 - TextUtils.indexOf("", "", 0)).intern(),
                asChecks(new SdkCheck1()));

        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        float pointLength = PointF.length(0.0F, 0.0F);
        map.put(decodeString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 676280688,
                (byte) (78 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)), -1966117189 - TextUtils.indexOf("", '0'),
                (short) (-16777216 - Color.rgb(0, 0, 0)), android.os.Process.getGidForName("") - 113).intern(),
                asChecks(new SdkCheck2()));

        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        map.put(decryptText("\u0000\u0000\u0000\u0000",
                (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1977181384, "",
                (char) (android.os.Process.getGidForName("") + 1), "").intern(), asChecks(new SdkCheck3()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", TextUtils.getCapsMode("", 0, 0), "",
                (char) TextUtils.indexOf("", "", 0, 0), "").intern(), asChecks(new SdkCheck4()));

        map.put(decodeString(View.combineMeasuredStates(0, 0) - 676280686, (byte) (-106 - TextUtils.lastIndexOf("", '0', 0)),
                View.MeasureSpec.makeMeasureSpec(0, 0) - 1966117184,
                (short) (ViewConfiguration.getFadingEdgeLength() >> 16), View.MeasureSpec.makeMeasureSpec(0, 0) - 110)
                .intern(), asChecks(new SdkCheck5.TtAdSdkStrings(), new SdkCheck5.PagSdkStrings()));

        long secondElapsedRealtime = SystemClock.elapsedRealtime();
        map.put(decryptText("\u0000\u0000\u0000\u0000",
                (secondElapsedRealtime < 0L ? -1 : secondElapsedRealtime == 0L ? 0 : 1) - 1, "",
                (char) (ViewConfiguration.getWindowTouchSlop() >> 8), "").intern(), asChecks(new SdkCheck6()));

        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        long secondElapsedCpuTime = android.os.Process.getElapsedCpuTime();
        map.put(decodeString(-676280685 - View.resolveSize(0, 0),
                (byte) (97 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                -1966117175 - (secondElapsedCpuTime < 0L ? -1 : secondElapsedCpuTime == 0L ? 0 : 1),
                (short) View.MeasureSpec.getSize(0), KeyEvent.getDeadChar(0, 0) - 109).intern(), asChecks(new SdkCheck7()));

        float scrollFriction = ViewConfiguration.getScrollFriction();
        map.put(decodeString(-676280681 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) - 18), -1966117167 - Color.alpha(0),
                (short) (ViewConfiguration.getTouchSlop() >> 8), -112 - android.os.Process.getGidForName("")).intern(),
                asChecks(new SdkCheck8()));

        map.put(decodeString(KeyEvent.normalizeMetaState(0) - 676280682, (byte) (Color.green(0) - 79),
                TextUtils.getCapsMode("", 0, 0) - 1966117160, (short) Color.alpha(0),
                (ViewConfiguration.getKeyRepeatDelay() >> 16) - 112).intern(), asChecks(new SdkCheck9()));

        map.put(decodeString(-676280682 - Color.blue(0), (byte) (-24 - KeyEvent.normalizeMetaState(0)),
                KeyEvent.keyCodeFromString("") - 1966117154, (short) ExpandableListView.getPackedPositionGroup(0L),
                -114 - TextUtils.indexOf("", '0', 0, 0)).intern(), asChecks(new SdkCheck10()));

        long secondPackedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        map.put(decryptText("\u0000\u0000\u0000\u0000",
                (secondPackedPositionForChild < 0L ? -1 : secondPackedPositionForChild == 0L ? 0 : 1) - 1027688067, "",
                (char) (TextUtils.getOffsetAfter("", 0) + 5477), "").intern(), asChecks(new SdkCheck11()));

        map.put(decodeString(View.MeasureSpec.getMode(0) - 676280680, (byte) (View.MeasureSpec.getMode(0) + 99),
                -1966117149 - (ViewConfiguration.getEdgeSlop() >> 16),
                (short) (ViewConfiguration.getFadingEdgeLength() >> 16),
                (ViewConfiguration.getTapTimeout() >> 16) - 113).intern(), asChecks(new SdkCheck12()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", ViewConfiguration.getKeyRepeatTimeout() >> 16, "",
                (char) (40860 - TextUtils.getCapsMode("", 0, 0)), "").intern(), asChecks(new SdkCheck13()));

        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        map.put(decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) - 676280679,
                (byte) (Drawable.resolveOpacity(0, 0) + 107),
                -1966117144 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                (short) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                (ViewConfiguration.getKeyRepeatDelay() >> 16) - 108).intern(), asChecks(new SdkCheck14()));

        long thirdPackedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        map.put(decodeString((ViewConfiguration.getEdgeSlop() >> 16) - 676280679,
                (byte) (117 - Drawable.resolveOpacity(0, 0)),
                -1966117135 - (thirdPackedPositionForChild < 0L ? -1 : thirdPackedPositionForChild == 0L ? 0 : 1),
                (short) Color.argb(0, 0, 0, 0), -109 - View.combineMeasuredStates(0, 0)).intern(), asChecks(new SdkCheck15()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", TextUtils.lastIndexOf("", '0') + 1, "",
                (char) (View.getDefaultSize(0, 0) + 7098), "").intern(), asChecks(new SdkCheck16()));

        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        map.put(decryptText("\u0000\u0000\u0000\u0000",
                (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 826376387, "",
                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), "").intern(),
                asChecks(new SdkCheck17.PrimaryCheck(), new SdkCheck17.SecondaryCheck()));

        map.put(decodeString(-676280627 - AndroidCharacter.getMirror('0'),
                (byte) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 86),
                -1966117125 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                (short) TextUtils.getOffsetBefore("", 0), -111 - (ViewConfiguration.getScrollDefaultDelay() >> 16))
                .intern(), asChecks(new SdkCheck18()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", -969720412 - (ViewConfiguration.getLongPressTimeout() >> 16), "",
                (char) (63630 - TextUtils.getOffsetAfter("", 0)), "").intern(), asChecks(new SdkCheck19()));

        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        float minVolume = AudioTrack.getMinVolume();
        map.put(decodeString(-676280672 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                (byte) (105 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                -1966117119 - ImageFormat.getBitsPerPixel(0), (short) KeyEvent.keyCodeFromString(""),
                TextUtils.indexOf("", "", 0, 0) - 110).intern(), asChecks(new SdkCheck20()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", ViewConfiguration.getKeyRepeatTimeout() >> 16, "",
                (char) (4763 - android.os.Process.getGidForName("")), "").intern(), asChecks(new SdkCheck21()));

        float secondComplexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        map.put(decryptText("\u0000\u0000\u0000\u0000", ViewConfiguration.getMinimumFlingVelocity() >> 16, "",
                (char) ((secondComplexToFraction > 0.0F ? 1 : secondComplexToFraction == 0.0F ? 0 : -1) + 23602),
                "").intern(), asChecks(new SdkCheck22()));

        map.put(decodeString(-676280669 - ImageFormat.getBitsPerPixel(0), (byte) (Color.argb(0, 0, 0, 0) - 88),
                TextUtils.lastIndexOf("", '0') - 1966117109, (short) TextUtils.indexOf("", ""),
                (android.os.Process.myTid() >> 22) - 112).intern(), asChecks(new SdkCheck23()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", Drawable.resolveOpacity(0, 0), "",
                (char) (ExpandableListView.getPackedPositionChild(0L) + 1), "").intern(),
                asChecks(new SdkCheck24(), new SdkCheck24.CompanionCheck()));

        map.put(decryptText("\u0000\u0000\u0000\u0000", TextUtils.lastIndexOf("", '0', 0) - 721935075, "",
                (char) (android.os.Process.getGidForName("") + 1), "").intern(), asChecks(new SdkCheck25()));

        float secondPointLength = PointF.length(0.0F, 0.0F);
        long fourthPackedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        map.put(decodeString(ImageFormat.getBitsPerPixel(0) - 676280665,
                (byte) (-21 - (secondPointLength > 0.0F ? 1 : secondPointLength == 0.0F ? 0 : -1)),
                TextUtils.indexOf("", "") - 1966117104, (short) (-1 - TextUtils.indexOf("", '0', 0)),
                -114 - (fourthPackedPositionForChild < 0L ? -1 : fourthPackedPositionForChild == 0L ? 0 : 1))
                .intern(), asChecks(new SdkCheck26()));

        long secondPackedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        long uptimeMillis = SystemClock.uptimeMillis();
        map.put(decodeString(TextUtils.indexOf("", "", 0, 0) - 676280663, (byte) (51 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                (secondPackedPositionForGroup < 0L ? -1 : secondPackedPositionForGroup == 0L ? 0 : 1) - 1966117099,
                (short) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                -114 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), asChecks(new SdkCheck27()));

        checksByName = Collections.unmodifiableMap(map);
    }

    private static List<? extends AdInfo> asChecks(AdInfo... checks) {
        return Arrays.asList(checks);
    }

    private static int keyShift;

    private static int tableBase;

    private static byte[] byteTable;

    private static short[] shortTable;

    private static int charOffset;

    static List<String> getRegisteredNames() {
        return new ArrayList<>(checksByName.keySet());
    }

    static boolean isRegistered(String ad) {
        final List<? extends AdInfo> checks = checksByName.get(ad);

        return checks != null && anyAvailable(checks);
    }

    static List<AdInfo> getChecks(String ad) {
        List<AdInfo> ret = new ArrayList<>();
        for (AdInfo check : checksByName.get(ad)) {
            if (isAvailable(check)) {
                ret.add(check);
            }
        }

        return ret;
    }

    static String getKey() {
        return decryptText("\u0000\u0000\u0000\u0000", 1165354137 - View.combineMeasuredStates(0, 0), "",
                (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 34184), "").intern();
    }

    static AdInfo createCheck() {
        return new FallbackCheck();
    }

    private static boolean anyAvailable(List<? extends AdInfo> checks) {
        for (AdInfo check : checks) {
            if (isAvailable(check)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAvailable(AdInfo check) {
        if (Prode.isSupported()) {
            try {
                check.getSdkClass();
            } catch (Throwable e) {
                return false;
            }
        } else {
            try {
                Class.forName(check.getName());
            } catch (Throwable e) {
                return false;
            }
        }

        return true;
    }

    // Stream cipher over the middle argument, keyed by the first and last arguments
    private static String decryptText(String bytes, int key1, String chars, char keyChar, String integers) {
        char[] bytesarray = integers == null ? null : integers.toCharArray();
        char[] charsarray = chars == null ? null : chars.toCharArray();
        char[] integersarray = bytes == null ? null : bytes.toCharArray();
        String s;
        synchronized (CipherState2.lock) {
            char[] arr1 = bytesarray.clone();
            char[] arr2 = integersarray.clone();
            arr1[0] ^= keyChar;
            arr2[2] += (char) key1;
            int size = charsarray.length;
            char[] chars2 = new char[size];
            CipherState2.index = 0;
            while (CipherState2.index < size) {
                int i1 = (CipherState2.index + 2) % 4;
                int i2 = (CipherState2.index + 3) % 4;
                CipherState2.state = (char) ((arr1[CipherState2.index % 4] * 32718 + arr2[i1]) % 65535);
                arr2[i2] = (char) ((arr1[i2] * 32718 + arr2[i1]) / 65535);
                arr1[i2] = CipherState2.state;
                chars2[CipherState2.index] = (char) (charsarray[CipherState2.index] ^ arr1[i2] ^ mixLong ^ mixSeed ^ mixChar);
                CipherState2.index++;
            }
            s = new String(chars2);
        }
        return s;
    }

    // Rebuilds a string from deltas stored backwards in the byte or short table
    private static String decodeString(int charBase, byte xorKey, int offset, short delta, int lengthBase) {
        synchronized (DecodeState5.lock) {
            StringBuilder builder = new StringBuilder();

            int length = keyShift + lengthBase;
            // A length of -1 means the real length is stored in the table
            boolean lengthInTable = length == -1;

            if (lengthInTable) {
                length = byteTable != null ?
                        (byte) (byteTable[tableBase + offset] + keyShift) :
                        (short) (shortTable[tableBase + offset] + keyShift);
            }

            if (length > 0) {
                DecodeState5.position = (tableBase + offset) + length - 2 + (lengthInTable ? 1 : 0);
                DecodeState5.key = xorKey;
                DecodeState5.current = (char) (charOffset + charBase);
                builder.append(DecodeState5.current);
                DecodeState5.previous = DecodeState5.current;
                DecodeState5.count = 1;

                while (DecodeState5.count < length) {
                    if (byteTable != null) {
                        DecodeState5.current = (char) (DecodeState5.previous +
                                ((byte) (byteTable[DecodeState5.position--] + delta) ^ DecodeState5.key));
                    } else {
                        DecodeState5.current = (char) (DecodeState5.previous +
                                ((short) (shortTable[DecodeState5.position--] + delta) ^ DecodeState5.key));
                    }

                    builder.append(DecodeState5.current);
                    DecodeState5.previous = DecodeState5.current;
                    DecodeState5.count++;
                }
            }

            return builder.toString();
        }
    }

    static void initConstants() {
        mixLong = 0;
        mixSeed = -1607586708;
        mixChar = 0;
        tableBase = 1966117195;
        keyShift = 119;
        charOffset = 676280752;
        byteTable = new byte[]{
        };
    }
}
