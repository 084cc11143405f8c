/*
 * Wraps java.util.Base64: standard encoding out, and MIME decoding in, which ignores line breaks.
 */
package lanvavel.mabimbo.android.helpers.network;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
