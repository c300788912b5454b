/*
 * Forwards MediaPlayer playback completion to a dispatcher and to the wrapped listener.
 * onCompletion logs the event and reports the completion to CreativeInfoManager. It then calls
 * handleCompletion, which runs the CompletionDispatcher before the listener held by
 * ListenerWrapper. Anything thrown on the dispatcher path is caught and passed to
 * ErrorReporter2.report, so the wrapped listener still runs. The report strings come from
 * decodeString, which holds TableCipherState.lock while it uses that class's static fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public final class CompletionListenerWrapper extends ListenerWrapper<MediaPlayer.OnCompletionListener>
        implements MediaPlayer.OnCompletionListener {

    public interface CompletionDispatcher {

        void dispatchCompletion(final CompletionListenerWrapper listener, MediaPlayer mp);
    }

    // Control-flow counters; only their parity picks a branch.
    private static int flowCounter;
    private static int flowSeed = 1;
    // String decoding setup.
    private static boolean decodeFromBytes = true;
    private static boolean decodeFromChars = true;
    private static int charOffset = 249;
    private static char[] charTable = {};

    private CompletionDispatcher callback;

	public CompletionListenerWrapper(MediaPlayer.OnCompletionListener listener, CompletionDispatcher callback) {
		super(listener);
        this.callback = callback;
	}

	public void handleCompletion(MediaPlayer mp) {
		// flowSeed is never reassigned in this class, so flow is always 1 + 31 = 32, which is
		// even; branch becomes 37 and the else path runs.
		int flow = flowSeed + 31;
		flowCounter = flow % 128;
		int branch = flow % 2 != 0 ? 47 : 37;
		try {
			if (branch != 37) {
				callback.dispatchCompletion(this, mp);
				int unused = 35 / 0;
			} else {
				callback.dispatchCompletion(this, mp);
			}
		} catch(Throwable th) {
			// Tag and message are decoded only when a failure is caught, and intern returns one
			// canonical String for equal text.
			String tag = decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 128, null, null,
					"")
					.intern();
			long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            ErrorReporter2.report(tag,
                    decodeString(126 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1), null, null,
                    "")
                    .intern(), th, false);
		}
		// The wrapped listener is called after the dispatcher, and only when one was supplied.
		if(getListener() != null) {
			getListener().onCompletion(mp);
			int flowAfter = flowSeed + 119;
			flowCounter = flowAfter % 128;
			int parity = flowAfter % 2;
		}
	}

	/**
	 * Decodes an obfuscated string by looking up its codes, read back to front, in the char table.
	 */
	private static String decodeString(int offset, int[] codes, String chars, String bytes) {
		try {
			byte[] byteCodes = (byte[]) (bytes != null ? bytes.getBytes("ISO-8859-1") : bytes);
			char[] charCodes = (char[]) (chars != null ? chars.toCharArray() : chars);
			String result;
			// TableCipherState.index and length are static and shared, so every read and write of
			// them stays inside this lock.
			synchronized (TableCipherState.lock) {
				char[] table = charTable;
				int shift = charOffset;
				// decodeFromBytes is true and never reset here, so this branch returns. Each byte
				// plus offset indexes charTable, and charOffset (249) is then subtracted. For
				// example, a byte 5 with offset 120 yields charTable[125] - 249.
				if (decodeFromBytes) {
					char[] out = new char[TableCipherState.length = byteCodes.length];
					TableCipherState.index = 0;
					while (TableCipherState.index < TableCipherState.length) {
						out[TableCipherState.index] = (char) (table[byteCodes[TableCipherState.length - 1 - TableCipherState.index] + offset] - shift);
						TableCipherState.index++;
					}
					return new String(out);
				}
				// The other two paths subtract offset instead of adding it, and read chars or int
				// codes in the same order.
				if (decodeFromChars) {
					char[] out = new char[TableCipherState.length = charCodes.length];
					TableCipherState.index = 0;
					while (TableCipherState.index < TableCipherState.length) {
						out[TableCipherState.index] = (char) (table[charCodes[TableCipherState.length - 1 - TableCipherState.index] - offset] - shift);
						TableCipherState.index++;
					}
					return new String(out);
				}
				char[] out = new char[TableCipherState.length = codes.length];
				TableCipherState.index = 0;
				while (TableCipherState.index < TableCipherState.length) {
					out[TableCipherState.index] = (char) (table[codes[TableCipherState.length - 1 - TableCipherState.index] - offset] - shift);
					TableCipherState.index++;
				}
				result = new String(out);
			}
			return result;
		} catch (Throwable error) {
			// Any failure, including the checked encoding exception from getBytes, leaves
			// unwrapped through sneakyThrow.
			throw sneakyThrow(error);
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		Logger.d("IronSource|SafeDK: Execution> Lcom/ironsource/adqualitysdk/sdk/i/gw;->onCompletion(Landroid/media/MediaPlayer;)V");
		CreativeInfoManager.onVideoCompleted("com.supersonicads", mp);
		handleCompletion(mp);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to a type variable is erased and never checked, so the original throwable is
		// thrown as is; the return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
