/*
 * Turns an ISAdQualitySegment into a JSONObject and stores it in an EventManager under a decoded
 * key. saveSegment calls segmentToJson, which starts from the segment's custom data and adds each
 * standard field only when it differs from its unset marker, then hands the object to the tracker.
 * The storage key and every field name come from decryptString, which holds CharShuffler.lock
 * while it changes that class's static counters. The static cursor and seedIndex are stepped
 * modulo 128, and their parity selects which key expression is used.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.ISAdQualitySegment;

import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentJsonBuilder {
    /**
     * Receives the finished segment JSON; it is assigned only in the constructor.
     */
    private final EventManager sink;
    /**
     * Constant mixed into every decoded char together with that char's position.
     */
    private static long seedKey = -7356552139120594973L;
    private static int seedIndex;
    private static int cursor = 1;

    public SegmentJsonBuilder(final EventManager tracker) {
        sink = tracker;
    }

    public final void saveSegment(final ISAdQualitySegment segment) {
        int i = seedIndex + 11;
        cursor = i % 128;
        boolean var3 = i % 2 == 0;
        EventManager tracker;
        int key;
        if (var3) {
            tracker = sink;
            key = ExpandableListView.getPackedPositionGroup(0L) * 0;
        } else {
            tracker = sink;
            key = 1 - ExpandableListView.getPackedPositionGroup(0L);
        }
        // Builds a new JSONObject from the segment's values at the moment of the call and passes
        // it, with the decoded key, to the tracker.
        tracker.put(decryptString("", key).intern(), segmentToJson(segment));
    }

    private static JSONObject segmentToJson(final ISAdQualitySegment localSegment) {
        // Custom data seeds the object, so a custom entry whose name matches a standard field name
        // is overwritten by that field below.
        JSONObject var2 = new JSONObject(localSegment.getCustomData());

        try {
            if (!TextUtils.isEmpty(localSegment.getName())) {
                var2.put(decryptString("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern(),
                        localSegment.getName());
                int i = seedIndex + 97;
                cursor = i % 128;
            }

            // -1 marks an unset age, and level and purchase total use the same marker; creation
            // date uses 0 and isPaying uses null instead.
            if (localSegment.getAge() != -1) {
                var2.put(decryptString("", -ExpandableListView.getPackedPositionChild(0L)).intern(),
                        localSegment.getAge());
            }

            if (!TextUtils.isEmpty(localSegment.getGender())) {
                int i = cursor + 59;
                seedIndex = i % 128;
                boolean vaff = i % 2 != 0;
                var2.put(vaff
                        ? decryptString("", 0 >> TextUtils.indexOf("", "", 0, 1)).intern()
                        : decryptString("", 1 - TextUtils.indexOf("", "", 0, 0)).intern(),
                        localSegment.getGender());
            }

            if (localSegment.getLevel() != -1) {
                var2.put(decryptString("", -android.os.Process.getGidForName("")).intern(),
                        localSegment.getLevel());
            }

            // get() unwraps the flag held by the holder; when there is no holder, the key is left
            // out entirely.
            if (localSegment.getIsPaying() != null) {
                var2.put(decryptString("", (ViewConfiguration.getEdgeSlop() >> 16) + 1).intern(),
                        localSegment.getIsPaying().get());
            }

            if (localSegment.getInAppPurchasesTotal() != -1.0D) {
                var2.put(decryptString("", 1 - ExpandableListView.getPackedPositionGroup(0L)).intern(),
                        localSegment.getInAppPurchasesTotal());
            }

            if (localSegment.getUserCreationDate() != 0L) {
                int i = cursor + 91;
                seedIndex = i % 128;
                boolean var5 = i % 2 != 0;
                int key1;
                if (var5) {
                    key1 = 0 - Color.red(1);
                } else {
                    key1 = 1 - Color.red(0);
                }

                var2.put(decryptString("", key1).intern(), localSegment.getUserCreationDate());
            }
        } catch (JSONException e) {
            // a field that cannot be written ends the conversion; what was written so far is kept
        }

        return var2;
    }

    /**
     * Decodes s using col: CharShuffler.permuteChars reorders the chars, then each char from index
     * 4 on is XORed with one of the first four chars (index % 4) and with (index - 4) times
     * seedKey, and the char cast cuts the result to 16 bits. The first four chars serve only as
     * mixing input and are dropped from the result; at index 9, for example, char 1 and 5 *
     * seedKey are mixed in.
     */
    private static String decryptString(String s, int col) {
        char[] chars = s != null ? s.toCharArray() : (char[]) null;
        String result;
        // The loop counters are CharShuffler's static fields, so the lock stops concurrent decodes
        // from overwriting each other's position.
        synchronized (CharShuffler.lock) {
            char[] var5 = CharShuffler.permuteChars(seedKey, chars, col);

            for (CharShuffler.sCounterB = 4; CharShuffler.sCounterB < var5.length; ++CharShuffler.sCounterB) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
                var5[CharShuffler.sCounterB] = (char) (int) (var5[CharShuffler.sCounterB]
                        ^ var5[CharShuffler.sCounterB % 4] ^ CharShuffler.sCounterA * seedKey);
            }

            result = new String(var5, 4, var5.length - 4);
        }
        return result;
    }
}
