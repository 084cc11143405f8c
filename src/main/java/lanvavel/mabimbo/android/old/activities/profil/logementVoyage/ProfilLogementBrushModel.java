/*
 * Builds the server requests behind the hairdresser page and routes their replies to
 * ProfilLogementBrushActivity. modelCall picks the request by call id and reads the activity's
 * current ids. uiCall hands the response for the same id to displayHairList or actionUseBrush. The
 * activity must be a ProfilLogementBrushActivity, since the request, dispatch and reply methods
 * all cast to it.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ProfilLogementBrushModel extends Model
{
    public static final int CALL_REFRESH_PAGE = 1;
    public static final int CALL_USE_BRUSH = 6;

    public ProfilLogementBrushModel(CustomFragmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage()
    {
        ProfilLogementBrushActivity activity = (ProfilLogementBrushActivity) this.activity;

        // Requests are chained by id: later entries name earlier ones as a reference or as their
        // target, so service precedes dresser, object precedes type and data, and layersToHide
        // precedes bimboLayers. The ids become the response keys that the activity reads.
        newRequestBoBa();

        addStaticRequestWithId("service","getById","Services","{'value':'1'}");
        addInstantiationWithId("dresser","Hairdresser","{'reference':'_mabimbo'},{'reference':'service'},{'value':'"+activity.currentObjectId+"'}");

        addStaticRequestWithId("object","retrieve","ProductUse","{'value':'" + activity.currentObjectId + "'},{'reference':'_mabimbo'}");
        addRequestWithId("type","getTypeProductUsable","object");
        addRequestWithId("data","getDataBeforeUse","object");

        addRequestWithId("layersToHide","getLayersToHide","dresser");

        addStaticRequestWithId("getDirectory","getDirs","Hairdresser");
        addStaticRequestWithId("getExtension","getExtensions","Hairdresser");
        addStaticRequestWithId("getUnderList","getUnderHairList","Hairdresser");

        addRequestWithId("bimboLayers","getLayers","_mabimbo","{'reference':'layersToHide'}");
        addRequestWithId("haveSiliconedBoobs","haveSiliconedBoobs","_mabimbo");
        addRequestWithId("getHaircut","getHaircut","_mabimbo","{'value':true}");
        addRequestWithId("isFat","isFat","_mabimbo");

        return sendRequest();
    }



    /**
     * Retrieves the product in use and calls utilize on it with the chosen hair and colour; the
     * activity checks the utilize key for success.
     */
    public CustomMap useBrush(Integer idCurrentObject, Integer hairId, Integer colorId){

        newRequest();

        addStaticRequestWithId("object","retrieve","ProductUse","{'value':'" + idCurrentObject + "'},{'reference':'_mabimbo'}");
        addRequestWithId("utilize","utilize","object","{'value':'"+hairId+"'},{'value':'"+colorId+"'}");

        return sendRequest();
    }

    @Override
    public CustomMap modelCall(int id)
    {
        ProfilLogementBrushActivity activity = (ProfilLogementBrushActivity) this.activity;
        // Ids other than the two constants fall through to the base class.
        return (id == CALL_REFRESH_PAGE) ? refreshPage() : (id == CALL_USE_BRUSH) ? useBrush(activity.currentObjectId,activity.currentHairId, activity.currentColorId) :
                super.modelCall(id);
    }

    @Override
    public void uiCall(int id, CustomMap response)
    {
        // Base handling runs first; the activity is then updated for the matching call id.
        super.uiCall(id,response);

        ProfilLogementBrushActivity activity = (ProfilLogementBrushActivity) this.activity;

        if(id == CALL_REFRESH_PAGE){
            activity.displayHairList(response);
        }else if(id == CALL_USE_BRUSH){
            activity.actionUseBrush(response);
        }
    }
}
