/*
 * Reads one ad-configuration entry from a JSONObject. The name, label and description go through
 * StringCodec.decode, and the ad type is parsed from a numeric string. Extras and keywords are
 * taken without decoding. As in AdConfig, each member name is rebuilt by decodeString from this
 * class's own byte table and offsets while DecodeState5.lock is held. Because the lock is shared,
 * decoding here waits on decoding in other classes that use the same state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AdConfigEntry {
    private String name;
    private String description;
    private ISAdQualityAdType adType;
    private String label;
    private JSONObject extras;
    private List<String> keywords;
    /**
     * json must be non-null, since every field is read through a json.opt* call with no null
     * check.
     */
    public AdConfigEntry(JSONObject json) {
        // adType stays UNKNOWN unless the type member holds a non-empty string.
        this.adType = ISAdQualityAdType.UNKNOWN;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        this.name = StringCodec.decode(json.optString(decodeString((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                - 944972177, (byte) (103 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                -2063275628 - View.resolveSize(0, 0), (short) (AndroidCharacter.getMirror('0') - 48),
                ExpandableListView.getPackedPositionGroup(0L) - 36).intern()));
        int typeStart = (ViewConfiguration.getEdgeSlop() >> 16) - 944972197;
        byte typeMask = (byte) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 98);
        float complexToFloat = TypedValue.complexToFloat(0);
        int typeIndex = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 2063275625;
        short typeShift = (short) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // The type member is decoded as a string before it is parsed as a number.
        String typeStr = StringCodec.decode(json.optString(decodeString(typeStart, typeMask, typeIndex, typeShift,
                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 35).intern()));
        // TextUtils.isEmpty treats both null and "" as empty. For example, "3" goes to fromInt(3),
        // while a non-numeric value such as "x" makes Integer.parseInt throw NumberFormatException
        // out of the constructor.
        if(!TextUtils.isEmpty(typeStr)) {
            this.adType = ISAdQualityAdType.fromInt(Integer.parseInt(typeStr));
        }
        int extrasStart = -944972182 - (ViewConfiguration.getTapTimeout() >> 16);
        byte extrasMask = (byte) ((ViewConfiguration.getPressedStateDuration() >> 16) - 86);
        int extrasIndex = -2063275572 - AndroidCharacter.getMirror('0');
        short extrasShift = (short) (-1 - TextUtils.lastIndexOf("", '0', 0));
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // optJSONObject gives null when the member is absent or not an object, so extras may be
        // null.
        this.extras = json.optJSONObject(decodeString(extrasStart, extrasMask, extrasIndex, extrasShift,
                (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 35).intern());
        // Unlike the other string members, keywords are not passed through StringCodec.decode.
        this.keywords = JsonUtils.getStringList(json,
                decodeString((ViewConfiguration.getLongPressTimeout() >> 16) - 944972197,
                (byte) (-51 - TextUtils.indexOf("", "", 0, 0)), TextUtils.getTrimmedLength("") - 2063275615,
                (short) Gravity.getAbsoluteGravity(0, 0), -30 - Color.alpha(0)).intern(), new ArrayList<String>());
        // label and description, like name, fall back to decoding "" when their members are
        // absent, because optString returns an empty string.
        this.label = StringCodec.decode(json.optString(decodeString(-944972176 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                (byte) (-126 - (byte) KeyEvent.getModifierMetaStateMask()),
                AndroidCharacter.getMirror('0') - 2063275654, (short) Color.blue(0), -30 - View.MeasureSpec.getSize(0))
                .intern()));
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        this.description = StringCodec.decode(json.optString(decodeString((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)
                - 944972175, (byte) (KeyEvent.keyCodeFromString("") - 46),
                -2063275597 - (ViewConfiguration.getTouchSlop() >> 8),
                (short) (ViewConfiguration.getScrollBarSize() >> 8),
                (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 26).intern()));
    }

    public final String getName() {
        return name;
    }

    public final ISAdQualityAdType getAdType() {
        return adType;
    }

    public final JSONObject getExtras() {
        return extras;
    }

    /**
     * Returns the stored list itself; callers that modify it change this entry.
     */
    public final List<String> getKeywords() {
        return keywords;
    }

    public final String getLabel() {
        return label;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * These offsets differ from AdConfig's, so the same arguments decode to different text here.
     */
    private static int indexOffset = 2063275628;
    private static int lengthOffset = 40;

    /**
     * Uses the same algorithm as AdConfig.decodeString, with this class's table and offsets. For
     * example, with p = indexOffset + opOffset and a length of 2, it emits key + charOffset, then
     * one character derived from the entry at p.
     */
    private static String decodeString(int key, byte dataOffset, int opOffset, short bitOffset, int length) {
        String result = null;
        final Object lock = DecodeState5.lock;
        // The lock is the same object AdConfig locks on, so entries decoded inside AdConfig's
        // constructor decode one at a time alongside it.
        synchronized (lock) {
            StringBuilder decoded = new StringBuilder();
            int lengthInner = lengthOffset + length;
            boolean isEncrypted = lengthInner == -1;
            if (isEncrypted) {
                if (byteData != null) {
                    lengthInner = (byte) (byteData[indexOffset + opOffset] + lengthOffset);
                } else {
                    lengthInner = (short) (shortData[indexOffset + opOffset] + lengthOffset);
                }
            }
            if (lengthInner > 0) {
                DecodeState5.index = opOffset + lengthInner - 2 + indexOffset + (isEncrypted ? 1 : 0);
                DecodeState5.key = dataOffset;
                DecodeState5.current = (char) (key + charOffset);
                decoded.append(DecodeState5.current);
                DecodeState5.previous = DecodeState5.current;
                for (DecodeState5.counter = 1; DecodeState5.counter < lengthInner; DecodeState5.counter++) {
                    if (byteData != null) {
                        // The byte cast wraps the sum into -128..127 before the XOR; for example,
                        // 120 + 10 = 130 becomes -126.
                        DecodeState5.current = (char) (DecodeState5.previous + ((byte) (byteData[DecodeState5.index--] + bitOffset) ^ DecodeState5.key));
                    } else {
                        DecodeState5.current = (char) (DecodeState5.previous + ((short) (shortData[DecodeState5.index--] + bitOffset) ^ DecodeState5.key));
                    }
                    decoded.append(DecodeState5.current);
                    DecodeState5.previous = DecodeState5.current;
                }
            }
            result = decoded.toString();
        }
        return result;
    }

    private static short[] shortData;
    /**
     * The table is read backward from the computed start, and each entry is combined with the
     * previous character.
     */
    private static byte[] byteData = { -110, -112, 98, -105, -107, 71, -110, 97, -84, -90, 69, -69, 91, -61, 49, 56, -58, 62, -64, 56, -36, -49, -114, 114, -117, -128, -96, 76, -111, 127, 112, -33, 35, -46, -35, -52, 6, 46, -64, 46, -63, 38, 47, 60, 0, 0, 0, 0, 0, 0 };

    /**
     * Added to the key argument to form the first character of every decoded string in this class.
     */
    private static int charOffset = 944972294;
}
