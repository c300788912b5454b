/*
 * Background task that serves one report: given a Listener and a DecodeState2 source, it checks
 * whether the manager's helper is connected. If the helper is not connected, it parks the work in
 * a LoadCallback that reruns it after the helper loads. If it is connected, it calls obtain() off
 * the caller's thread, logs the formatted body and posts a ResultTask or EmptyResultTask through
 * Scheduler. Exceptions go straight to listener.onError. Its decode works like ReportManager's and
 * shares the static CipherState working fields under CipherState.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

final class LoadTask extends AsyncTask<Object, Object, Object> {
    /**
     * Rolling counters kept apart from ReportManager's, stepped mod 128 in each method; in
     * doInBackground both parity branches do the same work.
     */
    private static int sequence = 1;
    private static int sequenceAlt;

    /**
     * Package-visible so LoadCallback can reach the manager's helper and rerun the report through
     * it.
     */
    final ReportManager reportManager;

    LoadTask(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    /**
     * Expects params[0] to be a Listener and params[1] a DecodeState2, the two values
     * ReportManager.runTask passes to Dispatcher.executeAsyncTask. Fewer params throw
     * ArrayIndexOutOfBoundsException and wrong types throw ClassCastException. Always returns
     * null.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        int next = sequence + 7;
        sequenceAlt = next % 128;
        Listener listener;
        Object source;
        if ((next % 2 != 0 ? 14 : 62) != 62) {
            listener = (Listener) params[0];
            source = params[1];
        } else {
            listener = (Listener) params[0];
            source = params[1];
        }
        handleResult(listener, (ReportManager.DecodeState2) source);
        return null;
    }

    /**
     * Either defers the report until the helper connects or resolves it now; only one of the two
     * paths runs per call.
     */
    private void handleResult(Listener listener, ReportManager.DecodeState2 source) {
        int next = sequence + 17;
        sequenceAlt = next % 128;
        // When getConnected() is false, the report is not dropped: a LoadCallback is registered,
        // and the whole runTask path starts again once the helper calls onLoaded.
        if ((!ReportManager.helperOf(this.reportManager).getConnected() ? 0 : 1) != 1) {
            int after = sequence + 105;
            sequenceAlt = after % 128;
            startCallback(listener, source);
            int last = sequenceAlt + 63;
            sequence = last % 128;
            return;
        }
        try {
            String body;
            // obtain() runs on the background thread; anything it, getBody or logging throws is
            // caught below and reported as an error.
            Result result = source.obtain();
            if (result != null) {
                body = ResultFormatter.getBody(result);
                Logger2.logError2(ReportManager.readTagName(), new StringBuilder(decode((byte) (26 - (ViewConfiguration.getJumpTapTimeout() >> 16)), View.getDefaultSize(0, 0) + 46, "").intern()).append(body).toString());
                // Success is delivered by posting to Scheduler, not by calling the listener on
                // this worker thread.
                Scheduler.post(new ResultTask(listener, result));
                return;
            }
            // Reached only when obtain() returned null, so EmptyResultTask always receives a null
            // result along with the listener.
            Scheduler.post(new EmptyResultTask(result, listener));
        } catch (Exception e) {
            // Unlike the posted result paths, errors reach the listener directly on the worker
            // thread, with a null first argument and a fixed prefix followed by the exception's
            // localized message.
            listener.onError(null, new StringBuilder(decode((byte) (76 - ExpandableListView.getPackedPositionGroup(0L)), Color.green(0) + 30, "").intern()).append(e.getLocalizedMessage()).toString());
        }
    }

    /**
     * The LoadCallback keeps this task, the listener and the source, so it has everything
     * runTaskOf needs later.
     */
    private void startCallback(Listener listener, ReportManager.DecodeState2 source) {
        ReportManager.helperOf(this.reportManager).addListener(new LoadCallback(this, listener, source));
        int next = sequence + 107;
        sequenceAlt = next % 128;
        if ((next % 2 != 0 ? 7 : 49) != 7) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Divisor used by decode to split each character into a row and column of keyTable, which is
     * key entries wide.
     */
    private static char xorKey = 5;
    private static char[] keyTable = new char[]{};

    // Decodes an obfuscated string literal with the key table
    private static String decode(byte offset, int length, String source) {
        char[] chars = source != null ? source.toCharArray() : null;
        // The lock is needed because the loop index, characters, quotients and remainders are
        // shared static CipherState fields; two unlocked decodes would corrupt each other's
        // position.
        synchronized (CipherState.lock) {
            char[] table = keyTable;
            char key = xorKey;
            char[] output = new char[length];
            // An odd length leaves a final character with no partner, which is only shifted down
            // by offset; e.g. length 5 writes output[4] this way and then pairs (0,1) and (2,3).
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (chars[length] - offset);
            }
            if (length > 1) {
                CipherState.index = 0;
                while (CipherState.index < length) {
                    CipherState.charA = chars[CipherState.index];
                    CipherState.charB = chars[CipherState.index + 1];
                    // Identical characters in a pair skip the table and are each just shifted down
                    // by offset.
                    if (CipherState.charA == CipherState.charB) {
                        output[CipherState.index] = (char) (CipherState.charA - offset);
                        output[CipherState.index + 1] = (char) (CipherState.charB - offset);
                    } else {
                        // Quotient and remainder give a row and column; e.g. with key 6, char 20
                        // gives row 3, column 2, position 3*6+2 = 20.
                        CipherState.quotientA = CipherState.charA / key;
                        CipherState.remainderA = CipherState.charA % key;
                        CipherState.quotientB = CipherState.charB / key;
                        CipherState.remainderB = CipherState.charB % key;
                        // Same column: both rows step back one, wrapping so that row 0 becomes row
                        // key-1.
                        if (CipherState.remainderA == CipherState.remainderB) {
                            CipherState.quotientA = (CipherState.quotientA + key - 1) % key;
                            CipherState.quotientB = (CipherState.quotientB + key - 1) % key;
                            int firstPos = CipherState.quotientA * key + CipherState.remainderA;
                            int secondPos = CipherState.quotientB * key + CipherState.remainderB;
                            output[CipherState.index] = table[firstPos];
                            output[CipherState.index + 1] = table[secondPos];
                        } else if (CipherState.quotientA == CipherState.quotientB) {
                            CipherState.remainderA = (CipherState.remainderA + key - 1) % key;
                            CipherState.remainderB = (CipherState.remainderB + key - 1) % key;
                            int firstPos = CipherState.quotientA * key + CipherState.remainderA;
                            int secondPos = CipherState.quotientB * key + CipherState.remainderB;
                            output[CipherState.index] = table[firstPos];
                            output[CipherState.index + 1] = table[secondPos];
                        } else {
                            int firstPos = CipherState.quotientA * key + CipherState.remainderB;
                            int secondPos = CipherState.quotientB * key + CipherState.remainderA;
                            output[CipherState.index] = table[firstPos];
                            output[CipherState.index + 1] = table[secondPos];
                        }
                    }
                    CipherState.index += 2;
                }
            }
            source = new String(output);
        }
        return source;
    }
}
