/*
 * Tracks network connectivity by registering itself as a broadcast receiver on the application
 * context and telling a set of CompletionListener objects when the network comes up or goes down.
 * The constructor registers the receiver, and onReceive filters by action, then hands work to
 * TaskExecutor, which decides the new state from a boolean extra or from the active NetworkInfo.
 * State changes and listener callbacks then run inside tasks passed to TaskExecutor.executeOnMain.
 * The listener set and the connected flag are guarded by the instance lock. Every log, action and
 * service string comes from two decoder methods that share DecodeState3's lock and counter.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class Helper extends BroadcastReceiver {
    /**
     * Source table for decodeString; initStringTable assigns it from the static initializer before
     * the first decode reads it.
     */
    private static char[] restoreChars;
    private static char[] receiverChars = {};
    static String logTag;
    private Context appContext;
    /**
     * Only read and written through the synchronized getConnected and setConnected, so a value set
     * inside a posted task is visible to callers on other threads.
     */
    private boolean connected = false;
    /**
     * A HashSet, so adding the same listener twice (by equals) keeps one entry and it is notified
     * once.
     */
    private Set<CompletionListener> listeners = new HashSet();

    static {
        // Must run before the decodeString call on the next line, because that call reads
        // restoreChars.
        initStringTable();
        logTag = decodeString(true, "", new int[]{}).intern();
    }

    public Helper(Context context) {
        // The application context is kept, so the registration is not tied to the lifetime of the
        // component passed in.
        this.appContext = context.getApplicationContext();
        Logger2.logError2(logTag, decodeString(false, "", new int[]{}).intern());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decodeString(true, null, new int[]{}).intern());
        // The registration stays active until unregister is called.
        this.appContext.registerReceiver(this, intentFilter);
    }

    public final void unregister() {
        // Android throws IllegalArgumentException if this receiver is not currently registered,
        // for example when unregister is called twice.
        this.appContext.unregisterReceiver(this);
    }

    public final synchronized void addListener(CompletionListener completionListener) {
        this.listeners.add(completionListener);
    }

    public final synchronized void removeListener(CompletionListener completionListener) {
        this.listeners.remove(completionListener);
    }

    private synchronized Set<CompletionListener> copyListeners() {
        // Returns a snapshot so callbacks run without holding the lock, and listeners may add or
        // remove themselves during a callback without disturbing the iteration.
        return new HashSet(this.listeners);
    }

    public final void notifyListenersOnline() {
        // Each listener present at snapshot time gets onConnected once; listeners added during the
        // loop wait for the next event.
        Iterator<CompletionListener> it = copyListeners().iterator();
        while (it.hasNext()) {
            it.next().onConnected();
        }
    }

    public final void notifyListenersOffline() {
        Iterator<CompletionListener> it = copyListeners().iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(final Context context, final Intent intent) {
        // The broadcast is not handled on the calling thread; the whole check runs inside a
        // BaseTask given to TaskExecutor.execute.
        TaskExecutor.execute(new BaseTask() {
            @Override
            public final void execute() throws UnsupportedEncodingException {
                try {
                    // Intents whose action does not match the decoded action string are ignored.
                    if (!intent.getAction().equals(decodeReceiverString(false, "", new int[]{}).intern())) {
                        return;
                    }
                    Logger2.logError(Helper.logTag, decodeReceiverString(true, null, new int[]{}).intern());
                    // When this boolean extra is true, the state is set to offline without
                    // querying the active network.
                    if (intent.getBooleanExtra(decodeReceiverString(false, "", new int[]{}).intern(), false)) {
                        Logger2.logError(Helper.logTag, decodeReceiverString(true, "", new int[]{}).intern());
                        TaskExecutor.executeOnMain(new BaseTask() {
                            @Override
                            public final void execute() {
                                // In this branch listeners are notified before connected becomes
                                // false, so a listener calling getConnected still sees the old
                                // value.
                                Helper.this.notifyListenersOffline();
                                Helper.this.setConnected(false);
                            }
                        });
                        return;
                    } else if (Helper.isNetworkConnected(context)) {
                        TaskExecutor.executeOnMain(new BaseTask() {
                            @Override
                            public final void execute() {
                                // Setting the flag first means a listener that calls getConnected
                                // from onConnected already sees true.
                                Helper.this.setConnected(true);
                                Helper.this.notifyListenersOnline();
                            }
                        });
                        return;
                    } else {
                        TaskExecutor.executeOnMain(new BaseTask() {
                            @Override
                            public final void execute() {
                                Helper.this.setConnected(false);
                                Helper.this.notifyListenersOffline();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // Any exception in the check, including a null action, is reported through
                    // ErrorReporter2 instead of escaping the task.
                    ErrorReporter2.report(Helper.logTag, decodeReceiverString(true, "", new int[]{}).intern(), e, false);
                }
            }
        });
    }

    public final synchronized boolean getConnected() {
        return this.connected;
    }

    private synchronized void setConnected(boolean z) {
        this.connected = z;
    }

    static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetwork(context);
        // A missing active network and one that exists but is not connected both count as offline.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return false;
        }
        Logger2.logError(logTag, decodeString(true, "", new int[]{}).intern() + activeNetwork.getTypeName() + decodeString(false, "", new int[]{}).intern());
        return true;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // A null context yields null, which isNetworkConnected treats as offline.
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(decodeString(false, "", new int[]{}).intern())).getActiveNetworkInfo();
    }

    // Rebuilds an obfuscated string from restoreChars using offset, length, shift and rotation parameters.
    private static String decodeString(boolean reverse, String mask, int[] params) {
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            String result;
            // The lock is needed because the loop counter is the static field DecodeState3.index,
            // which decodeReceiverString also uses.
            synchronized (DecodeState3.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = restoreChars;
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                // Each output char is twice the input char, plus the mask bit, minus the previous
                // output char; inputs 3 and 4 with bits 1 and 0 give 2*3+1-0 = 7, then 2*4+0-7 =
                // 1.
                if (maskBytes != null) {
                    char[] unmasked = new char[length];
                    DecodeState3.index = 0;
                    char previous = '\0';
                    while (DecodeState3.index < length) {
                        if (maskBytes[DecodeState3.index] == 1) {
                            unmasked[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) + 1 - previous);
                        } else {
                            unmasked[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) - previous);
                        }
                        previous = unmasked[DecodeState3.index];
                        DecodeState3.index++;
                    }
                    chars = unmasked;
                }
                // Rotates left by rotation places: "abcde" with rotation 2 gives rest 3,
                // copy[0..2) moves to the end and copy[2..5) to the front, giving "cdeab".
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, chars, rest, rotation);
                    System.arraycopy(copy, rotation, chars, 0, rest);
                }
                // Reversal comes after rotation, so the two steps do not commute; "cdeab" reversed
                // is "baedc".
                if (reverse) {
                    char[] reversed = new char[length];
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        reversed[DecodeState3.index] = chars[length - DecodeState3.index - 1];
                        DecodeState3.index++;
                    }
                    chars = reversed;
                }
                // Subtracts shift from every char, e.g. 'd' with shift 3 becomes 'a'.
                if (shift > 0) {
                    DecodeState3.index = 0;
                    while (DecodeState3.index < length) {
                        chars[DecodeState3.index] = (char) (chars[DecodeState3.index] - shift);
                        DecodeState3.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows whatever was caught without wrapping it, so checked exceptions pass through
            // this method unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Same scheme as decodeString, but reads from receiverChars.
    private static String decodeReceiverString(boolean reverse, String mask, int[] params) throws UnsupportedEncodingException {
        byte[] maskBytes = mask != null ? mask.getBytes("") : null;
        String result;
        // Uses the same lock as decodeString because both methods step the shared
        // DecodeState3.index.
        synchronized (DecodeState3.lock) {
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = receiverChars;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            if (maskBytes != null) {
                char[] unmasked = new char[length];
                DecodeState3.index = 0;
                char previous = '\0';
                while (DecodeState3.index < length) {
                    if (maskBytes[DecodeState3.index] == 1) {
                        unmasked[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) + 1 - previous);
                    } else {
                        unmasked[DecodeState3.index] = (char) ((chars[DecodeState3.index] << 1) - previous);
                    }
                    previous = unmasked[DecodeState3.index];
                    DecodeState3.index++;
                }
                chars = unmasked;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, chars, rest, rotation);
                System.arraycopy(copy, rotation, chars, 0, rest);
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
                    chars[DecodeState3.index] = (char) (chars[DecodeState3.index] - shift);
                    DecodeState3.index++;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    static void initStringTable() {
        // Runs once, from the static initializer.
        restoreChars = new char[]{};
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so a checked Throwable passes the
        // compiler unwrapped; the method always throws, and its return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
