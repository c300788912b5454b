/*
 * Handles the reply to one dispatched batch. A 2xx status logs the batch array, removes each
 * pending record's store from storage and queues SuccessTask. Any other status queues
 * ErrorLogTask, after first queuing a ForbiddenTask per registered callback for 403, or after
 * logging a warning with the code and message otherwise. A transport failure arrives through
 * onFailure, which queues FailureTask instead.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.io.UnsupportedEncodingException;
import java.util.List;

final class ResponseHandler implements ResponseCallback {
    private static int counterSeed = 1;
    private static int counterState;
    private static char[] charTable = {};
    final EventCallbackListener outer;

    ResponseHandler(EventCallbackListener listener) {
        this.outer = listener;
    }

    @Override
    public final void onResponse(Payload response) throws UnsupportedEncodingException {
        int statusCode = response.getInfo().getStatusCode();
        String statusMessage = response.getInfo().getStatusMessage();
        // Both bounds are inclusive, so 200 and 299 count as success and 300 does not.
        boolean isSuccess = statusCode >= 200 && statusCode <= 299;
        if (isSuccess) {
            Logger.logInfo(decodeString("", false, new int[]{}).intern(), decodeString("", false, new int[]{}).intern(), outer.eventArray);
        } else if (statusCode == 403) {
            // The callbacks are walked while holding the manager's monitor, so the list stays
            // consistent as long as code that changes it locks the same object.
            synchronized (outer.eventManager) {
                for (PrefsStore.Callback callback : EventManager.getCallbacks(outer.eventManager)) {
                    TaskExecutor.execute(new ForbiddenTask(callback));
                }
            }
        } else {
            isSuccess = false;
            Logger.logWarning(decodeString("", false, new int[]{}).intern(), new StringBuilder().append(decodeString("", true, new int[]{}).intern()).append(statusCode).append(decodeString("", true, new int[]{}).intern()).append(statusMessage).toString());
        }
        // A 403 reaches this point with isSuccess still false, so it gets one ErrorLogTask in
        // addition to its ForbiddenTasks.
        if (isSuccess) {
            // pendingList is a raw List cast to TimestampedRecord elements. Records are removed
            // only on success, so a failed batch leaves its records in storage.
            for (TimestampedRecord record : (List<TimestampedRecord>) outer.pendingList) {
                EventManager.getStorage(outer.eventManager).remove(record.getStore());
            }
            TaskExecutor.execute(new SuccessTask(this, response));
        } else {
            // statusMessage fills the responseBody slot, so it is the text ErrorLogTask appends
            // after the code.
            TaskExecutor.execute(new ErrorLogTask(this, response, statusCode, statusMessage));
        }
    }

    @Override
    public final void onFailure(final Payload request, final String message) {
        TaskExecutor.execute(new FailureTask(this, request, message));
        int i = counterSeed + 89;
        counterState = i % 128;
        int parity = i % 2;
    }

    // Decodes an obfuscated string constant from the character table.
    private static String decodeString(String s, boolean reverse, int[] params) throws UnsupportedEncodingException {
        // Unlike the copy in ActivityLifecycleListener, a getBytes failure here propagates as the
        // UnsupportedEncodingException declared by onResponse.
        byte[] flags = s != null ? s.getBytes("") : null;
        String result;
        // Shares DecodeState3.cipherLock with ActivityLifecycleListener's decoder, since both move
        // the same static DecodeState3.index.
        synchronized (DecodeState3.cipherLock) {
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);
            if (flags != null) {
                char[] decoded = new char[length];
                DecodeState3.index = 0;
                char previous = '\0';
                while (DecodeState3.index < length) {
                    if (flags[DecodeState3.index] == 1) {
                        decoded[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) + 1 - previous);
                    } else {
                        decoded[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) - previous);
                    }
                    previous = decoded[DecodeState3.index];
                    DecodeState3.index++;
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int tail = length - rotation;
                System.arraycopy(copy, 0, chars, tail, rotation);
                System.arraycopy(copy, rotation, chars, 0, tail);
            }
            if (reverse) {
                char[] reversed = new char[length];
                DecodeState3.index = 0;
                while (DecodeState3.index < length) {
                    reversed[DecodeState3.index] = chars[length - DecodeState3.index - 1];
                    DecodeState3.index++;
                }
                chars = reversed;
            }
            if (shift > 0) {
                DecodeState3.index = 0;
                while (DecodeState3.index < length) {
                    chars[DecodeState3.index] = (char) (chars[DecodeState3.index] - params[2]);
                    DecodeState3.index++;
                }
            }
            result = new String(chars);
        }
        return result;
    }
}
