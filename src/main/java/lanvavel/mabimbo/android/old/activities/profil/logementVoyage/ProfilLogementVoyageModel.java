/*
 * Builds batched server requests for a profile's housing or trip view and routes each response
 * back to ProfilLogementVoyageActivity. modelCall maps a call id to a builder that reads its
 * inputs from the activity's public fields, such as bimboId, currentObjectId, currentBuyId,
 * product1, product2 and note. uiCall hands the matching response to a display or action method on
 * that same activity. Within a batch, later entries name earlier ones through their ids or
 * 'reference' parameters, so entries are added in dependency order. Loading the page takes two
 * round trips: CALL_REFRESH_PAGE stores the scenery list and then starts CALL_REFRESH_PAGE_BIS.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.Map;

public class ProfilLogementVoyageModel extends Model {
    
	/**
	 * Call ids shared by modelCall and uiCall; each id selects one request builder and one
	 * response handler, so a new call needs a branch in both.
	 */
	public static final int CALL_REFRESH_PAGE = 1;
	public static final int CALL_GET_USABLE_PRODUCT = 2;
	public static final int CALL_GET_INFO_OBJECT = 3;

	public static final int CALL_USE_DEFAULT = 8;
	public static final int CALL_USE_HORSE = 9;
	public static final int CALL_GET_PIECE_VOTE = 10;
	public static final int CALL_VOTE = 11;
	public static final int CALL_REFRESH_PAGE_BIS = 12;
	public static final int CALL_USE_PLANT = 13;


	public ProfilLogementVoyageModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public CustomMap refreshPage() {
		// Loads the viewed profile under the id bimboObject, then a scenery for it whose first
		// argument is 8 after a trip and 1 otherwise, and asks that scenery for its list with 0 or
		// 1 on the same switch; the destination id comes from the model's own bimbo, not from the
		// viewed profile.
		newRequestBoBa();
		ProfilLogementVoyageActivity t = (ProfilLogementVoyageActivity) activity;
		addStaticRequestWithId("bimboObject", "getBimboById", "Bimbo", "{'value':'" + t.bimboId + "'}");
		if (t.fromTrip){
			addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':'8'},{'reference':'bimboObject'},{'value':'"+bimbo.getDestId()+"'}");
		}
		else{
			addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':'1'},{'reference':'bimboObject'},{'value':'"+bimbo.getDestId()+"'}");
		}

		if (t.fromTrip){
			addRequestWithId("listScenery", "getSceneriesInfo", "scenery", "{'value':'0'}");
		}
		else {
			addRequestWithId("listScenery", "getSceneriesInfo", "scenery", "{'value':'1'}");
		}
		return sendRequest();
	}

	public CustomMap refreshPageBis(){
		ProfilLogementVoyageActivity t = (ProfilLogementVoyageActivity) activity;	
		newRequestBoBa();
		addStaticRequestWithId("bimboObject", "getBimboById", "Bimbo", "{'value':'" + t.bimboId + "'}");
		addRequestWithId("bimboName","getName","bimboObject");
		addRequestWithId("surroundingProfiles","getSurroundingProfiles","bimboObject");
		addRequestWithId("haveHousing","haveHousing","bimboObject");
		addRequestWithId("bimboId","getId","bimboObject");
		// maBimboId is read from _mabimbo while bimboId comes from the viewed profile; the vote
		// checks below pass both.
		addRequestWithId("maBimboId","getId","_mabimbo");
		addRequestWithId("bimboTrophies","getTrophies","bimboObject");

		// Vote checks are added only when another profile is shown, one bimboHaveVoteTo request
		// per value in idVotePiece under the id alreadyVote plus that value, so two entries with
		// the same value share one result id.
		if(t.bimboId!=bimbo.getId()){
			for(Map.Entry<String, Object> entryPiece: t.idVotePiece.entrySet()){
				addStaticRequestWithId("alreadyVote"+entryPiece.getValue(), "bimboHaveVoteTo", "Election", "{'reference':'maBimboId'},{'reference':'bimboId'},{'value':'"+entryPiece.getValue()+"'},{'value':'0'}");

			}
		}

		// The training state is read for the current user and pet, whichever profile is shown.
		addStaticRequestWithId("currentActivity","retrieve","Entrainement","{\"reference\":\"_mabimbo\"},{\"reference\":\"_pet\"}");
		addRequestWithId("globalState","getGlobalState","currentActivity");
		addRequestWithId("checkAndGetStateCode","checkAndGetStateCode","currentActivity");
		addRequestWithId("remainingTime","getRemainingTime","currentActivity");
		addRequestWithId("valueChange","getValueChange","currentActivity");
		addRequestWithId("duration","getDurationTime","currentActivity");

		return sendRequest();
	}


	public CustomMap getUsableProductsForPieces(Integer currentPieceId, Integer currentDestId) {
		newRequest();
		// A currentDestId of 0 falls back to the model's bimbo destination; currentDestId must not
		// be null, because the comparison with 0 unboxes it.
		if(currentDestId==0) addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':'" + currentPieceId + "'},{'reference':'_mabimbo'},{'value':'"+bimbo.getDestId()+"'}");
		else addStaticRequestWithId("scenery", "getSceneryById", "Scenery", "{'value':'" + currentPieceId + "'},{'reference':'_mabimbo'},{'value':'"+currentDestId+"'}");
		addRequestWithId("usableProduct", "getProductsUsable", "scenery", "{'reference':'_mabimbo'}");
		return sendRequest();
	}

	public CustomMap getInfoObject(Integer currentObjectId, Integer currentBuyId) {
		newRequest();


		addStaticRequestWithId("object", "retrieve", "ProductUse", "{'value':'" + currentObjectId + "'},{'reference':'_mabimbo'}");
		addRequestWithId("type", "getType", "object");
		addRequestWithId("name", "getName", "object");
		// currentBuyId is optional: when present, getDataBeforeUse receives it, and otherwise the
		// call has no argument.
		if(currentBuyId!=null){
			addRequestWithId("data", "getDataBeforeUse", "object", "{'value':'" + currentBuyId + "'}");
		}

		else{
			addRequestWithId("data", "getDataBeforeUse", "object");

		}
		return sendRequest();
	}
	
	public CustomMap useDefault(Integer currentObjectId) {
        newRequest();
        addStaticRequestWithId("object", "retrieve", "ProductUse", "{'value':'" + currentObjectId + "'},{'reference':'_mabimbo'},{'reference':'_pet'}");
        addRequestWithId("utilize", "utilize", "object");
        return sendRequest();
    }
	
	public CustomMap usePlant(Integer currentObjectId, Integer currentBuyId) {
        newRequest();
        addStaticRequestWithId("object", "retrieve", "ProductUse", "{'value':'" + currentObjectId + "'},{'reference':'_mabimbo'},{'reference':'_pet'}");
        // The same currentBuyId goes to both getDataBeforeUse and utilize, so the response carries
        // the pre-use data together with the use result.
        addRequestWithId("data", "getDataBeforeUse", "object", "{'value':'" + currentBuyId + "'}");
        addRequestWithId("utilize", "utilize", "object", "{'value':'" + currentBuyId + "'}");
        return sendRequest();
    }

	public CustomMap useHorse(Integer currentObjectId, Integer product1, Integer product2) {
        newRequest();
        // product1 is retrieved first to report its usable type and pre-use data; the id object is
        // then declared again for currentObjectId combined with product1 and product2, and utilize
        // comes after that second declaration.
        addStaticRequestWithId("object", "retrieve", "ProductUse", "{'value':'" + product1 + "'},{'reference':'_mabimbo'}");
        addRequestWithId("type", "getTypeProductUsable", "object");
        addRequestWithId("data", "getDataBeforeUse", "object");
        addStaticRequestWithId("object", "retrieve", "ProductUse", "{'value':'" + currentObjectId + "'},{'reference':'_mabimbo'},{'value':'"
                + product1 + "'},{'value':'" + product2 + "'}");
        addRequestWithId("utilize", "utilize", "object");
        return sendRequest();
    }

	public CustomMap vote(Integer BimboId, Integer note, Integer pieceId) {
        newRequest();
        addStaticRequestWithId("vote", "vote", "Election", "{'reference':'_mabimbo'},{'value':'" + BimboId + "'},{'value':'"
                + note + "'},{'value':'" + pieceId + "'}");
        return sendRequest();
    }
	

	@Override
	public CustomMap modelCall(int id) {
		ProfilLogementVoyageActivity t = ((ProfilLogementVoyageActivity) activity);

	    // Each branch reads the activity's fields at the moment the call runs, so they must be set
	    // before the call is started; ids not listed here go to the base model.
	    if (id == CALL_REFRESH_PAGE) return refreshPage();
	    if (id == CALL_REFRESH_PAGE_BIS) return refreshPageBis();
	    if (id == CALL_GET_INFO_OBJECT) return getInfoObject(t.currentObjectId, t.currentBuyId);
	    if (id == CALL_GET_USABLE_PRODUCT) return getUsableProductsForPieces(t.currentPieceId, t.currentDestId);
	    if (id == CALL_USE_DEFAULT) return useDefault(t.currentObjectId);
	    if (id == CALL_USE_HORSE) return useHorse(t.currentObjectId, t.product1, t.product2);
	    if (id == CALL_USE_PLANT) return usePlant(t.currentObjectId, t.currentBuyId);
	    if (id == CALL_VOTE) return vote(t.bimboId,t .note,t.currentPieceId );
	
		return super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap jsonResponse) {
		super.uiCall(id, jsonResponse);
		ProfilLogementVoyageActivity t = ((ProfilLogementVoyageActivity) activity);

	    if (id == CALL_REFRESH_PAGE) {
	    	// The scenery list is stored before CALL_REFRESH_PAGE_BIS is queued, since
	    	// displayLogement later receives only the second response.
	    	t.sceneriesList = jsonResponse.getMap("listScenery").getArrayOfCustomMap("array");
	    	runThread(CALL_REFRESH_PAGE_BIS);
	    }
	    
	    else if(id == CALL_REFRESH_PAGE_BIS){
	    	t.displayLogement(jsonResponse);

	    }
	    
	    else if (id == this.CALL_GET_INFO_OBJECT) t.actionGetInfoProduct(jsonResponse);
	    else if (id == this.CALL_GET_USABLE_PRODUCT) t.displayUsableProduct(jsonResponse);
	    else if (id == this.CALL_USE_DEFAULT) t.actionUseDefault(jsonResponse);
	    else if (id == this.CALL_USE_HORSE) t.actionUseHorse(jsonResponse);
	    else if (id == this.CALL_USE_PLANT) t.actionUsePlant(jsonResponse);
	    else if (id == this.CALL_VOTE) t.actionVote(jsonResponse);


	}

	
}
