/*
 * Forwards MediaPlayer seek-complete events to a SeekDispatcher and then to the wrapped
 * OnSeekCompleteListener. A Throwable on the dispatcher path is caught and reported through
 * ErrorReporter2, using two strings from shiftDecode. shiftDecode shifts, rotates and optionally
 * reverses chars while holding ShiftCipherState.lock over its shared index fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class SeekCompleteListenerWrapper extends ListenerWrapper<MediaPlayer.OnSeekCompleteListener> implements MediaPlayer.OnSeekCompleteListener {

    public interface SeekDispatcher {

        void dispatchSeekComplete(final SeekCompleteListenerWrapper listener, MediaPlayer mp);
    }

    // Control-flow counters; only their parity picks a branch.
    private static int flowSeed = 1;
    private static int flowCounter;
    private static int charShift = 91;

    private SeekDispatcher callback;

	public SeekCompleteListenerWrapper(MediaPlayer.OnSeekCompleteListener listener, SeekDispatcher callback) {
		super(listener);
        this.callback = callback;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		// flowSeed is never reassigned here, so flow is 116 and branch is 0; the first path, a
		// single dispatcher call, is taken.
		int flow = flowSeed + 115;
		flowCounter = flow % 128;
		int branch = flow % 2 != 0 ? 1 : 0;
		try {
			if (branch != 1) {
				callback.dispatchSeekComplete(this, mp);
			} else {
				callback.dispatchSeekComplete(this, mp);
				((SeekCompleteListenerWrapper) null).superHashCode();
			}
		} catch(Throwable th) {
            ErrorReporter2.report(shiftDecode(false, View.MeasureSpec.getMode(0) + 20,
                    "",
                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 31,
                    193 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern(),
                    shiftDecode(false, TextUtils.indexOf("", '0', 0) + 19,
                    "",
                    (KeyEvent.getMaxKeyCode() >> 16) + 35, 188 - ExpandableListView.getPackedPositionGroup(0L)).intern(),
                    th, false);
		}
		if(getListener() != null) {
			int flowAfter = flowSeed + 13;
			flowCounter = flowAfter % 128;
			// With flowSeed at 1, flowAfter is 14, so the test reads 0 != 1 and the first path
			// calls the wrapped listener once.
			if ((flowAfter % 2 != 0 ? 1 : 0) != 1) {
                getListener().onSeekComplete(mp);
			} else {
                getListener().onSeekComplete(mp);
                try {
                    int unused = 90 / 0;
                } catch (Throwable e) {
                    throw e;
                }
			}
		}
	}

	/**
	 * Decodes an obfuscated string by shifting each char, then optionally rotating and reversing the result.
	 */
	private static String shiftDecode(boolean reverse, int rotation, String encoded, int length, int offset) {
		char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
		String result;
		synchronized (ShiftCipherState.lock) {
			char[] out = new char[length];
			ShiftCipherState.index = 0;
			// encoded must hold at least length chars. Each output char is the input plus offset
			// minus charShift (91), so an offset of 100 adds 9, wrapped to 16 bits by the char
			// type.
			while (ShiftCipherState.index < length) {
				ShiftCipherState.current = chars[ShiftCipherState.index];
				out[ShiftCipherState.index] = (char) (ShiftCipherState.current + offset);
				out[ShiftCipherState.index] -= charShift;
				ShiftCipherState.index++;
			}
			// rotation must not exceed length. The copies move the first rotation chars to the
			// end, so with length 5 and rotation 2, abcde becomes cdeab.
			if (rotation > 0) {
				ShiftCipherState.rotation = rotation;
				char[] copy = new char[length];
				System.arraycopy(out, 0, copy, 0, length);
				System.arraycopy(copy, 0, out, length - ShiftCipherState.rotation, ShiftCipherState.rotation);
				System.arraycopy(copy, ShiftCipherState.rotation, out, 0, length - ShiftCipherState.rotation);
			}
			// Reversal runs after rotation, and both calls in this class pass false.
			if (reverse) {
				char[] reversed = new char[length];
				ShiftCipherState.index = 0;
				while (ShiftCipherState.index < length) {
					reversed[ShiftCipherState.index] = out[length - ShiftCipherState.index - 1];
					ShiftCipherState.index++;
				}
				out = reversed;
			}
			result = new String(out);
		}
		return result;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
