package csdk.gluiap.googlev3;

public class Base64 {
    /**
     * Decodes standard Base64; malformed input is a Base64DecoderException.
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            // DEFAULT expects standard Base64, not the URL-safe alphabet.
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Turns the platform's unchecked error into the checked exception callers must handle,
            // keeping its message.
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
