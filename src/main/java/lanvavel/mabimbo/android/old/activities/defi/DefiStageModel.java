/*
 * Supports the challenge result screen with one background call. That call batches two requests:
 * the accepted challenge looked up by DefiStageActivity.currentDefiId, and a viewFor request on
 * that challenge. The reply only triggers the activity's crowd sound.
 */
package lanvavel.mabimbo.android.old.activities.defi;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class DefiStageModel extends Model {

	public static final int CALL_VIEWFOR = 1;

	public DefiStageModel(CustomFragmentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public CustomMap refreshPage() {
		return null;
	}

	public CustomMap viewFor(Integer defiId) {
		newRequestBoBa();

		addStaticRequestWithId("challenge", "getAcceptedChallengeById",
				"Challenge", "{'value':'" + defiId + "'}");
		addRequestWithId("viewFor", "viewFor", "challenge",
				"{'reference':'_mabimbo'}");

		return sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		switch (id) {
		case CALL_VIEWFOR:
			// Takes the id from the static field set by the activity rather than from a parameter.
			return viewFor(DefiStageActivity.currentDefiId);
		default:
			return super.modelCall(id);
		}
	}

	@Override
	public void uiCall(int id, CustomMap response) {
		super.uiCall(id, response);

		// This cast requires the model to be built with a DefiStageActivity.
		DefiStageActivity activity = (DefiStageActivity) this.activity;

		switch (id) {
		case CALL_VIEWFOR:
			activity.callBack();
			break;
		}
	}

}
