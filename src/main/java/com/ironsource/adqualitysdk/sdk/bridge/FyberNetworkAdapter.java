/*
 * Adapts the Fyber SDK to the BridgeBase contract: resolveClass maps a requested name to a Fyber
 * class, getHandlers returns an empty handler map, and getVersion reports Fyber's release version
 * string. Each method also advances the static lastCounter and opCounter, kept in 0..127 by taking
 * each sum mod 128. The names compared in resolveClass come from decodeString, which holds
 * CharShuffler.lock while it uses CharShuffler's shared static fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.fyber.Fyber;
import com.fyber.ads.internal.Offer;
import com.fyber.ads.ofw.OfferWallActivity;

import java.util.HashMap;
import java.util.Map;

public final class FyberNetworkAdapter extends BridgeBase {
    private static int lastCounter = 1;
    private static int opCounter = 0;
    /**
     * Seeds CharShuffler.permuteChars and is multiplied into every decoded char in decodeString.
     */
    private static long stringKey = -5529465522020408873L;

    public FyberNetworkAdapter(String str) {
        super(str);
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    final Class resolveClass(String str) {
        int step = lastCounter + 39;
        opCounter = step % 128;
        int i = step % 2;
        char c = 65535;
        // The hashCode switch only narrows the candidates; the equals check inside each case
        // confirms the match, so a colliding name leaves c at 65535 and ends up returning null.
        switch (str.hashCode()) {
            case -2030618966:
                if (str.equals(decodeString("", -MotionEvent.axisFromString("")).intern())) {
                    int next = lastCounter + 93;
                    opCounter = next % 128;
                    if (next % 2 != 0) {
                        c = 2;
                        break;
                    }
                    c = 2;
                    break;
                }
                break;
            case 68348604:
                if (str.equals(decodeString("", 1 - TextUtils.indexOf("", "")).intern())) {
                    int next = opCounter + 69;
                    lastCounter = next % 128;
                    int parity = next % 2;
                    c = 0;
                    break;
                }
                break;
            case 76098108:
                if (str.equals(decodeString("", -TextUtils.lastIndexOf("", '0')).intern())) {
                    c = 3;
                    break;
                }
                break;
            case 701989717:
                if (str.equals(decodeString("", 1 - View.getDefaultSize(0, 0)).intern())) {
                    int next = opCounter + 5;
                    lastCounter = next % 128;
                    int parity = next % 2;
                    c = 1;
                    break;
                }
                break;
        }
        // Two different names, cases 1 and 2, both resolve to OfferWallActivity, and any name that
        // matched no case returns null.
        switch (c) {
            case 0:
                return Fyber.class;
            case 1:
            case 2:
                return OfferWallActivity.class;
            case 3:
                return Offer.class;
            default:
                return null;
        }
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    final Map<String, BridgeBase.MethodHandler> getHandlers() {
        // No Fyber methods are registered, so each call hands back a new, empty map.
        HashMap hashMap = new HashMap();
        int step = opCounter + 25;
        lastCounter = step % 128;
        if (step % 2 == 0) {
            try {
                int i = 1 / 0;
                return hashMap;
            } catch (Throwable th) {
                throw th;
            }
        }
        return hashMap;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BridgeBase
    public final String getVersion() {
        int step = opCounter + 93;
        lastCounter = step % 128;
        String str;
        if (step % 2 != 0) {
            str = Fyber.RELEASE_VERSION_STRING;
        } else {
            str = Fyber.RELEASE_VERSION_STRING;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        return str;
    }

    // Decodes an obfuscated string constant; the first four chars of the permuted buffer act as key.
    private static String decodeString(String text, int keyParam) {
        char[] chars = text != null ? text.toCharArray() : null;
        synchronized (CharShuffler.lock) {
            char[] buffer = CharShuffler.permuteChars(stringKey, chars, keyParam);
            // Chars 0 to 3 of the permuted buffer serve as the key and stay unchanged, so decoding
            // starts at index 4.
            CharShuffler.sCounterB = (int) 4;
            while (CharShuffler.sCounterB < buffer.length) {
                CharShuffler.sCounterA = CharShuffler.sCounterB - 4;
                // Each char is XORed with key char index % 4 and with (index - 4) * stringKey
                // truncated to a char; for example, index 6 uses key char 2 and multiplier 2.
                buffer[CharShuffler.sCounterB] = (char) (buffer[CharShuffler.sCounterB] ^ buffer[CharShuffler.sCounterB % ((int) 4)] ^ (CharShuffler.sCounterA * stringKey));
                CharShuffler.sCounterB++;
            }
            // Drops the four key chars from the result; a buffer shorter than four chars makes
            // this constructor throw, and the lock is needed because sCounterA and sCounterB are
            // static and shared.
            return new String(buffer, (int) 4, buffer.length - 4);
        }
    }
}
