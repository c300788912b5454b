/*
 * Encrypts strings with a key derived from a password, and decrypts them again. The constructor
 * derives a secret key from a salt and three password parts joined together. If key derivation is
 * unavailable, it falls back to a message digest of the passwords. initCiphers then builds one
 * encrypt Cipher and one decrypt Cipher, both using that key and the static IV. encrypt adds a
 * fixed marker in front of the text, encrypts it and Base64-encodes the result; decrypt reverses
 * these steps and rejects output that lacks the marker. Algorithm names, charset names and
 * messages are produced at run time by the two static decoders, which read tables that initTables
 * must set up before any decode.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesStringCipher {

    /**
     * Both counters are static and shared by all instances. Each is only ever reassigned the
     * other's value plus a constant, modulo 128, so it stays in 0..127.
     */
    private static int stateCounter = 0;
    private static int stateTracker = 1;
    private Cipher decryptCipher;
    private Cipher encryptCipher;
    private SecretKey secretKey;
    /**
     * One IV is shared by the encrypt and decrypt ciphers of every instance. It is assigned once
     * in the static block, after initTables.
     */
    private static final byte[] iv;

    static {
        // Tables and flags must be in place before any decode call, including the decode calls
        // that constructors make.
        initTables();
        iv = new byte[]{};

        // On first load stateCounter is 0, so stateTracker becomes 77.
        int step = stateCounter + 77;
        stateTracker = step % 128;
        int parity = step % 2;
    }

    public AesStringCipher(byte[] salt, String password1, String password2, String password3) {
        byte[] secretKeyEncoded;
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(decodeChars(126 - TextUtils.lastIndexOf("", '0', 0), null, null, "").intern());
            // The three parts are joined in order, then derived with 1024 iterations and a
            // requested length of 256 bits. The same salt and parts always give the same key.
            PBEKeySpec pbeKeySpec = new PBEKeySpec((password1 + password2 + password3).toCharArray(), salt, 1024, 256);
            SecretKey secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
            secretKeyEncoded = secretKey.getEncoded();
        } catch (GeneralSecurityException e1) {
            // Key derivation failed. Two decoded strings are reported through
            // DeviceIdProvider.trackEvent, and the key bytes are then taken from a message digest
            // instead.
            DeviceIdProvider.trackEvent(decodeLiteral(false, "", new int[]{}).intern(), decodeChars(126 - ExpandableListView.getPackedPositionChild(0L), null, null, "").intern());
            try {
                MessageDigest digest = MessageDigest.getInstance(decodeLiteral(false, "", new int[]{}).intern());

                char[] pass = (password1 + password2 + password3).toCharArray();
                for (int ix = 0; ix < pass.length; ix++) {
                    digest.update((byte) pass[ix]);
                }
                secretKeyEncoded = digest.digest();
            } catch (NoSuchAlgorithmException e2) {
                // Neither derivation path is available, so construction fails with an unchecked
                // exception and no instance is created.
                throw new RuntimeException(decodeChars((ViewConfiguration.getWindowTouchSlop() >> 8) + 127, null, null, "").intern(), e2);
            }
        }
        // The key's length depends on which path ran: it is either the derived key's encoding or
        // the digest output.
        this.secretKey = new SecretKeySpec(secretKeyEncoded, decodeChars(ImageFormat.getBitsPerPixel(0) + 128, null, null, "").intern());
        // The ciphers are built only after secretKey is set, because init reads it.
        initCiphers();
    }

    /**
     * Creates fresh encrypt and decrypt Cipher objects from the current key and the shared IV. It
     * is also called after a failed operation, so the next call starts from a freshly initialised
     * cipher.
     */
    private void initCiphers() {
        try {
            this.encryptCipher = Cipher.getInstance(decodeLiteral(false, "", new int[]{}).intern());
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.secretKey, new IvParameterSpec(iv));

            this.decryptCipher = Cipher.getInstance(decodeLiteral(false, "", new int[]{}).intern());
            this.decryptCipher.init(Cipher.DECRYPT_MODE, this.secretKey, new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(decodeLiteral(true, "", new int[]{}).intern(), e);
        }

        int step = stateTracker + 37;
        stateCounter = step % 128;
        int parity = step % 2;
    }

    /**
     * Synchronized because encrypt and decrypt share this instance's Cipher objects, which keep
     * state between init and doFinal. The marker-prefixed text is converted to bytes with a
     * decoded charset name, encrypted with doFinal, and Base64-encoded by Base64Codec.
     */
    public final synchronized String encrypt(String str) {
        int step = stateTracker + 77;
        stateCounter = step % 128;
        boolean empty;
        if (step % 2 != 0) {
            boolean isEmpty = TextUtils.isEmpty(str);
            int length = ((Object[]) null).length;
            empty = isEmpty;
        } else {
            empty = TextUtils.isEmpty(str);
        }
        // Null or empty input is returned as given, so encrypt("") is "" and encrypt(null) is
        // null.
        if (empty) {
            int emptyStep = stateCounter + 105;
            stateTracker = emptyStep % 128;
            if (emptyStep % 2 == 0) {
                ((AesStringCipher) null).superHashCode();
            }
            int returnStep = stateCounter + 51;
            stateTracker = returnStep % 128;
            if (returnStep % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return str;
        }
        try {
            // decrypt later checks for this prefix and strips it.
            final byte[] bytes = (decodeLiteral(false, "", new int[]{}).intern() + str).getBytes(decodeLiteral(true, "", new int[]{}).intern());
            final byte[] encrypted = this.encryptCipher.doFinal(bytes);
            return Base64Codec.encode(encrypted);
        } catch (UnsupportedEncodingException e) {
            // Both ciphers are rebuilt before the exception is rethrown, so this instance stays
            // usable after the failure.
            initCiphers();
            throw new RuntimeException(decodeChars(126 - MotionEvent.axisFromString(""), null, null, "").intern(), e);
        } catch (GeneralSecurityException e2) {
            initCiphers();
            throw new RuntimeException(decodeChars(127 - View.getDefaultSize(0, 0), null, null, "").intern(), e2);
        }
    }

    /**
     * Reverses encrypt: it Base64-decodes, decrypts, rebuilds the string with the decoded charset,
     * checks for the marker prefix and returns the text after it. Null or empty input returns null
     * here, whereas encrypt returns such input unchanged.
     */
    public final synchronized String decrypt(String cipher) throws DecryptException {
        int step = stateTracker + 7;
        stateCounter = step % 128;
        int parity = step % 2;
        if (TextUtils.isEmpty(cipher)) {
            int emptyStep = stateTracker + 63;
            stateCounter = emptyStep % 128;
            int emptyParity = emptyStep % 2;
            return null;
        }
        try {
            // doFinal returns the cipher to its initialised state only when it succeeds. That is
            // why each failure path below rebuilds the ciphers.
            final byte[] decrypted = this.decryptCipher.doFinal(Base64Codec.decode(cipher));
            String s = new String(decrypted, decodeLiteral(true, "", new int[]{}).intern());
            // The check fails if the marker is absent or not at the very start. With marker m,
            // text "m..." passes, while "xm..." gives index 1 and is rejected with the ciphertext
            // appended to the message.
            if (s.indexOf(decodeLiteral(false, "", new int[]{}).intern()) != 0) {
                throw new DecryptException(decodeLiteral(false, "", new int[]{}).intern() + cipher);
            }
            // Exactly the marker's length is removed from the front, so a plaintext equal to the
            // marker yields "".
            return s.substring(decodeLiteral(false, "", new int[]{}).intern().length(), s.length());
        } catch (CipherDataException e) {
            initCiphers();
            throw new DecryptException(e.getMessage() + decodeLiteral(true, "", new int[]{}).intern() + cipher);
        } catch (IllegalBlockSizeException e2) {
            initCiphers();
            throw new DecryptException(e2.getMessage() + decodeLiteral(true, "", new int[]{}).intern() + cipher);
        } catch (BadPaddingException e3) {
            initCiphers();
            throw new DecryptException(e3.getMessage() + decodeLiteral(true, "", new int[]{}).intern() + cipher);
        } catch (UnsupportedEncodingException e4) {
            // An unsupported charset is rethrown unchecked and, unlike the cases above, leaves the
            // ciphers as they are.
            throw new RuntimeException(decodeChars((KeyEvent.getMaxKeyCode() >> 16) + 127, null, null, "").intern(), e4);
        }
    }

    /**
     * A checked failure for ciphertext that cannot be decrypted or that lacks the marker. Because
     * it is a non-static inner class, it can only be created with an enclosing instance, as
     * decrypt does.
     */
    public final class DecryptException extends Exception {
        public DecryptException(String message) {
            super(message);
        }
    }

    /**
     * Shared decode state set by initTables: the offset that decodeChars subtracts, the two
     * character tables, and the flags that choose which input decodeChars reads.
     */
    private static int tableOffset;
    private static char[] sourceTable;
    private static char[] literalTable;
    private static boolean useFirstTable;
    private static boolean useSecondTable;

    /**
     * Throws any Throwable without wrapping it. The unchecked cast to T lets checked exceptions
     * escape methods that don't declare them, and the return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    // first string decoder
    private static String decodeChars(int n, int[] codes, String charString, String byteString) {
        // Builds the output from the input in reverse order. Output char i comes from input
        // element length-1-i, which is looked up in sourceTable after adding n (bytes) or
        // subtracting n (chars or codes), and then reduced by tableOffset. The first branch whose
        // flag is set wins; codes is read only when both flags are false. For example, bytes {5,
        // 9} with n 3 and offset 77 give {table[12]-77, table[8]-77}.
        try {
            byte[] inBytes = byteString != null ? byteString.getBytes("") : null;
            char[] inChars = charString != null ? charString.toCharArray() : null;
            String result;
            // The loop index and length live in static fields of DecodeState4, so concurrent
            // callers must hold its lock.
            synchronized (DecodeState4.lock) {
                char[] table = sourceTable;
                int offset = tableOffset;
                if (useFirstTable) {
                    char[] decoded = new char[DecodeState4.length = inBytes.length];
                    DecodeState4.index = 0;
                    while (DecodeState4.index < DecodeState4.length) {
                        decoded[DecodeState4.index] = (char) (table[inBytes[DecodeState4.length - 1 - DecodeState4.index] + n] - offset);
                        DecodeState4.index++;
                    }
                    return String.valueOf(decoded);
                }
                if (useSecondTable) {
                    char[] decoded = new char[DecodeState4.length = inChars.length];
                    DecodeState4.index = 0;
                    while (DecodeState4.index < DecodeState4.length) {
                        decoded[DecodeState4.index] = (char) (table[inChars[DecodeState4.length - 1 - DecodeState4.index] - n] - offset);
                        DecodeState4.index++;
                    }
                    return String.valueOf(decoded);
                }
                char[] decoded = new char[DecodeState4.length = codes.length];
                DecodeState4.index = 0;
                while (DecodeState4.index < DecodeState4.length) {
                    decoded[DecodeState4.index] = (char) (table[codes[DecodeState4.length - 1 - DecodeState4.index] - n] - offset);
                    DecodeState4.index++;
                }
                result = String.valueOf(decoded);
            }
            return result;
        } catch (Throwable t) {
            // Any failure, checked or unchecked, propagates unchanged through rethrow.
            throw rethrow(t);
        }
    }

    // second string decoder
    private static String decodeLiteral(boolean z, String str, int[] iArr) {
        // iArr holds start, length, shift and rotation in that order. The slice of literalTable
        // beginning at start passes through up to four steps in a fixed order: unpack, rotate,
        // reverse, shift.
        try {
            byte[] b1 = str != null ? str.getBytes("") : null;
            String result;
            // The loop counter is a static field of DecodeState3, so the lock keeps concurrent
            // calls from sharing it.
            synchronized (DecodeState3.lock) {
                int start = iArr[0];
                int length = iArr[1];
                int shift = iArr[2];
                int rotation = iArr[3];
                char[] table = literalTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                // Unpacking doubles each char, adds 1 when the matching byte is 1, and subtracts
                // the previous output char. For example, chars {3, 5} with bytes {1, 0} give
                // 2*3+1-0 = 7, then 2*5-7 = 3.
                if (b1 != null) {
                    char[] unpacked = new char[length];
                    DecodeState3.counter = 0;
                    char previous = 0;
                    while (DecodeState3.counter < length) {
                        if (b1[DecodeState3.counter] == 1) {
                            unpacked[DecodeState3.counter] = (char) (((chars[DecodeState3.counter] << 1) + 1) - previous);
                        } else {
                            unpacked[DecodeState3.counter] = (char) ((chars[DecodeState3.counter] << 1) - previous);
                        }
                        previous = unpacked[DecodeState3.counter];
                        DecodeState3.counter++;
                    }
                    chars = unpacked;
                }
                // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes
                // cdeab, as copy[0..1] moves to the end.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, (length - rotation));
                }
                // When z is true, the rotated text is reversed, so abcde becomes edcba.
                if (z) {
                    char[] reversed = new char[length];
                    DecodeState3.counter = 0;
                    while (DecodeState3.counter < length) {
                        reversed[DecodeState3.counter] = chars[(length - DecodeState3.counter) - 1];
                        DecodeState3.counter++;
                    }
                    chars = reversed;
                }
                // Subtracts shift from every char. A zero or negative shift leaves the chars
                // unchanged.
                if (shift > 0) {
                    DecodeState3.counter = 0;
                    while (DecodeState3.counter < length) {
                        chars[DecodeState3.counter] = (char) (chars[DecodeState3.counter] - iArr[2]);
                        DecodeState3.counter++;
                    }
                }
                result = String.valueOf(chars);
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * With both flags true, decodeChars always takes its byte branch. This method must run before
     * any decode, which the static block ensures.
     */
    static void initTables() {
        useSecondTable = true;
        useFirstTable = true;
        tableOffset = 77;
        AesStringCipher.sourceTable = new char[]{};
        AesStringCipher.literalTable = new char[]{};
    }

    /**
     * Returns Object's identity-based hash code for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
