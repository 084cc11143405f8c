/*
 * Holds one process-wide set of login and session fields and turns them into the JSON envelope
 * sent with each request. Callers fill the fields through the setters and put the request body in
 * content, then call JSONParse. JSONParse embeds either the encrypted credentials (when no sid is
 * set) or the sid, plus an HMAC of the content keyed by a fingerprint of the identity. The type
 * field chooses between user/password credentials and uid credentials.
 */
package lanvavel.mabimbo.android.old.lib.http;

import android.content.Context;

import lanvavel.mabimbo.android.old.lib.Global;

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

import org.json.JSONObject;

public class HTTPHeader {

	/**
	 * Values for type; a null type is treated as classic and is overwritten with this value on the
	 * next credentials build.
	 */
	public static final int TYPE_CLASSIC = 2;
	public static final int TYPE_FACEBOOK = 3;

	private static HTTPHeader instance;
	private String user;
	private String password;
	private String uid;
	private String language;
	private String sid;
	private String token;
	private Integer type;
	private String protocol;
	private String version;
	private String content;
	/**
	 * adminTakeover, reopen and rebuildPseudo travel only inside the credentials params array and
	 * start as false, false and null.
	 */
	private boolean adminTakeover;
	private boolean reopen;
	private String rebuildPseudo;
	private Context context;

	private HTTPHeader(String protocol, String version, String language) {
		this.protocol = protocol;
		this.version = version;
		this.language = language;
		adminTakeover = false;
		reopen = false;
		rebuildPseudo = null;
	}

	private HTTPHeader(String version, Context context) {
		this.protocol = "lanvavel";
		this.version = version;
		this.language = Global.LANGUAGE;
		this.adminTakeover = false;
		this.reopen = false;
		this.rebuildPseudo = null;
		this.sid = null;
		this.context = context;
	}

	// get singleton
	public static HTTPHeader getInstance(String version, Context context) {
		if (instance == null) {
			instance = new HTTPHeader(version, context);
		}
		return instance;
	}

	/**
	 * String.valueOf turns null into the text null, so a missing user or uid is sent as the quoted
	 * string "null", not JSON null.
	 */
	private static String quote(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	public String generateCredentials() {
		java.util.Date date = new java.util.Date();
		Timestamp timestamp = new Timestamp(date.getTime());
		timestamp.getTime();
		String credentials;
		// Example: user u, password p and no flags give
		// {"time":"<millis>","type":"classic","params":["u","p",false,false,null]}; the facebook
		// form carries only uid, reopen and rebuildPseudo.
		if (type == null || type == TYPE_CLASSIC) {
			type = TYPE_CLASSIC;
			credentials = "{" + "\"time\":\"" + timestamp.getTime() + "\","
					+ "\"type\":\"classic\"," + "\"params\":[" + quote(user)
					+ "," + quote(password) + ","
					+ (adminTakeover ? "true" : "false") + ","
					+ (reopen ? "true" : "false") + ","
					+ (rebuildPseudo == null ? "null" : quote(rebuildPseudo))
					+ "]" + "}";
		} else if (type == TYPE_FACEBOOK) {
			credentials = "{" + "\"time\":\"" + timestamp.getTime() + "\","
					+ "\"type\":\"facebook\"," + "\"params\":[" + quote(uid)
					+ "," + (reopen ? "true" : "false") + ","
					+ (rebuildPseudo == null ? "null" : quote(rebuildPseudo))
					+ "]" + "}";
		} else {
			credentials = "{" + "\"time\":\"" + timestamp.getTime() + "\","
					+ "\"params\":[" + quote(user) + "," + quote(password)
					+ "," + (adminTakeover ? "true" : "false") + ","
					+ (reopen ? "true" : "false") + ","
					+ (rebuildPseudo == null ? "null" : quote(rebuildPseudo))
					+ "]" + "}";
		}
		return credentials;
	}

	/**
	 * Returns null if encryption throws; JSONParse then needs sid to be set.
	 */
	public String generateCryptedCredentials() {
		String crypted = null;
		try {
			crypted = HTTPCrypto.encrypt(generateCredentials());
		} catch (InvalidKeyException | UnsupportedEncodingException
				| BadPaddingException | IllegalBlockSizeException
				| InvalidKeySpecException | NoSuchPaddingException
				| NoSuchProviderException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			crypted = null;
		}
		return crypted;
	}

	public String generateFingerprint() {
		// sid "0" takes precedence over uid and over user/password and yields a fixed constant
		// key.
		if (sid != null && sid.equals("0")) {
			return "FINGERPRINT_KEY_PLACEHOLDER";
		} else if (uid != null) {
			return HTTPCrypto.hash(uid);
		}
		// String concatenation turns null parts into the text null, so hash always gets a non-null
		// input.
		return HTTPCrypto.hash(user + password);
	}

	public String generateSigning() {
		String signing;
		try {
			if (sid != null && sid.equals("0")) {
				signing = HTTPCrypto.hmac(content, generateFingerprint());
			} else if (token != null && !token.equals("")) {
				signing = HTTPCrypto.hmac(content + token,
						generateFingerprint());
			} else {
				signing = HTTPCrypto.hmac(content, generateFingerprint());
			}
		} catch (InvalidKeyException | NoSuchAlgorithmException
				| UnsupportedEncodingException e) {
			e.printStackTrace();
			signing = null;
		}
		return signing;
	}

	public String JSONParse() {
		// Credentials are encrypted on every call, even when sid is set and they are not sent.
		String credentials = generateCryptedCredentials();
		String json;
		if (sid != null || credentials != null) {
			// The version gets the suffix v1, so version 3 is sent as 3v1.
			json = "{" + "\"protocol\":\"" + protocol + "\","
					+ "\"version\":\"" + version + "v1\","
					+ "\"plateform\":\""
					+ "android" + "\"," + "\"language\":\"" + language
					+ "\"";
			if (sid == null) {
				// Line breaks are stripped from the encrypted text so it stays one JSON string
				// value.
				json += "," + "\"credentials\":\""
						+ credentials.replace("\n", "") + "\"";
			} else {
				json += "," + "\"sid\":\"" + sid + "\"";
			}
			// content is inserted without quoting, so it must already be valid JSON text; a null
			// content becomes the literal null.
			json += "," + "\"signing\":\"" + generateSigning() + "\","
					+ "\"content\":" + content + "}";
		} else {
			json = null;
		}
		return json;
	}

	// getters / setters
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

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getType() {
		return type;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
