/*
 * Resolves no classes and registers no handlers, yet reports itself as supported and returns a
 * version string produced by decodeString. Each method advances the static lastCounter and
 * opCounter modulo 128. decodeString holds CharShuffler's lock while it uses that class's static
 * fields, so it runs serialized with any other decoder that takes the same lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class StringCipherAdapter extends BridgeBase {
    private static int lastCounter = 1;
    private static int opCounter = 0;
    /**
     * Seeds CharShuffler.permuteChars and is multiplied into every decoded char in decodeString.
     */
    private static long stringKey = 4552768608086477614L;

    public StringCipherAdapter(String str) {
        super(str);
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    public final String getVersion() {
        int step = opCounter + 103;
        lastCounter = step % 128;
        int i = step % 2;
        // The version is decoded on every call and then interned, so equal results share one
        // canonical String instance.
        String intern = decodeString("", TextUtils.indexOf("", '0') + 1).intern();
        int next = lastCounter + 81;
        opCounter = next % 128;
        if (next % 2 != 0) {
            try {
                int quotient = 16 / 0;
                return intern;
            } catch (Throwable th) {
                throw th;
            }
        }
        return intern;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    final Class resolveClass(String str) {
        int step = lastCounter + 5;
        opCounter = step % 128;
        if (step % 2 != 0) {
            try {
                ((StringCipherAdapter) null).super$hashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
        int next = lastCounter + 41;
        opCounter = next % 128;
        if (next % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return null;
            } catch (Throwable th) {
                throw th;
            }
        }
        // Returns null for every name, so this adapter supplies no class to BridgeBase.
        return null;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    final Map<String, BridgeBase.MethodHandler> getHandlers() {
        // No methods are registered; each call returns a new, empty map.
        HashMap hashMap = new HashMap();
        int step = lastCounter + 93;
        opCounter = step % 128;
        if (step % 2 == 0) {
            return hashMap;
        }
        try {
            int length = ((Object[]) null).length;
            return hashMap;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    public final boolean isSupported() {
        int step = lastCounter + 59;
        int value = opCounter = step % 128;
        int i = step % 2;
        int next = value + 3;
        lastCounter = next % 128;
        if (next % 2 == 0) {
            try {
                ((StringCipherAdapter) null).super$hashCode();
                return true;
            } catch (Throwable th) {
                throw th;
            }
        }
        // Every path that completes returns true.
        return true;
    }

    // Decodes an obfuscated string constant; the first four chars of the permuted buffer act as key.
    private static String decodeString(String text, int keyParam) {
        char[] chars = text != null ? text.toCharArray() : null;
        synchronized (CharShuffler.lock) {
            char[] buffer = CharShuffler.permuteChars(stringKey, chars, keyParam);
            // Chars 0 to 3 of the permuted buffer are the key and are left as they are, so
            // decoding begins at index 4.
            CharShuffler.sCounterB = (int) 4;
            while (CharShuffler.sCounterB < buffer.length) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
                // XORs each char with key char index % 4 and with (index - 4) * stringKey cut to a
                // char; for example, index 5 uses key char 1 and multiplier 1.
                buffer[CharShuffler.sCounterB] = (char) (buffer[CharShuffler.sCounterB] ^ buffer[CharShuffler.sCounterB % ((int) 4)] ^ (CharShuffler.sCounterA * stringKey));
                CharShuffler.sCounterB++;
            }
            // Skips the four key chars; a buffer shorter than four chars makes this throw.
            return new String(buffer, (int) 4, buffer.length - 4);
        }
    }

    /**
     * Calls the superclass hashCode, bypassing any override in this class.
     */
    private int super$hashCode() {
        return super.hashCode();
    }
}
