/*
 * Reports activity resume and pause to the bridge, but only for activities that pass
 * BridgeContext.isActivityAllowed against the stored list. sendActivityEvent builds the full name
 * from a prefix and the callback's suffix and dispatches it at once with the second flag true. It
 * then schedules a BridgeContext$5$5 that dispatches the same name again with that flag false.
 * Names are rebuilt by decodeString under a lock shared with other decoders.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

final class BridgeContext$5 implements ActivityCallback {
    /**
     * The list that isActivityAllowed checks each activity against; this class never changes it.
     */
    private List events;

    private static int sequenceCounter = 0;
    private static int sequenceIndex = 1;

    /**
     * Key for both the permutation step and the per-position mask in decodeString.
     */
    private static long decodeSeed = 4126395653445716968L;

    BridgeContext$5(BridgeContext bridgeContext, List list) {
        this.bridge = bridgeContext;
        this.events = list;
    }

    final BridgeContext bridge;

    @Override
    public final void onActivityResumed(Activity activity) {
        int i = sequenceCounter + 19;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        float complexToFloat = TypedValue.complexToFloat(0);
        sendActivityEvent(decodeString("", complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1)).intern(), activity, this.events);
        int i3 = sequenceIndex + 7;
        sequenceCounter = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 74 / 0;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        int i = sequenceIndex + 107;
        sequenceCounter = i % 128;
        i %= 2;
        sendActivityEvent(decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0)).intern(), activity, this.events);
        int i2 = sequenceCounter + 77;
        sequenceIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Returns without dispatching when the activity is not allowed, so a filtered activity
     * produces neither the immediate event nor the scheduled one.
     */
    private void sendActivityEvent(String str, Activity activity, List<String> list) {
        int i2 = sequenceIndex + 33;
        sequenceCounter = i2 % 128;
        int i = i2 % 2 != 0 ? 45 : 71;
        boolean allowed = BridgeContext.isActivityAllowed(activity, list);
        if (i != 71) {
            int i3 = 42 / 0;
            if (!allowed) {
                return;
            }
        } else if (!allowed) {
            return;
        }
        // The prefixed name is built once and reused by both sends, so the immediate event and the
        // scheduled event always carry the same name.
        String eventName = decodeString("", -1 - (byte) KeyEvent.getModifierMetaStateMask()).intern() + str;
        this.bridge.dispatchEvent(eventName, true, false, Collections.singletonList(activity));
        Scheduler.schedule(new BridgeContext$5$5(this, eventName, activity));
        int i4 = sequenceIndex + 115;
        sequenceCounter = i4 % 128;
        int i5 = i4 % 2;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String str, int i) {
        char[] toCharArray = str != null ? str.toCharArray() : null;
        synchronized (XorCipherState.lock) {
            // The first four chars of the permuted array act as a repeating key and are dropped
            // from the result. Position 4 is masked with key char 0, position 5 with char 1, and
            // position 8 wraps back to char 0. Each mask also includes (position - 4) times
            // decodeSeed.
            char[] permuteChars = XorCipherState.permuteChars(decodeSeed, toCharArray, i);
            XorCipherState.position = 4;
            while (XorCipherState.position < permuteChars.length) {
                XorCipherState.offset = XorCipherState.position - 4;
                permuteChars[XorCipherState.position] = (char) (int) (permuteChars[XorCipherState.position] ^ permuteChars[XorCipherState.position % 4] ^ XorCipherState.offset * decodeSeed);
                XorCipherState.position++;
            }
            return new String(permuteChars, 4, permuteChars.length - 4);
        }
    }
}
