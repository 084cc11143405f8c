/*
 * Hashing, HMAC, hex decoding and RSA helpers for the server exchange. encrypt uses the public key
 * cached in Global.pubKey, fetching it through getKey from pub_key under Global.URL_API when the
 * cache is empty, and returns null while no key can be had.
 */
package lanvavel.mabimbo.android.old.lib.http;

import lanvavel.mabimbo.android.old.lib.Global;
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
import javax.crypto.spec.SecretKeySpec;

/**
* 
* Script RSA Encryption
* 
*/

@SuppressWarnings("restriction")
class HTTPCrypto {
  /*
  ** Hash function
  *  SHA256
  */
  static String hash(final String source) {
    MessageDigest messageDigest = null;
    try {
      messageDigest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    messageDigest.update(source.getBytes());
    final byte byteData[] = messageDigest.digest();

    final StringBuilder sb = new StringBuilder();
    for (final byte byteDatum : byteData) {
      // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
      // zero-padded pair per byte: 0x0a becomes 266, then "10a", then "0a", so the result is
      // always 64 characters.
      sb.append(Integer.toString((byteDatum & 0xff) + 0x100, 16).substring(1));
    }
    return sb.toString();
  }

  /*
  ** HMAC function
  *  Message Authentication Code (MAC).
  */
  static String hmac(final String key, final String encryptionKey)
          throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

      // encryptionKey is the HMAC secret and key is the message; a null key signs an empty
      // message. The raw 32-byte MAC goes through Base64.encode and is trimmed.
      final byte[] byteKey = encryptionKey.getBytes("UTF-8");
      final Mac mac = Mac.getInstance("HmacSHA256");
      final SecretKeySpec keySpec = new SecretKeySpec(byteKey, mac.getAlgorithm());
      mac.init(keySpec);

      byte[] data = new byte[0];
      if (key != null)
          data = key.getBytes("UTF-8");

      byte[] rawHmac = new byte[0];
      if (mac != null)
          rawHmac = mac.doFinal(data);

      return Base64.encode(rawHmac).trim();
  }

  public static byte[] hex2Byte(final String str) {
    // Each pair of hex digits becomes one byte, so "0aff" gives {10, -1}; an odd-length string
    // drops its last digit because the length is halved with truncation.
    final byte[] bytes = new byte[str.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer
          .parseInt(str.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  private static boolean urlExists(final String URLName){
    boolean ret=false;
    try {
      final URL site = new URL(URLName);
      try {
        // Opens and closes the stream once as a probe; any I/O or URL error means false.
        site.openStream().close();
        ret=true;
      } catch (IOException e) {
      }
    } catch (MalformedURLException e) {
    }
    return ret;
  }


  public static String getKey() {
    String key="";
    U.log("GET KEY");
    BufferedReader in = null;

    String inputLine;
    final String url= Global.URL_API + "pub_key";

    U.log(url);


    if(urlExists(url)) {
    	try {


    		final URL site = new URL(url);

    		in = new BufferedReader(new InputStreamReader(site.openStream()));

    		// Les lignes d'en-tete "-----" du fichier de cle sont ignorees
    		while ((inputLine = in.readLine()) != null) {

    			// Only the body of a PEM-style key file is kept: lines starting with --- are
    			// skipped and the rest are joined without line breaks, which is what Base64.decode
    			// receives in encrypt.
    			if(!inputLine.startsWith("---")) {
    				key += inputLine;
    			}

    		}
    		in.close();
    	} catch (IOException ex) {
    		U.log("Erreur dans l'ouverture de l'URL : "+ex);
    	} catch (StringIndexOutOfBoundsException e) {
    		key = "";
    	}
    	finally {
    		try {
    			if (in != null) {
    				in.close();
    			}
    		} catch (IOException ex) {
    			U.log("Erreur dans la fermeture du buffer : "+ex);
    		}
    	}
    } else {
    	U.log("Le site n'existe pas !");
    }

    return key;
  }

  /**
   * Encryption RSA avec la cle publique du serveur
   *
   * @param msg
   * @return le message chiffre en Base64, ou null si aucune cle n'est disponible
   */
  static String encrypt(final String msg) throws NoSuchAlgorithmException,
          NoSuchProviderException, NoSuchPaddingException,
          InvalidKeySpecException, InvalidKeyException,
          IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
          U.log("GET KEY 1");
          String xKey ;

          // A failed fetch caches the empty string, so each later call fetches again until one
          // succeeds.
          if(Global.pubKey == null || Global.pubKey.equals(""))
          {
          	xKey = HTTPCrypto.getKey();
          	Global.pubKey = xKey;
          }
          else
          	xKey = Global.pubKey;

          U.log("GET KEY 2");

          if (xKey.equals(""))
                  return null;
          else
          {
          	final KeyFactory fact = KeyFactory.getInstance("RSA");
            // The decoded key must be an X.509 SubjectPublicKeyInfo structure, the body of a
            // PUBLIC KEY file.
            final PublicKey pubKey = fact.generatePublic(new X509EncodedKeySpec(
                  Base64.decode(xKey)));
            // PKCS#1 v1.5 padding limits msg to the key's byte size minus 11; longer input makes
            // doFinal throw IllegalBlockSizeException to the caller.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            final byte[] cipherData = cipher.doFinal((msg.getBytes("UTF8")));
            // Line breaks in the encoded text are replaced by the two characters backslash and n,
            // keeping the result on one line.
            return Base64.encode(cipherData).trim().replace("\n", "\\n");
          }


  }
}
