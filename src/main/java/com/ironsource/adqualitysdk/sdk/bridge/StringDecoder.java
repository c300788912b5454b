/*
 * Builds fifty-five public string constants during class initialization: initKeys first fills the
 * key fields, then each constant comes from one of two decoders and is interned. decryptWithShift
 * XORs each input char with a value from the shared long key and the char's position.
 * decryptWithKey runs a four-slot multiply-and-carry key stream seeded from its message and salt
 * arrays. Each call's numeric key is a literal combined with an Android framework call result.
 * Both decoders keep their loop state in static fields of a separate holder class and guard it
 * with that class's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

// Holds string constants that are decoded once when the class is loaded.
public final class StringDecoder {

    /**
     * Read only at the end of the static block; nothing here assigns it, so it stays at the int
     * default of 0.
     */
    private static int sequence;
    /**
     * xorChar, xorMask and xorSeed are folded into every decryptWithKey output char, and xorKey
     * into every decryptWithShift char; initKeys sets all four.
     */
    private static char xorChar;
    private static int xorMask;
    private static long xorKey;
    private static long xorSeed;

    /**
     * Each constant is assigned once in the static block, but the fields are public and not final,
     * so any code can reassign them after class load.
     */
    public static String strConst1;
    public static String strConst2;
    public static String strConst3;
    public static String strConst4;
    public static String strConst5;
    public static String strConst6;
    public static String strConst7;
    public static String strConst8;
    public static String strConst9;
    public static String strConst10;
    public static String strConst11;
    public static String strConst12;
    public static String strConst13;
    public static String strConst14;
    public static String strConst15;
    public static String strConst16;
    public static String strConst17;
    public static String strConst18;
    public static String strConst19;
    public static String strConst20;
    public static String strConst21;
    public static String strConst22;
    public static String strConst23;
    public static String strConst24;
    public static String strConst25;
    public static String strConst26;
    public static String strConst27;
    public static String strConst28;
    public static String strConst29;
    public static String strConst30;
    public static String strConst31;
    public static String strConst32;
    public static String strConst33;
    public static String strConst34;
    public static String strConst35;
    public static String strConst36;
    public static String strConst37;
    public static String strConst38;
    public static String strConst39;
    public static String strConst40;
    public static String strConst41;
    public static String strConst42;
    public static String strConst43;
    public static String strConst44;
    public static String strConst45;
    public static String strConst46;
    public static String strConst47;
    public static String strConst48;
    public static String strConst49;
    public static String strConst50;
    public static String strConst51;
    public static String strConst52;
    public static String strConst53;
    public static String strConst54;
    public static String strConst55;

    /**
     * Static initializers run in textual order, so this assignment happens before the static
     * block, and the value 1 is replaced when the block ends.
     */
    private static int sequenceIndex = 1;

    static {
        // Must come first, because the decoders read the key fields, which would still hold their
        // zero defaults if a constant were decoded before this call.
        initKeys();

        // decryptWithKey takes the message, an int added to message slot 2, the encoded text, a
        // char XORed into salt slot 0, and the salt; intern returns the pooled copy, so equal
        // strings share one instance and compare equal with ==.
        strConst1 = decryptWithKey("", -1997253038 - AndroidCharacter.getMirror('0'), ""
                , (char) ((ViewConfiguration.getScrollFriction() > 0.00f ?
                1 : (ViewConfiguration.getScrollFriction() == 0.00f ? 0 : -1)) - 1), "")
                .intern();

        // decryptWithShift takes the text and a single int used as the per-position multiplier.
        strConst2 = decryptWithShift("", 4127 - TextUtils.getOffsetBefore("", 0)).intern();

        strConst3 = decryptWithKey("", android.os.Process.myTid() >> 22, ""
                , (char) (8230 - (ViewConfiguration.getTapTimeout() >> 16)), "").intern();

        strConst4 = decryptWithKey("", ViewConfiguration.getPressedStateDuration() >> 16
                , "", (char) (6649 + TextUtils.indexOf("", '0', 0)), "").intern();

        strConst5 = decryptWithShift("", 5387 + Color.red(0)).intern();

        strConst6 = decryptWithKey("", ViewConfiguration.getKeyRepeatDelay() >> 16
                , ""
                , (char) (6229 - Color.red(0)), "").intern();

        strConst7 = decryptWithShift("", 56197 + (ViewConfiguration.getPressedStateDuration() >> 16)).intern();

        strConst8 = decryptWithShift(""
                , 53813 + (ViewConfiguration.getFadingEdgeLength() >> 16)).intern();

        strConst9 = decryptWithShift("", 46302 - (ViewConfiguration.getGlobalActionKeyTimeout() < 0 ?
                -1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0 ? 0 : 1))).intern();

        strConst10 = decryptWithKey("", TextUtils.getOffsetBefore("", 0) - 487699207, "", (char) (-1 - android.os.Process.getGidForName(""))
                , "").intern();

        strConst11 = decryptWithShift("", 37199 + TextUtils.getCapsMode("", 0, 0)).intern();

        strConst12 = decryptWithKey("", ViewConfiguration.getScrollBarSize() >> 8
                , "", (char) (ViewConfiguration.getKeyRepeatDelay() >> 16), "").intern();

        strConst13 = decryptWithKey("", 1318864977 - (ViewConfiguration.getScrollBarSize() >> 8),
                "", (char) (23230 + MotionEvent.axisFromString("")),
                "").intern();

        strConst14 = decryptWithKey("", -356818237 - Drawable.resolveOpacity(0, 0)
                , ""
                , (char) (64283 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)), "").intern();

        strConst15 = decryptWithKey("", 953216069 + (MotionEvent.axisFromString("")),
                "", (char) ((14880 - (ViewConfiguration.getScrollFriction() > 0.00f ?
                        1 : (ViewConfiguration.getScrollFriction() == 0.00f ? 0 : -1)))),
                "").intern();

        strConst16 = decryptWithKey("", 448537259 + (KeyEvent.keyCodeFromString("")),
                "", (char) ((android.os.Process.getElapsedCpuTime() < 0 ? -1 : (android.os.Process.getElapsedCpuTime() == 0 ? 0 : 1)) - 1),
                "").intern();

        strConst17 = decryptWithShift("", 59512 + (SystemClock.currentThreadTimeMillis() <
                -1 ? -1 : (SystemClock.currentThreadTimeMillis() == -1 ? 0 : 1))).intern();

        strConst18 = decryptWithKey("", View.resolveSize(0, 0)
                , ""
                , (char) TextUtils.getOffsetAfter("", 0), "").intern();

        strConst19 = decryptWithKey("", -1 - TextUtils.lastIndexOf("", '0', 0, 0)
                , "", (char) (2767 - ExpandableListView.getPackedPositionType(0))
                , "").intern();

        strConst20 = decryptWithShift("", 57302 -
                (SystemClock.uptimeMillis() < 0 ? -1 : (SystemClock.uptimeMillis() == 0 ? 0 : 1))).intern();

        strConst21 = decryptWithKey("", 1 + (ExpandableListView.getPackedPositionForChild(0, 0) < 0 ? -1 : (ExpandableListView.getPackedPositionForChild(0, 0) == 0 ? 0 : 1))
                , "", (char) (49891 + (TypedValue.complexToFraction(0, 0.0f, 0.0f) > 0.00f ? 1 :
                        (TypedValue.complexToFraction(0, 0.0f, 0.0f) == 0.00f ? 0 : -1))),
                "").intern();

        strConst22 = decryptWithShift("", 24202 - (MotionEvent.axisFromString(""))).intern();

        strConst23 = decryptWithKey("", -1524908367 - (ViewConfiguration.getLongPressTimeout() >> 16)
                , "",
                (char) (android.os.Process.getThreadPriority(0)+ 20 >> 6), "").intern();

        strConst24 = decryptWithKey("", -209671294 - (ViewConfiguration.getZoomControlsTimeout() < 0 ? -1 : (ViewConfiguration.getZoomControlsTimeout() == 0 ? 0 : 1))
                , "", (char) (KeyEvent.getDeadChar(0, 0)),
                "").intern();

        strConst25 = decryptWithShift(""
                , 64301 + ExpandableListView.getPackedPositionType(0)).intern();

        strConst26 = decryptWithShift(""
                , 12890 + MotionEvent.axisFromString("")).intern();

        strConst27 = decryptWithShift("", 6781 - TextUtils.getOffsetBefore("", 0)).intern();

        strConst28 = decryptWithShift("", 31121 + (PointF.length(0, 0) > 0.00f ?
                1 : (PointF.length(0, 0) == 0.00f ? 0 : -1))).intern();

        strConst29 = decryptWithShift(""
                , 27259 - AndroidCharacter.getMirror('0')).intern();

        strConst30 = decryptWithKey("", -306169176 -
                (KeyEvent.getMaxKeyCode() >> 16), "", (char) (55291 - ExpandableListView.getPackedPositionType(0)),
                "").intern();

        strConst31 = decryptWithKey("", -876786634 + TextUtils.indexOf("", '0', 0)
                , "", (char) (38923 + (ViewConfiguration.getEdgeSlop() >> 16)),
                "").intern();

        strConst32 = decryptWithShift("", 47741 - TextUtils.indexOf("", "", 0)).intern();

        strConst33 = decryptWithShift("", 9719 - ExpandableListView.getPackedPositionType(0)).intern();

        strConst34 = decryptWithKey("", ViewConfiguration.getMinimumFlingVelocity() >> 16
                , "", (char) (65417 - TextUtils.indexOf("", '0')), "").intern();

        strConst35 = decryptWithShift("", 14633 +
                (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();

        strConst36 = decryptWithKey("", 1 + TextUtils.lastIndexOf("", '0')
                , "", (char) ((SystemClock.elapsedRealtime() < 0 ? -1 : (SystemClock.elapsedRealtime() == 0 ? 0 : 1)) - 1),
                "").intern();

        strConst37 = decryptWithKey("", -1655664875 + (ViewConfiguration.getPressedStateDuration() >> 16)
                , "", (char) (1 - (ViewConfiguration.getScrollFriction() > 0 ? 1 : (ViewConfiguration.getScrollFriction() == 0 ? 0 : -1))),
                "").intern();

        strConst38 = decryptWithKey("", 1400732639 - Gravity.getAbsoluteGravity(0, 0)
                , "", (char) (50766 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                "").intern();

        strConst39 = decryptWithKey("", TextUtils.getOffsetBefore("", 0)
                , ""
                , (char) (ViewConfiguration.getKeyRepeatDelay() >> 16), "").intern();

        strConst40 = decryptWithKey("", 861643652 - (ExpandableListView.getPackedPositionForChild(0, 0) < 0 ? -1 : (ExpandableListView.getPackedPositionForChild(0, 0) == 0 ? 0 : 1))
                , "", (char) (KeyEvent.keyCodeFromString("")),
                "").intern();

        strConst41 = decryptWithShift("", 8423 - (ViewConfiguration.getTapTimeout() >> 16)).intern();

        strConst42 = decryptWithShift("", 35449 + View.resolveSize(0, 0)).intern();

        strConst43 = decryptWithShift(""
                , 37307 + View.MeasureSpec.getMode(0)).intern();

        strConst44 = decryptWithShift("", 23279 + Color.blue(0)).intern();

        strConst45 = decryptWithShift("", 853 - View.MeasureSpec.getSize(0)).intern();

        strConst46 = decryptWithKey("", KeyEvent.getDeadChar(0, 0)
                , ""
                , (char) ((ViewConfiguration.getZoomControlsTimeout() < 0 ? -1 : (ViewConfiguration.getZoomControlsTimeout() == 0 ? 0 : 1)) - 1),
                "").intern();

        strConst47 = decryptWithShift("", 47869 - ExpandableListView.getPackedPositionGroup(0)).intern();

        strConst48 = decryptWithShift("", 20441 - Gravity.getAbsoluteGravity(0, 0)).intern();

        strConst49 = decryptWithShift("", 38821 - Color.red(0)).intern();

        strConst50 = decryptWithKey("", -1219411442 - TextUtils.lastIndexOf("", '0')
                , "", (char) (20426 - (TypedValue.complexToFraction(0, 0.0f, 0.0f) > 0 ? 1 : (TypedValue.complexToFraction(0, 0.0f, 0.0f) == 0 ? 0 : -1))), "").intern();

        strConst51 = decryptWithShift("", 36583 +
                (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern();

        strConst52 = decryptWithKey("", ViewConfiguration.getMinimumFlingVelocity() >> 16,
                "", (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                "").intern();

        strConst53 = decryptWithShift("", 55649 + (AndroidCharacter.getMirror('0'))).intern();

        strConst54 = decryptWithKey("", -2129310059 -
                (ViewConfiguration.getWindowTouchSlop() >> 8), "",
                (char) (TextUtils.getOffsetBefore("", 0) + 16967)
                , "").intern();

        strConst55 = decryptWithShift("", 31721 - TextUtils.indexOf("", "", 0)).intern();
        // Advances sequenceIndex to (sequence + 93) modulo 128; with sequence at 0 that gives 93,
        // and parity gets the low bit of next, here 1.
        int next = sequence + 93;
        sequenceIndex = next % 128;
        int parity = next % 2;
    }

    // XORs each char with its index times the shift and the shared key.
    private static String decryptWithShift(String message, int key) {
        // Converts the input before taking the lock, so only the decode loop runs while
        // CipherState.lock is held.
        char[] messageChars = message != null ? message.toCharArray() : null;
        // CipherState.shift and CipherState.index are static, so the lock stops two threads
        // decoding at once from overwriting each other's position and multiplier.
        synchronized (CipherState.lock) {
            CipherState.shift = key;

            // The output has exactly one char for each input char.
            char[] result = new char[messageChars.length];
            CipherState.index = 0;
            while (CipherState.index < messageChars.length) {
                // index * shift is int multiplication that wraps on overflow and is then widened
                // to long for the XOR with xorKey; the char cast keeps only the low 16 bits. For
                // index 3 and shift 4, the char is XORed with the low 16 bits of xorKey ^ 12.
                result[CipherState.index] =
                        (char) (messageChars[CipherState.index] ^
                                (xorKey ^ (CipherState.index * CipherState.shift)));
                // The shared index is both the loop counter and the position multiplied into the
                // next key value.
                CipherState.index++;
            }
            // The result comes from a fresh array, so each call returns a new String for the
            // caller to intern.
            return new String(result);
        }
    }

    // Decodes with a rolling four-slot key built from the message and salt.
    private static String decryptWithKey(
            String message, int key1, String encoded, char key2, String salt
    ) {

        // Salt seeds keysClone1 and message seeds keysClone2; both need at least four chars, since
        // slots 0 to 3 are read and written. The encoded text sets the output length.
        char[] keyChars = salt != null ? salt.toCharArray() : null;
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char[] messageChars = message != null ? message.toCharArray() : null;

        // CipherState2.index and CipherState2.current are shared statics, so decodes are
        // serialized on this lock.
        synchronized (CipherState2.lock) {
            // The loop rewrites these copies slot by slot, so the arrays converted from the
            // arguments stay as they were.
            char[] keysClone1 = keyChars.clone();
            char[] keysClone2 = messageChars.clone();
            // Before the stream starts, key2 changes the first salt slot and key1 the third
            // message slot; key1 is added as an int and the sum is cut to a char.
            keysClone1[0] = (char) (keysClone1[0] ^ key2);
            keysClone2[2] = (char) (keysClone2[2] + key1);
            char[] result = new char[encodedChars.length];
            CipherState2.index = 0;

            while (CipherState2.index < encodedChars.length) {
                // Each step reads slot (i + 2) % 4 and writes slot (i + 3) % 4. Index 0 reads 2
                // and writes 3, index 1 reads 3 and writes 0, and the pattern repeats every four
                // chars.
                int sourceSlot = (CipherState2.index + 2) % 4;
                int targetSlot = (CipherState2.index + 3) % 4;
                // The sum stays within int: 65535 * 32718 + 65535 is 2,144,239,665, below
                // Integer.MAX_VALUE, and the remainder modulo 65535 fits a char.
                CipherState2.current = (char) ((keysClone1[CipherState2.index % 4] * 32718 + keysClone2[sourceSlot]) % 65535);
                // Stores the quotient as the carry for a later step. It must read
                // keysClone1[targetSlot] before the next statement overwrites that slot with
                // current, or the carry would use the new value.
                keysClone2[targetSlot] = (char) ((keysClone1[targetSlot] * 32718 + keysClone2[sourceSlot]) / 65535);
                keysClone1[targetSlot] = CipherState2.current;
                // keysClone1[targetSlot] now equals current, so each output char is the stream
                // value XORed with the input char and the three key fields, cut to 16 bits by the
                // char cast.
                result[CipherState2.index] =
                        (char) (keysClone1[targetSlot] ^ encodedChars[CipherState2.index] ^
                                xorSeed ^ xorMask ^ xorChar);
                // The index lives in CipherState2, so the loop condition reads the shared field on
                // every pass.
                CipherState2.index++;
            }

            return new String(result);
        }
    }

    /**
     * Package-private and static, so a second call only writes the same four values again; the
     * static block calls it before any decode.
     */
    static void initKeys() {
        xorSeed = 1633292598656618847L;
        xorKey = -5173426655456218983L;
        xorChar = 0;
        xorMask = 0;
    }

}
