/*
 * Forwards touch events to a TouchDispatcher and then to the wrapped OnTouchListener. onTouch
 * returns the listener's result, or false when none is set; the dispatcher's result is ignored. A
 * Throwable from the dispatcher is caught and reported through ErrorReporter2, using strings from
 * mixDecode. mixDecode keeps its index and last value in MixCipherState and holds that class's
 * lock while it runs.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerWrapper extends ListenerWrapper<View.OnTouchListener> implements View.OnTouchListener {

    public interface TouchDispatcher {

        boolean dispatchTouch(final TouchListenerWrapper listener, View view, MotionEvent event);
    }

    // Control-flow counters; only their parity is computed.
    private static int flowSeed = 1;
    private static long mixKey;
    private static int mixSalt;
    private static int flowCounter;
    private static char mixChar = '\ufd6d';

    private TouchDispatcher callback;

	public TouchListenerWrapper(View.OnTouchListener listener, TouchDispatcher callback) {
		super(listener);
        this.callback = callback;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int flow = flowSeed + 33;
		flowCounter = flow % 128;
		int parity = flow % 2;
		try {
			callback.dispatchTouch(this, view, event);
		} catch(Throwable th) {
            ErrorReporter2.report(mixDecode("\0\0\0\0", KeyEvent.normalizeMetaState(0),
                    "",
                    (char) TextUtils.indexOf("", "", 0, 0), "").intern(),
                    mixDecode("\0\0\0\0", Color.rgb(0, 0, 0) + 16777216,
                    "",
                    (char) (52760 - TextUtils.lastIndexOf("", '0', 0)), "").intern(), th, false);
		}
		if(getListener() != null) {
			return getListener().onTouch(view, event);
		}
		int flowAfter = flowCounter + 31;
		flowSeed = flowAfter % 128;
		int parityAfter = flowAfter % 2;
		return false;
	}

	/**
	 * Decodes an obfuscated string by XOR-ing each char with a keystream from a multiply-with-carry generator.
	 */
	private static String mixDecode(String seed, int increment, String encoded, char first, String state) {
		char[] stateChars = (char[]) (state != null ? state.toCharArray() : state);
		char[] encodedChars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
		char[] seedChars = (char[]) (seed != null ? seed.toCharArray() : seed);
		String result;
		synchronized (MixCipherState.lock) {
			// Both working arrays are cloned and indexed 0 to 3, so seed and state each need at
			// least four chars. first is folded into mixState[0] and increment into carry[2].
			char[] mixState = (char[]) stateChars.clone();
			char[] carry = (char[]) seedChars.clone();
			mixState[0] = (char) (first ^ mixState[0]);
			carry[2] += (char) increment;
			int length = encodedChars.length;
			char[] out = new char[length];
			MixCipherState.index = 0;
			while (MixCipherState.index < length) {
				int carryIndex = (MixCipherState.index + 2) % 4;
				int slot = (MixCipherState.index + 3) % 4;
				// Step i mixes mixState[i % 4] with carry[(i + 2) % 4]. With mixState[0] = 1 and
				// carry[2] = 5, step 0 gives 32723, which lands in mixState[3].
				MixCipherState.value = (char) ((mixState[MixCipherState.index % 4] * 32718 + carry[carryIndex]) % 65535);
				// This reads mixState[slot] before the next line overwrites it, so the new carry
				// comes from the old value.
				carry[slot] = (char) ((mixState[slot] * 32718 + carry[carryIndex]) / 65535);
				mixState[slot] = MixCipherState.value;
				int position = MixCipherState.index;
				char encodedChar = encodedChars[MixCipherState.index];
				// mixKey and mixSalt are never assigned in this class and stay 0, so only mixChar
				// and the new state char change each encoded char.
				out[position] = (char) (int) (mixState[slot] ^ encodedChar ^ mixKey ^ mixSalt ^ mixChar);
				MixCipherState.index++;
			}
			result = new String(out);
		}
		return result;
	}
}
