/*
 * Builds the login, Facebook login, logout, password recovery and start-screen requests for
 * ConnexionActivity. Each public builder starts a new request, configures the shared credentials
 * through login where needed, and queues named calls, most of them through genericConnexion. That
 * method loads the bimbo's profile, event flags and news. modelCall chooses the builder by CALL_
 * id using the activity's regid, email and uid fields. uiCall then hands the returned map to the
 * activity's matching action method.
 */
package lanvavel.mabimbo.android.old.activities.connexion;

import android.annotation.SuppressLint;
import android.os.Build;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.network.Request;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ConnexionModel extends Model {

	/**
	 * The ids are Integer objects compared with an int in modelCall and uiCall. They are unboxed,
	 * so the values are compared, and a null here would throw NullPointerException.
	 */
	public static Integer CALL_DISCONNECT = 7;

	public static Integer CALL_REFRESH_PAGE = 8;

	public static Integer CALL_RETRIEVE_PASSWORD = 9;


	public Integer CALL_CONNEXION  = 1;
	public Integer CALL_AUTOLOG_FACEBOOK  = 5;
	public Integer CALL_IS_SUBSCRIBE_FB = 6;

	public ConnexionModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Wipes the token, user, sid and password held by the shared Request's HTTP layer and reloads
	 * them. It then sets up this request either as type 3 with the activity's Facebook uid (option
	 * true) or as type 2 with its email and password. A null option would throw on unboxing.
	 */
	private void login(Boolean option) {
		Request.getInstance().getHttp().setToken(null);
		Request.getInstance().getHttp().setUser(null);
		Request.getInstance().getHttp().setSid(null);
		Request.getInstance().getHttp().setPassword(null);
		Request.getInstance().reloadTokenAndSid();
		ConnexionActivity activity = (ConnexionActivity)this.activity;
		if(option) {
			request.setType(3);
			request.setUid(activity.uid);
			request.setSid(null);
			request.setToken(null);
			request.setUser(null, null);
		} else {
			request.setType(2);
			request.setUid(null);
			request.setSid(null);
			request.setToken(null);
			request.setUser(activity.email, activity.password);
		}

		Request.getInstance().reloadTokenAndSid();
		// Null takeover and reopen flags default to false before being passed, while rebuildPseudo
		// is passed as it is.
		if(activity.adminTakeover == null)
			activity.adminTakeover = false;
		if(activity.reopen==null)
			activity.reopen = false;
		request.setOptionLogin(activity.adminTakeover, activity.reopen, activity.rebuildPseudo);
	}

	public CustomMap autologFacebook(String regid) {
		newRequest();
		login(true);

		genericConnexion();

		// Only null, "" and a single space are rejected here, whereas connexion trims first, so a
		// regid of two spaces is registered here but not there.
		if(regid != null && !regid.equals("") && !regid.equals(" ")) {
			// {'reference':'userId'} points at the "userId" result queued by genericConnexion,
			// which therefore has to run before this line.
			addStaticRequestWithId("registerDeviceToken", "registerDevice", "Account", "{'reference':'userId'},{'value':'"+regid+"'},{'value':'"+Build.MODEL+"'}");
		}

		addStaticRequestWithId("getTypeidTrophee", "getTypeidTrophee", "Election");

		return this.sendRequest();
	}

	/**
	 * Uses the email and password login to find the user id, then removes this device's push token
	 * from that user. regid is not checked, so null is sent as the text null.
	 */
	public CustomMap disconnect(String regid) {
		newRequest();
		login(false);

		addRequestWithId("userId", "getUserId", "_mabimbo");
		addStaticRequestWithId("removeDeviceToken", "removeDeviceToken", "Account", "{'reference':'userId'},{'value':'"+regid+"'}");

		return this.sendRequest();
	}

	public CustomMap connexion(String regid) {
		newRequest();
		login(false);
		genericConnexion();

		if(regid!=null && !regid.trim().equals(""))
			addStaticRequestWithId("registerDeviceToken", "registerDevice", "Account", "{'reference':'userId'},{'value':'"+regid+"'},{'value':'"+Build.MODEL+"'}");

		addStaticRequestWithId("getTypeidTrophee", "getTypeidTrophee", "Election");

		return this.sendRequest();
	}

	/**
	 * loginFacebook with the activity's uid is queued before the generic profile reads so that it
	 * comes first in the batch.
	 */
	public CustomMap connexionFacebook() {
		newRequest();
		ConnexionActivity activity = (ConnexionActivity)this.activity;
		login(true);

		addStaticRequestWithId("loginFB", "loginFacebook", "Account", "{'value':'"+activity.uid+"'}");

		genericConnexion();

		return this.sendRequest();
	}

	/**
	 * Shared by the three login paths: the bimbo's ids, name, level, health, birthday, BO and BA,
	 * travel destination, IQ, trophies and pet, followed by the picture quality. Each event check
	 * is stored under its own event name. Finally the home backgrounds are read, along with any
	 * news, whose image is read from the object registered as 'news'.
	 */
	private void genericConnexion() {
		addRequestWithId("bimboId", "getId", "_mabimbo");
		addRequestWithId("boyfriendId", "getBoyfriendId", "_mabimbo");
		addRequestWithId("bimboName", "getName", "_mabimbo");
		addRequestWithId("bimboLevel", "getLevel", "_mabimbo");
		addRequestWithId("userId", "getUserId", "_mabimbo");
		addRequestWithId("isSick", "isSick", "_mabimbo");
		addRequestWithId("isBimboAnniversary", "isAnniversary", "_mabimbo");
		addRequestWithId("bo", "getBO", "_mabimbo");
		addRequestWithId("ba", "getBA", "_mabimbo");
		addRequestWithId("destId", "getDestId", "_bimboVoyage");
		addRequestWithId("destLevel", "getLevel", "_bimboVoyage");
		addRequestWithId("iq", "getIQ", "_mabimbo");
		addRequestWithId("trophies", "getTrophies", "_mabimbo");
		addRequestWithId("pet", "getPet", "_mabimbo");

		addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'"+Image.getQuality()+"'}");

		addStaticRequestWithId("easter", "isEvent", "Event", "{'value':'easter'}");
		addStaticRequestWithId("easter-offer", "isEvent", "Event", "{'value':'easter-offer'}");
		addStaticRequestWithId("steampunk-travel", "isEvent", "Event", "{'value':'steampunk-travel'}");
		addStaticRequestWithId("halloween-travel", "isEvent", "Event", "{'value':'halloween-travel'}");

		addStaticRequestWithId("christmas-travel", "isEvent", "Event", "{'value':'christmas-travel'}");
		addStaticRequestWithId("santa-claus-list", "isEvent", "Event", "{'value':'santa-claus-list'}");
		addStaticRequestWithId("friend-gift", "isEvent", "Event", "{'value':'friend-gift'}");
		addStaticRequestWithId("advent-calendar", "isEvent", "Event", "{'value':'advent-calendar'}");
		addStaticRequestWithId("santa-claus-offer", "isEvent", "Event", "{'value':'santa-claus-offer'}");


		addStaticRequestWithId("bg", "getHomeBackgroundList", "Mobile");

		addStaticRequestWithId("haveNews", "haveNewsForBimbo", "DeviceNews", "{'reference':'_mabimbo'},{'id':'news','value':null}");
		addRequestWithId("newsImg", "getUrlImg", "news");
	}

	@SuppressLint("Unused")
	public CustomMap subscribeClassic(String anEmail, String aPseudo, String aPassword) {
		newRequest();

		ConnexionActivity activity = (ConnexionActivity)this.activity;

		request.setToken(null);
		request.setSid("0");

		newRequestWithoutTravel();
		// The guest form is used only when both email and password are null. If just one is null,
		// the full form sends the text null for it.
		if(anEmail == null && aPassword == null) {
			addStaticRequestWithId("subscribe", "subscribeFast", "Account", "{'value':'"+aPseudo+"'}");
			activity.isGuest = true;
		} else {
			addStaticRequestWithId("subscribe", "subscribeFast", "Account", "{'value':'"+aPseudo+"'},{'value':'"+anEmail+"'},{'value':'"+aPassword+"'}");
			activity.isGuest = false;
		}

		bimbo.setGuest(activity.isGuest);

		addStaticRequestWithId("staticError", "getStaticError", "Account");

		return sendRequest();
	}

	/**
	 * The start screen only needs the Facebook app id, fetched with a cleared token and sid "0".
	 */
	public CustomMap refreshPage() {
		newRequest();

		request.setToken(null);
		request.setSid("0");
		newRequestWithoutTravel();

		addStaticRequestWithId("facebookId", "getFacebookAppId", "I18n");
		return sendRequest();
	}

	private CustomMap retrievePassword(String email) {
		newRequestWithoutTravel();
		request.setToken(null);
		request.setSid("0");

		addStaticRequestWithId("retrievePassword", "retrievePassword", "Account", "{'value':'"+email+"'},{'value':null,'id':'warning'}");
		addStaticRequestWithId("errorMessage", "getStaticError", "Account");

		return this.sendRequest();
	}


	@Override
	public CustomMap modelCall(int id) {
		ConnexionActivity activity = (ConnexionActivity)this.activity;
		if(id == CALL_CONNEXION){
			return connexion(activity.regid);
		} else if(id == CALL_AUTOLOG_FACEBOOK) {
			return autologFacebook(activity.regid);
		} else if(id == CALL_IS_SUBSCRIBE_FB) {
			return connexionFacebook();
		} else if(id == CALL_DISCONNECT){
			return disconnect(activity.regid);
		} else if(id == CALL_REFRESH_PAGE)
			return refreshPage();
		else if(id == CALL_RETRIEVE_PASSWORD)
			return retrievePassword(activity.email);
		else
			return super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap result) {
		super.uiCall(id, result);
		ConnexionActivity activity = (ConnexionActivity)this.activity;
		if (id == CALL_CONNEXION) {
			activity.actionConnexion(result);
		} else if (id == CALL_AUTOLOG_FACEBOOK) {
			activity.actionAutologFacebook(result);
		} else if (id == CALL_IS_SUBSCRIBE_FB) {
			activity.actionIsSubscribe(result);
		} else if (id == CALL_DISCONNECT){
			activity.actionDisconnect();
		} else if(id == CALL_RETRIEVE_PASSWORD) {
			// Shows the server's error text, passing the recovery call's boolean result along with
			// it. CALL_REFRESH_PAGE has no branch here beyond the superclass handling.
			CustomToast.show(activity, result.getString("errorMessage"), result.getBoolean("retrievePassword"));
		}
	}

}
