/*
 * Turns tracking calls into logged, enriched JSON events and forwards each one to a replaceable
 * Callback. Every report method takes the same three steps. First, addCommonFields fills in an id
 * from resolveId and a timestamp. Next, logEvent writes the event name, the concrete class name
 * and the JSON to Logger. Last, the enriched object goes to the delegate, or to a do-nothing
 * callback when none is set. Event names and log tags are rebuilt at run time by unscrambleString
 * and decodeString, whose scratch state lives in static fields of DecodeState and CipherUtils
 * guarded by those classes' locks.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEventTracker<K, T> implements Callback<K, T> {
    /**
     * Set through setDelegate. Null is allowed and means events are dropped after logging, since
     * getDelegate then falls back to noOpDelegate.
     */
    private Callback<K, T> delegate;
    /**
     * Empty implementation of all eight Callback methods, so the report methods can forward
     * without null checks.
     */
    private Callback<K, T> noOpDelegate = new Callback<K, T>() {
        @Override
        public void trackImpression(JSONObject extras, K view, T key) {
        }

        @Override
        public void trackClick(JSONObject extras, K view, T key) {
        }

        @Override
        public void trackVisibility(JSONObject extras, K view, T key) {
        }

        @Override
        public void trackVisibility(JSONObject extras, K view, Object extra, T key) {
        }

        @Override
        public void trackDetach(JSONObject extras, K view, T key) {
        }

        @Override
        public void trackDetach(JSONObject extras, K view, Object extra, T key) {
        }

        @Override
        public void trackTouch(JSONObject extras, K view, T key) {
        }

        @Override
        public void trackTouch(JSONObject extras, K view, Object extra, T key) {
        }
    };

    /**
     * Can be called at any time, including with null. Each report reads the field afresh, so the
     * change takes effect on the next event.
     */
    public final void setDelegate(Callback<K, T> delegate) {
        this.delegate = delegate;
    }

    private Callback<K, T> getDelegate() {
        return (delegate != null) ? delegate : noOpDelegate;
    }

    /**
     * Supplies the value written under JsonKeys.ID, and is only called when the incoming extras do
     * not already carry an id.
     */
    protected abstract String resolveId(T key);

    // --- Event Reporting Methods with Field Initialization ---
    @Override
    public void reportImpression(JSONObject extras, K view, T view1) {
        // Non-final, so subclasses can reroute it; here the event goes to trackImpression. The
        // length of the decoded event name depends on the sign of the process CPU time.
        JSONObject jsonObject = addCommonFields(extras, view1);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        logEvent(decodeString(new int[]{},
                14 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)).intern(), jsonObject);

        getDelegate().trackImpression(jsonObject, view, view1);
    }

    /**
     * Forwards to the delegate's three-argument trackDetach, not trackClick.
     */
    public final void reportClick(JSONObject extras, K view, T view1) {
        JSONObject jsonObject = addCommonFields(extras, view1);
        logEvent(decodeString(new int[]{}, Gravity.getAbsoluteGravity(0, 0) + 9).intern(), jsonObject);

        getDelegate().trackDetach(jsonObject, view, view1);
    }

    /**
     * Forwards to the three-argument trackVisibility.
     */
    public final void reportVisibility(JSONObject extras, K view, T view1) {
        JSONObject jsonObject = addCommonFields(extras, view1);
        logEvent(decodeString(new int[]{}, 13 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))
                .intern(), jsonObject);

        getDelegate().trackVisibility(jsonObject, view, view1);
    }

    /**
     * Non-final like reportImpression; forwards to the three-argument trackTouch.
     */
    public void reportError(JSONObject extras, K view, T view1) {
        JSONObject jsonObject = addCommonFields(extras, view1);
        logEvent(decodeString(new int[]{}, 19 - (android.os.Process.myTid() >> 22))
                .intern(), jsonObject);

        this.getDelegate().trackTouch(jsonObject, view, view1);
    }

    /**
     * The detail variants take an extra object and pass it unchanged to the four-argument Callback
     * overloads; this one goes to trackTouch.
     */
    public final void reportErrorDetail(JSONObject extras, K extra, Object extra2, T view1) {
        JSONObject jSONObject = addCommonFields(extras, view1);
        logEvent(unscrambleString(
                        277 - ExpandableListView.getPackedPositionGroup(0L), "", true,
                        View.combineMeasuredStates(0, 0) + 9,
                        11 - (ViewConfiguration.getDoubleTapTimeout() >> 16)
                ).intern(),
                jSONObject);

        getDelegate().trackTouch(jSONObject, extra, extra2, view1);
    }

    /**
     * Goes to the four-argument trackDetach with the extra object passed through.
     */
    public final void reportDetachDetail(JSONObject extras, K extra, Object extra2, T view) {
        JSONObject jSONObject = addCommonFields(extras, view);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        logEvent(unscrambleString(
                        Drawable.resolveOpacity(0, 0) + 278, "", true,
                        20 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                        18 - TextUtils.indexOf("", '0', 0, 0)
                ).intern(),
                jSONObject);

        getDelegate().trackDetach(jSONObject, extra, extra2, view);
    }

    /**
     * Goes to the four-argument trackVisibility.
     */
    public final void reportCloseDetail(JSONObject extras, K extra, Object extra2, T view) {
        JSONObject jSONObject = addCommonFields(extras, view);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        logEvent(decodeString(
                new int[]{},
                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 9
        ).intern(), jSONObject);
        getDelegate().trackVisibility(jSONObject, extra, extra2, view);
    }

    /**
     * Forwards to trackClick.
     */
    public final void reportLoaded(JSONObject extras, K key, T view) {
        JSONObject jSONObject = addCommonFields(extras, view);
        logEvent(decodeString(
                new int[]{},
                KeyEvent.getDeadChar(0, 0) + 14
        ).intern(), jSONObject);

        getDelegate().trackClick(jSONObject, key, view);
    }

    // --- Common Field and Logging Helpers ---
    private void logEvent(String eventName, JSONObject jSONObject) {
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // The message is the concrete subclass name, a fixed separator and the event name, so each
        // log line shows which tracker produced it. The JSON is passed as a separate argument.
        Logger.log(unscrambleString(289 - View.combineMeasuredStates(0, 0), "", true,
                (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 12,
                Color.blue(0) + 14
        ).intern(), new StringBuilder().append(getClass().getName()).append(decodeString(
                new int[]{},
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 3
        ).intern()).append(eventName).toString(), jSONObject);
    }

    /**
     * decodeString works on a clone of this table, so whatever the per-block reverseArray calls do
     * to the key order stays local to one call.
     */
    private static int[] keyTable = {};

    /**
     * Mutates and returns the same object. Keys already present are left as they are, so a
     * caller-supplied id or timestamp wins. eventData must be non-null because has is called on it
     * directly.
     */
    private JSONObject addCommonFields(JSONObject eventData, T view1) {
        try {
            if (!eventData.has(JsonKeys.ID)) {
                eventData.put(JsonKeys.ID, resolveId(view1));
            }
            if (!eventData.has(JsonKeys.TIMESTAMP)) {
                eventData.put(JsonKeys.TIMESTAMP, SdkUtils.getCalendarTimeMillis());
            }
        } catch (JSONException e) {
            // A JSONException is logged and swallowed. The object is returned with whatever fields
            // were added before the failure, so reporting still continues.
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            float length = PointF.length(0.0F, 0.0F);
            Logger.logError(unscrambleString(
                            289 - TextUtils.getCapsMode("", 0, 0), "", true,
                            13 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 14
                    ).intern(),
                    decodeString(new int[]{}, TextUtils.indexOf("", "") + 25).intern(), e);
        }
        return eventData;
    }

    /**
     * Subtracted from every character in unscrambleString after the per-call offset is added, so
     * the net shift per character is offset minus 189.
     */
    private static int stringStride = 189;

    /**
     * Builds a string of length chars from input. Each char is shifted by offset minus
     * stringStride, the result is rotated left by skip places, then reversed when reverse is true.
     * Example with net shift zero, skip 1 and reverse on: ABCD rotates to BCDA and reverses to
     * ADCB. Input needs at least length chars.
     */
    private static String unscrambleString(final int offset, String input, final boolean reverse, int skip, final int length) {
        char[] resultArray = (input != null) ? input.toCharArray() : null;
        String result;
        // DecodeState's index, current and shift are static and shared, so the whole transform
        // runs under its lock; otherwise two threads would overwrite each other's loop index.
        synchronized (DecodeState.lock) {
            char[] line = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                DecodeState.current = resultArray[DecodeState.index];
                line[DecodeState.index] = (char) (DecodeState.current + offset);
                line[DecodeState.index] -= stringStride;
                DecodeState.index++;
            }
            // Rotate the characters left by the given amount
            if (skip > 0) {
                DecodeState.shift = skip;
                char[] stringBuffer = new char[length];
                System.arraycopy(line, 0, stringBuffer, 0, length);
                System.arraycopy(stringBuffer, 0, line, length - DecodeState.shift, DecodeState.shift);
                System.arraycopy(stringBuffer, DecodeState.shift, line, 0, length - DecodeState.shift);
            }

            if (reverse) {
                char[] chars = new char[length];
                DecodeState.index = 0;
                while (DecodeState.index < length) {
                    chars[DecodeState.index] = line[length - DecodeState.index - 1];
                    DecodeState.index++;
                }
                line = chars;
            }
            result = new String(line);
        }
        return result;
    }

    /**
     * Reads keyNumbers two ints at a time as one block of four 16-bit chars, runs the block
     * through keyTable-driven rounds and writes four chars back. It then keeps only the first
     * offset chars of the output. keyNumbers is expected to have an even length.
     */
    private static String decodeString(int[] keyNumbers, int offset) {
        String result;
        // The CipherUtils counters are static, so this lock serialises concurrent callers.
        synchronized (CipherUtils.lock) {
            char[] initial = new char[4];
            char[] stringCharacters = new char[keyNumbers.length << 1];
            int[] keys = keyTable.clone();
            CipherUtils.counterC = 0;

            while (CipherUtils.counterC < keyNumbers.length) {
                initial[0] = (char) (keyNumbers[CipherUtils.counterC] >> 16);
                initial[1] = (char) keyNumbers[CipherUtils.counterC];
                initial[2] = (char) (keyNumbers[CipherUtils.counterC + 1] >> 16);
                initial[3] = (char) keyNumbers[CipherUtils.counterC + 1];
                CipherUtils.counterA = (initial[0] << 16) + initial[1];
                CipherUtils.counterB = (initial[2] << 16) + initial[3];
                // Key order is reversed before the rounds and reversed again after each block, so
                // every block starts from the same order.
                CipherUtils.reverseArray(keys);
                // Sixteen Feistel rounds
                for (int round = 0; round < 16; round++) {
                    CipherUtils.counterB = CipherUtils.substituteWord(CipherUtils.counterA ^= keys[round]) ^ CipherUtils.counterB;
                    int temp = CipherUtils.counterA;
                    CipherUtils.counterA = CipherUtils.counterB;
                    CipherUtils.counterB = temp;
                }

                // Undoes the last round's swap, then mixes in the two keys past the sixteen round
                // keys: keys[16] into the second half and keys[17] into the first.
                int temp1 = CipherUtils.counterA;
                CipherUtils.counterA = CipherUtils.counterB;
                CipherUtils.counterB = temp1;
                CipherUtils.counterB = temp1 ^ keys[16];
                CipherUtils.counterA ^= keys[17];
                initial[0] = (char) (CipherUtils.counterA >>> 16);
                initial[1] = (char) (CipherUtils.counterA);
                initial[2] = (char) (CipherUtils.counterB >>> 16);
                initial[3] = (char) (CipherUtils.counterB);

                CipherUtils.reverseArray(keys);
                stringCharacters[CipherUtils.counterC << 1] = initial[0];
                stringCharacters[((CipherUtils.counterC << 1) + 1)] = initial[1];
                stringCharacters[((CipherUtils.counterC << 1) + 2)] = initial[2];
                stringCharacters[((CipherUtils.counterC << 1) + 3)] = initial[3];
                // Each block uses two ints and yields four chars, so the output index is always
                // twice the input index.
                CipherUtils.counterC += 2;
            }

            // offset is the returned length, not a shift, and must not exceed twice
            // keyNumbers.length.
            result = new String(stringCharacters, 0, offset);
        }
        return result;
    }

}
