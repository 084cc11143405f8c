/*
 * Reacts to a server-version choice in OptionActivity's spinner by pointing the app at that target
 * and reloading the player. It drops cached images under the old URLs, sets the new target and
 * site URL, and clears the local player. It then requests the player again through BimboModel,
 * whose callback fills the level and destination. History, URLs and the toolbar are reset right
 * after the request is sent, without waiting for the reply.
 */
package lanvavel.mabimbo.android.activities;

import android.view.View;
import android.widget.AdapterView;

import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.BimboModel;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.Global;

class VersionSelectedListener implements AdapterView.OnItemSelectedListener
{
    final OptionActivity activity;

    VersionSelectedListener(OptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // invalidate cached images
        Image.with(activity).invalidate(Global.getUrlBimbo(), Global.getUrlBoyfriend(), Global.getUrlPet());

        Global.setTarget(activity.getVersionTarget(position));
        Site.setTargetUrl(Global.getSiteUrl());

        Site.getInstance().getBaseUrl();
        Site.getInstance().getApi();

        activity.getMBimbo().clear();
        activity.onLoad();

        BimboModel bimboModel = new BimboModel(activity);
        bimboModel.setOnBimboModelListener(new BimboModel.OnBimboModelListener() {
            @Override
            public void onBimboLoad(JSONMap response) {
                activity.onLoadFinish();

                activity.getMBimbo().setBimboValues(response);
                // A missing destId sets both the player's and the trip's id to 0, while the level
                // changes only when destLevel is an integer.
                if( response.isInt("destId") ) {
                    activity.getMBimbo().setDestId(response.getInt("destId"));
                    activity.getMTrip().setId(response.getInt("destId"));
                }
                else {
                    activity.getMBimbo().setDestId(0);
                    activity.getMTrip().setId(0);
                }
                if( response.isInt("destLevel") ) {
                    activity.getMBimbo().setLevel(response.getInt("destLevel"));
                }
            }
        });

        bimboModel.getBimbo();
        activity.getMHistory().clear();
        Global.initUrl();
        activity.updateToolbar();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
