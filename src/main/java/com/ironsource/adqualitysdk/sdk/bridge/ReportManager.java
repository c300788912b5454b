/*
 * Accepts named JSON reports for an application-context Helper and runs each one as a LoadTask.
 * report() turns away an empty name with a debug log; otherwise it wraps payload and name in a
 * DecodeSource and hands it to runTask. Once start() has set started, runTask logs an error
 * instead of launching work. The static bridges helperOf and runTaskOf let LoadTask and
 * LoadCallback reach the instance. A tag decoded once at class load labels the log output, and
 * almost every method rewrites the shared sequence counters.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONObject;

public final class ReportManager {
    /**
     * Set by start() and never cleared in this class; once true, every later report is rejected in
     * runTask.
     */
    private boolean started = false;
    /**
     * Built from the application context in the constructor and shared with LoadTask and
     * LoadCallback through helperOf.
     */
    Helper helper;
    // Rolling counters advanced on every call
    static int sequence = 1;
    static int sequenceAlt = 0;

    static {
        // initTables must run before decode, which reads xorKey and keyTable; those fields and
        // tagName are declared without initializers, so later field initialization does not reset
        // what this block sets.
        initTables();
        byte offset = (byte) (46 - Color.alpha(0));
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // The length is 13 adjusted by the sign (-1, 0 or 1) of the packed position; the result is
        // interned once and reused for all logging.
        tagName = decode(offset, 13 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                "").intern();
        int next = sequence + 121;
        sequenceAlt = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            int unused = 76 / 0;
        }
    }
    private static char xorKey;
    private static char[] keyTable;

    /**
     * Lets LoadTask log under the same tag as this class.
     */
    static String readTagName() {
        int next = sequenceAlt + 79;
        int current = sequence = next % 128;
        String name = tagName;
        int after = current + 113;
        sequenceAlt = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 1) {
            int unused = 1 / 0;
        }
        return name;
    }

    /**
     * Used by LoadCallback.onLoaded; it goes back through runTask, so a manager started in the
     * meantime rejects the deferred report.
     */
    static void runTaskOf(ReportManager manager, Listener listener, DecodeState2 source) {
        int next = sequenceAlt + 123;
        sequence = next % 128;
        manager.runTask(listener, source);
        int after = sequenceAlt + 33;
        sequence = after % 128;
    }

    /**
     * The counter writes around the read do not affect which helper is returned.
     */
    static Helper helperOf(ReportManager manager) {
        int current = sequence;
        sequenceAlt = (current + 59) % 128;
        Helper helper = manager.helper;
        sequenceAlt = (current + 31) % 128;
        return helper;
    }

    /**
     * Helper receives the application context rather than the passed context; a null context
     * throws NullPointerException here.
     */
    public ReportManager(Context context) {
        this.helper = new Helper(context.getApplicationContext());
    }

    public final Helper getHelper() {
        int next = sequenceAlt + 7;
        sequence = next % 128;
        Helper helper;
        if ((next % 2 == 0 ? 27 : 18) != 18) {
            helper = this.helper;
            int length = ((Object[]) null).length;
        } else {
            helper = this.helper;
        }
        return helper;
    }

    /**
     * After this, runTask logs an error and launches no further LoadTask for any report.
     */
    public final void start() {
        int next = sequence + 107;
        sequenceAlt = next % 128;
        this.helper.unregister();
        this.started = true;
        int after = sequenceAlt + 85;
        sequence = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        ((ReportManager) null).superHashCode();
    }

    /**
     * A null or empty name is only logged at debug level, and the listener never hears back.
     * Otherwise LoadTask later calls obtain() on the DecodeSource built from payload and name.
     */
    public final void report(String name, JSONObject payload, Listener listener) {
        int next = sequence + 7;
        sequenceAlt = next % 128;
        boolean empty;
        if (next % 2 != 0) {
            empty = TextUtils.isEmpty(name);
            int length = ((Object[]) null).length;
        } else {
            empty = TextUtils.isEmpty(name);
        }
        if (!empty) {
            runTask(listener, new DecodeSource(payload, name));
            return;
        }
        int after = sequence + 101;
        sequenceAlt = after % 128;
        String tagName2 = tagName;
        byte offset;
        int length;
        if (after % 2 != 0) {
            offset = (byte) (31 << ViewConfiguration.getMinimumFlingVelocity() + 76);
            length = 43 % (android.os.Process.myTid() << 50);
        } else {
            offset = (byte) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 25);
            length = 77 - (android.os.Process.myTid() >> 22);
        }
        Logger2.logDebug(tagName2, decode(offset, length, "").intern());
    }

    /**
     * Either rejects the report because started is set, or starts a LoadTask for it; the listener
     * is told nothing on rejection.
     */
    final void runTask(Listener listener, DecodeState2 source) {
        int next = sequence + 125;
        sequenceAlt = next % 128;
        boolean isStarted;
        if (next % 2 != 0) {
            isStarted = this.started;
            int length = ((Object[]) null).length;
        } else {
            isStarted = this.started;
        }
        if (isStarted) {
            String tagName2 = tagName;
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            Logger2.logError4(tagName2,
                    decode((byte) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 62),
                    ExpandableListView.getPackedPositionType(0L) + 63, "").intern());
            return;
        }
        // LoadTask receives the listener and source as its two params, in the order doInBackground
        // reads them.
        Dispatcher.executeAsyncTask(new LoadTask(this), listener, source);
        int after = sequence + 107;
        sequenceAlt = after % 128;
        if ((after % 2 != 0 ? 78 : 51) != 51) {
            int unused = 1 / 0;
        }
    }

    /**
     * Supplies the Result that LoadTask fetches on its background thread; null leads to
     * EmptyResultTask, a thrown exception to listener.onError.
     */
    static interface DecodeState2 {
        public abstract Result obtain();
    }
    /**
     * Decoded and interned once in the static block; used as the log tag by this class and,
     * through readTagName, by LoadTask.
     */
    static String tagName;

    // Decodes an obfuscated string literal with the key table
    private static String decode(byte offset, int length, String source) {
        char[] chars = source != null ? source.toCharArray() : null;
        // Uses this class's xorKey and keyTable but the same CipherState.lock as LoadTask's
        // decode, so the shared working fields are never used by both at once.
        synchronized (CipherState.lock) {
            char[] table = keyTable;
            char key = xorKey;
            char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char) (chars[length] - offset);
            }
            if (length > 1) {
                CipherState.index = 0;
                while (CipherState.index < length) {
                    CipherState.charA = chars[CipherState.index];
                    CipherState.charB = chars[CipherState.index + 1];
                    if (CipherState.charA == CipherState.charB) {
                        output[CipherState.index] = (char) (CipherState.charA - offset);
                        output[CipherState.index + 1] = (char) (CipherState.charB - offset);
                    } else {
                        CipherState.quotientA = CipherState.charA / key;
                        CipherState.remainderA = CipherState.charA % key;
                        CipherState.quotientB = CipherState.charB / key;
                        CipherState.remainderB = CipherState.charB % key;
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

    /**
     * Runs from the static block before tagName is decoded; xorKey must be nonzero, since decode
     * divides by it.
     */
    static void initTables() {
        xorKey = 6;
        keyTable = new char[]{};
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
