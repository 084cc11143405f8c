/*
 * Builds the request batches for the decoration screen and routes their responses to DecoActivity:
 * a full page load, a filtered product list for one category, and a save of the arranged scene.
 * Inputs come from the activity's fields when modelCall runs, and mProduct holds the current
 * search filter.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.SearchProduct;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class DecoModel extends Model {
	
	public static final int CALL_REFRESH_PAGE = 1;
	public static final int CALL_GET_OBJECTS = 2;
	public static final int CALL_SAVE = 3;
	/**
	 * Search filter read when a product list is built; it lives as long as the model.
	 */
	public SearchProduct mProduct = new SearchProduct();

	public DecoModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public CustomMap refreshPage() {
		DecoActivity t = (DecoActivity) activity;
		newRequestBoBa();
		// Picture quality is set first in the batch, ahead of the scenery and layer requests;
		// dressId2 is asked of the hasBoyfriend result, and the scenery id is inserted unquoted.
		addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'" + Image.getQuality() + "'}");
		addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':" + t.sceneryId + "},{'reference':'_mabimbo'}");
		addRequestWithId("dressId", "getDressIdForScenery", "_mabimbo", "{'value':" + t.sceneryId + "}");
		addRequestWithId("layers", "getLayers", "scenery", "{'reference':'_mabimbo'},{'value':false}");
		addRequestWithId("categories", "getCategoryList", "scenery");
		addRequestWithId("hasBoyfriend", "getBoyfriend", "_mabimbo");
		addRequestWithId("dressId2", "getDressIdForScenery", "hasBoyfriend", "{'value':" + t.sceneryId + "}");
		addRequestWithId("hasPet", "getPet", "_mabimbo");
		addStaticRequestWithId("tags", "getTagListFilter", "Scenery");
		return sendRequest();
	}

	public CustomMap getProductsOfCategory(String category,Integer sceneryId) {
		newRequest();
		addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':" + sceneryId + "},{'reference':'_mabimbo'},{'value':"+bimbo.getDestId()+"}");
		// Colours become strings for the request; an empty list is sent as null.
		ArrayList<String> colorList = new ArrayList<String>() {
			{
				for (Integer c : mProduct.getColors()) {
					add(c.toString());
				}
			}
		};
		String tags, words;
		// A tag id of zero or less and empty search words are sent as null. Words are
		// single-quoted, with double quotes escaped and single quotes replaced by the |*quote*|
		// marker; for example it's becomes 'it|*quote*|s'.
		if (mProduct.getTagId() > 0) tags = String.valueOf(mProduct.getTagId()); 
		else tags = null;		
		if (mProduct.getWords().isEmpty()) words = null;
		else words = "'" + mProduct.getWords().replace("\"", "\\\"").replace("'", "|*quote*|") + "'";
		addRequestWithId("products", "getProductList", "scenery", "{'value':'" + category + "'},{'value':" + words + "},{'value':" + (colorList.isEmpty() ? null : arrayToArrayString(colorList)) + "},{'value':" + tags + "}");
		return sendRequest();
	}

	public CustomMap save(String saveJson, Integer sceneryId) {
		newRequest();
		addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':" + sceneryId + "},{'reference':'_mabimbo'},{'value':"+bimbo.getDestId()+"}");
		// saveJson is passed through as the raw parameter list of save, with no quoting added
		// here.
		addRequestWithPlainParams("saveDeco", "save", "scenery", saveJson);
		return sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		DecoActivity t = ((DecoActivity) activity);

	    if (id == CALL_REFRESH_PAGE) return refreshPage();
	    if (id == CALL_GET_OBJECTS) return getProductsOfCategory(t.category, t.sceneryId);
	    if (id == CALL_SAVE) return save(t.saveJson, t.sceneryId);

		return super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap jsonResponse) {
		super.uiCall(id, jsonResponse);
		DecoActivity t = ((DecoActivity) activity);

	    if (id == this.CALL_REFRESH_PAGE) t.displayDeco(jsonResponse);
	    else if (id == this.CALL_SAVE) t.actionSave(jsonResponse);
	    else if (id == this.CALL_GET_OBJECTS) t.displayObjects(jsonResponse);
	}

}
