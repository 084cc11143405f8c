/*
 * Builds the batched server requests for the travel screen and routes their results back to
 * VoyageActivity. The activity triggers a call by id, and modelCall picks the request builder for
 * that id, reading travelId or roomId from the activity. uiCall later hands the resulting
 * CustomMap to the matching activity method. Refresh, room listing and room selection add their
 * requests only when bimbo.isTrip() is false, while leave always adds its own.
 */
package lanvavel.mabimbo.android.old.activities.ville.voyage;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class VoyageModel extends Model {
	
	/**
	 * Call ids dispatched by modelCall and uiCall; any other id falls through to Model.
	 */
	public final static int CALL_REFRESH = 1;
	public final static int CALL_GET_ROOMS = 2;
	public final static int CALL_GO_TO_AIRPORT = 3;
	public final static int CALL_LEAVE = 4;
	
	public final static String FIRST_TRAVEL_FREE = "first-travel-free";
	
	
	public VoyageModel(CustomFragmentActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public CustomMap refreshPage() {
		// Unlike the other builders this starts with newRequestBoBa; when a trip is already under
		// way no requests are added before sendRequest.
		newRequestBoBa();
		
		if (!bimbo.isTrip()) {
			addRequestWithId("canTravel", "canTravel", "_mabimbo");
			addRequestWithId("getError", "getError", "_mabimbo");
			addStaticRequestWithId("trip", "getListTravel", "Voyage", "{'value':'true'}");
			// The following requests name "trip", the id given to getListTravel just above, as
			// their third argument, so that request must come first; likewise infoBonus uses the
			// "bonus" id set in the haveBonus parameters.
			addRequestWithId("id", "getId", "trip");
			addRequestWithId("name", "getName", "trip");
			addRequestWithId("description", "getDescription", "trip");
			addRequestWithId("picture", "getPictureAgency", "trip");
			addRequestWithId("durationMin", "getDurationMin", "trip");
			addRequestWithId("haveBonus", "haveBonus", "trip", "{'reference':'_mabimbo'},{'value':null,'id':'bonus'}");
			addRequestWithId("infoBonus", "getInformation", "bonus");
			addStaticRequestWithId("terms", "getTravelTerms", "Voyage");
		}
		
		return sendRequest();
	}
	
	
	public CustomMap getRooms(int travelId) {
		newRequest();
		
		if (!bimbo.isTrip()) {
			addRequestWithId("canTravel", "canTravel", "_mabimbo");
			addRequestWithId("getError", "getError", "_mabimbo");
			addStaticRequestWithPlainParams("trip", "getListTravel", "Voyage", travelId+"");
			addRequestWithId("posters", "getPosters", "trip");
			// The bimbo id and travelId are spliced into a quoted parameter string, so travelId 5
			// gives {'value':'5'} as the second value.
			addStaticRequestWithId("infos", "init", "Voyage", "{'value':'"+bimbo.getId()+"'},{'value':'"+travelId+"'}");
		}
		
		return sendRequest();
	}
	
	
	public CustomMap goToRoom(String roomId) {
		newRequest();
		
		if (!bimbo.isTrip()) {
			addRequestWithId("canTravel", "canTravel", "_mabimbo");
			addRequestWithId("getError", "getError", "_mabimbo");
			addRequestWithPlainParams("resumeRoom", "saveRoomAndGetSummary", "_bimboVoyage", roomId+"");
			addRequestWithId("validTrip", "valid", "_bimboVoyage", "{'reference':'_mabimbo'},{'reference':'_pet'}");
			addRequestWithId("destLevel", "getLevel", "_bimboVoyage");
		}
		
		return sendRequest();
	}
	
	
	public CustomMap leave() {
		newRequest();
			
		// These requests are added whether or not a trip is under way.
		addRequestWithId("canTravel", "canTravel", "_mabimbo");
		addRequestWithId("getError", "getError", "_mabimbo");
		addStaticRequestWithId("login", "login", "Voyage", "{'reference':'_mabimbo'}");
		addRequestWithId("arrive", "setArrived", "_bimboVoyage");
		addRequestWithId("destId", "getDestId", "_bimboVoyage");
		addStaticRequestWithId("bg", "getHomeBackgroundList", "Mobile");

		return sendRequest();
	}
	

	@Override
	public CustomMap modelCall(int id) {
		// The cast assumes this model was built with a VoyageActivity; CALL_GET_ROOMS and
		// CALL_GO_TO_AIRPORT read its travelId and roomId, which must be set before the call.
		final VoyageActivity activity = (VoyageActivity) this.activity;
		
		return id == CALL_REFRESH ? refreshPage() : 
			id == CALL_GET_ROOMS ? getRooms(activity.travelId.intValue()) :
			id == CALL_GO_TO_AIRPORT ? goToRoom(activity.roomId.toString()) :
			id == CALL_LEAVE ? leave() :
			super.modelCall(id);
	}
	
	
	@Override
	public void uiCall(int id, CustomMap result) {
		// Model's handling runs first; ids other than the four below get nothing more here.
		super.uiCall(id, result);
		
		final VoyageActivity activity = (VoyageActivity) this.activity;
		
		if (id == CALL_REFRESH) {
			activity.canAccessTravelAgency(result);
		}
		else if (id == CALL_GET_ROOMS) {
			activity.displayRooms(result);
		}
		else if (id == CALL_GO_TO_AIRPORT) {
			activity.actionGoToAirport(result);
		}
		else if (id == CALL_LEAVE) {
			activity.leave(result);
		}
	}
}
