/*
 * Builds the JSON envelope sent with each request from one shared, mutable instance. JSONParse
 * either encrypts timestamped login credentials with HTTPCrypto.encrypt or uses a session id. It
 * stores the content array, signs it with an HMAC keyed by the fingerprint, and adds protocol,
 * version, platform and language fields. Credentials are built by hand from the email and password
 * or a Facebook uid, plus flags. Setters change state that persists across every later request
 * until the instance is replaced.
 */
package lanvavel.mabimbo.android.helpers.network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPHeader {

    /**
     * Single shared instance; version and context are taken only when it is created, or recreated
     * with force.
     */
    private static HTTPHeader instance = null;
    private Context context;

    /**
     * Values for type that choose the credential format in generateCredentials.
     */
    public static final int TYPE_CLASSIC = 2;
    public static final int TYPE_FACEBOOK = 3;

    // region [Informations]

    // Protocole de l'entête
    private String protocol = "lanvavel";

    // Version
    private String version;

    // Langue (Français par défaut)
    private String language = "fr"; // Défault

    // endregion

    /* Variables */

    private String uid; // Facebook ID
    private String user; // Email
    private String password; // Mot de passe

    private String token; // Token ajouté à la signature

    private String sid; // Identifiant de session

    /**
     * Null is treated as classic and replaced by TYPE_CLASSIC the first time credentials are
     * generated.
     */
    private Integer type; // Type de connexion (classique/facebook)
    private boolean adminTakeover;
    private boolean reopen; // Réouverture du compte
    private String rebuildPseudo; // Nom du nouveau compte
    /**
     * Last content passed to JSONParse or setContent; generateSigning reads it, so it must be set
     * first.
     */
    private JSONArray content;  // Contenu de requête

    /**
     * user, password, uid, token and type start null.
     */
    private HTTPHeader(String version, Context context) {
        this.version = version;
        language = "fr";
        adminTakeover = false;
        reopen = false;
        rebuildPseudo = null;
        sid = null;
        this.context = context;
    }

    @SuppressWarnings("all")
    public static HTTPHeader getInstance(String version, Context context) {
        if(instance == null)
            instance = new HTTPHeader(version, context);
        return instance;
    }
    @SuppressWarnings("all")
    public static HTTPHeader getInstance(String version, Context context, boolean force) {
        // With force, a new instance replaces the old one, discarding its sid, token, credentials
        // and flags.
        if(instance == null || force)
            instance = new HTTPHeader(version, context);
        return instance;
    }

//region [Credentials]

    private String generateCredentials() {
        // Génération du Timestamp actuel
        Timestamp timestamp = new Timestamp(new Date().getTime());
        // Milliseconds since the epoch, sent as a quoted string.
        long time = timestamp.getTime();

        // Informations de l'utilisateur
        if(user == null) {
            // Read only while user is null; missing preferences become "", which is non-null, so
            // they are not read again.
            user = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getString("email", "");
            password = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getString("password", "");
        }

        if(type == null || type == TYPE_CLASSIC) {
            type = TYPE_CLASSIC;
            // JSONObject.quote escapes quotes and backslashes for the hand-built JSON;
            // String.valueOf turns a null field into the text "null".
            return "{\"time\":\"" + time + "\",\"type\":\"classic" + "\",\"params\":[" + JSONObject.quote(String.valueOf(user)) + "," + JSONObject.quote(String.valueOf(password)) + "," + (adminTakeover ? "true" : "false") + "," + (reopen ? "true" : "false") + "," + (rebuildPseudo == null ? "null" : JSONObject.quote(rebuildPseudo)) + "]}";
        } else if(type == TYPE_FACEBOOK)
            return "{\"time\":\"" + time + "\",\"type\":\"facebook" + "\",\"params\":[" + JSONObject.quote(String.valueOf(uid)) + "," + (reopen ? "true" : "false") + "," + (rebuildPseudo == null ? "null" : JSONObject.quote(rebuildPseudo)) + "]}";

        // Any other type value gives the classic parameters but no "type" key.
        return "{\"time\":\"" + time + "\",\"params\":[" + JSONObject.quote(String.valueOf(user)) + "," + JSONObject.quote(String.valueOf(password)) + "," + (adminTakeover ? "true" : "false") + "," + (reopen ? "true" : "false") + "," + (rebuildPseudo == null ? "null" : JSONObject.quote(rebuildPseudo)) + "]}";
    }

    /**
     * Null when the key could not be fetched or any encryption exception occurs.
     */
    private String generateCryptedCredentials() {
        try {
            return HTTPCrypto.encrypt(context, generateCredentials());
        } catch (InvalidKeyException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException | NoSuchPaddingException | NoSuchProviderException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

//endregion

//region [Fingerprint/Signing]

    public String generateFingerprint() { // Fingerprint
        // Priority: sid "0" uses a fixed constant; otherwise a set uid is hashed, even for classic
        // logins; otherwise user and password are concatenated and hashed, with a null part hashed
        // as "null".
        return (sid != null && sid.equals("0")) ? "FINGERPRINT_SECRET_PLACEHOLDER" : (uid != null) ? HTTPCrypto.hash(uid) : HTTPCrypto.hash(user + password);
    }

    public String generateSigning() { // Signing
        String hmac;

        try {
            // The key is always the fingerprint; token is appended to the content text only when
            // sid is not "0" and token is non-empty, so the first two branches compute the same
            // value.
            if(sid != null && sid.equals("0"))
                hmac = HTTPCrypto.hmac(content.toString(), generateFingerprint());
            else if(token == null || token.isEmpty())
                hmac = HTTPCrypto.hmac(content.toString(), generateFingerprint());
            else
                hmac = HTTPCrypto.hmac(content.toString() + token, generateFingerprint());

            return hmac;
        } catch (InvalidKeyException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With null, JSONObject.put removes the "signing" key, so the envelope is sent unsigned.
        return null;
    }
//endregion

    /**
     * TODO : utiliser la classe pour générer directement entêtes
     */
    public JSONObject JSONParse(JSONArray content) throws JSONException {
        // Runs even when sid is set, so the RSA key may be downloaded and the credentials
        // encrypted without being used.
        String credentials = generateCryptedCredentials();

        // Null when there is neither a session id nor encrypted credentials.
        if(sid == null && credentials == null)
            return null;

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("protocol", protocol);
        jsonObject.put("version", version);
        jsonObject.put("plateform", "android");
        jsonObject.put("language", language);
        if (sid == null) {
            assert credentials != null;
            // Removes the literal backslash-n sequences added by encrypt, leaving contiguous
            // Base64.
            jsonObject.put("credentials", credentials.replace("\\n", ""));
        } else {
            jsonObject.put("sid", sid);
        }
        // Must come before generateSigning, which signs this.content rather than the argument.
        this.content = content;
        jsonObject.put("signing", generateSigning());

        // The same array that was signed is placed in the body.
        jsonObject.put("content", content);
        return jsonObject;
    }


    //region [Getters/Setters]

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAdminTakeover(boolean adminTakeover) {
        this.adminTakeover = adminTakeover;
    }

    public void setReopen(boolean reopen) {
        this.reopen = reopen;
    }

    public void setRebuildPseudo(String rebuildPseudo) {
        this.rebuildPseudo = rebuildPseudo;
    }

    public void setContent(JSONArray content) {
        this.content = content;
    }

    //endregion
}
