/*
 * Builds batched server calls for the generic salon screen and routes their responses back to
 * SalonGenericActivity. refreshPage queues the shared service, health and bonus lookups, then one
 * block chosen by the activity's type (makeup, tattoo, haircut or tint), then the common layer,
 * moral and price lookups, and sends them together. validMakeup sends the choices held in the
 * activity's arrays to the type's validation method and refreshes the bo and ba values. Entries
 * name earlier ids as their target or in a {'reference':...} argument, so an id must be queued
 * before any entry that uses it. modelCall runs a request by call id and uiCall hands the response
 * to displayMakeupList or actionValidMakeup.
 */
package lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class SalonGenericModel extends Model
{
	/**
	 * Shared call ids: modelCall picks the request to build from them and uiCall picks the
	 * activity method that receives the response.
	 */
	public static final int CALL_REFRESH_PAGE = 1;
	public static final int CALL_VALID_MAKEUP = 2;
	
    /**
     * Constructeur
     * @param activity
     */
    public SalonGenericModel(CustomFragmentActivity activity)
    {
        // Every method casts this field to SalonGenericActivity, so the activity passed here must
        // be one.
        this.activity = activity;
    }
    
    @Override
    public CustomMap refreshPage()
    {
    	SalonGenericActivity act = (SalonGenericActivity) activity;
    	newRequestBoBa();
    	// The quality value is inlined into the argument string, as is serviceId below.
    	addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'" + Image.getQuality() + "'}");
    	addRequestWithId("bimboIsSick", "isSick", "_mabimbo");
        addStaticRequestWithId("service", "getById", "Services", "{'value':'" + act.serviceId + "'}");
        addRequestWithId("getBaWin", "getBA", "service");
        // The value returned here is stored under the id 'bonus', which the next entry uses as its
        // target.
        addRequestWithId("haveBonus", "haveBonus", "service", "{'reference':'_mabimbo'},{'value':null,'id':'bonus'}");
        addRequestWithId("infoBonus", "getInformation", "bonus");
        
        if(act.type.equals(SalonGenericActivity.TYPE_MAKEUP))
        {
        	addInstantiationWithId("makeup", "Makeup", "{'reference':'_mabimbo'},{'reference':'service'}");
            addRequestWithId("getlip", "getLipList", "makeup");
            addRequestWithId("getblusher", "getBlusherList", "makeup");
            addRequestWithId("geteyelid", "getEyelidList", "makeup");
            addRequestWithId("geteyebrow", "getEyebrowList", "makeup");
            addRequestWithId("getlens", "getLensList", "makeup");
            addRequestWithId("getmascara", "getMascaraList", "makeup");
            addRequestWithId("layersToHide", "getLayersToHide", "makeup");
            addStaticRequestWithId("getDirectory", "getDirs", "Makeup");
            addStaticRequestWithId("getExtension", "getExtensions", "Makeup");
        }
        else if(act.type.equals(SalonGenericActivity.TYPE_TATOO))
        {
            addInstantiationWithId("tatoueur", "Tattoo", "{'reference':'_mabimbo'},{'reference':'service'}");
            addRequestWithId("getTattoo", "getTattoo", "_mabimbo");
            addRequestWithId("layersToHide", "getLayersToHide", "tatoueur");
            addStaticRequestWithId("getDirectory", "getDir", "Tattoo");
            addStaticRequestWithId("getExtension", "getExtensions", "Tattoo");
            addStaticRequestWithId("getImageNames", "getImageNames", "Tattoo");
            addRequestWithId("getTatooList", "getList", "tatoueur");
        }
        else if(act.type.equals(SalonGenericActivity.TYPE_HAIRCUT))
        {
            addInstantiationWithId("dresser", "Hairdresser", "{'reference':'_mabimbo'},{'reference':'service'}");
            addRequestWithId("init", "getInit", "dresser");
            // The three style lists take the same single argument {'value':'true'}.
            addRequestWithId("gethair", "getHairList", "dresser", new String("{'value':'true'}"));
            addRequestWithId("getfringe", "getFringeList", "dresser", new String("{'value':'true'}"));
            addRequestWithId("getwick", "getWickList", "dresser", new String("{'value':'true'}"));
            addRequestWithId("layersToHide", "getLayersToHide", "dresser");
            addStaticRequestWithId("getDirectory", "getDirs", "Hairdresser");
            addStaticRequestWithId("getExtension", "getExtensions", "Hairdresser");
            addStaticRequestWithId("getUnderList", "getUnderHairList", "Hairdresser");
            addStaticRequestWithId("getColor", "getFullColorList", "Hairdresser");
            addStaticRequestWithId("getDirColor", "getDirAndExtensionColor", "Hairdresser");
            
            addRequestWithId("isFat", "isFat", "_mabimbo");
            addRequestWithId("getHaircut", "getHaircut", "_mabimbo", "{'value':true}");
        }
        else if(act.type.equals(SalonGenericActivity.TYPE_TINT))
        {
            addInstantiationWithId("skinSalon", "Skinsalon", "{'reference':'_mabimbo'},{'reference':'service'}");
            addRequestWithId("init", "getInit", "skinSalon");
            addStaticRequestWithId("defaultSkin", "getDefaultSkinType", "Skinsalon");
            addStaticRequestWithId("skinType", "getSkinType", "Skinsalon");
            addStaticRequestWithId("nameForType", "getNameForType", "Skinsalon", "{'reference':'skinType'}");
            addRequestWithId("layersToHide", "getLayersToHide", "skinSalon");
        }
        
        // Each of the four type blocks queues 'layersToHide', which this entry passes as its
        // argument.
        addRequestWithId("bimboLayers", "getLayers", "_mabimbo", "{'reference':'layersToHide'}");
        addRequestWithId("getMoral", "getMoral", "_mabimbo");
        addRequestWithId("getMakeUp", "getMakeUp", "_mabimbo");
        addRequestWithId("getPrice", "getPrice", "service");
        return sendRequest();
    }
    
    public CustomMap validMakeup()
    {
    	SalonGenericActivity act = (SalonGenericActivity) activity;
    	
    	newRequest();
    	addStaticRequestWithId("service", "getById", "Services", "{'value':'" + act.serviceId + "'}");
    	
    	if(act.type.equals(SalonGenericActivity.TYPE_MAKEUP))
        {
            // Each field keeps the unquoted literal null unless its slot differs from arrayFirst,
            // so unchanged parts go to the server as null.
            String actionId = "null";
            String type = "null";
            String colorId = "null";
            String spritesAction = "null";
            String value = "null";
            String effect = "null";

            if(!act.arrayCurrent.get(0).equals(act.arrayFirst.get(0)))
            {
                // A changed slot becomes a quoted value: arrayCurrent[0] = 7 against an initial 3
                // gives {'value':'7'}.
                actionId = "'" + act.arrayCurrent.get(0).toString() + "'";
            }

            if(!act.arrayCurrent.get(1).equals(act.arrayFirst.get(1)))
            {
                type = "'" + act.arrayCurrent.get(1).toString() + "'";
            }

            if(!act.arrayCurrent.get(2).equals(act.arrayFirst.get(2)))
            {
                colorId = "'" + act.arrayCurrent.get(2).toString() + "'";
            }

            if(!act.arrayCurrent.get(3).equals(act.arrayFirst.get(3)))
            {
                spritesAction = "'" + act.arrayCurrent.get(3).toString() + "'";
            }

            if(!act.arrayCurrent.get(4).equals(act.arrayFirst.get(4)))
            {
                value = "'" + act.arrayCurrent.get(4).toString() + "'";
            }

            if(!act.arrayCurrent.get(5).equals(act.arrayFirst.get(5)))
            {
                effect = "'" + act.arrayCurrent.get(5).toString() + "'";
            }

            addInstantiationWithId("makeup", "Makeup", "{'reference':'_mabimbo'},{'reference':'service'}");
            // Argument order is slots 0, 4, 2, 3, 5, 1 (action, value, color, sprites, effect,
            // type), not index order.
            addRequestWithId("valid", "validMakeup", "makeup", "{'value':" + actionId + "},{'value':" + value + "},{'value':" + colorId + "},{'value':" + spritesAction + "},{'value':" + effect + "},{'value':" + type + "}");
        }
        else if(act.type.equals(SalonGenericActivity.TYPE_HAIRCUT))
        {
            // A style of 0 in slot 1 or 2 gets the fixed color id 35 for that slot. This writes
            // into the activity's arrayCurrentColor, so the change persists after the call.
            if((int)act.arrayCurrent.get(1) == 0)
            {
                act.arrayCurrentColor.set(1, 35);
            }
            if(((int)act.arrayCurrent.get(2) == 0))
            {
                act.arrayCurrentColor.set(2, 35);
            }

            addInstantiationWithId("dresser",  "Hairdresser", "{'reference':'_mabimbo'},{'reference':'service'}");
            // Sends, for normal then gradient, the style and color pairs of slots 0, 2 and 1 in
            // that order.
            addRequestWithId("valid", "validHaircut", "dresser", "{'value':'" + String.valueOf(act.arrayCurrent.get(0)) + "'},{'value':'" + String.valueOf(act.arrayCurrentColor.get(0)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(2))+ "'},{'value':'" + String.valueOf(act.arrayCurrentColor.get(2)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(1)) + "'},{'value':'" + String.valueOf(act.arrayCurrentColor.get(1)) + "'},{'value':'" + String.valueOf(act.arrayCurrentGradient.get(0)) + "'},{'value':'" + String.valueOf(act.arrayCurrentGradientColor.get(0)) + "'},{'value':'" + String.valueOf(act.arrayCurrentGradient.get(2)) + "'},{'value':'" + String.valueOf(act.arrayCurrentGradientColor.get(2)) + "'},{'value':'" + String.valueOf(act.arrayCurrentGradient.get(1)) + "'},{'value':'" + String.valueOf(act.arrayCurrentGradientColor.get(1)) + "'}");
        }
        else if(act.type.equals(SalonGenericActivity.TYPE_TATOO))
        {
            addInstantiationWithId("tatoueur", "Tattoo", "{'reference':'_mabimbo'},{'reference':'service'}");
            // Sends arrayCurrent slots 0 through 9 in order, so the list must hold at least ten
            // entries.
            addRequestWithId("valid", "valid", "tatoueur", "{'value':'" + String.valueOf(act.arrayCurrent.get(0)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(1)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(2)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(3)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(4)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(5)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(6)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(7)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(8)) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(9)) + "'}");
        }
        else if(act.type.equals(SalonGenericActivity.TYPE_TINT))
        {
            addInstantiationWithId("tint", "Skinsalon", "{'reference':'_mabimbo'},{'reference':'service'}");
            // Sends the tintRel entry for the current page and the style value chosen at that
            // page.
            addRequestWithId("valid", "valid", "tint", "{'value':'" + act.tintRel.getString(act.page.toString()) + "'},{'value':'" + String.valueOf(act.arrayCurrent.get(act.page)) + "'}");
        }
    	// Re-reads bo and ba after validation so the response carries the updated values.
    	addRequestWithId("bo", "getBO", "_mabimbo");
        addRequestWithId("ba", "getBA", "_mabimbo");
        return sendRequest();
    }
 
    @Override
    public CustomMap modelCall(int callId)
    {
        switch (callId)
        {
	        case CALL_REFRESH_PAGE:
	            return refreshPage();
	        case CALL_VALID_MAKEUP:
	            return validMakeup();
	    }
        // Any other call id falls back to the base Model handling.
        return super.modelCall(callId);
    }
    
    @Override
    public void uiCall(int callId, CustomMap response)
    {
    	// The base class handles the response first; afterwards the activity method for this call
    	// id receives it.
    	super.uiCall(callId, response);
    	SalonGenericActivity act = (SalonGenericActivity) activity;
    	
    	switch (callId)
        {
			case CALL_REFRESH_PAGE:
				act.displayMakeupList(response);
		    	break;
			case CALL_VALID_MAKEUP:
				act.actionValidMakeup(response);
				break;
        }
    }
}
