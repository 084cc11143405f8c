/*
 * Shows the salon's beauty services as a list and opens SalonGenericActivity for the one tapped.
 * Once the session check passes, resume starts the page load through SalonIndexModel, whose uiCall
 * hands the response to displayServices. displayServices fills the list from parallel per-service
 * arrays, restores any saved scroll state and installs a click handler. That handler maps the
 * tapped row to a service, checks its availability and passes the type and prices on.
 */
package lanvavel.mabimbo.android.old.activities.ville.salon;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.activities.ListViewDefaultAdapter;
import lanvavel.mabimbo.android.old.lib.interfaces.NavigationBarInterface;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SalonIndexActivity extends CustomFragmentActivity implements NavigationBarInterface {

    public ListView listView;
    /**
     * One map per list row, built by createAction; it is recreated on each resume.
     */
    public List<Map<String, Object>> actions;

    @Override
    public void resume() {
        this.model = new SalonIndexModel(this);
        layout = R.layout.ui_listview;
        launch(true);

        // Nothing is loaded or bound unless the session check passes.
        if (this.checkSession()) {

            addHistory();

            listView = (ListView) findViewById(R.id.ui_listView_listView);
            // A fresh list on each resume keeps rows from being added twice when the screen comes
            // back.
            actions = new LinkedList<>();
            applyWhiteFilter(listView, 0);

            this.model.runThread(SalonIndexModel.CALL_REFRESH_PAGE);
        }

    }

    /**
     * Every response entry is a map whose "array" holds one value per service, and index i refers
     * to the same service in each of them.
     */
    public void displayServices(final CustomMap response) {

        if (response.getBoolean("bimboIsSick"))
            manageSick(this);

        //Add actions to ListView
        final int size = response.getMap("id").getArray("array").size();
        // The row count comes from the id array, so the name, description, price and getBa arrays
        // must be at least as long.
        for (int i = 0; i < size; i++) {

            final String title = response.getMap("name").getArray("array").get(i).toString();
            final String description = response.getMap("description").getArray("array").get(i).toString();
            final String bo = response.getMap("price").getArray("array").get(i).toString();
            final String ba = response.getMap("getBa").getArray("array").get(i).toString();

            // Only the first four services get a picture; any further row keeps 0.
            Integer image = 0;
            if (i == 0)
                image = R.drawable.salon_coiffeurpng;
            else if (i == 1)
                image = R.drawable.salon_estheticienne;
            else if (i == 2)
                image = R.drawable.salon_tatoueur;
            else if (i == 3)
                image = R.drawable.beaute_tint;

            // bo is the service price and ba the value from getBA, shown in the row next to the
            // title and description.
            actions.add(createAction(title, description, image, bo, ba, false));
        }

        listView.setAdapter(new ListViewDefaultAdapter(SalonIndexActivity.this, actions));

        // Saved list state is restored once and then removed, so a later reload starts at the top.
        if (state.containsKey(getClass().getName())) {
            listView.onRestoreInstanceState((state.get(getClass().getName())));
            state.remove(getClass().getName());
        }

        //OnClick on ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tapped position of 1, 3, 5 or 7 is turned into service index 0 to 3; any other
            // position is used unchanged as the index into the response arrays.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Get position
                if (position == 1)
                    position = 0;
                else if (position == 3)
                    position = 1;
                else if (position == 5)
                    position = 2;
                else if (position == 7)
                    position = 3;

                // Saves the scroll state under the class name before leaving, so displayServices
                // can restore it on return.
                state.put(SalonIndexActivity.class.getName(), listView.onSaveInstanceState());

                // parseBoolean yields true only for the text "true" (any case); anything else
                // counts as unavailable and shows the toast.
                boolean isAvailable = Boolean.parseBoolean(response.getMap("isAvailable").getArray("array").get(position).toString());

                if (isAvailable) {

                    //Select action
                    if (position == 0) {

                        // Haircut passes all three prices of service 0; makeup and tint pass only
                        // their type.
                        CustomMap infos = new CustomMap();
                        infos.put("type", "haircut");
                        infos.put("price", response.getMap("price").getArray("array").get(0).toString());
                        infos.put("secondaryPrice", response.getMap("secondaryPrice").getArray("array").get(0).toString());
                        infos.put("thirdPrice", response.getMap("thirdPrice").getArray("array").get(0).toString());

                        goToActivity(SalonIndexActivity.this, SalonGenericActivity.class, infos, true);
                    } else if (position == 1) {

                        CustomMap infos = new CustomMap();
                        infos.put("type", "makeup");
                        goToActivity(SalonIndexActivity.this, SalonGenericActivity.class , infos, true);
                    } else if (position == 2) {

                        // The tattoo passes only the main price of service 2.
                        CustomMap infos = new CustomMap();
                        infos.put("price", response.getMap("price").getArray("array").get(2).toString());
                        infos.put("type", "tatoo");

                        goToActivity(SalonIndexActivity.this, SalonGenericActivity.class, infos, true);
                    } else if (position == 3) {

                        CustomMap infos = new CustomMap();
                        infos.put("type", "tint");

                        goToActivity(SalonIndexActivity.this, SalonGenericActivity.class, infos, true);
                    }

                } else {
                    CustomToast.show(SalonIndexActivity.this, getString(R.string.CLINIQUE_NOT_AVAILABLE), false);

                }
            }
        });
    }


    /**
     * isSelected is accepted but not stored; the keys title, description, img, bo and ba are what
     * the adapter receives for each row.
     */
    public Map<String, Object> createAction(String title, String description, Object image, String bo, String ba, boolean isSelected) {

        Map<String, Object> item = new HashMap<>();
        item.put("title", title);
        item.put("description", description);
        item.put("img", image);
        item.put("bo", bo);
        item.put("ba", ba);
        return item;
    }

    @Override
    public void titleBarRightButtonClickListener(View v) {
    }

}
