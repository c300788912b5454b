/*
 * Wraps a JsonSource so its JSON payload can be sorted, compared and edited by field. compareTo
 * orders records by a timestamp field and breaks ties with a priority field, while equals and
 * hashCode look only at the source id, so records with equal ids are equal even when their
 * payloads differ. Every field name comes from decryptString, which shifts, rotates and optionally
 * reverses chars under DecodeState.lock. The static cursor and cursorNext are stepped modulo 128
 * in nearly every method, and their parity selects which decoding arguments are used; all
 * instances share them.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSON record that is ordered by its timestamp and then by its priority.
 */
public final class TimestampedRecord implements Comparable {

    /**
     * Subtracted from every char in decryptString, so the effective shift is the offset argument
     * minus 105.
     */
    private static int key = 105;
    /**
     * Step counters shared by all instances and written outside any common lock; only their parity
     * affects which branch runs.
     */
    private static int cursor = 1;
    private static int cursorNext;
    /**
     * Supplies both the payload and the identity; it is assigned only in the constructor.
     */
    private              JsonSource store;

    public TimestampedRecord(final JsonSource source) {
        this.store = source;
    }

    /**
     * Casts o without checking it, so comparing against anything other than a TimestampedRecord
     * throws ClassCastException.
     */
    @Override
    public final int compareTo(final Object o) {
        int i = cursorNext + 21;
        cursor = i % 128;
        boolean z = i % 2 == 0;
        int r = compareTimestamps((TimestampedRecord) o);
        if (z) {
            int length = ((Object[]) null).length;
        }
        int i2 = cursor + 103;
        cursorNext = i2 % 128;
        return r;
    }

    /**
     * Asks the store for its JSON on every call instead of keeping its own reference; the method
     * is synchronized on this record, as setRank is.
     */
    public final synchronized JSONObject getPayload() {
        int i = cursor + 7;
        cursorNext = i % 128;
        JSONObject r = store.getJson();
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int i1 = cursor + 25;
        cursorNext = i1 % 128;
        if (i1 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return r;
    }

    /**
     * Passes the payload, the rank and the one-key list from getKeys to
     * DataUtils.truncateStringValues; a store with no JSON is left untouched.
     */
    public final synchronized void setRank(final int rank) {
        int i = cursorNext + 9;
        cursor = i % 128;
        if (store.getJson() != null) {
            DataUtils.truncateStringValues(store.getJson(), rank, getKeys());
        }
        int i3 = cursorNext + 93;
        cursor = i3 % 128;
        if (i3 % 2 == 0) {
            ((TimestampedRecord) null).superHashCode();
        }
    }

    /**
     * Supplies the key list handed to DataUtils.truncateStringValues, holding only
     * JsonKeys.TRUNCATED_KEY.
     */
    private static List<String> getKeys() {
        int i = cursor + 51;
        cursorNext = i % 128;
        List<String> r;
        if (i % 2 != 0) {
            String[] keys = new String[0];
            keys[1] = JsonKeys.TRUNCATED_KEY;
            r = Arrays.asList(keys);
        } else {
            r = Arrays.asList(new String[]{JsonKeys.TRUNCATED_KEY});
        }
        return r;
    }

    public final JsonSource getStore() {
        int i = cursorNext + 47;
        cursor = i % 128;
        JsonSource r = store;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return r;
    }

    /**
     * Reads the timestamp with optLong, so a missing or non-numeric field counts as 0 and sorts
     * before any positive time.
     */
    private long getTimestamp() {
        int i = cursorNext + 23;
        cursor = i % 128;
        JSONObject r;
        String r2;
        if (i % 2 != 0) {
            r = getPayload();
            r2 = decryptString("", Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
                    2 - (ViewConfiguration.getPressedStateDuration() >> 16), true,
                    TextUtils.getCapsMode("", 0, 0) + 220);
        } else {
            r = getPayload();
            r2 = decryptString("", Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
                    5 >>> (ViewConfiguration.getPressedStateDuration() >>> 79), false,
                    27729 >> TextUtils.getCapsMode("", 0, 0));
        }
        long res = r.optLong(r2.intern());
        int i1 = cursorNext + 65;
        cursor = i1 % 128;
        if (i1 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return res;
    }

    /**
     * Uses optInt, so the priority is limited to int range and a missing field yields 0; the value
     * is widened to long for comparePriority.
     */
    private long getPriority() {
        int i = cursor + 77;
        cursorNext = i % 128;
        JSONObject priority;
        String priority2;
        if (i % 2 == 0) {
            priority = getPayload();
            priority2 = decryptString("", TextUtils.getOffsetAfter("", 0) + 2,
                    Long.compare(SystemClock.elapsedRealtime(), 0L) + 1, true,
                    209 - TextUtils.indexOf("", '0', 0));
        } else {
            priority = getPayload();
            priority2 = decryptString("", TextUtils.getOffsetAfter("", 1) + 3,
                    1 / Long.compare(SystemClock.elapsedRealtime(), 1L), false,
                    8843 % TextUtils.indexOf("", '[', 0));
        }
        return priority.optInt(priority2.intern());
    }

    /**
     * The identity comes straight from the store id rather than from the payload, and it drives
     * both equals and hashCode.
     */
    private String getIdentity() {
        int i = cursorNext + 41;
        cursor = i % 128;
        String r = store.getId();
        int i2 = cursor + 87;
        cursorNext = i2 % 128;
        if (i2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return r;
    }

    /**
     * optString gives an empty string, never null, when the label field is missing.
     */
    public final String getLabel() {
        int i = cursor + 79;
        cursorNext = i % 128;
        JSONObject label;
        String r;
        if (i % 2 != 0) {
            label = getPayload();
            r = decryptString("", 4 % (ViewConfiguration.getWindowTouchSlop() >>> 85),
                    5 >> Drawable.resolveOpacity(1, 1), true,
                    22698 >> Gravity.getAbsoluteGravity(0, 0));
        } else {
            label = getPayload();
            r = decryptString("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 3,
                    4 - Drawable.resolveOpacity(0, 0), false,
                    213 - Gravity.getAbsoluteGravity(0, 0));
        }
        String res = label.optString(r.intern());
        int i3 = cursor + 81;
        cursorNext = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return res;
    }

    /**
     * Unlike getLabel, this passes null as the fallback, so a missing field returns null.
     */
    public final String getValue() {
        int i = cursor + 55;
        cursorNext = i % 128;
        JSONObject r2;
        int rotation;
        int col;
        int offset;
        if (i % 2 == 0) {
            r2 = getPayload();
            rotation = (byte) KeyEvent.getModifierMetaStateMask() + 4;
            col = 3 - Color.argb(0, 0, 0, 0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            offset = 213 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        } else {
            r2 = getPayload();
            rotation = 4 - (byte) KeyEvent.getModifierMetaStateMask();
            col = 5 - Color.argb(1, 1, 1, 0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            offset = (scrollFriction > 1.0F ? 1 : scrollFriction == 1.0F ? 0 : -1) + 19172;
        }
        String res = r2.optString(decryptString("", rotation, col, true, offset).intern(), null);
        int i4 = cursor + 123;
        cursorNext = i4 % 128;
        return res;
    }

    /**
     * Writes the argument into the payload under the decoded field name, replacing any earlier
     * value there. A JSONException from put ends the method quietly and leaves the payload
     * unchanged.
     */
    public final void setValue(final String priority) {
        int i = cursor + 1;
        cursorNext = i % 128;
        boolean z = i % 2 != 0;

        try {
            JSONObject pyld;
            String str;
            if (!z) {
                pyld = getPayload();
                float complexToFloat = TypedValue.complexToFloat(0);
                str = decryptString("", 3 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 4, true,
                        211 - ExpandableListView.getPackedPositionChild(0L));
            } else {
                pyld = getPayload();
                float complexToFloat = TypedValue.complexToFloat(1);
                str = decryptString("", 3 >> (complexToFloat > 2.0F ? 1 : complexToFloat == 2.0F ? 0 : -1),
                        2 / TextUtils.lastIndexOf("", '\u0011', 0, 1), false,
                        ExpandableListView.getPackedPositionChild(0L) + 15585);
            }
            pyld.put(str.intern(), priority);
        } catch (JSONException e) {
            return;
        }

        int i4 = cursorNext + 23;
        cursor = i4 % 128;
        if (i4 % 2 == 0) {
            int crash = 93 / 0;
        }
    }

    @Override
    public final String toString() {
        int i = cursor + 121;
        cursorNext = i % 128;
        String r = getPayload().toString();
        int i2 = cursorNext + 119;
        cursor = i2 % 128;
        return r;
    }

    /**
     * Equality needs the exact same runtime class and equal identities; a null argument or an
     * object of another class gives false.
     */
    @Override
    public final boolean equals(final Object o) {
        int i = cursorNext;
        int i1 = i + 107;
        cursor = i1 % 128;
        if (i1 % 2 == 0) {
            int crash = 93 / 0;
        }
        if (this == o) {
            return true;
        }
        if (o != null) {
            i += 69;
            cursor = i % 128;
            if (i % 2 != 0) {
                if (getClass() != o.getClass()) {
                    return false;
                }
            } else {
                Class cls1 = getClass();
                Class cls2 = o.getClass();
                int length = ((Object[]) null).length;
                if (cls1 != cls2) {
                    return false;
                }
            }
            TimestampedRecord other = (TimestampedRecord) o;
            boolean res = getIdentity().equals(other.getIdentity());
            int i4 = cursor + 33;
            cursorNext = i4 % 128;
            if (i4 % 2 != 0) {
                ((TimestampedRecord) null).superHashCode();
            }
            return res;
        }
        return false;
    }

    /**
     * Hashes the id so that the result agrees with equals; a record with no id hashes to 0.
     */
    @Override
    public final int hashCode() {
        int i = cursorNext + 103;
        cursor = i % 128;
        if (getIdentity() != null) {
            int i2 = cursor + 107;
            cursorNext = i2 % 128;
            return getIdentity().hashCode();
        }
        return 0;
    }

    /**
     * The earlier timestamp sorts first, and equal timestamps fall through to comparePriority:
     * timestamps 5 against 9 give -1, while 7 against 7 gives whatever the priorities decide.
     */
    private int compareTimestamps(final TimestampedRecord record) {
        int i = cursorNext + 9;
        cursor = i % 128;
        long own = getTimestamp();
        long other = record.getTimestamp();
        if (own < other) {
            return -1;
        }
        if (own == other) {
            int res = comparePriority(record);
            int i3 = cursorNext + 119;
            cursor = i3 % 128;
            if (i3 % 2 == 0) {
                ((TimestampedRecord) null).superHashCode();
            }
            return res;
        }
        return 1;
    }

    /**
     * Returns -1, 0 or 1 from a plain long comparison, so lower priority values sort first;
     * priorities 2 against 5 give -1.
     */
    private int comparePriority(final TimestampedRecord record) {
        long var2 = getPriority();
        long var4 = record.getPriority();
        if (var2 < var4) {
            int i = cursor + 41;
            cursorNext = i % 128;
            return -1;
        }
        if (var2 != var4) {
            int i = cursor + 45;
            cursorNext = i % 128;
            return 1;
        }
        return 0;
    }

    /**
     * Decodes an obfuscated key: shifts each char by the given offset, rotates
     * the result left by {@code rotation} and reverses it when requested.
     */
    private static String decryptString(String s, int rotation, int col, boolean reverse, int key) {
        // Only the first col chars of s are read, and a successful call returns exactly col chars.
        char[] chars = s != null ? s.toCharArray() : (char[]) null;
        String result;
        synchronized (DecodeState.lock) {
            char[] var5 = new char[col];
            DecodeState.index = 0;
            while (DecodeState.index < col) {
                DecodeState.current = chars[DecodeState.index];
                // Each char becomes current + key - 105 in char arithmetic, which wraps modulo
                // 65536; with key 107, 'a' becomes 'c'.
                var5[DecodeState.index] = (char) (DecodeState.current + key);
                var5[DecodeState.index] -= TimestampedRecord.key;
                DecodeState.index++;
            }

            // Rotates left by rotation places: the head of the copy moves to the tail and the rest
            // moves to the front, so col 4 with rotation 1 turns abcd into bcda. rotation must not
            // exceed col, or arraycopy throws.
            if (rotation > 0) {
                DecodeState.rotation = rotation;
                char[] copy = new char[col];
                System.arraycopy(var5, 0, copy, 0, col);
                System.arraycopy(copy, 0, var5, col - DecodeState.rotation, DecodeState.rotation);
                System.arraycopy(copy, DecodeState.rotation, var5, 0, col - DecodeState.rotation);
            }

            // Reversal runs after the rotation, so abcd with rotation 1 and reverse set ends as
            // adcb.
            if (reverse) {
                char[] var9 = new char[col];
                DecodeState.index = 0;
                while (DecodeState.index < col) {
                    var9[DecodeState.index] = var5[col - DecodeState.index - 1];
                    DecodeState.index++;
                }
                var5 = var9;
            }

            result = new String(var5);
        }
        return result;
    }

    /**
     * Exposes Object's identity-based hashCode, bypassing the override that hashes the id.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
