package com.nordanix.plugins.gluanalytics.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    /**
     * Writes the 32-byte HMAC-SHA256 of src[off, off + len) under key into out from outOff.
     */
    public static void hmacSHA256(byte[] src, int off, int len, byte[] key, byte[] out, int outOff)
            throws InvalidKeyException, NoSuchAlgorithmException, ShortBufferException {
        // A new Mac on each call, so concurrent calls share no state.
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(src, off, len);
        // out needs 32 bytes free from outOff, or doFinal throws ShortBufferException.
        mac.doFinal(out, outOff);
    }
}
