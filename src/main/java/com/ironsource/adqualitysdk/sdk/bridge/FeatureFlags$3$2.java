/*
 * Handles the string that PrefsStore returns. It logs an error when the string is empty, then
 * sends one event built from the owner's settings and the current FeatureFlags collaborators. The
 * owner's flags decide whether a key goes into the event and whether the event manager is started
 * afterwards. The constant strings come from a decoder that takes a slice of a character table,
 * rebuilds it from a bit pattern, rotates it, may reverse it, and shifts it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

final class FeatureFlags$3$2 implements PrefsStore.StringCallback {
	// Control-flow counters
	private static int flowStep = 1;
	private static int flowState;
	// Character table for the string decoder
	private static char[] decodeTable = {};
	private FeatureFlags$3 owner;

	FeatureFlags$3$2(FeatureFlags$3 owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(String str) throws UnsupportedEncodingException {
		// The counters are static and shared by every instance; each step keeps them within
		// 0..127, and the parity values are not read afterwards.
		int step = flowStep + 95;
		flowState = step % 128;
		int parity = step % 2;
		// An empty or null result is logged and also passed to EventFactory, so the event still
		// goes out and records that the value was missing.
		boolean empty = TextUtils.isEmpty(str);
		// keyValue stays null unless the owner's useKey flag is set.
		String keyValue = null;
		if (empty) {
			int next = flowState + 81;
			flowStep = next % 128;
			int nextParity = next % 2;
			FeatureFlags.getLogger(this.owner.featureFlags).logError(decode(false, "", new int[]{}).intern(), decode(false, "", new int[]{}).intern(), null);
		}
		EventManager eventManager = FeatureFlags.getEventManager(this.owner.featureFlags);
		String eventName = decode(false, "", new int[]{}).intern();
		boolean useKey = this.owner.useKey;
		// When useKey is set, the owner's key wins; a decoded default is used only when that key
		// is null.
		if (useKey) {
			if (this.owner.key != null) {
				int next = flowStep + 105;
				flowState = next % 128;
				int nextParity = next % 2;
				keyValue = this.owner.key;
			} else {
				keyValue = decode(true, "", new int[]{}).intern();
			}
		}
		// All collaborators are fetched from FeatureFlags at callback time, so the event uses
		// whatever is set then, not what existed when the callback was created.
		eventManager.sendEvent(eventName, EventFactory.create(keyValue, FeatureFlags.getAdVerifier(this.owner.featureFlags), new DeviceContext(FeatureFlags.getAppContext(this.owner.featureFlags)), FeatureFlags.getAppContext(this.owner.featureFlags), empty, FeatureFlags.getConsentManager(this.owner.featureFlags)));
		// The event manager is started here only when the owner's forceSend flag is set; otherwise
		// the event is just handed over.
		if (this.owner.forceSend) {
			int next = flowState + 99;
			flowStep = next % 128;
			int nextParity = next % 2;
			FeatureFlags.getEventManager(this.owner.featureFlags).start();
		}
	}

	// Decodes an obfuscated string constant
	private static String decode(boolean reverse, String s, int[] params) throws UnsupportedEncodingException {
		// A null s leaves bits null, which skips the bit-driven rebuild step below.
		byte[] bits = (byte[]) (s != null ? s.getBytes("") : s);
		String result;
		synchronized (ShiftDecoderState.lock) {
			// params must hold at least four entries: table offset, length, shift and rotation, in
			// that order.
			int offset = params[0];
			int length = params[1];
			int shift = params[2];
			int rotation = params[3];
			char[] table = decodeTable;
			char[] chars = new char[length];
			System.arraycopy(table, offset, chars, 0, length);
			if (bits != null) {
				char[] temp = new char[length];
				ShiftDecoderState.index = 0;
				char previous = '\0';
				while (ShiftDecoderState.index < length) {
					if (bits[ShiftDecoderState.index] == 1) {
						// Each output char is the input char doubled, plus its bit, minus the
						// previous output char. For example, 97 with bit 1 and previous 0 gives
						// 195.
						temp[ShiftDecoderState.index] = (char) ((chars[ShiftDecoderState.index] << 1) + 1 - previous);
					} else {
						temp[ShiftDecoderState.index] = (char) ((chars[ShiftDecoderState.index] << 1) - previous);
					}
					previous = temp[ShiftDecoderState.index];
					ShiftDecoderState.index++;
				}
				chars = temp;
			}
			// Rotation moves the first rotation chars to the end: "abcde" with rotation 2 becomes
			// "cdeab".
			if (rotation > 0) {
				char[] temp = new char[length];
				System.arraycopy(chars, 0, temp, 0, length);
				int rest = length - rotation;
				System.arraycopy(temp, 0, chars, rest, rotation);
				System.arraycopy(temp, rotation, chars, 0, rest);
			}
			if (reverse) {
				char[] temp = new char[length];
				ShiftDecoderState.index = 0;
				while (ShiftDecoderState.index < length) {
					temp[ShiftDecoderState.index] = chars[length - ShiftDecoderState.index - 1];
					ShiftDecoderState.index++;
				}
				chars = temp;
			}
			// Shift is subtracted from every char last, after any rotation and reversal.
			if (shift > 0) {
				ShiftDecoderState.index = 0;
				while (ShiftDecoderState.index < length) {
					chars[ShiftDecoderState.index] = (char) (chars[ShiftDecoderState.index] - params[2]);
					ShiftDecoderState.index++;
				}
			}
			result = new String(chars);
		}
		return result;
	}
}
