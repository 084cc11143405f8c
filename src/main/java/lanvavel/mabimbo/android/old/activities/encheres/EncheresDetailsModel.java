/*
 * Builds the request batches for the auction screen and sends the results back to it. modelCall
 * picks refreshPage or bidWith from the call id, and uiCall passes the response to displayAuction
 * or actionBid. Each request's id becomes a key in the response, such as "lastAuction" or "time".
 */
package lanvavel.mabimbo.android.old.activities.encheres;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class EncheresDetailsModel extends Model {

	/**
	 * These are compared to an int id, so they are unboxed for each comparison.
	 */
	public static Integer	CALL_REFRESH_PAGE	= 1, CALL_BID = 2;

	public EncheresDetailsModel(CustomFragmentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public CustomMap refreshPage() {
		newRequestBoBa();

		EncheresDetailsActivity activity = (EncheresDetailsActivity) this.activity;

		// The auction's last bid and total, and the later sales of the product, are requested
		// together with the user id and the server time.
		addStaticRequestWithId("lastAuction", "getLastAndTotalForAuction", "Auction", "{'value':'"
				+ activity.auctionId + "'}");
		addStaticRequestWithId("nextAuctions", "getNextSame", "Auction", "{'value':'" + activity.productId + "'}");

		addRequestWithId("userId", "getUserId", "_mabimbo");
		addMethodRequestWithId("time", "time");

		return sendRequest();

	}

	/**
	 * Enchérir sur la vente sélectionnée
	 */
	public CustomMap bidWith(Integer auctionId, Integer bo) {

		newRequest();

		// Last-bid data is fetched in the same batch as the bid, so actionBid can check the
		// current holder and compute lastBo + 1.
		addStaticRequestWithId("bid", "bid", "Auction", "{'reference':'_mabimbo'},{'value':'" + auctionId
				+ "'},{'value':'" + bo + "'}");
		addStaticRequestWithId("lastAuction", "getLastAndTotalForAuction", "Auction", "{'value':'" + auctionId + "'}");
		return sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		final EncheresDetailsActivity activity = (EncheresDetailsActivity) this.activity;

		// Any other id falls through to the superclass.
		return (id == CALL_REFRESH_PAGE) ? refreshPage() : (id == CALL_BID) ? bidWith(activity.auctionId,
				activity.bo) : super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap response) {
		super.uiCall(id, response);

		final EncheresDetailsActivity activity = (EncheresDetailsActivity) this.activity;

		if (id == CALL_REFRESH_PAGE) {
			activity.displayAuction(response);
		} else if (id == CALL_BID) {
			activity.actionBid(response);
		}
	}
}
