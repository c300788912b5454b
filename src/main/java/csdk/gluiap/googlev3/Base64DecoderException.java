/*
 * Checked exception carrying the message of a failed Base64 decode.
 */
package csdk.gluiap.googlev3;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
