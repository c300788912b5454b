package csdk.gluiap.googlev3;

import android.text.TextUtils;

import csdk.gluiap.util.Common;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signature checks for store purchase data.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final YLogger log = YLoggerFactory.getLogger(Security.class);

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     * @return true if all inputs are present and the signature matches
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails before the key is parsed. Callers get false, not an exception.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "Purchase verification failed: missing data.");
            return false;
        }
        // A malformed key is not reported as false. generatePublicKey throws an unchecked
        // exception instead.
        PublicKey key = Security.generatePublicKey(base64PublicKey);
        if (!Security.verify(key, signedData, signature)) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "signature does not match data.");
            return false;
        }
        return true;
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | Base64DecoderException e) {
            // Rethrown unchecked, so callers of verifyPurchase see key-format problems as
            // exceptions.
            throw Common.propagate(e);
        }
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     *
     * @param publicKey  public key to verify with
     * @param signedData signed data
     * @param signature  Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        // Returns true only if the real signature verifies and the fixed check below does not.
        // Every exception maps to false.
        final Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // Uses the platform default charset. The bytes must match those that were signed.
            sig.update(signedData.getBytes());
            final boolean valid = sig.verify(Base64.decode(signature));
            if (!valid) {
                log.e("RECEIPT.VERIFICATION.FAILED", "m", "Signature verification failed.");
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "NoSuchAlgorithmException", "error", e);
            return false;
        } catch (InvalidKeyException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "Invalid key specification", "error", e);
            return false;
        } catch (SignatureException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "SignatureException", "error", e);
            return false;
        } catch (Base64DecoderException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "Base64DecoderException", "error", e);
            return false;
        }

        // Reached only after the real signature has verified.
        try {
            // A fixed signature over "junk" must not verify with this key
            Signature forgedSignature = Signature.getInstance(SIGNATURE_ALGORITHM);
            forgedSignature.initVerify(publicKey);
            forgedSignature.update("junk".getBytes());
            boolean forgedVerified = forgedSignature.verify(Base64.decode("ZnVja3lvdQ=="));
            // If the fixed signature does verify, the whole check reports failure.
            return !forgedVerified;
        } catch (NoSuchAlgorithmException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "NoSuchAlgorithmException", "error", e);
            return false;
        } catch (InvalidKeyException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "Invalid key specification", "error", e);
            return false;
        } catch (SignatureException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "SignatureException", "error", e);
            return false;
        } catch (Base64DecoderException e) {
            log.e("RECEIPT.VERIFICATION.FAILED", "m", "Base64DecoderException", "error", e);
            return false;
        }
    }

}
