/*
 * Keeps the data of one event and exposes it through string-named commands handled by invoke: two
 * EventState values, five ordered string lists that reject blanks and repeats, and a JSONObject
 * payload holding five text fields plus a key. invoke picks a branch by the hash of the command
 * name, checks the name against a string built at call time by decodeChars or decodeBytes, then
 * calls a private setter, adder or getter. toJson gathers the states, the non-empty lists and the
 * serialized payload into a fresh object. Both string builders share static state in CharCipher
 * and ByteCipher and hold that class's lock while they work.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers commands by name as an Invokable, and reads each command's typed argument with the
 * inherited getArgument.
 */
public class EventPayload extends ArgumentReader implements Invokable {
    /**
     * These parameters are read by decodeChars (xorKey) and decodeBytes (the rest). Any change
     * alters every command name they produce, so invoke would stop matching its cases.
     */
    private static int charBase = -239827962;
    private static int lengthOffset = 51;
    private static short[] shortTable;
    private static long xorKey = 3256967222478584632L;
    private static int tableOffset = -777199490;
    private static byte[] byteTable = {};
    /**
     * Both states start null and are set through setPrimary and setSecondary, which ignore null.
     * Once set, a state can be replaced but never cleared, and toJson leaves out a state that is
     * still null.
     */
    private EventState primaryState;
    private EventState secondaryState;
    /**
     * Each list is filled only through addUnique, so its entries stay non-empty, distinct and in
     * first-insertion order. The getters hand out these same list objects, so a caller that
     * modifies one bypasses those rules.
     */
    private final List<String> firstList = new ArrayList<>();
    private final List<String> secondList = new ArrayList<>();
    private final List<String> thirdList = new ArrayList<>();
    private final List<String> fourthList = new ArrayList<>();
    private final List<String> fifthList = new ArrayList<>();
    /**
     * Holds the five text fields and the key. setPayload replaces the whole object instead of
     * merging into it.
     */
    private JSONObject payload = new JSONObject();

    /**
     * Each list getter returns the live field rather than a copy.
     */
    private List<String> getFirstList() {
        return firstList;
    }

    private List<String> getSecondList() {
        return secondList;
    }

    private List<String> getThirdList() {
        return thirdList;
    }

    private List<String> getFourthList() {
        return fourthList;
    }

    private List<String> getFifthList() {
        return fifthList;
    }

    /**
     * Returns null until setSecondary has received a non-null state.
     */
    private EventState getSecondary() {
        return secondaryState;
    }

    private EventState getPrimary() {
        return primaryState;
    }

    /**
     * Every add method forwards to addUnique or addAllUnique with its own target list, so all five
     * lists follow the same filtering.
     */
    private void addToFirstList(String item) {
        addUnique(item, firstList);
    }

    private void addAllToFirstList(List<String> items) {
        addAllUnique(items, firstList);
    }

    private void addToSecondList(String item) {
        addUnique(item, secondList);
    }

    private void addAllToSecondList(List<String> items) {
        addAllUnique(items, secondList);
    }

    private void addToThirdList(String item) {
        addUnique(item, thirdList);
    }

    private void addAllToThirdList(List<String> items) {
        addAllUnique(items, thirdList);
    }

    private void addToFourthList(String item) {
        addUnique(item, fourthList);
    }

    private void addAllToFourthList(List<String> items) {
        addAllUnique(items, fourthList);
    }

    private void addToFifthList(String field) {
        addUnique(field, fifthList);
    }

    private void addAllToFifthList(List<String> fields) {
        addAllUnique(fields, fifthList);
    }

    /**
     * A null argument leaves the current state as it was, for example when EventState.fromCode
     * yields null.
     */
    private void setSecondary(EventState secondary) {
        if (secondary != null) {
            this.secondaryState = secondary;
        }
    }

    /**
     * Follows the same null rule as setSecondary, written as an early return.
     */
    private void setPrimary(EventState primary) {
        if (primary == null) {
            return;
        }

        this.primaryState = primary;
    }

    /**
     * optString yields an empty string when the key is absent, so an unset label reads the same as
     * an empty one.
     */
    private String getLabel() {
        return payload.optString(StringDecoder.strConst23);
    }

    /**
     * With org.json, put with a null value removes the key. A JSONException is discarded and
     * leaves payload as it was. The key strConst23 is also where toJson writes firstList, one
     * level up.
     */
    private void setLabel(String label) {
        try {
            payload.put(StringDecoder.strConst23, label);
        } catch (JSONException ignored) {
        }
    }

    private String getTitle() {
        return payload.optString(StringDecoder.strConst24);
    }

    /**
     * The title key, strConst24, is also the top-level key under which toJson writes fifthList.
     */
    private void setTitle(String title) {
        try {
            payload.put(StringDecoder.strConst24, title);
        } catch (JSONException ignored) {
        }
    }

    private String getBody() {
        return payload.optString(StringDecoder.strConst26);
    }

    /**
     * The body key, strConst26, is shared with secondList's top-level key in toJson.
     */
    private void setBody(String body) {
        try {
            payload.put(StringDecoder.strConst26, body);
        } catch (JSONException ignored) {
        }
    }

    private String getFooter() {
        return payload.optString(StringDecoder.strConst25);
    }

    /**
     * The footer key, strConst25, is shared with fourthList's top-level key in toJson.
     */
    private void setFooter(String footer) {
        try {
            payload.put(StringDecoder.strConst25, footer);
        } catch (JSONException ignored) {
        }
    }

    private String getHeader() {
        return payload.optString(StringDecoder.strConst27);
    }

    /**
     * The header key, strConst27, is shared with thirdList's top-level key in toJson.
     */
    private void setHeader(String header) {
        try {
            payload.put(StringDecoder.strConst27, header);
        } catch (JSONException ignored) {
        }
    }

    private JSONObject getPayload() {
        return payload;
    }

    /**
     * Stores what JsonUtils.copyJson returns rather than the caller's object. It discards every
     * field set earlier, the key included, so call it before the text setters if both are used.
     */
    private void setPayload(JSONObject payload) {
        this.payload = JsonUtils.copyJson(payload);
    }

    /**
     * Like the text fields, the key reaches toJson output only inside the serialized payload
     * string.
     */
    private void setKey(String key) {
        try {
            payload.put(StringDecoder.strConst34, key);
        } catch (JSONException ignored) {
        }
    }

    private String getKey() {
        return payload.optString(StringDecoder.strConst34);
    }

    /**
     * Silently skips a null list, a null or empty item, and an item already present; presence is
     * found by a linear contains. Example: adding "a", "", "a", "b" in turn leaves [a, b].
     */
    private static void addUnique(String item, List<String> list) {
        if (list != null && !TextUtils.isEmpty(item)) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    /**
     * A null collection adds nothing. Otherwise each element goes through addUnique, so null
     * elements are skipped and duplicates are dropped, whether they repeat inside items or match
     * entries already in targetList.
     */
    private static void addAllUnique(List<String> items, List<String> targetList) {
        if (items != null) {
            for (String item : items) {
                addUnique(item, targetList);
            }
        }
    }

    /**
     * Returns a Boolean typed as Object, so invoke can pass it straight back. Only firstList,
     * secondList and fifthList count. An event with data only in thirdList, fourthList, the states
     * or the payload reports false.
     */
    private Object hasAnyData() {
        if (!(firstList.size() > 0 || secondList.size() > 0 || fifthList.size() > 0)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new object on each call, so every call reflects the data as it is at that moment.
     */
    private JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException at any step skips the later puts and returns the fields written up to
        // that point.
        try {
            if (secondaryState != null) {
                // States are written as their toValue results, not as EventState objects.
                jsonObject.put(StringDecoder.strConst20, secondaryState.toValue());
            }
            if (primaryState != null) {
                jsonObject.put(StringDecoder.strConst21, primaryState.toValue());
            }
            // Each JSONArray is built from the list's contents at this moment. Empty lists are
            // left out rather than written as empty arrays.
            if (firstList.size() > 0) {
                // The lists go at the top level under the same keys the text setters use inside
                // payload, for example firstList under the label key. Because the payload is
                // nested, the two sets of keys never collide.
                jsonObject.put(StringDecoder.strConst23, new JSONArray(firstList));
            }
            if (secondList.size() > 0) {
                jsonObject.put(StringDecoder.strConst26, new JSONArray(secondList));
            }
            if (thirdList.size() > 0) {
                jsonObject.put(StringDecoder.strConst27, new JSONArray(thirdList));
            }
            if (fourthList.size() > 0) {
                jsonObject.put(StringDecoder.strConst25, new JSONArray(fourthList));
            }
            if (fifthList.size() > 0) {
                jsonObject.put(StringDecoder.strConst24, new JSONArray(fifthList));
            }
            // The payload is nested under strConst22 as its string form, not as an object. putOpt
            // skips a null key or value instead of throwing.
            if (payload.length() > 0) {
                jsonObject.putOpt(StringDecoder.strConst22, payload.toString());
            }
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }

    /**
     * Every setter and adder branch returns null, as do an unknown name and a hash match whose
     * name check fails, so a null result does not show whether a command ran. Each case computes
     * its expected name from platform calls on every invocation, before equals runs, and each
     * getArgument call reads index 0 with the type that branch expects.
     */
    @Override
    public final Object invoke(String name, List<Object> args, HandlerContext context) {
        // Command names are obfuscated; the hash selects the candidate, the decoded name confirms it.
        switch (name.hashCode()) {
            case -1836320845:
                if (name.equals(decodeChars("",
                        -1 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                    // Adds one string to firstList. A null, empty or repeated value is dropped.
                    addToFirstList(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case -1833890347: {
                int first = (ViewConfiguration.getJumpTapTimeout() >> 16) + 239828059;
                long uptimeMillis = SystemClock.uptimeMillis();
                if (name.equals(decodeBytes(first, (byte) (-123 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                        777199532 - Gravity.getAbsoluteGravity(0, 0), (short) (-86 - Color.alpha(0)),
                        -40 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())) {
                    // Adds one string to secondList, with the same filtering as the other adders.
                    addToSecondList(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            }
            case -1803337567:
                if (name.equals(decodeBytes(View.MeasureSpec.getSize(0) + 239828077,
                        (byte) (81 - (ViewConfiguration.getScrollBarSize() >> 8)),
                        777199677 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                        (short) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 114),
                        (ViewConfiguration.getWindowTouchSlop() >> 8) - 32).intern())) {
                    // Writes the header text field into payload; a null argument removes it.
                    setHeader(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case -1712168770: {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                if (name.equals(decodeChars("",
                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1).intern())) {
                    // Merges a list argument into fourthList. The raw List is treated as holding
                    // strings.
                    addAllToFourthList(getArgument(args, 0, List.class));
                    return null;
                }
                break;
            }
            case -1409157227:
                if (name.equals(decodeChars("",
                        TextUtils.indexOf("", "", 0)).intern())) {
                    // Returns firstList itself, so the caller also sees later additions.
                    return getFirstList();
                }
                break;
            case -1362450249: {
                int first = (byte) KeyEvent.getModifierMetaStateMask() + 239828067;
                byte key = (byte) ((ViewConfiguration.getKeyRepeatDelay() >> 16) - 105);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                if (name.equals(decodeBytes(first, key,
                        777199715 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                        (short) (-22 - AndroidCharacter.getMirror('0')),
                        -36 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern())) {
                    // Answers with the Boolean from hasAnyData.
                    return hasAnyData();
                }
                break;
            }
            case -1273813711:
                if (name.equals(decodeChars("",
                        ViewConfiguration.getMaximumDrawingCacheSize() >> 24).intern())) {
                    // Writes the title text field into payload.
                    setTitle(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case -1249364341:
                if (name.equals(decodeChars("",
                        KeyEvent.getMaxKeyCode() >> 16).intern())) {
                    // Returns the key, or an empty string when none is set.
                    return getKey();
                }
                break;
            case -1245993915: {
                int first = TextUtils.lastIndexOf("", '0', 0) + 239828066;
                float pointLength = PointF.length(0.0F, 0.0F);
                if (name.equals(decodeBytes(first, (byte) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 38),
                        (ViewConfiguration.getScrollBarSize() >> 8) + 777199630,
                        (short) (80 - (KeyEvent.getMaxKeyCode() >> 16)), TextUtils.getOffsetAfter("", 0) - 34)
                        .intern())) {
                    // Returns the body text, which is empty when unset.
                    return getBody();
                }
                break;
            }
            case -1190960472: {
                int first = android.os.Process.getGidForName("") + 239828066;
                byte key = (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 64);
                int start = TextUtils.indexOf("", "", 0, 0) + 777199695;
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (name.equals(decodeBytes(first, key, start,
                        (short) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 63),
                        -30 - Color.green(0)).intern())) {
                    // Returns the payload object itself. Changes made through it show up in later
                    // getters and in toJson.
                    return getPayload();
                }
                break;
            }
            case -1099149698:
                if (name.equals(decodeBytes(239828065 - (KeyEvent.getMaxKeyCode() >> 16),
                        (byte) (TextUtils.indexOf("", '0', 0) - 71),
                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 777199511,
                        (short) (KeyEvent.keyCodeFromString("") + 108),
                        -29 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                    // This branch needs a primary state set earlier. With none set, getPrimary
                    // returns null and the toValue call on it throws.
                    return getPrimary().toValue();
                }
                break;
            case -1091371232:
                if (name.equals(decodeChars("",
                        android.os.Process.getGidForName("") + 1).intern())) {
                    // Merges a list of strings into firstList.
                    addAllToFirstList(getArgument(args, 0, List.class));
                    return null;
                }
                break;
            case -1016025794: {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int first = 239828060 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                byte key = (byte) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 70);
                int start = 760422326 - Color.rgb(0, 0, 0);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (name.equals(decodeBytes(first, key, start,
                        (short) (95 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) - 39).intern())) {
                    // Merges a list of strings into secondList.
                    addAllToSecondList(getArgument(args, 0, List.class));
                    return null;
                }
                break;
            }
            case -924327250: {
                int first = AndroidCharacter.getMirror('0') + 239828011;
                byte key = (byte) (Color.argb(0, 0, 0, 0) - 94);
                int start = 777199565 - KeyEvent.normalizeMetaState(0);
                short delta = (short) (64 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                if (name.equals(decodeBytes(first, key, start, delta,
                        (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) - 36).intern())) {
                    // Merges a list of strings into thirdList.
                    addAllToThirdList(getArgument(args, 0, List.class));
                    return null;
                }
                break;
            }
            case -905814529:
                if (name.equals(decodeChars("",
                        TextUtils.lastIndexOf("", '0', 0) + 1).intern())) {
                    // Stores the key inside payload, so a later setPayload replaces it.
                    setKey(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case -890333697: {
                float maxVolume = AudioTrack.getMaxVolume();
                if (name.equals(decodeChars("",
                        1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern())) {
                    // Needs a secondary state set earlier; otherwise toValue is called on null and
                    // throws.
                    return getSecondary().toValue();
                }
                break;
            }
            case -887729623: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (name.equals(decodeChars("",
                        1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                    // Returns secondList itself rather than a copy.
                    return getSecondList();
                }
                break;
            }
            case -869156349:
                if (name.equals(decodeChars("",
                        -1 - (byte) KeyEvent.getModifierMetaStateMask()).intern())) {
                    // Returns a new snapshot from toJson, which later changes to this object do
                    // not affect.
                    return toJson();
                }
                break;
            case -747967915:
                if (name.equals(decodeChars("",
                        ViewConfiguration.getTouchSlop() >> 8).intern())) {
                    // Adds one string to fourthList.
                    addToFourthList(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case -333660891:
                if (name.equals(decodeBytes(View.resolveSize(0, 0) + 239828065,
                        (byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 119),
                        777199646 - View.resolveSize(0, 0), (short) (-90 - TextUtils.indexOf("", '0', 0, 0)),
                        -16777250 - Color.rgb(0, 0, 0)).intern())) {
                    // Returns the title text, which is empty when unset.
                    return getTitle();
                }
                break;
            case -259609707:
                if (name.equals(decodeChars("",
                        View.getDefaultSize(0, 0)).intern())) {
                    // Returns the header text, which is empty when unset.
                    return getHeader();
                }
                break;
            case -140869031: {
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                int first = 239828065 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                byte key = (byte) (MotionEvent.axisFromString("") - 111);
                int start = 777199613 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                short delta = (short) (-13 - ExpandableListView.getPackedPositionType(0L));
                long uptimeMillis = SystemClock.uptimeMillis();
                if (name.equals(decodeBytes(first, key, start, delta, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 34)
                        .intern())) {
                    // Returns the label text, which is empty when unset.
                    return getLabel();
                }
                break;
            }
            case 20418827: {
                int first = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 239828077;
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                if (name.equals(decodeBytes(first,
                        (byte) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 98),
                        View.MeasureSpec.getSize(0) + 777199599,
                        (short) ((ViewConfiguration.getPressedStateDuration() >> 16) + 116),
                        -36 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern())) {
                    // Turns an integer code into an EventState. A null result leaves the secondary
                    // state unchanged.
                    setSecondary(EventState.fromCode(getArgument(args, 0, Integer.class)));
                    return null;
                }
                break;
            }
            case 108267695:
                if (name.equals(decodeChars("",
                        View.MeasureSpec.getMode(0)).intern())) {
                    // Writes the footer text field into payload.
                    setFooter(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case 177098421: {
                long uptimeMillis = SystemClock.uptimeMillis();
                float pointLength = PointF.length(0.0F, 0.0F);
                int first = 239828060 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                byte key = (byte) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 125);
                int start = 777199578 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                long laterUptimeMillis = SystemClock.uptimeMillis();
                if (name.equals(decodeBytes(first, key, start,
                        (short) (-68 - (laterUptimeMillis < 0L ? -1 : laterUptimeMillis == 0L ? 0 : 1)),
                        -40 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern())) {
                    // Adds one string to fifthList.
                    addToFifthList(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            }
            case 213978610:
                if (name.equals(decodeChars("",
                        ExpandableListView.getPackedPositionChild(0L) + 1).intern())) {
                    // Turns an integer code into the primary state. A null result leaves the
                    // earlier state in place.
                    setPrimary(EventState.fromCode(getArgument(args, 0, Integer.class)));
                    return null;
                }
                break;
            case 779164621:
                if (name.equals(decodeChars("",
                        ViewConfiguration.getJumpTapTimeout() >> 16).intern())) {
                    // Writes the label text field into payload.
                    setLabel(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case 801466981: {
                int first = (ViewConfiguration.getPressedStateDuration() >> 16) + 239828059;
                float minVolume = AudioTrack.getMinVolume();
                if (name.equals(decodeBytes(first, (byte) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 50),
                        (ViewConfiguration.getPressedStateDuration() >> 16) + 777199553,
                        (short) (TextUtils.indexOf("", "", 0) - 128), -39 - TextUtils.indexOf("", '0')).intern())) {
                    // Adds one string to thirdList.
                    addToThirdList(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            }
            case 1195083870:
                if (name.equals(decodeBytes(TextUtils.getTrimmedLength("") + 239828059, (byte) (Color.red(0) + 91),
                        777199588 - Gravity.getAbsoluteGravity(0, 0),
                        (short) (-11 - (ViewConfiguration.getTouchSlop() >> 8)),
                        ImageFormat.getBitsPerPixel(0) - 38).intern())) {
                    // Merges a list of strings into fifthList.
                    addAllToFifthList(getArgument(args, 0, List.class));
                    return null;
                }
                break;
            case 1323380041: {
                int first = (ViewConfiguration.getTapTimeout() >> 16) + 239828065;
                byte key = (byte) (ExpandableListView.getPackedPositionChild(0L) - 12);
                int start = (ViewConfiguration.getScrollBarSize() >> 8) + 777199490;
                short delta = (short) (Color.alpha(0) - 13);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (name.equals(decodeBytes(first, key, start, delta,
                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 40).intern())) {
                    // Returns thirdList itself rather than a copy.
                    return getThirdList();
                }
                break;
            }
            case 1340011123:
                if (name.equals(decodeBytes(239828065 - View.MeasureSpec.getSize(0), (byte) (Color.red(0) - 120),
                        777199501 - (ViewConfiguration.getTapTimeout() >> 16),
                        (short) (KeyEvent.normalizeMetaState(0) + 75), -41 - ImageFormat.getBitsPerPixel(0))
                        .intern())) {
                    // Returns fourthList itself rather than a copy.
                    return getFourthList();
                }
                break;
            case 1345250484:
                if (name.equals(decodeChars("",
                        -1 - android.os.Process.getGidForName("")).intern())) {
                    // Replaces the whole payload, dropping the text fields and key set before this
                    // call.
                    setPayload(getArgument(args, 0, JSONObject.class));
                    return null;
                }
                break;
            case 1939710523: {
                int first = 239828065 - TextUtils.getOffsetAfter("", 0);
                byte key = (byte) (-33 - TextUtils.getCapsMode("", 0, 0));
                float minVolume = AudioTrack.getMinVolume();
                if (name.equals(decodeBytes(first, key, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 777199662,
                        (short) (94 - MotionEvent.axisFromString("")), -36 - ImageFormat.getBitsPerPixel(0))
                        .intern())) {
                    // Returns the footer text, which is empty when unset.
                    return getFooter();
                }
                break;
            }
            case 2108820561:
                if (name.equals(decodeChars("",
                        ViewConfiguration.getKeyRepeatDelay() >> 16).intern())) {
                    // Writes the body text field into payload.
                    setBody(getArgument(args, 0, String.class));
                    return null;
                }
                break;
            case 2109208793:
                if (name.equals(decodeChars("",
                        Color.green(0)).intern())) {
                    // Returns fifthList itself rather than a copy.
                    return getFifthList();
                }
                break;
            default:
                break;
        }
        // Reached for names with no case, and for hash matches whose name check failed.
        return null;
    }

    // Decodes an obfuscated string constant with the XOR key.
    private static String decodeChars(String encoded, int seed) {
        // A null encoded string is passed on as a null array rather than rejected here.
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String result;
        // CharCipher.index and CharCipher.step are static and shared. The whole loop therefore
        // runs under CharCipher.lock, which stops two threads from advancing one counter.
        synchronized (CharCipher.lock) {
            char[] decoded = CharCipher.prepare(xorKey, chars, seed);
            // The first four chars of the prepared buffer act as a rotating mask. Each char from
            // index 4 on is XORed with the char at index % 4 and with (index - 4) * xorKey
            // narrowed to a char. Example: the char at index 6 uses mask char 2 and step 2.
            CharCipher.index = 4;
            while (CharCipher.index < decoded.length) {
                CharCipher.step = CharCipher.index - 4;
                decoded[CharCipher.index] = (char) (decoded[CharCipher.index] ^ decoded[CharCipher.index % 4] ^ CharCipher.step * xorKey);
                CharCipher.index++;
            }
            // The four mask chars are dropped from the result. The buffer must hold at least four
            // chars, or this String constructor throws.
            result = new String(decoded, 4, decoded.length - 4);
        }
        return result;
    }

    // Decodes an obfuscated string constant from the byte (or short) table.
    private static String decodeBytes(int first, byte key, int start, short delta, int length) {
        String result;
        // The ByteCipher fields are static and shared, so all the work happens under
        // ByteCipher.lock.
        synchronized (ByteCipher.lock) {
            StringBuilder builder = new StringBuilder();
            int base = lengthOffset;
            // The length argument is offset by lengthOffset. A result of -1 means the real length
            // is stored in the table at tableOffset + start, read from byteTable when it is
            // present and from shortTable otherwise.
            int size = length + base;
            boolean fromTable = size == -1;
            if (fromTable) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    size = (byte) (bytes[tableOffset + start] + base);
                } else {
                    size = (short) (shortTable[tableOffset + start] + base);
                }
            }
            // A size of zero or less yields an empty string.
            if (size > 0) {
                // Reading runs backwards from this index and takes size - 1 entries. Example: with
                // size 3 and the length given directly, position is start + 1 + tableOffset, and
                // the entries read are that index and the one below it. When the length comes from
                // the table, the range moves up by one, past the length entry.
                ByteCipher.position = start + size - 2 + tableOffset + (fromTable ? 1 : 0);
                ByteCipher.key = key;
                // The first char comes straight from first plus charBase. Each later char is the
                // previous char plus the table value shifted by delta and XORed with key, so every
                // char depends on all the chars before it.
                ByteCipher.current = (char) (first + charBase);
                builder.append(ByteCipher.current);
                ByteCipher.previous = ByteCipher.current;
                ByteCipher.counter = 1;
                while (ByteCipher.counter < size) {
                    byte[] bytes = byteTable;
                    // byteTable is checked for each entry. When it is null, the same step reads
                    // shortTable and narrows the sum to a short instead of a byte.
                    if (bytes != null) {
                        byte value = bytes[ByteCipher.position--];
                        ByteCipher.current = (char) (ByteCipher.previous + ((byte) (value + delta) ^ ByteCipher.key));
                    } else {
                        short value = shortTable[ByteCipher.position--];
                        ByteCipher.current = (char) (ByteCipher.previous + ((short) (value + delta) ^ ByteCipher.key));
                    }
                    builder.append(ByteCipher.current);
                    ByteCipher.previous = ByteCipher.current;
                    ByteCipher.counter++;
                }
            }
            // The builder holds exactly size chars, or none when size was not positive.
            result = builder.toString();
        }
        return result;
    }
}
