/*
 * Builds batched server requests for the challenge screen and hands their results back to
 * DefiActivity. modelCall runs the request chosen by a CALL_* code, taking its arguments from
 * DefiActivity's public fields, and uiCall passes the resulting CustomMap to the matching
 * DefiActivity method. Each request method starts a new batch, adds calls under ids that become
 * keys in the result map (such as "stats" and "bimboList"), and sends it; arguments can point to
 * the result of another call through 'reference'.
 */
package lanvavel.mabimbo.android.old.activities.defi;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class DefiModel extends Model {
	/**
	 * Codes not listed here go to super.modelCall, and uiCall does nothing more for them than call
	 * super.uiCall.
	 */
	public static final int CALL_REFRESH_PAGE = 1;
	public static final int CALL_CHALLENGE_BIMBO = 2;
	public static final int CALL_MY_CHALLENGE = 3;
	public static final int CALL_ACCEPT = 4;
	public static final int CALL_REJECT = 5;


	/**
	 * The activity must be a DefiActivity, because every request method casts it to read its
	 * fields.
	 */
	public DefiModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}
	@Override
	public CustomMap refreshPage() {

        this.newRequestBoBa();
		DefiActivity defiActivity = (DefiActivity) this.activity;
		// Coming from a profile, the challenger is first loaded as "bimboId", and
		// getChallengerInfo refers to that result; from the menu, the full list of challengers is
		// fetched. Either way the list is keyed "bimboList", as displayChallenges expects.
		if(defiActivity.from.equals(defiActivity.FROM_PROFIL)){
            // The challenger is inserted into the argument string as text, so a null challenger is
            // sent as 'null'.
            this.addStaticRequestWithId("bimboId", "getBimboById", "Bimbo", "{'value':'"+defiActivity.challenger+"'}");
            this.addStaticRequestWithId("bimboList", "getChallengerInfo", "Challenge", "{'reference':'_mabimbo'},{'reference':'bimboId'}");
        }else{
            this.addStaticRequestWithId("bimboList", "getChallengersFor", "Challenge", "{'reference':'_mabimbo'}");
        }
        this.addStaticRequestWithId("stats", "getStatsFor", "Challenge", "{'value':'"+bimbo.getId()+"'}");
		return this.sendRequest();

	}
    /**
     * Besides the challenge itself, the batch fetches "error" and "stats" so actionChallengeBimbo
     * can show a failure message and refresh the win total from one response.
     */
    public CustomMap challenge(Integer bimboId, Integer stake) {
        this.newRequest();
        this.addStaticRequestWithId("challenge", "challenge", "Challenge", "{'reference':'_mabimbo'},{'value':'"+bimboId+"'},{'value':'"+stake+"'}");
        this.addStaticRequestWithId("error", "getStaticError", "Challenge");
        this.addStaticRequestWithId("stats", "getStatsFor", "Challenge", "{'value':'"+bimbo.getId()+"'}");
		return this.sendRequest();
    }
    /**
     * The page field picks unaccepted or accepted challenges as "bimboList", and each later call
     * reads one field across that list. Each id added here, such as "bimboListStake", must match
     * the key that displayMyChallenges reads at the same index.
     */
    public CustomMap getMyChallenge() {
        this.newRequestBoBa();

		DefiActivity defiActivity = (DefiActivity) this.activity;

        this.addRequestWithId("bimboId", "getId", "_mabimbo");
        this.addStaticRequestWithId("stats", "getStatsFor", "Challenge", "{'value':'"+bimbo.getId()+"'}");
        if(defiActivity.page.equals(defiActivity.PAGE_DEFI_WAITING)){
            this.addStaticRequestWithId("bimboList", "getUnacceptedChallengesFor", "Challenge", "{'reference':'bimboId'}");
        }else{
			this.addStaticRequestWithId("bimboList", "getAcceptedChallengesFor", "Challenge", "{'reference':'bimboId'}");
            this.addRequestWithId("challengeView", "viewFor", "bimboList", "{'reference':'_mabimbo'}");

        }
		this.addRequestWithId("bimboListDefiId", "getId", "bimboList");
		this.addRequestWithId("bimboListId", "getBimboId", "bimboList");
		this.addRequestWithId("bimboListOpponentId", "getOpponentBimboId", "bimboList");
		this.addRequestWithId("bimboListName", "getName", "bimboList");
		this.addRequestWithId("bimboListOpponentName", "getOpponentName", "bimboList");
		this.addRequestWithId("bimboListStake", "getStake", "bimboList");
		this.addRequestWithId("bimboListAgressor", "isAggressor", "bimboList", "{'reference':'bimboId'}");
        this.addRequestWithId("bimboListWin", "isWinner", "bimboList", "{'reference':'bimboId'}");

		this.addRequestWithId("bimboListAvatar", "getAvatar", "bimboList");
		this.addRequestWithId("bimboListOpponentAvatar", "getOpponentAvatar", "bimboList");
		this.addRequestWithId("bimboListPoints", "getPoints", "bimboList");
		this.addRequestWithId("bimboListOpponentPoints", "getOpponentPoints", "bimboList");
        this.addRequestWithId("bimboListView", "haveBeenViewedBy", "bimboList", "{'reference':'bimboId'}");
        this.addRequestWithId("getChallengersInfo", "getChallengersLevelAndBA", "bimboList");
        return this.sendRequest();
    }

    public CustomMap accept(String defiId) {
        this.newRequest();
        this.addStaticRequestWithId("acceptDefi", "accept", "Challenge", "{'value':'"+defiId+"'},{'reference':'_mabimbo'}");
		return this.sendRequest();
    }

    public CustomMap reject(String defiId) {
        this.newRequest();
        this.addStaticRequestWithId("rejectDefi", "reject", "Challenge", "{'value':'"+defiId+"'},{'reference':'_mabimbo'}");
        return this.sendRequest();
    }

    @Override
    public CustomMap modelCall(int method) {

		DefiActivity defiActivity = (DefiActivity) this.activity;
		// Tested in order refresh, challenge, accept, reject, my-challenge; accept and reject both
		// read currentDefiId.
		return method == CALL_REFRESH_PAGE ? this.refreshPage() :
           (method == CALL_CHALLENGE_BIMBO ? this.challenge(defiActivity.currentChallengeBimboId, defiActivity.currentStarke) :
		   (method == CALL_ACCEPT ? this.accept(defiActivity.currentDefiId) :
		   (method == CALL_REJECT ? this.reject(defiActivity.currentDefiId) :
           (method == CALL_MY_CHALLENGE ? this.getMyChallenge() : super.modelCall(method)))));
	}
	@Override
	public void uiCall(int method, CustomMap map) {
		// The base uiCall runs before the result is passed on to the activity.
		super.uiCall(method, map);

		DefiActivity defiActivity = (DefiActivity) this.activity;
		if (method == CALL_REFRESH_PAGE) {
			defiActivity.displayChallenges(map);
		} else if (method == CALL_CHALLENGE_BIMBO) {
			defiActivity.actionChallengeBimbo(map);
		}else if (method == CALL_ACCEPT) {
			defiActivity.actionAccept(map);
		}else if (method == CALL_REJECT) {
			defiActivity.actionReject(map);
		}else if (method == CALL_MY_CHALLENGE) {
			defiActivity.displayMyChallenges(map);
		}

	}


}
