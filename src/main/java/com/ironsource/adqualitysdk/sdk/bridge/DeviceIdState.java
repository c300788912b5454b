/*
 * Holds mutable device-identity state: an id type, a value, a label, a user id, and enabled,
 * flagged and reset flags, each with its own accessor. The constructor sets an empty value and
 * user id, enabled true, flagged and reset false, and a label decoded at construction. Only the
 * label accessors are synchronized, and markReset sets reset to true with no method here clearing
 * it. Every accessor also steps the static counters callCount and callIndex modulo 128, and their
 * parity picks the branch taken.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.KeyEvent;

import com.ironsource.adqualitysdk.sdk.ISAdQualityDeviceIdType;

public final class DeviceIdState {
    private ISAdQualityDeviceIdType deviceIdType;
    private String value;
    private String label;
    private boolean enabled;
    private String userId;
    private boolean flagged;
    private boolean reset;

    public DeviceIdState() {
        this.value = "";
        // The label is decoded through the static table when the object is built and then
        // interned.
        this.label = decode(127 - (KeyEvent.getMaxKeyCode() >> 16), null, null, "").intern();
        // A fresh state counts as enabled until setEnabled(false) is called.
        this.enabled = true;
        this.userId = "";
        this.flagged = false;
        this.reset = false;
    }
    public final String getValue() {
        int step = callCount + 115;
        // The chained assignment stores step % 128 in callIndex and reuses the same value as the
        // base for the next callCount update.
        int next = callIndex = step % 128;
        int parity = step % 2;
        String result = this.value;
        int nextStep = next + 43;
        callCount = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
            return result;
        }
        try {
            ((DeviceIdState) null).superHashCode();
            return result;
        } catch (Throwable th) {
            throw th;
        }
    }
    public final void setValue(String str) {
        int step = callIndex + 29;
        int next = step % 128;
        callCount = next;
        int branch = step % 2 != 0 ? 68 : 12;
        // The field is written before the branch on step parity is checked, so the new value is
        // already stored whichever branch follows.
        this.value = str;
        if (branch == 68) {
            try {
                int zero = 22 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        // For example, next 30 becomes 149, and 149 % 128 leaves callIndex at 21.
        next += 119;
        callIndex = next % 128;
        if ((next % 2 == 0 ? 92 : 15) != 92) {
            return;
        }
        try {
            ((DeviceIdState) null).superHashCode();
            return;
        } catch (Throwable th) {
            throw th;
        }
    }
    /**
     * getLabel and setLabel lock the same monitor, so a label set on one thread is visible to a
     * later getLabel on another.
     */
    public synchronized final String getLabel() {
        int step = callCount + 7;
        callIndex = step % 128;
        String str;
        if ((step % 2 == 0 ? 35 : 76) != 35) {
            str = this.label;
        } else {
            str = this.label;
            try {
                ((DeviceIdState) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
        int nextStep = callCount + 105;
        callIndex = nextStep % 128;
        int parity = nextStep % 2;
        return str;
    }
    public synchronized final void setLabel(String str) {
        int step = callCount + 123;
        int next = callIndex = step % 128;
        int parity = step % 2;
        this.label = str;
        int nextStep = next + 77;
        callCount = nextStep % 128;
        if ((nextStep % 2 != 0 ? 8 : 18) != 18) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }
    public final boolean isEnabled() {
        // callIndex is read once into current, and both callCount writes are derived from it, so
        // the second write (current + 53) replaces the first.
        int current = callIndex;
        int step = current + 15;
        callCount = step % 128;
        int parity = step % 2;
        boolean z = this.enabled;
        int nextStep = current + 53;
        callCount = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
            return z;
        }
        try {
            int zero = 0 / 0;
            return z;
        } catch (Throwable th) {
            throw th;
        }
    }
    public final void setEnabled(boolean z) {
        int current = callIndex;
        int step = current + 49;
        callCount = step % 128;
        int parity = step % 2;
        int zero = 0;
        int branch = parity != 0 ? 0 : 1;
        this.enabled = z;
        if (branch != 1) {
            try {
                int quotient = 34 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        // current still holds the callIndex read at entry, not the updated callCount. For example,
        // callIndex 1 gives callCount 50 and then 84.
        current += 83;
        callCount = current % 128;
        if ((current % 2 == 0 ? 1 : zero) != 0) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }
    /**
     * The user id stays empty until setUserId runs. ResetTask is one caller that sets it.
     */
    public final String getUserId() {
        int step = callIndex + 89;
        int next = callCount = step % 128;
        int parity = step % 2;
        String str = this.userId;
        int nextStep = next + 123;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return str;
    }
    public final void setUserId(String str) {
        int step = callCount + 101;
        callIndex = step % 128;
        int branch = step % 2 == 0 ? 0 : 1;
        this.userId = str;
        if (branch != 1) {
            try {
                ((DeviceIdState) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
    }
    public final boolean isFlagged() {
        // callCount is read once, and both callIndex writes come from that snapshot.
        int current = callCount;
        int step = current + 23;
        callIndex = step % 128;
        boolean z;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            z = this.flagged;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            z = this.flagged;
        }
        current += 9;
        callIndex = current % 128;
        int parity = current % 2;
        return z;
    }
    public final void setFlagged(boolean z) {
        int step = callIndex + 19;
        int next = callCount = step % 128;
        int parity = step % 2;
        this.flagged = z;
        int nextStep = next + 93;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
    }
    /**
     * deviceIdType is null until setDeviceIdType is called, because the constructor leaves it
     * unset.
     */
    public final ISAdQualityDeviceIdType getDeviceIdType() {
        int step = callIndex + 5;
        int next = callCount = step % 128;
        int parity = step % 2;
        ISAdQualityDeviceIdType iSAdQualityDeviceIdType = this.deviceIdType;
        int nextStep = next + 15;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return iSAdQualityDeviceIdType;
    }
    public final void setDeviceIdType(ISAdQualityDeviceIdType iSAdQualityDeviceIdType) {
        int step = callIndex + 97;
        int next = callCount = step % 128;
        int parity = step % 2;
        this.deviceIdType = iSAdQualityDeviceIdType;
        int nextStep = next + 37;
        callIndex = nextStep % 128;
        if ((nextStep % 2 == 0 ? 49 : 18) != 49) {
            return;
        }
        try {
            ((DeviceIdState) null).superHashCode();
            return;
        } catch (Throwable th) {
            throw th;
        }
    }
    public final boolean isReset() {
        // Unlike most accessors here, this one updates only callIndex.
        int step = callCount + 119;
        callIndex = step % 128;
        boolean z;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            z = this.reset;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            z = this.reset;
        }
        return z;
    }
    public final void markReset() {
        int step = callIndex + 103;
        callCount = step % 128;
        if (step % 2 != 0) {}
        // reset only goes from false to true.
        this.reset = true;
    }
    // Decodes an obfuscated string constant, reading the source back to front.
    private static String decode(int offset, int[] indices, String hex, String raw) {
        // The function has three modes, each mapping chars in reverse order through decodeTable
        // minus decodeKey. The bytes mode adds offset to the source value, while the hex and
        // indices modes subtract it. useBytes is set true at class load and nothing here changes
        // it, so the bytes mode is the one taken.
        byte[] bytes = null;
        try {
            // ISO-8859-1 gives one byte per char, but Java bytes are signed, so chars 128..255
            // become negative values before offset is added.
            bytes = raw != null ? raw.getBytes("ISO-8859-1") : null;
        } catch (Throwable r7) {
            // This lets a checked encoding exception escape without a throws clause.
            throw rethrowUnchecked(r7);
        }
        char[] data = hex != null ? hex.toCharArray() : null;
        // index and length are shared static fields on DecodeState4, so they are only touched
        // under its lock.
        synchronized (DecodeState4.lock) {
            char[] table = decodeTable;
            int key = decodeKey;
            if (useBytes) {
                char[] output = new char[bytes.length];
                DecodeState4.length = output.length;
                DecodeState4.index = 0;
                while (DecodeState4.index < DecodeState4.length) {
                    // The output is built back to front: with length 3, output[0] comes from
                    // source[2] and output[2] from source[0].
                    output[DecodeState4.index] = (char) (table[bytes[(DecodeState4.length - 1) - DecodeState4.index] + offset] - key);
                    DecodeState4.index++;
                }
                return new String(output);
            } else if (useStrings) {
                char[] output2 = new char[data.length];
                DecodeState4.length = output2.length;
                DecodeState4.index = 0;
                while (DecodeState4.index < DecodeState4.length) {
                    output2[DecodeState4.index] = (char) (table[data[(DecodeState4.length - 1) - DecodeState4.index] - offset] - key);
                    DecodeState4.index++;
                }
                return new String(output2);
            } else {
                char[] output3 = new char[indices.length];
                DecodeState4.length = output3.length;
                DecodeState4.index = 0;
                while (DecodeState4.index < DecodeState4.length) {
                    output3[DecodeState4.index] = (char) (table[indices[(DecodeState4.length - 1) - DecodeState4.index] - offset] - key);
                    DecodeState4.index++;
                }
                return new String(output3);
            }
        }
    }
    /**
     * The cast to T erases to Throwable, so the original throwable is thrown unchanged. The
     * RuntimeException return type lets callers write "throw rethrowUnchecked(...)" so the
     * compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
    private int superHashCode() {
        return super.hashCode();
    }
    private static int callCount;
    private static int callIndex;
    private static int decodeKey;
    private static boolean useBytes;
    private static boolean useStrings;
    private static char[] decodeTable;

    static {
        // callIndex starts at 1 and callCount at the default 0, which sets the first branch
        // choices.
        callIndex = 1;
        useBytes = true;
        decodeKey = 102;
        useStrings = true;
        decodeTable = new char[]{};
    }
}
