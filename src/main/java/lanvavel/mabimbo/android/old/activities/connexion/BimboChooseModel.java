/*
 * Builds the requests for the screen where a new player picks a bimbo and a pseudo, and for the
 * two ways of signing up from it. Each method clears the token, sets the sid to "0" and reads its
 * inputs from fields of BimboChooseActivity (pseudo, uid, referrer, stringToSend, infos).
 * modelCall picks the builder by CALL_ id and sends the batch. uiCall gives the resulting map to
 * the matching activity handler.
 */
package lanvavel.mabimbo.android.old.activities.connexion;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class BimboChooseModel extends Model {

	public static final int CALL_REFRESH_PAGE  = 1;
	public static final int CALL_SAVE     = 2;
	public static final int CALL_SAVE_FB  = 3;
	public static final int CALL_CHANGE_PSEUDO = 4;

	public BimboChooseModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Prepares text for the single-quoted argument strings used below. Double quotes are
	 * backslash-escaped and single quotes become the marker "|*quote*|", so "Ana's" is sent as
	 * Ana|*quote*|s. Null stays null, and concatenation then writes the text null between the
	 * quotes.
	 */
	private static String escapeValue(String value) {
		if(value == null)
			return null;
		return value.replace("\"", "\\\"").replace("'", "|*quote*|");
	}

	/**
	 * Besides the image quality, a sample bimbo with its layers and skin type, the makeup, hair
	 * and skin folders and the subscription offer, one picture request is queued for each product
	 * id in the nested lists of activity.infos.get(1).
	 */
	public CustomMap refreshPage() {
		newRequestWithoutTravel();
		request.setToken(null);
		request.setSid("0");

		addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'"+Image.getQuality()+"'}");
		addStaticRequestWithId("bimboTest", "getBimboTest", "Bimbo", "{'value':'610'},{'value':'160'},{'value':'484'},{'value':'1'},{'value':'323*7'},{'value':'164'}");
		addRequestWithId("layersTest", "getLayers", "bimboTest");
		addRequestWithId("skinType", "getSkinType", "bimboTest");
		addStaticRequestWithId("dirMakeUp", "getDirs", "Makeup");
		addStaticRequestWithId("extMakeUp", "getExtensions", "Makeup");
		addStaticRequestWithId("dirHair", "getDirs", "Hairdresser");
		addStaticRequestWithId("extHair", "getExtensions", "Hairdresser");
		addStaticRequestWithId("dirSkin", "getDir", "Skinsalon");
		addStaticRequestWithId("offer", "getOfferSubscription", "Account");
		BimboChooseActivity activity = (BimboChooseActivity)this.activity;
		for(ArrayList<String> dress : activity.infos.get(1)) {
			for(String product_id : dress) {
				// Each pass re-registers the id "product" and then reads its picture, so each
				// getPicture applies to the product queued just before it. The result goes under
				// "urlProduct-" plus the id. An empty list adds nothing.
				addStaticRequestWithId("product", "getProductById", "Product", "{'value':'"+product_id+"'}");
				addRequestWithId("urlProduct-"+product_id, "getPicture", "product");
			}
		}
		return this.sendRequest();
	}

	public CustomMap save() {
		newRequest();
		request.setToken(null);
		request.setSid("0");

		newRequestWithoutTravel();
		BimboChooseActivity activity = (BimboChooseActivity)this.activity;
		addStaticRequestWithId("validPseudo", "validatePseudo", "Bimbo", "{'value':'"+escapeValue(activity.pseudo)+"'}");
		// activity.stringToSend is inserted without quotes, so it must already be a valid value
		// literal. The seventh argument is 'f' here, while the Facebook signup sends null there
		// and the uid in the ninth slot.
		addStaticRequestWithId("subscribe", "subscribeFast", "Account", "{'value':'"+escapeValue(activity.pseudo)+"'},{'value':null},{'value':null},{'value':null},{'value':null},{'value':null},{'value':'f'},{'value':null},{'value':null},{'value':"+activity.stringToSend+"},{'value':'"+activity.referrer+"'}");
		addStaticRequestWithId("staticError", "getStaticError", "Account");

		return sendRequest();
	}

	public CustomMap changePseudo() {
		newRequest();
		request.setToken(null);
		request.setSid("0");

		newRequestWithoutTravel();
		BimboChooseActivity activity = (BimboChooseActivity)this.activity;
		// Only asks the server to suggest a pseudo based on the one typed. actionChangePseudo
		// reads the reply under "newPseudo".
		addStaticRequestWithId("newPseudo", "suggestPseudo", "Bimbo", "{'value':'"+escapeValue(activity.pseudo)+"'}");

		return sendRequest();
	}

	/**
	 * Facebook signup: the pseudo is validated, and the account is created with the Facebook uid
	 * instead of the 'f' flag. A generated password is also requested, because the user typed
	 * none.
	 */
	public CustomMap saveFacebook() {
		newRequestWithoutTravel();
		request.setToken(null);
		request.setSid("0");

		BimboChooseActivity activity = (BimboChooseActivity)this.activity;
		addStaticRequestWithId("validPseudo", "validatePseudo", "Bimbo", "{'value':'"+escapeValue(activity.pseudo)+"'}");
		addStaticRequestWithId("subcribe", "subscribeFast", "Account", "{'value':'"+escapeValue(activity.pseudo)+"'},{'value':null},{'value':null},{'value':null},{'value':null},{'value':null},{'value':null},{'value':null},{'value':'"+activity.uid+"'},{'value':"+activity.stringToSend+"},{'value':'"+activity.referrer+"'}");
		addStaticRequestWithId("password", "getGeneratedPassword", "Account");
		addStaticRequestWithId("staticError", "getStaticError", "Account");

		return this.sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		if(id == CALL_REFRESH_PAGE)
			return refreshPage();
		else if(id == CALL_SAVE)
			return save();
		else if(id == CALL_SAVE_FB)
			return saveFacebook();
		else if(id == CALL_CHANGE_PSEUDO)
			return changePseudo();
		else
			return super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap result) {
		super.uiCall(id, result);
		BimboChooseActivity activity = (BimboChooseActivity)this.activity;
		if(id == CALL_REFRESH_PAGE)
			activity.displayPage(result);
		else if(id == CALL_SAVE)
			activity.actionSave(result);
		else if(id == CALL_SAVE_FB)
			activity.actionSave(result);
		else if(id == CALL_CHANGE_PSEUDO)
			activity.actionChangePseudo(result);
	}
}
