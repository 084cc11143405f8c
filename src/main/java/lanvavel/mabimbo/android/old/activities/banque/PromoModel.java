/*
 * Builds the server request batch for the promotion screen and passes the reply back to
 * PromoActivity. The activity's model machinery calls modelCall with one of the CALL_ ids to build
 * and send a batch, then calls uiCall with the same id and the returned map. Only the page refresh
 * has display handling here.
 */
package lanvavel.mabimbo.android.old.activities.banque;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class PromoModel extends Model {

	public static final int CALL_REFRESH_PAGE    = 1;
	public static final int CALL_BUY   = 2;
	public static final int CALL_PROCESS_GIFT = 3;


	public PromoModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Asks whether the current bimbo has a device increase, then reads the promotion's product
	 * ids, dress value and name, price, product names, end time and image URL. The reads that
	 * follow target "promo", the id given to the second argument of that first static call, so
	 * that call must be queued first.
	 */
	public CustomMap refreshPage() {
		newRequestBoBa();

		addStaticRequestWithId("haveIncrease", "haveIncreaseForBimboId", "DeviceIncrease", "{'value':'"+this.bimbo.getId()+"'},{'value':null,'id':'promo'}");
		addRequestWithId("getProductIds", "getProductIds", "promo");
		addRequestWithId("dressValue", "getDressValue", "promo");
		addRequestWithId("dressName", "getDressName", "promo");
		addRequestWithId("price", "getPrice", "promo");
		addRequestWithId("productIds", "getProductIds", "promo");
		addRequestWithId("productNames", "getProductNames", "promo");
		addRequestWithId("endTime", "getEndTime", "promo");
		addRequestWithId("urlImage", "getUrlImg", "promo");

		return this.sendRequest();
	}

	/**
	 * Queries the increase for "_mabimbo" again and runs process on "promo" with false. uiCall has
	 * no branch for this id beyond the superclass handling.
	 */
	public CustomMap processGift() {
		newRequest();

		addStaticRequestWithId("increaseMobile", "haveIncreaseForBimboId", "DeviceIncrease", "{'value':'"+this.bimbo.getId()+"'},{'value':null,'id':'promo'}");
		addRequestWithId("processGift", "process", "promo", "{'reference':'_mabimbo'},{'value':false}");

		return this.sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		if(id == CALL_REFRESH_PAGE)
			return refreshPage();
		else if(id == CALL_PROCESS_GIFT)
			return processGift();
		else
			return super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap result) {
		super.uiCall(id, result);
		PromoActivity activity = (PromoActivity)this.activity;

		if(id == CALL_REFRESH_PAGE) {
			activity.displayPromo(result);
		}
	}
}
