/*
 * Package-private helper: standard Base64 encoding, and MIME decoding that ignores line breaks.
 */
package lanvavel.mabimbo.android.old.lib.http;

class Base64 {
    static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
