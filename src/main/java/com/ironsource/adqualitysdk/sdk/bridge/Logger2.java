/*
 * Sends log messages to android.util.Log, prefixing each tag with a constant string that
 * decryptString rebuilds from the cipher tables on every call. Whether anything prints is decided
 * by the FeatureFlags singleton. When isLogDisabled() returns true, the message always prints
 * under the primary tag. Otherwise it prints under the second tag only if the caller asked for a
 * level check and the configured level allows it. The public overloads differ only in severity,
 * tag pair and that check flag. Decoding runs under CipherState.lock because it works through
 * shared static fields in CipherState.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;

public final class Logger2 {

    /**
     * Added to decryptString's length argument to give the character count; for example, a length
     * of -76 gives -1, which tells the decoder to read the count from the table instead.
     */
    private static int cipherLengthBias = 75;
    /**
     * Added to decryptString's offset to turn it into an index into cipherBytes or cipherShorts.
     */
    private static int cipherIndexBase = 752024531;
    /**
     * Read by decryptString in place of cipherBytes whenever cipherBytes is null.
     */
    private static short[] cipherShorts;
    /**
     * Added to decryptString's charBase to form the first character of the result.
     */
    private static int cipherCharBase = 1717383856;
    /**
     * Entries are read from the high index downward, and each one gives the step from the previous
     * character to the next.
     */
    private static byte[] cipherBytes = {-74, -53, -26, -63, 5, 11, -3, 11, -20, 36, -19, 35, 33, -69, 2, -15, -3, 6, 28, -27,
            -1, -3, 41};


    /**
     * The prefix is decoded again and interned on every call, so each log line pays for one decode
     * and then reuses the shared String instance.
     */
    private static String buildTag(String tag) {
        StringBuilder tagBuilder = new StringBuilder();
        // The decode arguments are computed from platform calls at runtime rather than passed as
        // literals.
        String staticTag = decryptString(-1717383783 - (ViewConfiguration.getTapTimeout() >> 16), android.os.Process.getGidForName("") - 752024529, TextUtils.getOffsetBefore("", 0) - 76, (short) TextUtils.indexOf("", "", 0), (byte) (android.os.Process.getGidForName("") + 1)).intern();
        StringBuilder stringBuilder = tagBuilder.append(staticTag);
        String builtTag = stringBuilder.append(tag).toString();
        return builtTag;
    }


    /**
     * Read on every call, so a level change in FeatureFlags affects the very next log line.
     */
    private static ISAdQualityLogLevel getLogLevel() {
        return FeatureFlags.getInstance().getLogLevel();
    }

    private static boolean isLogDisabled() {
        return FeatureFlags.getInstance().isLogDisabled();
    }

    /**
     * With isLogDisabled() false and checkLogLevel false, nothing is printed at all.
     */
    private static void writeError(String tag, String className, String message, Throwable throwable, boolean checkLogLevel) {
        if (isLogDisabled()) {
            Log.e(buildTag(tag), message, throwable);
        } else if (checkLogLevel && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.ERROR)) {
            Log.e(buildTag(className), message, throwable);
        }
    }

    public static void writeDebug(String tag, String className, String message, Object object, boolean checkLogLevel) {
        // A null object leaves the message unchanged; otherwise the decoded prefix and
        // object.toString() are appended.
        if (object != null) {
            StringBuilder tagBuilder = new StringBuilder();
            String prefix = decryptString(-1717383846 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), -752024531 - (ViewConfiguration.getFadingEdgeLength() >> 16), (ViewConfiguration.getTouchSlop() >> 8) - 76, (short) (ViewConfiguration.getFadingEdgeLength() >> 16), (byte) (KeyEvent.getMaxKeyCode() >> 16)).intern();
            String extendedMessage = tagBuilder.append(prefix).append(object.toString()).toString();
            message = message + extendedMessage;
        }

        if (isLogDisabled()) {
            Log.d(buildTag(tag), message);
        } else if (checkLogLevel && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.DEBUG)) {
            Log.d(buildTag(className), message);
        }
    }

    /**
     * Routes to writeVerbose, so the message goes to Log.v with the same tag used for both
     * branches.
     */
    public static void logDebug(String tag, String message) {
        writeVerbose(tag, tag, message);
    }


    /**
     * Unlike its sibling writers, this one has no check flag, so the level test always applies in
     * the second branch.
     */
    private static void writeVerbose(String tag, String className, String message) {
        if (isLogDisabled()) {
            Log.v(buildTag(tag), message);
        } else if (getLogLevel().shouldPrintLog(ISAdQualityLogLevel.VERBOSE)) {
            Log.v(buildTag(className), message);
        }
    }

    private static void writeInfo(String tag, String className, String message, boolean checkLogLevel) {
        if (isLogDisabled()) {
            Log.i(buildTag(tag), message);
        } else if (checkLogLevel && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.INFO)) {
            Log.i(buildTag(className), message);
        }
    }


    /**
     * Passes a null throwable, and because the check flag is true, the configured level gates
     * output.
     */
    public static void logError(String component, String message) {
        logError(component, message, null);
    }

    public static void logError(String component, String message, Throwable error) {
        writeError(component, component, message, error, true);
    }

    public static void logError(String className, String message, boolean showLogLevel) {
        logErrorWithTags(className, className, message, showLogLevel);
    }

    /**
     * Lets the caller choose separate tags: primaryTag is used when isLogDisabled() is true, and
     * fallbackTag when the level gate applies.
     */
    public static void logErrorWithTags(String primaryTag, String fallbackTag, String message, boolean checkLogLevel) {
        writeError(primaryTag, fallbackTag, message, null, checkLogLevel);
    }

    public static void logError(String tag, String message, Throwable throwable, boolean logEnabled) {
        writeError(tag, tag, message, throwable, logEnabled);
    }

    // Logs at debug level, honouring the configured log level
    private static void writeError(String primaryTag, String fallbackTag, String message, Object object) {
        // It shares the name writeError with the Throwable overload but has its own four-argument
        // signature, and it writes through writeDebug to Log.d.
        writeDebug(primaryTag, fallbackTag, message, object, true);
    }

    public static void logError2(String tag, String message) {
        // A bare null fits both the Object and the Throwable overloads, and Java picks the more
        // specific Throwable one, so this call goes to writeError, not writeDebug.
        logError2(tag, message, null);
    }

    public static void logError2(String tag, String message, Object param) {
        // Because the check flag is false, this prints only when isLogDisabled() returns true.
        writeDebug(tag, tag, message, param, false);
    }

    public static void logError2(String tag, String message, Throwable throwable) {
        writeError(tag, tag, message, throwable, false);
    }

    public static void logInfo(String tag, String message) {
        // Same tag twice with the check flag false, whereas logInfo2 passes true and so is gated
        // by the INFO level.
        writeInfo(tag, tag, message, false);
    }

    public static void logInfo2(String tag, String message) {
        writeInfo(tag, tag, message, true);
    }

    public static void logWarning(String tag, String message) {
        writeWarning(tag, message);
    }

    /**
     * No level branch, so warnings print only while isLogDisabled() returns true.
     */
    private static void writeWarning(String tag, String message) {
        if (isLogDisabled()) {
            Log.w(buildTag(tag), message);
        }
    }

    public static void logError3(String errorMessage, String functionName) {
        // The first argument becomes both tags and the second becomes the message body, with no
        // object appended.
        writeError(errorMessage, errorMessage, functionName, null);
    }

    public static void logDebugValue(String tag, String message, Object value) {
        writeError(tag, tag, message, value);
    }

    public static void logError4(String tag, String message) {
        // The explicit cast picks the Object overload, so this reaches writeDebug with no check,
        // unlike logError2(tag, message).
        logError2(tag, message, (Object) null);
    }

    // Decodes an obfuscated string literal from the cipher tables
    private static String decryptString(int charBase, int offset, int length, short delta, byte xorKey) {
        String result;
        // position, key, current, previous and count are shared static state; without the lock,
        // concurrent decodes would interleave them.
        synchronized (CipherState.lock) {
            StringBuilder builder = new StringBuilder();
            int lengthBias = cipherLengthBias;
            int count = length + lengthBias;
            // A count of -1 means the real length is stored in the table entry at cipherIndexBase
            // + offset.
            boolean lengthFromTable = count == -1;
            if (lengthFromTable) {
                byte[] bytes = cipherBytes;
                if (bytes != null) {
                    // The cast to byte truncates the sum, so counts from cipherBytes fall within
                    // -128..127.
                    count = (byte) (bytes[cipherIndexBase + offset] + lengthBias);
                } else {
                    count = (short) (cipherShorts[cipherIndexBase + offset] + lengthBias);
                }
            }
            // A zero or negative count returns an empty string.
            if (count > 0) {
                // The start index is chosen so that count - 1 entries are read downward, ending at
                // cipherIndexBase + offset; the extra 1 skips past the entry holding the length
                // when the count came from the table.
                CipherState.position = offset + count - 2 + cipherIndexBase + (lengthFromTable ? 1 : 0);
                CipherState.key = xorKey;
                CipherState.current = (char) (charBase + cipherCharBase);
                builder.append(CipherState.current);
                CipherState.previous = CipherState.current;
                CipherState.count = 1;
                while (CipherState.count < count) {
                    byte[] bytes = cipherBytes;
                    if (bytes != null) {
                        byte value = bytes[CipherState.position--];
                        // Each character is the previous one plus ((value + delta) ^ key), and the
                        // char cast wraps modulo 65536; for example, previous 65, value 3, delta 0
                        // and key 0 give 68.
                        CipherState.current = (char) (CipherState.previous + ((byte) (value + delta) ^ CipherState.key));
                    } else {
                        short value = cipherShorts[CipherState.position--];
                        CipherState.current = (char) (CipherState.previous + ((short) (value + delta) ^ CipherState.key));
                    }
                    builder.append(CipherState.current);
                    CipherState.previous = CipherState.current;
                    CipherState.count++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

}
