/*
 * Sends the request held in an HTTPHeader to api.php as a form-encoded POST and turns the JSON
 * reply into a CustomMap. sendReceiveRequest serializes the header and hands it to sendHttpPost.
 * It then compares the reply's sid and token with the header's, stores new values, and in some
 * cases calls itself again to resend. Failures are not thrown: the result is null and a code from
 * the ERROR_ constants is left in error for getError. setHeader must be called before any other
 * method, since all of them go through header.
 */
package lanvavel.mabimbo.android.old.lib.http;

import android.net.Uri;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FONCTIONS QUI GERE LA COMMUNICATION AVEC LE SERVEUR
 */
public class HTTP{
	
	private static final String TAG = "HttpClient";
	/**
	 * Each path writes error only while it is still null, so getError reports the first failure
	 * until setError replaces it.
	 */
	public static final Integer ERROR_NONE = 0, ERROR_INVALID_TOKEN = 1, ERROR_TIMEOUT = 2, ERROR_SERVER = 3, ERROR_JSON_RESPONSE = 4, ERROR_INTERNET = 5, ERROR_STRING=99, ERROR_MAINTENANCE = 6;
	/**
	 * Counts sendReceiveRequest calls, retries included; only setNbInvalidToken resets it.
	 */
	private Integer nbInvalidToken = 0;
	private HTTPHeader header;
	public Integer update;
	private Integer error;
	private Boolean sessionExpired;
	/**
	 * Never cleared once disconnect sets it, so every later sendHttpPost on this instance sends
	 * nothing and returns null.
	 */
	private boolean isDisconnected = false;
	private String stringError;

	private HttpURLConnection connect;
	
	/**
	 * Stores aSid and returns true when it differs from the held sid or none is held; a null aSid
	 * always counts as a change.
	 */
	private Boolean refreshSid(final String aSid) {
		Boolean vsession = false;
		
		if (header.getSid() == null || !header.getSid().equals(aSid)){
			header.setSid(aSid);
			vsession = true;
		}
		
		return vsession;
	}
	
	/**
	 * On a token change it also writes aSid, keeping sid and token in the header from the same
	 * reply.
	 */
	private Boolean refreshToken(final String aSid, final String aToken) {
		Boolean chgToken = false;
		
		if (header.getToken() == null || !header.getToken().equals(aToken)){
			header.setSid(aSid);
			header.setToken(aToken);
			chgToken = true;
		}
		
		return chgToken;
	}
	
	private JSONObject sendHttpPost(String url, String strParams) {
		BufferedReader reader = null;
		JSONObject results = null;
		
		try {
			URL posturl = new URL(url);

			connect = (HttpURLConnection) posturl.openConnection();
			connect.setRequestMethod("POST");
			connect.setDoOutput(true);
			connect.setConnectTimeout(30000);
			connect.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
			connect.setRequestProperty("connection", "close");

			// The whole JSON goes as one form field, so the body reads request= followed by the
			// percent-encoded JSON, which is pure ASCII and lets the char count below equal the
			// byte count.
			String query = new Uri.Builder()
			.appendQueryParameter("request", strParams)
			.build().getEncodedQuery();

			connect.setFixedLengthStreamingMode(query.length());

			if(!isDisconnected){
				OutputStreamWriter writer;
				try {
					writer = new OutputStreamWriter(connect.getOutputStream(), "UTF-8");
					writer.write(query);
					writer.flush();
					writer.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
	
				U.log("SEND : " + url + "?" + strParams);
				U.log("HTTP", "Status code : " + connect.getResponseCode());
				String returnInputStream=null;
				try {
					if (connect.getResponseCode() == 503) {
						U.log("HTTP", "Maintenance du serveur...");
						error = ERROR_MAINTENANCE;
						return null;
					}
					StringBuilder builder = new StringBuilder();
					BufferedReader brin 	= 	new BufferedReader(new 
					        InputStreamReader((connect.getInputStream())));
					reader=brin;
					String data;
					while ((data = brin.readLine()) != null) {
					        builder.append(data);
					}

					returnInputStream=builder.toString();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					connect.disconnect();
				}

				U.longPrint("Chaine : "+returnInputStream);
						
				if (returnInputStream == null || returnInputStream.isEmpty()) {
					error = ERROR_JSON_RESPONSE;
				} else {
					results = new JSONObject(returnInputStream);
				}
			}
		} catch (IllegalStateException e) {
			U.log("HTTP", "Le serveur n'existe pas ou ne répond pas");
			if (error == null)
				error = ERROR_SERVER;
		} catch (SocketTimeoutException e) {
			U.log("HTTP", "TimeoutSocket...");
			if (error == null)
				error = ERROR_TIMEOUT;
		} catch (JSONException e) {
			U.log("HTTP", "La réponse JSON est incorrecte");
			if (error == null)
				error = ERROR_JSON_RESPONSE;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return results;
	}
	
	/**
	 * Also aborts a request in flight, since connect holds the connection of the current
	 * sendHttpPost.
	 */
	public void disconnect(){
		isDisconnected = true;
		if(connect!=null)
			connect.disconnect();
	}
	
	// Converts the map to a URL encoded string
	public static String getEncodedData(Map<String, String> data) {
		// Only values are URL-encoded, with null sent as empty: {a: "x y", b: null} gives
		// a=x+y&b=, pairs in the map's iteration order.
		StringBuilder sb = new StringBuilder();

		for(String key : data.keySet()) {
			String value = null;
			U.log("Data promo","key :"+key+" value : "+data.get(key));
			try {
				value = URLEncoder.encode(data.get(key) == null ? "" : data.get(key),"UTF-8");
			} catch (UnsupportedEncodingException | NullPointerException e) {
				e.printStackTrace();
			}

			
			if(sb.length() > 0) {
				sb.append("&");
			}

			sb.append(key + "=" + value);
		}
		
		return sb.toString();
	}

	/**
	 * Envoie la requete vers le serveur et retourne le resultat converti en CustomMap
	 */
	public CustomMap sendReceiveRequest() {
		String jsonObj;
		JSONObject jsonObjRecv = null;
		CustomMap content = null;
		String request = null;
		String sid = null;
		String token = null;
		Integer updateParsed = -1;

		U.log("INVALID TOKEN "+ nbInvalidToken);

		// Counted before the check, so from zero nine requests go out and the tenth call returns
		// null with ERROR_INVALID_TOKEN.
		nbInvalidToken++;
		if (nbInvalidToken == 10) {
			error = HTTP.ERROR_INVALID_TOKEN;
		} else {
			try {
				jsonObj = header.JSONParse();
				
				// With no serialized header nothing is sent and ERROR_INTERNET is recorded unless
				// a code is already set.
				if(jsonObj == null) {
					if (error == null)
						error = HTTP.ERROR_INTERNET;
					return content;
				}
				
				request = new String(jsonObj.getBytes("UTF8"),"UTF8");

				request = request.replace("\n","");
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			U.log(Global.URL_API + "api.php");
			jsonObjRecv = sendHttpPost(Global.URL_API + "api.php", request);
			
			if(jsonObjRecv == null) {
				if (error == null)
					error = HTTP.ERROR_INTERNET;
			} else {
				try {
					U.longPrint(TAG, jsonObjRecv.toString(2));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					updateParsed = Integer.parseInt(jsonObjRecv.get("update").toString());
					update = updateParsed;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/*
				 * Stockage du JSON dans un CustomMap
				 */
				content = JsonToJavaObject.convertJsonToJava(jsonObjRecv,true);

				// With no sid in the reply, sid stays null and refreshSid reports a change,
				// storing null.
				if (content.get("sid") != null){
					sid = content.get("sid").toString();
				}

				if (content.get("token") != null){
					token = content.get("token").toString();
				}

				// A changed sid is taken as a new session: sid and token are stored and the reply
				// returned with no retry.
				if (refreshSid(sid) == true) {
					sessionExpired = false;
					refreshToken(sid, token);					
				}
				else {

					if (sessionExpired != null && sessionExpired == true) {
						U.log("HTTP","ERREUR SESSION");
					}

					// Erreur du token
					if (refreshToken(sid, token) == true) {
						// recursive
						content = sendReceiveRequest();
					}

					else if (content == null || content.getMap("content").size() == 0) {
						// Same sid but a new token, or same sid and token with an empty content
						// map, resends the request; the retry's result, possibly null, replaces
						// content, and the counter above ends a run of such replies at the tenth
						// call.
						content = sendReceiveRequest();
					}
				}
			}
		}

		return content;
	}

	public void setUser(final String aUser, final String aPassword) {
		header.setUser(aUser);
		header.setPassword(aPassword);
	}

	public void setOptionLogin(final Boolean aAdminTakeover, final Boolean aReopen, final String aRebuildPseudo) {
		header.setAdminTakeover(aAdminTakeover);
		header.setReopen(aReopen);
		header.setRebuildPseudo(aRebuildPseudo);
	}

	public void setSid(final String aSid) {
		header.setSid(aSid);
	}
	
	public void setToken(final String aToken) {
		header.setToken(aToken);
	}
	
	public void setContent(final String aContent) {
		header.setContent(aContent);
	}
	
	public void setType(final Integer aType) {
		header.setType(aType);
	}

	public void setUid(final String aUid) {
		header.setUid(aUid);
	}
	
	public HTTPHeader getHeader() {
		return header;
	}
	
	public void setHeader(final HTTPHeader aHeader) {
		this.header = aHeader;
	}

	public void setNbInvalidToken(Integer invalidToken) {
		nbInvalidToken = invalidToken;
	}
	
	public Integer getError() {
		return error;
	}
	
	/**
	 * Clearing needs null, not ERROR_NONE, because later failures are only recorded while error is
	 * null.
	 */
	public void setError(final Integer aError) {
		error = aError;
	}

	public String getStringError() {
		return stringError;
	}

	public void setStringError(final String aStringError) {
		stringError = aStringError;
	}
}
