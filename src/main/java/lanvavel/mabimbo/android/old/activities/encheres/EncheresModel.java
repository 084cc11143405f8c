/*
 * Builds the batched server requests behind the auctions screen and hands each response back to
 * EncheresActivity. Each request method opens a batch, queues named calls whose ids become keys in
 * the returned CustomMap, and sends it. modelCall maps a CALL_ id to one of these batches, reading
 * paging state (start, limit, forBimbo) from the activity, and uiCall passes the response for that
 * same id to the matching display or action method.
 */
package lanvavel.mabimbo.android.old.activities.encheres;

import android.annotation.SuppressLint;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class EncheresModel extends Model {
	/**
	 * Call ids shared by modelCall and uiCall; an id has to map to the request and to the handler
	 * that reads its keys.
	 */
	public static Integer CALL_REFRESH_PAGE = 1;
	public static Integer CALL_GET_NEXT_AUCTIONS = 2;
	public static Integer CALL_PAY_AUCTION = 3;
	@SuppressLint("unused") public static Integer CALL_VALID_WIN_AUCTION = 4;
	public static Integer CALL_GET_CALENDAR = 5;
	public static Integer CALL_GET_WIN_AUCTIONS = 6;

	public EncheresModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public CustomMap refreshPage() {
		newRequestBoBa();
		EncheresActivity activity = (EncheresActivity) this.activity;
		// Counts, the current page of auctions and the won-auction state all go out in one batch;
		// start and limit are read from the activity, so they must be set before this runs.
		addRequestWithId("haveWinAuction", "haveWinAuction", "_mabimbo", "{'value':'0'}");
		addRequestWithId("bimboLevel", "getLevel", "_mabimbo");
		addRequestWithId("winAuctions", "getWinAuction", "_mabimbo", "{'value':'0'}");
		addStaticRequestWithId("nbAuctions", "getProductsNumberForBimbo", "Auction", "{'reference':'_mabimbo'}");
		addStaticRequestWithId("nbAuctionsBimbo", "getParticipingNumberForBimbo", "Auction", "{'reference':'_mabimbo'}");
		// Example: limit 10 and start 20 give the args
		// {'reference':'_mabimbo'},{'value':'10'},{'value':'20'}, with limit before start and each
		// value quoted as a string.
		addStaticRequestWithId("auctions", "getProductsForBimbo", "Auction", "{'reference':'_mabimbo'},{'value':'" + activity.limit + "'},{'value':'" + activity.start + "'}");
		addStaticRequestWithId("validWinAuction", "unsetEvent", "Account", "{'value':'enchereWin'}");
		addMethodRequestWithId("time", "time");
		return sendRequest();
	}

	public CustomMap getNextAuction(Integer start, Integer limit, Boolean forBimbo) {
		newRequestBoBa();
		// forBimbo narrows both the count and the list to the auctions the bimbo takes part in:
		// the count uses getParticipingNumberForBimbo and the list gets a fourth argument of 1.
		// Unlike refreshPage, limit and start go unquoted here, e.g. {'value':10},{'value':20}.
		if (forBimbo) {
			addStaticRequestWithId("nbAuctions", "getParticipingNumberForBimbo", "Auction", "{'reference':'_mabimbo'}");
			addStaticRequestWithId("auctions", "getProductsForBimbo", "Auction", "{'reference':'_mabimbo'},{'value':" + limit + "},{'value':" + start + "},{'value':1}");
		} else {
			addStaticRequestWithId("nbAuctions", "getProductsNumberForBimbo", "Auction", "{'reference':'_mabimbo'}");
			addStaticRequestWithId("auctions", "getProductsForBimbo", "Auction", "{'reference':'_mabimbo'},{'value':" + limit + "},{'value':" + start + "}");
		}
		addMethodRequestWithId("time", "time");
		return sendRequest();
	}

	public CustomMap getCalendar() {
		newRequestBoBa();
		addStaticRequestWithId("auctions", "getCalendar", "Auction");
		addMethodRequestWithId("time", "time");
		return sendRequest();
	}

	public CustomMap getWinAuction() {
		newRequestBoBa();
		addRequestWithId("winAuctions", "getWinAuction", "_mabimbo", "{'value':'0'}");
		addMethodRequestWithId("time", "time");
		return sendRequest();
	}

	public CustomMap payAuction() {
		// This uses newRequest rather than newRequestBoBa and also asks for getStaticError, so the
		// response carries staticError next to the payment result.
		newRequest();
		addStaticRequestWithId("payWinAuctionForBimbo", "payWinAuctionForBimbo", "Auction", "{'reference':'_mabimbo'}");
		addStaticRequestWithId("staticError", "getStaticError", "Auction");
		return sendRequest();
	}

	@SuppressLint("unused")
	public CustomMap validWinAuction() {
		newRequest();
		addStaticRequestWithId("validWinAuction", "unsetEvent", "Auction", "{'value':'enchereWin'}");
		return sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		EncheresActivity activity = (EncheresActivity) this.activity;
		// An id with no branch here falls through to the base Model, so a new call needs a branch
		// both here and in uiCall.
		return id == CALL_REFRESH_PAGE ? refreshPage()
				: id == CALL_GET_NEXT_AUCTIONS ? getNextAuction(activity.start, activity.limit, activity.forBimbo)
						: id == CALL_PAY_AUCTION ? payAuction() : id == CALL_GET_CALENDAR ? getCalendar()
								: id == CALL_GET_WIN_AUCTIONS ? getWinAuction() : super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap response) {
		// The base handler runs first for every id; ids not listed below get only its handling.
		super.uiCall(id, response);
		EncheresActivity activity = (EncheresActivity) this.activity;
		// Refresh, next page and calendar all render through displayAuctions, and each of their
		// batches queues the auctions and time keys it is fed.
		if (id == CALL_REFRESH_PAGE) {
			activity.displayAuctions(response);
		} else if (id == CALL_GET_NEXT_AUCTIONS) {
			activity.displayAuctions(response);
		} else if (id == CALL_PAY_AUCTION) {
			activity.actionPayAuction(response);
		} else if (id == CALL_GET_CALENDAR) {
			activity.displayAuctions(response);
		} else if (id == CALL_GET_WIN_AUCTIONS) {
			activity.displayWinAuctions(response);
		}
	}
}
