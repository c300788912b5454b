/*
 * Listens for activity resume and pause and hands each one to TaskExecutor as a task holding this
 * listener and the activity, so the callbacks only queue work. On resume, the queued
 * ActivityStartTask calls buildActivityJson to capture the activity's class name and reports it
 * through the shared EventManager. Both callbacks advance the static counters modulo 128, and the
 * parity of the sum picks which branch runs next. A private decoder builds the JSON key and log
 * texts from slices of charTable.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

final class ActivityLifecycleListener implements ActivityCallback {
    static int counterState;
    static int counterSeed = 1;
    private static char[] charTable = {};
    final EventManager eventManager;

    ActivityLifecycleListener(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        TaskExecutor.submit(new ActivityStartTask(this, activity));
        int i = counterState + 33;
        counterSeed = i % 128;
        // Odd sums return here. For example, counterState 0 gives 33, so counterSeed becomes 33
        // and the method ends.
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        TaskExecutor.submit(new ActivityPauseTask(this, activity));
        int i = counterSeed + 119;
        counterState = i % 128;
        int parity = i % 2;
    }

    /**
     * Returns a new object with one entry holding the activity's fully qualified class name. If
     * put throws, the error is logged and the object is returned without that entry.
     */
    static JSONObject buildActivityJson(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        int marker = 3;
        try {
            jsonObject.put(decodeText("", true, new int[]{}).intern(), activity.getClass().getName());
        } catch (JSONException jse) {
            Logger.logError(decodeText("", true, new int[]{}).intern(), decodeText("", true, new int[]{}).intern());
        }
        int i = counterSeed + 105;
        counterState = i % 128;
        // Only an even sum takes this early return. For example, counterSeed 1 gives 106, which is
        // stored as counterState, and the JSON is returned.
        if ((i % 2 != 0 ? 55 : marker) != 55) {
            return jsonObject;
        }
        try {
            int length = ((Object[]) null).length;
            return jsonObject;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string constant from the character table.
    private static String decodeText(String s, boolean reverse, int[] params) {
        try {
            byte[] flags = s != null ? s.getBytes("") : null;
            String result;
            // Every step runs under DecodeState3.cipherLock, because DecodeState3.index is a
            // static cursor that the decoder in ResponseHandler also moves.
            synchronized (DecodeState3.cipherLock) {
                // params supplies start, length, shift and rotation in that order, and the slice
                // charTable[start, start + length) is copied first.
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = charTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (flags != null) {
                    char[] decoded = new char[length];
                    DecodeState3.index = 0;
                    char previous = '\0';
                    while (DecodeState3.index < length) {
                        if (flags[DecodeState3.index] == 1) {
                            // Each char becomes twice its value, plus the flag bit, minus the
                            // previously decoded char. Values 5 then 7 with flags 1 then 0 give
                            // 11, then 14 - 11 = 3.
                            decoded[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) + 1 - previous);
                        } else {
                            decoded[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) - previous);
                        }
                        previous = decoded[DecodeState3.index];
                        DecodeState3.index++;
                    }
                    chars = decoded;
                }
                // Rotates left by rotation places, so length 5 with rotation 2 turns abcde into
                // cdeab.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int tail = length - rotation;
                    System.arraycopy(copy, 0, chars, tail, rotation);
                    System.arraycopy(copy, rotation, chars, 0, tail);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        reversed[DecodeState3.index] = chars[length - DecodeState3.index - 1];
                        DecodeState3.index++;
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        chars[DecodeState3.index] = (char) (chars[DecodeState3.index] - params[2]);
                        DecodeState3.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws any throwable unchecked. The cast to T is erased, so a checked exception from
     * getBytes escapes without a throws clause, and the RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
