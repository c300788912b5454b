/*
 * Stores strings, counters and maps in a Storage object and adds time-stamped values and
 * asynchronous access on top. Plain getters and setters call Storage on the caller's thread. Each
 * Async variant posts the same work to one lazily created HandlerThread shared by every
 * PrefsStore, so posted operations run one at a time in posting order. putWithTimestamp writes the
 * value plus the current time under a derived key, and isExpired reads that key back to judge the
 * value's age. Write callbacks go through TaskExecutor.dispatch, while read callbacks run on the
 * store thread.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class PrefsStore {
    private static int sCounterA = 1;
    private static int sCounterB = 0;
    private static char[] sCharTable = {};

    public static Handler getHandler() {
        // The class lock makes the lazy creation happen once even when first calls arrive at the
        // same time.
        synchronized (PrefsStore.class) {

            if (storeHandler == null) {
                HandlerThread thread = new HandlerThread(decode(false, "", new int[]{}).intern());
                thread.start();
                storeHandler = new Handler(thread.getLooper());
            }

            return storeHandler;
        }
    }

    private static Handler storeHandler;
    private Storage storage;

    public PrefsStore(Context context, String storeName, String encoding) {
        // Every read and write of this instance goes through this Storage.
        storage = new Storage(context, storeName, encoding);
    }

    public final int getCounter(String key) {
        int i = sCounterA + 93;
        sCounterB = i % 128;
        int counter;
        if (i % 2 != 0) {
            counter = storage.readCounter(key);
            ((PrefsStore) null).hashCode();
        } else {
            counter = storage.readCounter(key);
        }
        return counter;
    }

    public final HashMap<String, String> getMap(String key, int type) {
        sCounterB = (sCounterA + 59) % 128;
        HashMap<String, String> map = storage.readMap(key, type);
        sCounterA = (sCounterB + 97) % 128;
        return map;
    }

    public final String getString(String key) {
        sCounterA = (sCounterB + 115) % 128;
        String value = storage.readString(key);
        sCounterA = (sCounterB + 53) % 128;
        return value;
    }

    public final boolean isExpired(String key, long maxAgeMillis) {
        // A value with no timestamp, including one written by plain putString, counts as expired.
        String storedTime = getString(timestampKey(key));

        if (storedTime != null) {
            int i = sCounterA + 29;
            sCounterB = i % 128;
            // With the difference check, stored 1000, now 1400 and maxAge 500 give an age of 400,
            // which is under 500, so the result is false. An age equal to maxAge counts as
            // expired. A stored text that is not a number makes Long.parseLong throw
            // NumberFormatException.
            if (i % 2 != 0
                    ? (SdkUtils.getCalendarTimeMillis() | Long.parseLong(storedTime)) < maxAgeMillis
                    : SdkUtils.getCalendarTimeMillis() - Long.parseLong(storedTime) < maxAgeMillis) {
                return false;
            }
        }

        int i2 = sCounterB + 101;
        sCounterA = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return true;
    }

    private static String timestampKey(String str) {
        // Appends a fixed suffix from decode, which gives each key one companion key for its
        // timestamp.
        String str2 = str + decode(false, "", new int[]{}).intern();
        sCounterA = (sCounterB + 67) % 128;
        return str2;
    }

    // Decodes an obfuscated string from the char table.
    private static String decode(boolean reverse, String mask, int[] params) {
        // Any failure in the decode steps is rethrown unchanged through sneakyThrow.
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            String result;
            synchronized (DecoderState.lock) {
                // params holds, in order, the start index in sCharTable, the length, the offset
                // and the rotation.
                int start = params[0];
                int length = params[1];
                int offset = params[2];
                int rotation = params[3];
                char[] table = sCharTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (maskBytes != null) {
                    char[] unmasked = new char[length];
                    DecoderState.index = 0;
                    char previous = '\0';
                    while (DecoderState.index < length) {
                        if (maskBytes[DecoderState.index] == 1) {
                            // Each output char is twice the input, plus the mask bit, minus the
                            // previous output. For example, chars [3,4] with bits [1,0] give 7,
                            // then 8-7=1.
                            unmasked[DecoderState.index] = (char) ((chars[DecoderState.index] << 1) + 1 - previous);
                        } else {
                            unmasked[DecoderState.index] = (char) ((chars[DecoderState.index] << 1) - previous);
                        }
                        previous = unmasked[DecoderState.index];
                        DecoderState.index++;
                    }
                    chars = unmasked;
                }
                // Rotation, reversal and the offset subtraction follow unmasking in this fixed
                // order. Reordering them changes the output.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    DecoderState.index = 0;
                    while (DecoderState.index < length) {
                        reversed[DecoderState.index] = chars[length - DecoderState.index - 1];
                        DecoderState.index++;
                    }
                    chars = reversed;
                }
                // offset is subtracted from every char, so 'd' with offset 3 becomes 'a'.
                if (offset > 0) {
                    DecoderState.index = 0;
                    while (DecoderState.index < length) {
                        chars[DecoderState.index] = (char) (chars[DecoderState.index] - params[2]);
                        DecoderState.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast into a no-op, so a checked throwable escapes without a
        // throws clause. Callers write throw sneakyThrow(...) only to satisfy the compiler,
        // because this method never returns.
        throw (T) thrown;
    }

    /**
     * Both the read and cb run on the store thread, not through TaskExecutor. A null cb just
     * discards the value.
     */
    public final void getStringAsync(String key, StringCallback cb) {
        Handler storeHandler = getHandler();
        storeHandler.post(new BaseTask() {
            @Override
            public final void execute() throws Exception {
                String value = getString(key);
                if (cb != null) {
                    cb.onResult(value);
                }
            }
        });
        int i = sCounterB + 9;
        sCounterA = i % 128;
        if (i % 2 == 0) {
            int quotient = 59 / 0;
        }
    }

    public final void remove(String str) {
        sCounterA = (sCounterB + 41) % 128;
        storage.removeKey(str);
        sCounterA = (sCounterB + 15) % 128;
    }

    public final void putString(String key, String value) {
        sCounterA = (sCounterB + 51) % 128;
        storage.writeString(key, value);
        sCounterA = (sCounterB + 55) % 128;
    }

    public final void putStringAsync(String key, String value, Callback callback) {
        Handler storeHandler = getHandler();
        storeHandler.post(new BaseTask() {
            @Override
            public final void execute() {
                putString(key, value);
                // Called after putString returns, so onComplete comes after the write.
                notifyCallback(callback);
            }
        });
        int i = sCounterA + 115;
        sCounterB = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final void putWithTimestamp(String str, String str2) {
        int i = sCounterB + 117;
        sCounterA = i % 128;
        putString(str, str2);
        // Uses the same clock that isExpired compares against, and the value is written before its
        // timestamp.
        putString(timestampKey(str), Long.toString(SdkUtils.getCalendarTimeMillis()));
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        sCounterA = (sCounterB + 89) % 128;
    }

    public final void putWithTimestampAsync(String str, String str2, Callback callback) {
        Handler storeHandler = getHandler();
        storeHandler.post(new BaseTask() {
            @Override
            public final void execute() {
                putWithTimestamp(str, str2);
                notifyCallback(callback);
            }
        });
        int i = sCounterB + 29;
        sCounterA = i % 128;
        if (i % 2 == 0) {
            int quotient = 38 / 0;
        }
    }

    /**
     * Because it runs on the store thread, the check sees any write posted earlier through the
     * Async methods, and cb is called on that thread.
     */
    public final void checkExpiredAsync(String key, long ttl, BooleanCallback cb) {
        Handler storeHandler = getHandler();
        storeHandler.post(new Runnable() {
            public final void run() {
                boolean expired = isExpired(key, ttl);
                if (cb != null) {
                    cb.onResult(expired);
                }
            }
        });
        sCounterA = (sCounterB + 9) % 128;
    }

    private void notifyCallback(Callback callback) {
        sCounterB = (sCounterA + 11) % 128;
        // A null callback means nothing is dispatched.
        if (callback != null) {
            TaskExecutor.dispatch(new BaseTask() {
                @Override
                public final void execute() {
                    callback.onComplete();
                }
            });
            sCounterB = (sCounterA + 89) % 128;
        }
    }

    public interface Callback {
        void onComplete();
    }

    public interface StringCallback {
        /**
         * The checked exception is allowed because getStringAsync calls this inside an execute
         * override that is declared to throw Exception.
         */
        void onResult(String value) throws UnsupportedEncodingException;
    }
    public interface BooleanCallback {
        void onResult(boolean expired);
    }
}
