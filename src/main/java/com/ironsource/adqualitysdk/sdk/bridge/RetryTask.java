/*
 * Runs the EventManager's pending retry when ConnectivityListener schedules it. If retryPending
 * throws anything, the error is logged with two decoded texts, resetRetry is called on the manager
 * and run returns before the counters are touched. The decoder reads its input codes from last to
 * first, maps each through charTable shifted by an offset and subtracts charShift.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;
import android.view.ViewConfiguration;

final class RetryTask extends BaseTask {
    private static int counterSeed = 1;
    private static int counterState;
    private static int charShift = 179;
    private static boolean useByteInput = true;
    private static boolean useCharInput = true;
    private static char[] charTable = {};
    private ConnectivityListener owner;

    RetryTask(ConnectivityListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = counterSeed + 75;
        counterState = i % 128;
        int odd = i % 2 != 0 ? 1 : 0;
        // Both branches start with retryPending, so the retry runs whatever the parity.
        try {
            if (odd != 0) {
                EventManager.retryPending(owner.eventManager);
                ((RetryTask) null).superHashCode();
            } else {
                EventManager.retryPending(owner.eventManager);
            }
        } catch (Throwable e) {
            // Both offset expressions evaluate to 127. The long-press timeout is far below 65536,
            // so shifting it right by 16 gives 0, and combining two zero states gives 0.
            Logger.logException(decodeText((ViewConfiguration.getLongPressTimeout() >> 16) + 127, null, null,
                    "").intern(),
                    decodeText(127 - View.combineMeasuredStates(0, 0), null, null,
                    "")
                    .intern(), e);
            // resetRetry runs only on this path, after the exception is logged.
            EventManager.resetRetry(owner.eventManager);
            return;
        }
        int i2 = counterState + 43;
        counterSeed = i2 % 128;
        // Odd sums return here. For example, counterState 0 gives 43, so counterSeed becomes 43
        // and run ends.
        if ((i2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int i3 = 3 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string by reverse lookup into the character table.
    private static String decodeText(int offset, String chars, int[] codes, String bytes) {
        try {
            byte[] byteInput = bytes != null ? bytes.getBytes("") : null;
            char[] charInput = chars != null ? chars.toCharArray() : null;
            String result;
            synchronized (TableDecodeState.lock) {
                char[] table = charTable;
                int subtrahend = charShift;
                // The input forms are tried in order (bytes, then chars, then int codes), and the
                // first enabled flag decides which one is decoded.
                if (useByteInput) {
                    char[] output = new char[TableDecodeState.length = byteInput.length];
                    TableDecodeState.index = 0;
                    while (TableDecodeState.index < TableDecodeState.length) {
                        // output[i] = charTable[input[length - 1 - i] + offset] - charShift, so
                        // the string comes out reversed. With offset 127, a last byte of 2 reads
                        // charTable[129] and subtracts 179.
                        output[TableDecodeState.index] = (char) (table[byteInput[TableDecodeState.length - 1 - TableDecodeState.index] + offset] - subtrahend);
                        TableDecodeState.index++;
                    }
                    // Returning inside the synchronized block still releases
                    // TableDecodeState.lock.
                    return new String(output);
                }
                if (useCharInput) {
                    char[] output = new char[TableDecodeState.length = charInput.length];
                    TableDecodeState.index = 0;
                    while (TableDecodeState.index < TableDecodeState.length) {
                        // For char and int input, the offset is subtracted from the code rather
                        // than added.
                        output[TableDecodeState.index] = (char) (table[charInput[TableDecodeState.length - 1 - TableDecodeState.index] - offset] - subtrahend);
                        TableDecodeState.index++;
                    }
                    return new String(output);
                }
                char[] output = new char[TableDecodeState.length = codes.length];
                TableDecodeState.index = 0;
                while (TableDecodeState.index < TableDecodeState.length) {
                    output[TableDecodeState.index] = (char) (table[codes[TableDecodeState.length - 1 - TableDecodeState.index] - offset] - subtrahend);
                    TableDecodeState.index++;
                }
                result = new String(output);
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
