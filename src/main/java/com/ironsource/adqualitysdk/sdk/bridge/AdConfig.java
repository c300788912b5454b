/*
 * Reads one ad configuration from a JSONObject. The endpoint comes from the encodedEndpoint
 * argument. The key, enabled flag, tag list, entry list and two rule maps come from JSON members
 * whose names are rebuilt at runtime by decodeString. List elements and map values become typed
 * objects through anonymous JsonParser instances handed to JsonUtils. nonNullList and nonNullMap
 * replace a missing result with an empty collection. decodeString reads a private byte table while
 * holding DecodeState5.lock and writing the scratch fields shared in DecodeState5, so every
 * decodeString call that uses that lock runs one at a time.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdConfig {
    private String endpoint;
    private String key;
    private boolean enabled;
    private List<String> tags;
    private List<AdConfigEntry> entries;
    private Map<String, FlagConfig> fieldRules;
    private Map<String, Function> valueRules;
    /**
     * placement is used only by the value-rule parser, which hands it to Function.createValueRule
     * for each value-rule object.
     */
    public AdConfig(String placement, String encodedEndpoint, JSONObject json) {
        this.endpoint = StringCodec.decode(encodedEndpoint);
        // Each JSON member name below comes from decodeString, with arguments built from platform
        // call results. Any change to those expressions changes the decoded characters. The lookup
        // then misses and the field silently gets its default.
        float minVolume = AudioTrack.getMinVolume();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int keyStart = -1418849227 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        byte keyMask = (byte) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 3);
        int keyIndex = 1389869904 - TextUtils.indexOf("", '0', 0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // optString gives an empty string when the member is absent, so StringCodec.decode
        // receives "" rather than null in that case.
        this.key = StringCodec.decode(json.optString(decodeString(keyStart, keyMask, keyIndex,
                (short) (-29 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                -96 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern()));
        int enabledStart = -1418849245 - View.MeasureSpec.getMode(0);
        byte enabledMask = (byte) ((ViewConfiguration.getTapTimeout() >> 16) - 24);
        int enabledIndex = 1389869910 - TextUtils.getCapsMode("", 0, 0);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        // optBoolean gives false when the member is absent or cannot be read as a boolean, so such
        // a config is disabled.
        this.enabled = json.optBoolean(decodeString(enabledStart, enabledMask, enabledIndex,
                (short) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 70),
                Color.blue(0) - 96).intern());
        float pointLength = PointF.length(0.0F, 0.0F);
        this.tags = nonNullList(JsonUtils.toList(json.optJSONArray(decodeString((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) - 1418849233,
                (byte) (Color.alpha(0) - 48), TextUtils.lastIndexOf("", '0', 0) + 1389869919,
                (short) ((ViewConfiguration.getLongPressTimeout() >> 16) - 27), TextUtils.getTrimmedLength("") - 96)
                .intern()), new JsonParser<String>() {
            @Override
            public String parse(Object value) {
                // A Java null element becomes an empty string and any other value becomes its
                // toString(); for example, the number 5 becomes "5".
                String ret = value != null ? value.toString() : null;
                ret = ret != null ? ret : "";
                return ret;
            }
        }));
        this.entries = nonNullList(JsonUtils.toList(json.optJSONArray(decodeString(Color.red(0) - 1418849227, (byte) (TextUtils.indexOf("", '0') - 80),
                1389869924 - MotionEvent.axisFromString(""), (short) (-86 - TextUtils.indexOf("", '0', 0, 0)),
                Color.green(0) - 96).intern()), new JsonParser<AdConfigEntry>() {
            @Override
            public AdConfigEntry parse(Object value) {
                // Only JSONObject elements are passed through as objects; any other element is
                // handed to AdConfigEntry as null.
                return new AdConfigEntry(value instanceof JSONObject ? (JSONObject) value : null);
            }
        }));
        int fieldRulesStart = View.combineMeasuredStates(0, 0) - 1418849241;
        byte fieldRulesMask = (byte) (Color.green(0) - 81);
        float fieldRulesVolume = AudioTrack.getMinVolume();
        this.fieldRules = nonNullMap(JsonUtils.toMap(json.optJSONObject(decodeString(fieldRulesStart, fieldRulesMask,
                (fieldRulesVolume > 0.0F ? 1 : fieldRulesVolume == 0.0F ? 0 : -1) + 1389869930,
                (short) (TextUtils.indexOf("", '0', 0, 0) + 3),
                (ViewConfiguration.getPressedStateDuration() >> 16) - 96).intern()), new JsonParser<FlagConfig>() {
            @Override
            public FlagConfig parse(Object value) {
                // As with entries, a value that is not a JSONObject reaches FlagConfig as null.
                return new FlagConfig(value instanceof JSONObject ? (JSONObject) value : null);
            }
        }));
        int valueRulesStart = TextUtils.lastIndexOf("", '0', 0, 0) - 1418849232;
        byte valueRulesMask = (byte) (-16777174 - Color.rgb(0, 0, 0));
        long valueRulesTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        this.valueRules = nonNullMap(JsonUtils.toMap(json.optJSONObject(decodeString(valueRulesStart, valueRulesMask,
                (valueRulesTimeout < 0L ? -1 : valueRulesTimeout == 0L ? 0 : 1) + 1389869935,
                (short) (42 - KeyEvent.keyCodeFromString("")), TextUtils.getOffsetBefore("", 0) - 96).intern()),
                new JsonParser<Function>() {
            @Override
            public Function parse(Object value) {
                // Each value rule is tied to the placement given to this constructor.
                return Function.createValueRule(placement, value instanceof JSONObject ? (JSONObject) value : null);
            }
        }));
    }

    /**
     * Returns original itself when it is non-null (no copy), otherwise a new empty ArrayList, so
     * the list fields are never null.
     */
    private static <T> List<T> nonNullList(List<T> original) {
        return original == null ? new ArrayList<T>() : original;
    }

    /**
     * Same rule as nonNullList for maps: the argument itself when non-null, otherwise a new empty
     * HashMap.
     */
    private static <K, V> Map<K, V> nonNullMap(Map<K, V> original) {
        return original == null ? new HashMap<K, V>() : original;
    }

    public final String getEndpoint() {
        return endpoint;
    }

    public final String getKey() {
        return key;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by every other user of this
     * AdConfig.
     */
    public final List<String> getTags() {
        return tags;
    }

    public final Map<String, Function> getValueRules() {
        return valueRules;
    }

    public final List<AdConfigEntry> getEntries() {
        return entries;
    }

    public final Map<String, FlagConfig> getFieldRules() {
        return fieldRules;
    }

    /**
     * indexOffset plus opOffset gives the byteData position a string starts from; lengthOffset
     * plus the length argument gives the character count.
     */
    private static int indexOffset = -1389869905;
    private static int lengthOffset = 95;

    /**
     * Builds a string whose first character is key + charOffset. Each later character is the
     * previous one plus ((entry + bitOffset) as a byte, XOR dataOffset), with entries read
     * backward from byteData. For example, previous 'a' (97), entry 3, bitOffset 0 and dataOffset
     * 1 give 97 + (3 ^ 1) = 99, which is 'c'.
     */
    private static String decodeString(int key, byte dataOffset, int opOffset, short bitOffset, int length) {
        String result = null;
        final Object lock = DecodeState5.lock;
        // The index, mask and previous-character values live in shared static fields of
        // DecodeState5, so two unlocked calls would corrupt each other's output.
        synchronized (lock) {
            StringBuilder decoded = new StringBuilder();
            int lengthInner = lengthOffset + length;
            // A combined length of exactly -1 means the real length is stored in the table at
            // indexOffset + opOffset itself.
            boolean isEncrypted = lengthInner == -1;
            if (isEncrypted) {
                if (byteData != null) {
                    lengthInner = (byte) (byteData[indexOffset + opOffset] + lengthOffset);
                } else {
                    lengthInner = (short) (shortData[indexOffset + opOffset] + lengthOffset);
                }
            }
            if (lengthInner > 0) {
                // With p = indexOffset + opOffset and a length of 3, a given length reads p+1 then
                // p. A length taken from the table starts one slot higher and reads p+2 then p+1,
                // skipping slot p, which held the length.
                DecodeState5.index = opOffset + lengthInner - 2 + indexOffset + (isEncrypted ? 1 : 0);
                DecodeState5.key = dataOffset;
                // The (char) cast keeps only the low 16 bits; for example, 65601 becomes 65.
                DecodeState5.current = (char) (key + charOffset);
                decoded.append(DecodeState5.current);
                DecodeState5.previous = DecodeState5.current;
                // Each character depends on every earlier one, so starting at the wrong index
                // corrupts all later characters, not just one.
                for (DecodeState5.counter = 1; DecodeState5.counter < lengthInner; DecodeState5.counter++) {
                    if (byteData != null) {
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
     * Entries are added to the previous character, not stored as characters, so altering one entry
     * changes every later character of each string that reads it.
     */
    private static byte[] byteData = { -90, 17, 41, 35, 26, -87, 62, 47, 76, 91, 46, 62, 46, -88, -20, -8, -18, 64, -13, 67, -90, -87, 3, -11, -78, -89, 78, -89, -92, 62, -68, -88, -5, -75, 3, -76, -5, -88 };

    /**
     * Added to the key argument to form the first character of every decoded string.
     */
    private static int charOffset = 1418849342;
}
