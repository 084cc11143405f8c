/*
 * Builds the single request batch for the salon list and hands its response to
 * SalonIndexActivity.displayServices.
 */
package lanvavel.mabimbo.android.old.activities.ville.salon;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class SalonIndexModel extends Model {

    public final static int CALL_REFRESH_PAGE = 1;

    public SalonIndexModel(CustomFragmentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage() {

        this.newRequestBoBa();
        // Loads every service of type "beaute". Each later entry reads one field from
        // "listeServices", so the response holds parallel arrays in the service order.
        this.addStaticRequestWithId("listeServices", "getByType", "Services", "{'value':'beaute'}");
        this.addRequestWithId("bimboIsSick", "isSick", "_mabimbo");
        this.addRequestWithId("description", "getDescription", "listeServices", "{'value':true}");
        this.addRequestWithId("name", "getName", "listeServices");
        this.addRequestWithId("picture", "getPictureURL", "listeServices");
        this.addRequestWithId("id", "getId", "listeServices");
        this.addRequestWithId("getBa", "getBA", "listeServices");
        this.addRequestWithId("type", "getType", "listeServices");
        this.addRequestWithId("price", "getPrice", "listeServices");
        this.addRequestWithId("secondaryPrice", "getSecondaryPrice", "listeServices");
        this.addRequestWithId("thirdPrice", "getThirdPrice", "listeServices");
        // Availability is checked against the current bimbo, which is passed as _mabimbo.
        this.addRequestWithId("isAvailable", "isAvailableForBimbo", "listeServices", "{'reference':'_mabimbo'},{'value':true}");

        return this.sendRequest();

    }

    @Override
    public CustomMap modelCall(int callId) {

        // Only the refresh id is handled here; any other id goes to the Model base class.
        if (callId == CALL_REFRESH_PAGE)
            return refreshPage();
        else return super.modelCall(callId);

    }

    @Override
    public void uiCall(int callId, CustomMap response) {
        super.uiCall(callId, response);

        final SalonIndexActivity activity = (SalonIndexActivity) this.activity;

        // The base class handles the response first, then the list is filled.
        if (callId == CALL_REFRESH_PAGE)
            activity.displayServices(response);

    }

}
