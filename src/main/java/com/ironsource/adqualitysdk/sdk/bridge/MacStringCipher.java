/*
 * Computes a keyed MAC of a string and returns it encoded by Base64Codec.encode, or null when
 * anything fails. The key text, the charset names, the two regex patterns stripped from the input
 * and the log texts all come from decodeString. decodeString maps code units through a char table,
 * shifted by an offset and lowered by a secret. It keeps its loop length and index in DecodeState4
 * fields and holds DecodeState4.lock for the whole decode. Any error it hits is rethrown unchecked
 * through sneakyThrow, so the catch in hmacString turns it into a logged null.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MacStringCipher {
    private static int counter;
    private static int lastIndex;
    /**
     * Subtracted from every table entry that a decode reads.
     */
    private static int secret;
    private static char[] charTable;
    /**
     * When true, decodeString reads byteCodes and ignores its other inputs.
     */
    private static boolean useCharTable;
    /**
     * Consulted only when useCharTable is false: true reads charCodes, false reads intCodes.
     */
    private static boolean useKey;

    // MAC of the input with two decoded patterns removed; null on failure.
    public static String hmacString(String input) {
        // The key spec reuses the Mac's own algorithm name. Both replaceAll calls take regex
        // patterns, so every match of each is removed before the remaining text is turned into
        // bytes and signed.
        String result;
        try {
            Mac mac = Mac.getInstance(new String(new char[]{}));
            mac.init(new SecretKeySpec(decodeString(127 - (KeyEvent.getMaxKeyCode() >> 16), null, null, "").intern().getBytes(decodeString(126 - Process.getGidForName(""), null, null, "").intern()), mac.getAlgorithm()));
            result = Base64Codec.encode(mac.doFinal(input.replaceAll(decodeString(127 - KeyEvent.getDeadChar(0, 0), null, null, "").intern(), "").replaceAll(decodeString(127 - View.resolveSize(0, 0), null, null, "").intern(), "").getBytes(decodeString(127 - (Process.myPid() >> 22), null, null, "").intern())));
        } catch (Exception exc) {
            // On any failure the localized exception message is logged after a fixed prefix and
            // null is returned, so callers must handle a missing MAC.
            Logger2.logError4(decodeString((((Process.getThreadPriority(0) + 20) >> 6) + 127), null, null, "").intern(), new StringBuilder().append(decodeString((Color.argb(0, 0, 0, 0) + 127), null, null, "").intern()).append(exc.getLocalizedMessage()).toString());
            return null;
        }
        int i = counter + 71;
        lastIndex = i % 128;
        int i1 = i % 2;
        return result;
    }

    static {
        counter = 1;
        useKey = true;
        secret = 42;
        useCharTable = true;
        lastIndex = 0;
        charTable = new char[0];
    }

    // Maps the codes, read back to front, through the char table shifted by the secret.
    private static String decodeString(int offset, int[] intCodes, String charCodes, String byteCodes) {
        // Output entry i comes from code n-1-i, so the codes are read back to front. With codes
        // [3, 7], the byte branch gives table[7 + offset] - secret and then table[3 + offset] -
        // secret. The byte branch adds offset, while the char and int branches subtract it.
        char[] table;
        try {
            byte[] bytes = (byte[]) ((byteCodes != null) ? byteCodes.getBytes("") : byteCodes);
            char[] chars = (char[]) ((charCodes != null) ? charCodes.toCharArray() : charCodes);
            synchronized (DecodeState4.lock) {
                table = charTable;
                int key = secret;
                if (useCharTable) {
                    char[] decoded = new char[(DecodeState4.length = bytes.length)];
                    for (DecodeState4.index = 0; DecodeState4.index < DecodeState4.length; DecodeState4.index++) {
                        decoded[DecodeState4.index] = (char) (table[bytes[(DecodeState4.length - 1) - DecodeState4.index] + offset] - key);
                    }
                    return new String(decoded);
                } else if (useKey) {
                    char[] decoded = new char[(DecodeState4.length = chars.length)];
                    for (DecodeState4.index = 0; DecodeState4.index < DecodeState4.length; DecodeState4.index++) {
                        decoded[DecodeState4.index] = (char) (table[chars[(DecodeState4.length - 1) - DecodeState4.index] - offset] - key);
                    }
                    return new String(decoded);
                } else {
                    char[] decoded = new char[(DecodeState4.length = intCodes.length)];
                    for (DecodeState4.index = 0; DecodeState4.index < DecodeState4.length; DecodeState4.index++) {
                        decoded[DecodeState4.index] = (char) (table[intCodes[(DecodeState4.length - 1) - DecodeState4.index] - offset] - key);
                    }
                    return new String(decoded);
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally. Its RuntimeException return type lets this line
            // use throw, so the method has no fall-through path.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to the type parameter T is erased at run time, so a checked throwable passes out
     * without being declared or wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
