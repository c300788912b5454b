/*
 * Forwards MediaPlayer info events to an InfoDispatcher and then to the wrapped OnInfoListener. A
 * Throwable from the dispatcher is caught and reported through ErrorReporter2, using two strings
 * built by xorDecode. xorDecode keeps its loop state in XorCipherState and holds that class's lock
 * while it runs. The dispatcher's boolean is ignored: onInfo returns the wrapped listener's
 * answer, or false when none is set.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.MediaPlayer;

public final class InfoListenerWrapper extends ListenerWrapper<MediaPlayer.OnInfoListener> implements MediaPlayer.OnInfoListener {

    public interface InfoDispatcher {

        boolean dispatchInfo(final InfoListenerWrapper listener, MediaPlayer mp, int what, int extra);
    }

    // Control-flow counters; only their parity is computed.
    private static int flowCounter;
    private static int flowSeed = 1;
    private static long xorMask = -3051848120857977345L;

    private InfoDispatcher callback;

	public InfoListenerWrapper(MediaPlayer.OnInfoListener listener, InfoDispatcher callback) {
		super(listener);
        this.callback = callback;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		int flow = flowCounter + 55;
		flowSeed = flow % 128;
		int parity = flow % 2;
		try {
			callback.dispatchInfo(this, mp, what, extra);
		} catch(Throwable th) {
            ErrorReporter2.report(xorDecode("",
                    -16758459 - Color.rgb(0, 0, 0)).intern(),
                    xorDecode("",
                    46060 - android.os.Process.getGidForName("")).intern(), th, false);
		}
		if(getListener() != null) {
			boolean handled = getListener().onInfo(mp, what, extra);
			int flowAfter = flowSeed + 7;
			flowCounter = flowAfter % 128;
			int parityAfter = flowAfter % 2;
			return handled;
		}
		int flowAfter = flowCounter + 17;
		flowSeed = flowAfter % 128;
		int parityAfter = flowAfter % 2;
		return false;
	}

	/**
	 * Decodes an obfuscated string by XOR-ing each char with its index times the key and a fixed mask.
	 */
	private static String xorDecode(String encoded, int key) {
		char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
		String result;
		synchronized (XorCipherState.lock) {
			XorCipherState.key = key;
			char[] out = new char[chars.length];
			XorCipherState.index = 0;
			while (XorCipherState.index < chars.length) {
				// Multiplication binds before XOR, and the char cast keeps only the low 16 bits.
				// At index 0 the key drops out. At index 3 with key 10, the char is XORed with 30
				// and with the low bits of xorMask.
				out[XorCipherState.index] = (char) (int) (chars[XorCipherState.index] ^ XorCipherState.index * XorCipherState.key ^ xorMask);
				XorCipherState.index++;
			}
			result = new String(out);
		}
		return result;
	}
}
