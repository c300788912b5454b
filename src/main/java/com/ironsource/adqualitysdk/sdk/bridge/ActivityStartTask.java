/*
 * When run, sends one decoded event name to the EventManager's tracker. It then tracks a second
 * decoded event whose payload comes from ActivityLifecycleListener.buildActivityJson for the
 * stored activity. Names are decoded by a 16-round block routine keyed by the four static key
 * chars and cut to the requested length.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

final class ActivityStartTask extends BaseTask {
    private static int counterState = 1;
    private static char key3 = '\ufc0d';
    private static int counterSeed;
    private static char key2 = '\u043d';
    private static char key1 = '\u7b8b';
    private static char key0 = '\u3191';
    private ActivityLifecycleListener owner;
    private Activity activity;

    ActivityStartTask(ActivityLifecycleListener owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = counterSeed + 109;
        counterState = i % 128;
        int parity = i % 2;
        // Color.argb(0, 0, 0, 0) is 0 here and MeasureSpec.getSize(0) is 0 below, so both names
        // are cut to 10 chars.
        EventManager.getTracker(owner.eventManager)
                .onEvent(decodeText("",
                Color.argb(0, 0, 0, 0) + 10).intern());
        owner.eventManager.trackEvent(decodeText("",
                View.MeasureSpec.getSize(0) + 10).intern(), ActivityLifecycleListener.buildActivityJson(activity));
        int i2 = counterSeed + 109;
        counterState = i2 % 128;
        // Odd sums return here; for example, counterSeed 0 gives 109.
        if ((i2 % 2 == 0 ? 4 : 49) != 4) {
            return;
        }
        try {
            ((ActivityStartTask) null).superHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string with a TEA-style block cipher and keeps the first length chars.
    private static String decodeText(String s, int length) {
        char[] input = s != null ? s.toCharArray() : null;
        String result;
        synchronized (TeaDecodeState.lock) {
            char[] output = new char[input.length];
            TeaDecodeState.index = 0;
            char[] block = new char[2];
            // Input is read two chars at a time, so its length has to be even.
            while (TeaDecodeState.index < input.length) {
                block[0] = input[TeaDecodeState.index];
                block[1] = input[TeaDecodeState.index + 1];
                int sum = 58224;
                // Sixteen rounds undo the mixing in reverse order. sum starts at 58224 and drops
                // by 40503 each round, and all char arithmetic wraps at 16 bits.
                for (int round = 0; round < 16; round++) {
                    block[1] -= block[0] + sum ^ (block[0] << 4) + key2 ^ (block[0] >>> 5) + key3;
                    block[0] -= block[1] + sum ^ (block[1] << 4) + key0 ^ (block[1] >>> 5) + key1;
                    sum -= 40503;
                }
                output[TeaDecodeState.index] = block[0];
                output[TeaDecodeState.index + 1] = block[1];
                TeaDecodeState.index += 2;
            }
            // Only the first length chars are kept, so length must not exceed the input length.
            result = new String(output, 0, length);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
