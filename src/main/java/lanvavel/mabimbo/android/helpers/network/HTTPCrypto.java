/*
 * Static helpers for request security: a SHA-256 hex digest, a Base64 HMAC-SHA256, and RSA
 * encryption with a public key downloaded from the site. The key is fetched from the site's base
 * URL plus "/pub_key", cached in pubKey, and reused. encrypt only fetches again while the cache is
 * null or empty. The URL is first probed with urlExists, which opens and closes a stream, and then
 * opened again to read the key.
 */
package lanvavel.mabimbo.android.helpers.network;

import android.content.Context;

import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.U;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HTTPCrypto {

    /**
     * Shared key cache written by getKey and encrypt; null or empty makes the next encrypt call
     * download the key again.
     */
    public static String pubKey = null;
//region [Hashage SHA-256 (Utile Android)]

    public static String hash(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md != null;
        // Bytes come from the platform default charset, unlike hmac, which uses UTF-8.
        md.update(str.getBytes());
        byte[] byteData = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte aByteData : byteData) {
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two with a
            // leading zero; e.g. byte 0x0a gives 0x10a, "10a", then "0a".
            sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
        }
        // Result is 64 lowercase hex characters for the 32-byte digest.
        return sb.toString();
    }
//endregion

//region [Cryptage SHA-256 HMAC]

    public static String hmac(String string, String key)
            throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // The UTF-8 bytes of the key string are used directly as the HMAC secret.
        byte[] keyBytes = key.getBytes("UTF-8");
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKey secretKey = new SecretKeySpec(keyBytes, mac.getAlgorithm());
        mac.init(secretKey);
        byte[] text = string.getBytes("UTF-8");
        byte[] encodedText = mac.doFinal(text);

        // The 32-byte MAC is Base64-encoded and trimmed of surrounding whitespace.
        return Base64.encode(encodedText).trim();
    }
//endregion

//region [Clé publique]

    public static boolean urlExists(String url) {
        // True only if the URL parses and a stream opens; opening the stream performs a real
        // request, so getKey contacts the server twice.
        boolean urlexists;
        try {
            URL site = new URL(url);
            try {
                site.openStream().close();
                urlexists = true;
            } catch (IOException e) {
                urlexists = false;
            }
        } catch (MalformedURLException e2) {
            urlexists = false;
        }

        return urlexists;
    }

    public static String getKey() {
        String key = "";
        // The response is expected to be PEM-style text whose body lines are joined into one
        // Base64 string.
        String u = Site.getInstance().getBaseUrl() + "/pub_key";
        if(urlExists(u)) {
            URL url;
            BufferedReader br = null;
            try {
                url = new URL(u);
                U.log("Request : " + u);
                br = new BufferedReader(new InputStreamReader(url.openStream()));

                String inputLine;

                while ((inputLine = br.readLine()) != null) {
                    // Header and footer lines such as "-----BEGIN PUBLIC KEY-----" are dropped,
                    // and body lines are concatenated without newlines.
                    if(!inputLine.startsWith("---"))
                        key += inputLine;
                }
                br.close();
            } catch (IOException e) {
                U.log("Erreur dans l'ouverture de l'URL : " + e);
            } catch(StringIndexOutOfBoundsException e2) {
                return "";
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        U.log("Erreur dans la fermeture du buffer : " + e);
                    }
                }
            }

            // br is still null only when the URL or stream could not be opened; "" is returned
            // without touching pubKey.
            if(br == null) // PROBLEME !
                return "";
        } else {
            U.log("Le site " + u + "  n'existe pas !");
        }

        // Stored even when empty (site unreachable), so encrypt will try fetching again on its
        // next call.
        pubKey = key;

        return key;
    }
//endregion

//region [Encryption RSA/ECB/PKCS1Padding (Utile pour crypter les credentials)]

    public static String encrypt(Context context, String message) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // Uses the cached key when non-empty, otherwise downloads it.
        String pK = (pubKey == null || pubKey.equals("")) ? getKey() : pubKey;
        if(pubKey == null || pubKey.equals(""))
            pubKey = pK;

        // An empty key yields null, which generateCryptedCredentials passes on to JSONParse.
        if(pK.equals("")) // Erreur récupération clé
            return null;

        KeyFactory fact = KeyFactory.getInstance("RSA");
        // The key text must be Base64 of an X.509 SubjectPublicKeyInfo structure.
        PublicKey publicKey = fact.generatePublic(new X509EncodedKeySpec(Base64.decode(pK)));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding limits input to the key length in bytes minus 11; e.g. a 2048-bit key
        // accepts at most 245 bytes, and longer credential JSON throws IllegalBlockSizeException.
        byte[] cipherData = cipher.doFinal(message.getBytes("UTF8"));

        // Line breaks in the encoded output become the two characters backslash and n; JSONParse
        // strips those sequences again.
        return Base64.encode(cipherData).trim().replace("\n", "\\n");
    }
//endregion
}
