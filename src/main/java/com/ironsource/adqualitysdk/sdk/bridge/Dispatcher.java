/*
 * Static helpers for running an AsyncTask, reading clocks, decrypting a Base64 payload with a
 * password-derived key, parsing hex and merging lists. decryptString is the main path. It parses
 * iv and salt with hexToBytes and builds the cipher, key-factory, provider and charset names with
 * buildKeyString. It then streams the plaintext into a string and sends any failure to
 * ErrorReporter instead of throwing. Each public method, hexToBytes and mergeLists step the static
 * stateCounter and stateIndex fields, and their parity picks branches in several of them.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class Dispatcher {

    /**
     * Multiplied by the char index and XORed into each char in buildKeyString.
     */
    private static long xorKey = -8222864517558469748L;
    /**
     * Table that buildKeyString reads at index plus offset, so offset plus length must stay within
     * it.
     */
    private static char[] keyChars = {

    };

    private int superHashCodeUnused() {
        return super.hashCode();
    }

    // Alternating counters; some parities deliberately end in a runtime exception.
    private static int stateCounter = 0;
    private static int stateIndex = 1;

    /**
     * When the version check passes, the task goes to the shared thread pool so it can run
     * alongside other tasks; otherwise execute() uses the default executor.
     */
    public static void executeAsyncTask(AsyncTask<Object, Object, Object> task, Object... params) {
        int counter = stateCounter + 119;
        stateIndex = counter % 128;
        if (counter % 2 == 0
                ? Build.VERSION.SDK_INT >= 115
                : Build.VERSION.SDK_INT >= 11) {
            int next = stateIndex + 37;
            stateCounter = next % 128;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            if (next % 2 != 0) {
                ((Dispatcher) null).superHashCodeUnused();
            }
            return;
        }
        task.execute(params);
        int next = stateIndex + 65;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int fault = 79 / 0;
        }
    }

    /**
     * Current wall-clock time in milliseconds, read through Calendar, so it changes if the device
     * clock is set.
     */
    public static long getCalendarTimeMillis() {
        int counter = stateIndex + 97;
        stateCounter = counter % 128;
        long before = Calendar.getInstance().getTimeInMillis();
        int next = stateCounter + 49;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            int fault = 92 / 0;
        }
        return before;
    }

    /**
     * Milliseconds since boot, counting deep sleep; unlike the calendar time it is not affected by
     * clock changes.
     */
    public static long getElapsedRealtime() {
        int counter = stateIndex + 39;
        stateCounter = counter % 128;
        long before = SystemClock.elapsedRealtime();
        if (counter % 2 != 0) {
            ((Dispatcher) null).superHashCodeUnused();
        }
        int next = stateCounter + 29;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return before;
    }

    /**
     * Returns the decrypted text, or whatever was appended before a failure, possibly empty;
     * errors are reported, not thrown. iv and salt are hex strings, and text is Base64.
     */
    public static String decryptString(String text, String password, String iv, String salt) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] encrypted = Base64.decode(text.getBytes(), Base64.DEFAULT);
            // The first 16 bytes of the decoded payload are skipped; only the rest goes to the
            // cipher.
            byte[] after = Arrays.copyOfRange(encrypted, 16, encrypted.length);

            InputStream is = null;
            try {
                try {
                    byte[] ivBytes = hexToBytes(iv);
                    byte[] saltBytes = hexToBytes(salt);

                    long threadTime = SystemClock.currentThreadTimeMillis();
                    String temp = buildKeyString(20 - (ViewConfiguration.getPressedStateDuration() >> 16),
                            (char) TextUtils.indexOf("", "", 0, 0),
                            1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                    Cipher cipher = Cipher.getInstance(temp.intern());

                    // Key derivation uses the password, the parsed salt, one iteration and a
                    // 256-bit key length.
                    PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), saltBytes, 1, 256);
                    int factoryLength = 34 + (ViewConfiguration.getWindowTouchSlop() >> 8);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    temp = buildKeyString(factoryLength,
                            (char) (1 - (scrollFriction > 0.0f
                                    ? 1 : scrollFriction == 0.0f ? 0 : -1)),
                            20 + (android.os.Process.myPid() >> 22));
                    String temp1 = buildKeyString(2 + TextUtils.indexOf("", ""),
                            (char) (View.MeasureSpec.getMode(0) + 2096),
                            54 + (ViewConfiguration.getPressedStateDuration() >> 16));
                    // Algorithm name and provider name
                    SecretKeyFactory pbeKeyFactory = SecretKeyFactory.getInstance(temp.intern(), temp1.intern());
                    // Uses the first block-size bytes of ivBytes, so the hex iv must supply at
                    // least that many bytes.
                    IvParameterSpec ivSpec = new IvParameterSpec(ivBytes, 0, cipher.getBlockSize());
                    cipher.init(Cipher.DECRYPT_MODE, pbeKeyFactory.generateSecret(pbeKeySpec), ivSpec);
                    is = new CipherInputStream(new ByteArrayInputStream(after), cipher);
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    buildKeyString((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 6,
                            (char) (MotionEvent.axisFromString("") + 6112),
                            56 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
                    byte[] buffer = new byte[8192];
                    // Reads 8192 bytes at a time until read returns -1, decoding each chunk with
                    // the charset name built inside the loop.
                    for (int count = is.read(buffer); count >= 0; count = is.read(buffer)) {
                        String charsetName = buildKeyString(5 - KeyEvent.getDeadChar(0, 0),
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 6112),
                                View.resolveSize(0, 0) + 56);
                        sb.append(new String(buffer, 0, count, charsetName.intern()));
                    }
                } catch (Throwable t) {
                    // Failures in key setup, cipher creation or stream reading are reported here,
                    // and sb keeps any text already appended.
                    String temp = buildKeyString(14 - TextUtils.indexOf("", "", 0, 0),
                            (char) (23121 + (ViewConfiguration.getPressedStateDuration() >> 16)),
                            61 - (ViewConfiguration.getTapTimeout() >> 16)).intern();
                    int nameLength = 24 + MotionEvent.axisFromString("");
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    String tempName = buildKeyString(nameLength,
                            (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                            75 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                    ErrorReporter.report(temp, tempName.intern(), t, false);
                }
            } finally {
                // Close errors are ignored so they cannot replace the inner result or error
                // report.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable tx) {
                        // ignored
                    }
                }
            }
        } catch (Throwable t) {
            // Reached when the Base64 decode or the byte copy fails, for example on a null text.
            String temp = buildKeyString(13 - TextUtils.indexOf("", '0'),
                    (char) (23121 + (ViewConfiguration.getPressedStateDuration() >> 16)),
                    61 + ExpandableListView.getPackedPositionGroup(0L)).intern();
            float minVolume = AudioTrack.getMinVolume();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            String tempName = buildKeyString(27 - (minVolume > 0.0f
                            ? 1 : minVolume == 0.0f ? 0 : -1),
                    (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                    97 - TextUtils.lastIndexOf("", '0', 0, 0));
            ErrorReporter.report(temp, tempName.intern(), t, false);
        }

        String result = sb.toString();
        int next = stateIndex + 55;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int fault = 27 / 0;
        }
        return result;
    }

    /**
     * In the branch that sizes the array at j / 2, each pair of hex digits becomes one byte: "1f"
     * gives (1 << 4) + 15 = 31. An odd digit count makes charAt(i + 1) throw, and a non-hex char
     * gives digit -1.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] array;

        int counter = stateCounter + 29;
        stateIndex = counter % 128;
        int j = hex.length();
        if (counter % 2 == 0) {
            array = new byte[j >>> 4];
        } else {
            array = new byte[j / 2];
        }

        int i = 0;
        while (i < j) {
            int next = stateIndex + 7;
            stateCounter = next % 128;
            if (next % 2 != 0) {
                array[i / 3] = (byte)
                        (Character.digit(hex.charAt(i), 94)
                                / 4 *
                                Character.digit(hex.charAt(i % 1), 5));
                i += 65;
                continue;
            }
            array[i / 2] = (byte)
                    ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
            i += 2;
        }

        return array;
    }

    /**
     * Returns the union of both lists with duplicates removed, in HashSet order rather than input
     * order. For example, [a, b, a] and [b, c] give three elements. list1 must not be null, while
     * a null list2 just yields a deduplicated copy of list1.
     */
    public static List mergeLists(List list1, List list2) {
        Set setIds = new HashSet<>(list1);

        if (list2 != null) {
            int counter = stateCounter + 119;
            stateIndex = counter % 128;
            setIds.addAll(list2);
            if (counter % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }

        ArrayList list = new ArrayList<>(setIds);
        int next = stateIndex + 11;
        stateCounter = next % 128;
        return list;
    }

    /**
     * Builds each char i as keyChars[offset + i] XOR (i * xorKey) XOR shift, truncated to 16 bits.
     * At i = 0 the product is zero, so the first char is keyChars[offset] XOR shift.
     */
    private static String buildKeyString(int lg, char shift, int offset) {
        // DecodeState2.index is a shared static loop counter, so the lock keeps concurrent builds
        // from interleaving.
        synchronized (DecodeState2.lock) {
            char original[] = new char[lg];
            for (DecodeState2.index = 0; DecodeState2.index < lg; DecodeState2.index++) {
                original[DecodeState2.index] = (char)
                        (keyChars[DecodeState2.index + offset]
                                ^ DecodeState2.index * xorKey ^ shift);
            }
            return new String(original);
        }
    }
}
