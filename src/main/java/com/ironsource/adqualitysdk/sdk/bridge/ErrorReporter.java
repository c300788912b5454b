/*
 * Reports an error raised by a named bridge function to ErrorLogger. logError reads the function
 * name and Throwable from the argument list, builds an identifier from the bridge name, a string
 * decoded at run time and the hex hash of the function name, and forwards an optional JSONObject
 * and Boolean flag when present. The private decoder keeps its loop state in StreamDecoder's
 * static fields and therefore runs under StreamDecoder's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

import java.util.List;

import org.json.JSONObject;

public final class ErrorReporter extends ArgumentReader {

    /**
     * flowCheck and flowCounter are only advanced modulo 128 inside logError; no branch there
     * depends on them, so they never change what is reported.
     */
    private static int flowCheck;
    private static long decodeKey;
    private static int flowCounter = 1;
    /**
     * decodeChar, decodeKey and decodeOffset are XORed into every char the decoder produces.
     */
    private static char decodeChar = '\u415d';
    private static int decodeOffset;

    /**
     * Arguments are 0 the function name, 1 the Throwable, then optionally 2 a JSONObject or a
     * Boolean, with 3 read as a Boolean only when 2 is a JSONObject. A missing or mistyped
     * optional value falls back to null JSON and false; e.g. [name, err, true] reports no JSON and
     * true, and [name, err, json, "x"] reports json and false.
     */
    public static Object logError(BridgeContext context, List<Object> arguments) {
        String functionName = getArgument(arguments, 0, String.class);
        String bridgeName = context.getBridgeName();
        // The id ends with Integer.toHexString of the name's hash, which for a negative hash gives
        // the eight hex digits of its two's-complement value, e.g. -1 becomes ffffffff.
        String functionId = bridgeName
            + decode("\0\0\0\0", -39755765 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), "",
                (char) ((android.os.Process.myPid() >> 22) + 33338), "").intern()
            + Integer.toHexString(functionName.hashCode());
        Throwable error = getArgument(arguments, 1, Throwable.class);
        // Every path ends in exactly one ErrorLogger.report call and returns null; only the JSON
        // and flag passed along differ.
        if (arguments.size() > 2) {
            JSONObject json;
            boolean notProd;
            if (isArgumentOfType(arguments, 2, JSONObject.class)) {
                int next = flowCheck + 81;
                flowCounter = next % 128;
                int parity = next % 2;
                json = getArgument(arguments, 2, JSONObject.class);
                if (arguments.size() > 3) {
                    int step = flowCounter + 109;
                    flowCheck = step % 128;
                    int stepParity = step % 2;
                    if (isArgumentOfType(arguments, 3, Boolean.class)) {
                        notProd = getArgument(arguments, 3, Boolean.class);
                    } else {
                        notProd = false;
                    }
                } else {
                    notProd = false;
                }
            } else if (isArgumentOfType(arguments, 2, Boolean.class)) {
                int next = flowCounter + 15;
                flowCheck = next % 128;
                int parity = next % 2;
                notProd = getArgument(arguments, 2, Boolean.class);
                int step = flowCheck + 99;
                flowCounter = step % 128;
                int stepParity = step % 2;
                json = null;
            } else {
                json = null;
                notProd = false;
            }
            ErrorLogger.report(bridgeName, functionName, functionId, error, json, notProd);
            int next = flowCheck + 75;
            flowCounter = next % 128;
            int parity = next % 2;
        } else {
            ErrorLogger.report(bridgeName, functionName, functionId, error, null, false);
        }
        return null;
    }

    // Decodes an obfuscated string literal with a keyed character stream.
    private static String decode(String seed, int shift, String input, char mask, String keyText) {
        char[] key = (char[]) (keyText != null ? keyText.toCharArray() : keyText);
        char[] chars = (char[]) (input != null ? input.toCharArray() : input);
        char[] state = (char[]) (seed != null ? seed.toCharArray() : seed);
        String decoded;
        synchronized (StreamDecoder.lock) {
            // Works on clones of the key and seed so the caller's arrays stay unchanged; the mask
            // is XORed into key char 0 and shift is added to seed char 2 before the loop starts.
            char[] keyCopy = (char[]) key.clone();
            char[] stateCopy = (char[]) state.clone();
            keyCopy[0] = (char) (mask ^ keyCopy[0]);
            stateCopy[2] += (char) shift;
            int length = chars.length;
            char[] output = new char[length];
            StreamDecoder.index = 0;
            // Each step forms a new key char as (key[index % 4] * 32718 + state[(index + 2) % 4])
            // % 65535, sets state[(index + 3) % 4] to the carry (key[(index + 3) % 4] * 32718 +
            // state[(index + 2) % 4]) / 65535, then stores the new char in key[(index + 3) % 4].
            // The output char is that key char XORed with the input char and the three static
            // values. Because key and state change at every step, chars must be processed strictly
            // in order.
            while (StreamDecoder.index < length) {
                int next = (StreamDecoder.index + 2) % 4;
                int target = (StreamDecoder.index + 3) % 4;
                StreamDecoder.value = (char) ((keyCopy[StreamDecoder.index % 4] * 32718 + stateCopy[next]) % 65535);
                stateCopy[target] = (char) ((keyCopy[target] * 32718 + stateCopy[next]) / 65535);
                keyCopy[target] = StreamDecoder.value;
                int position = StreamDecoder.index;
                char current = chars[StreamDecoder.index];
                output[position] = (char) (int) (keyCopy[target] ^ current ^ decodeKey ^ decodeOffset ^ decodeChar);
                StreamDecoder.index++;
            }
            decoded = new String(output);
        }
        return decoded;
    }

}
