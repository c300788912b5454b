/*
 * Forwards MediaPlayer prepared events to a PreparedDispatcher and then to the wrapped
 * OnPreparedListener. A Throwable from the dispatcher is caught and reported through
 * ErrorReporter2, using strings from blockDecode, so preparation still reaches the wrapped
 * listener. blockDecode keeps its working words in static CipherUtils fields and holds
 * CipherUtils.lock for the whole decode.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewConfiguration;

public final class PreparedListenerWrapper extends ListenerWrapper<MediaPlayer.OnPreparedListener> implements MediaPlayer.OnPreparedListener {

    public interface PreparedDispatcher {

        void dispatchPrepared(final PreparedListenerWrapper listener, MediaPlayer mp);
    }

    // Control-flow counters; only their parity picks a branch.
    private static int flowSeed = 1;
    private static int flowCounter;
    private static int[] keySchedule = {};

    private PreparedDispatcher callback;

	public PreparedListenerWrapper(MediaPlayer.OnPreparedListener listener, PreparedDispatcher callback) {
		super(listener);
        this.callback = callback;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		int flow = flowSeed + 33;
		flowCounter = flow % 128;
		int parity = flow % 2;
		int zero = 0;
		try {
			callback.dispatchPrepared(this, mp);
		} catch(Throwable th) {
            ErrorReporter2.report(blockDecode(new int[]{},
                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 27).intern(),
                    blockDecode(new int[]{}, 31 - View.MeasureSpec.getSize(0)).intern(), th, false);
		}
		if(getListener() != null) {
			int flowAfter = flowSeed + 109;
			flowCounter = flowAfter % 128;
			// flowSeed stays 1 in this class, so flowAfter is 110, which is even. The test becomes
			// 1 != 1, and the else path makes the plain listener call.
			if ((flowAfter % 2 == 0 ? 1 : zero) != 1) {
                getListener().onPrepared(mp);
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
			} else {
                getListener().onPrepared(mp);
			}
		}
	}

	/**
	 * Decodes an obfuscated string stored as pairs of 32-bit blocks run through a 16-round Feistel cipher.
	 */
	private static String blockDecode(int[] data, int length) {
		String result;
		synchronized (CipherUtils.lock) {
			char[] halves = new char[4];
			char[] out = new char[data.length << 1];
			// keySchedule is cloned, so reversing the key for each block never changes the static
			// array.
			int[] key = (int[]) keySchedule.clone();
			CipherUtils.counterC = 0;
			// data is read in pairs of ints, so its length must be even. Each pair yields four
			// chars, so 6 ints give 12 chars.
			while (CipherUtils.counterC < data.length) {
				halves[0] = (char) (data[CipherUtils.counterC] >> 16);
				halves[1] = (char) data[CipherUtils.counterC];
				halves[2] = (char) (data[CipherUtils.counterC + 1] >> 16);
				halves[3] = (char) data[CipherUtils.counterC + 1];
				CipherUtils.counterA = (halves[0] << 16) + halves[1];
				CipherUtils.counterB = (halves[2] << 16) + halves[3];
				// Reversing runs the subkeys in the opposite order through the rounds. The second
				// reverse below restores the clone, so every pair starts from the same order.
				CipherUtils.reverseArray(key);
				for (int round = 0; round < 16; round++) {
					CipherUtils.counterB = CipherUtils.substituteWord(CipherUtils.counterA ^= key[round]) ^ CipherUtils.counterB;
					int swap = CipherUtils.counterA;
					CipherUtils.counterA = CipherUtils.counterB;
					CipherUtils.counterB = swap;
				}
				int swap = CipherUtils.counterA;
				CipherUtils.counterA = CipherUtils.counterB;
				CipherUtils.counterB = swap;
				CipherUtils.counterB = swap ^ key[16];
				CipherUtils.counterA ^= key[17];
				int left = CipherUtils.counterA;
				int right = CipherUtils.counterB;
				halves[0] = (char) (CipherUtils.counterA >>> 16);
				halves[1] = (char) CipherUtils.counterA;
				halves[2] = (char) (CipherUtils.counterB >>> 16);
				halves[3] = (char) CipherUtils.counterB;
				CipherUtils.reverseArray(key);
				out[CipherUtils.counterC << 1] = halves[0];
				out[(CipherUtils.counterC << 1) + 1] = halves[1];
				out[(CipherUtils.counterC << 1) + 2] = halves[2];
				out[(CipherUtils.counterC << 1) + 3] = halves[3];
				CipherUtils.counterC += 2;
			}
			// Only the first length chars are kept, which trims padding from the last block.
			// length may not exceed twice data.length.
			result = new String(out, 0, length);
		}
		return result;
	}
}
