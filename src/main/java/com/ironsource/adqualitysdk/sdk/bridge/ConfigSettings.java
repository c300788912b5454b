/*
 * Exposes a ConfigHolder's values and two boolean flags read from a JSON object, using getConfig
 * and getJsonObject from BaseSettings. The getters cross over: getItems returns the holder's
 * names, getNames its items, getLimit its timeout and getTimeout its limit. Every call also
 * advances the static counters stateA and stateB modulo 128, and the parity of those counters
 * selects the branch taken.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.List;

import org.json.JSONObject;

public final class ConfigSettings extends BaseSettings {
    public ConfigSettings(ConfigHolder configHolder) {
        // The holder must be set here because every getter reads getConfig().
        setConfig(configHolder);
    }
    public final List<String> getItems() {
        // Taking the value % 128 keeps stateA in 0..127. For example, stateB 60 gives step 135, so
        // stateA becomes 7.
        int step = stateB + 75;
        stateA = step % 128;
        int parity = step % 2;
        // getItems hands back the holder's names list, not its items list.
        List<String> names = getConfig().getNames();
        int nextStep = stateB + 23;
        stateA = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
            try {
                ((ConfigSettings) null).superHashCode();
                return names;
            } catch (Throwable th) {
                throw th;
            }
        }
        return names;
    }
    public final int getLimit() {
        int step = stateA + 9;
        stateB = step % 128;
        int timeout;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            // getLimit returns the holder's timeout, not its limit.
            timeout = getConfig().getTimeout();
            try {
                ((ConfigSettings) null).superHashCode();
            } catch (Throwable th) {
                throw th;
            }
        } else {
            timeout = getConfig().getTimeout();
        }
        return timeout;
    }
    public final List<String> getNames() {
        int step = stateB + 53;
        stateA = step % 128;
        int parity = step % 2;
        // getNames returns the holder's items list.
        List<String> items = getConfig().getItems();
        int nextStep = stateA + 103;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return items;
    }
    public final int getTimeout() {
        int step = stateB + 75;
        stateA = step % 128;
        int parity = step % 2;
        // getTimeout returns the holder's limit.
        int limit = getConfig().getLimit();
        int nextStep = stateA + 25;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return limit;
    }
    public final boolean isEnabled() {
        int step = stateA + 19;
        stateB = step % 128;
        int parity = step % 2;
        // optBoolean falls back to true when the key is missing or not a boolean, so the flag
        // defaults to on. The key is decoded and interned on every call.
        boolean optBoolean = getJsonObject()
                .optBoolean(decode("", (byte) KeyEvent.getModifierMetaStateMask() + 5).intern(),
                true);
        int nextStep = stateB + 7;
        stateA = nextStep % 128;
        if ((nextStep % 2 == 0 ? 41 : 21) != 41) {
            return optBoolean;
        }
        try {
            ((ConfigSettings) null).superHashCode();
            return optBoolean;
        } catch (Throwable th) {
            throw th;
        }
    }
    public final boolean isFeatureOn() {
        int step = stateB + 115;
        stateA = step % 128;
        JSONObject object;
        int length;
        if ((step % 2 == 0 ? 57 : 71) != 57) {
            object = getJsonObject();
            length = 3 - TextUtils.indexOf("", '0', 0, 0);
        } else {
            object = getJsonObject();
            length = TextUtils.indexOf("", 'v', 1, 0) + 4;
        }
        // As in isEnabled, a missing key yields true.
        boolean optBoolean = object.optBoolean(decode("", length).intern(), true);
        int nextStep = stateB + 73;
        stateA = nextStep % 128;
        if ((nextStep % 2 == 0 ? 40 : 76) != 40) {
            return optBoolean;
        }
        try {
            int quotient = 54 / 0;
            return optBoolean;
        } catch (Throwable th) {
            throw th;
        }
    }
    // Decodes an obfuscated string constant with a 16-round TEA-style cipher.
    private static String decode(String str, int length) {
        // The input is consumed two chars at a time. Each pair goes through 16 rounds that undo
        // the mixing with keyA to keyD, and the shared TeaDecoder index is guarded by its lock so
        // concurrent calls do not interleave.
        char[] data;
        if (str != null) {
            data = str.toCharArray();
        } else {
            data = null;
        }
        synchronized (TeaDecoder.lock) {
            char[] output = new char[data.length];
            TeaDecoder.index = 0;
            while (TeaDecoder.index < data.length) {
                char[] chunk = {data[TeaDecoder.index], data[TeaDecoder.index + 1]};
                // sum starts at 58224 and drops by 40503 each round, so after the first round it
                // is 17721. The two halves of the pair are updated in turn, each using the other's
                // new value.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    chunk[1] = (char) (chunk[1] - ((sum + chunk[0]) ^ (((chunk[0] << 4) + keyA) ^ ((chunk[0] >>> 5) + keyC))));
                    chunk[0] = (char) (chunk[0] - (((chunk[1] << 4) + keyB) ^ ((sum + chunk[1]) ^ ((chunk[1] >>> 5) + keyD))));
                    sum -= 40503;
                }
                output[TeaDecoder.index] = chunk[0];
                output[TeaDecoder.index + 1] = chunk[1];
                TeaDecoder.index += 2;
            }
            // Only the first length chars of the decoded buffer become the result.
            return new String(output, 0, length);
        }
    }
    private int superHashCode() {
        return super.hashCode();
    }
    private static int stateA;
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;
    private static int stateB;

    static {
        // The keys are fixed when the class loads. stateA starts at 1, while stateB keeps the
        // default of 0.
        stateA = 1;
        keyA = '\ue832';
        keyB = '\uf064';
        keyC = '\u0330';
        keyD = '\u2084';
    }
}
