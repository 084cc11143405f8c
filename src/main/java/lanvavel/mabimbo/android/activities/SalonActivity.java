/*
 * Lists the beauty salon services, opens the matching service screen when one is tapped, and runs
 * a tutorial step for some levels. onCreate sets up an empty list and asks the model for data. The
 * reply arrives in getData, which builds the Salon entries from parallel lists, gives them to the
 * adapter, restores the saved scroll position and then applies any tutorial scroll. The scroll
 * position is stored under the class name before each navigation and read back after each data
 * load.
 */
package lanvavel.mabimbo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.SalonAdapter;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Salon;
import lanvavel.mabimbo.android.models.SalonModel;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;

import java.util.ArrayList;
import java.util.List;

public class SalonActivity extends ApplicationActivity implements SalonModel.OnSalonModelListener, SalonAdapter.OnSalonAdapterListener {

    private SalonModel model;
    private RecyclerView salonList;
    private SalonAdapter adapter;
    private List<Salon> salonDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon);

        addHistory();
        setMHelpKey("beauty");

        model = new SalonModel(this);
        salonList = findViewById(R.id.salon_list);
        salonList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        salonDataList = new ArrayList<>();
        adapter = new SalonAdapter(this, salonDataList);
        salonList.setAdapter(adapter);

        // The sick state is handled before the data request is sent.
        if(getMBimbo().isSick()){
            sick();
        }

        // The list stays empty until the model's reply reaches getData.
        model.getData();
    }

    @Override
    public void getData(JSONMap response) {
        final List<String> names = response.getListString("name");
        final List<String> informations = response.getListString("information");
        final List<String> descriptions = response.getListString("description");
        final List<String> images = response.getListString("picture");
        final List<Integer> ids = response.getListInt("id");
        final List<Integer> bas = response.getListInt("ba");
        final List<Integer> prices = response.getListInt("price");
        final List<Integer> secondaryPrices = response.getListInt("secondaryPrice");
        final List<Integer> fourthPrices = response.getListInt("fourthPrice");
        final List<Integer> thridPrices = response.getListInt("thirdPrice");
        final List<Boolean> availables = response.getListBool("isAvailable");

        // A new list replaces the field instead of filling the one given to the adapter in
        // onCreate, so setSalonList below must pass it in. onClickSalonItem reads this same field,
        // so tap positions match the adapter.
        salonDataList = new ArrayList<Salon>(){
            {
                // Every field list is read at index i up to the size of names, so all of them must
                // have at least that many entries.
                for (int i = 0; i < names.size(); i++) {
                    Salon salon = new Salon();
                    salon.setId(ids.get(i));
                    salon.setName(names.get(i));
                    salon.setInformation(informations.get(i));
                    salon.setDescription(descriptions.get(i));
                    salon.setBa(bas.get(i));
                    salon.setPrice(prices.get(i));
                    salon.setImage(images.get(i));
                    salon.setAvailable(availables.get(i));
                    salon.setSecondaryPrice(secondaryPrices.get(i));
                    salon.setThirdPrice(thridPrices.get(i));
                    salon.setFourthPrice(fourthPrices.get(i));

                    // Only salon ids 1, 6, 7 and 8 get a type; any other id keeps Salon's default
                    // type, which onClickSalonItem still passes on.
                    switch (ids.get(i)) {
                        case 1:
                            salon.setType(SalonModel.Companion.getTYPE_HAIRDRESSER());
                            break;
                        case 6:
                            salon.setType(SalonModel.Companion.getTYPE_MAKUP());
                            break;
                        case 7:
                            salon.setType(SalonModel.Companion.getTYPE_TATOO());
                            break;
                        case 8:
                            salon.setType(SalonModel.Companion.getTYPE_TINT());
                            break;
                        default:
                            break;
                    }

                    add(salon);
                }
            }
        };
        adapter.setSalonList(salonDataList);

        // Restored only after the adapter has the new entries, so the saved position can point at
        // real rows.
        if (Companion.getSState().containsKey(getLocalClassName())) {
            salonList.getLayoutManager().onRestoreInstanceState((Parcelable) Companion.getSState().get(getLocalClassName()));
        }

        // Runs after the restore, so a tutorial scroll overrides the saved position.
        loadTuto();
    }

    @Override
    public void onClickSalonItem(int position) {
        // Saved before leaving so getData can restore this scroll spot on return.
        Companion.getSState().put(getLocalClassName(), salonList.getLayoutManager().onSaveInstanceState());

        Intent intent = getIntent(SalonGenericActivity.class);
        intent.putExtra("type", salonDataList.get(position).getType());
        // Only the secondary and third prices are passed, and they are sent as strings: a price of
        // 250 becomes "250".
        intent.putExtra("secondaryPrice", String.valueOf(salonDataList.get(position).getSecondaryPrice()));
        intent.putExtra("thirdPrice", String.valueOf(salonDataList.get(position).getThirdPrice()));
        goTo(intent);
    }

    private void loadTuto() {
        // Tutorial levels 2, 18 and 26 scroll to and highlight rows 1, 0 and 3; other levels do
        // nothing here. notifyDataSetChanged redraws the rows so the new highlight appears.
        if (Tutorial.hasTuto(this)) {
            Tutorial tuto = Tutorial.getInstance(this);
            int level = tuto.getLevel();

            if (level == 2) {
                salonList.getLayoutManager().scrollToPosition(1);
                adapter.setTutoPosition(1);
                adapter.notifyDataSetChanged();
                tuto.noBackground().noPopup().setHasNoFragment(true).show(getSupportFragmentManager());
            } else if (level == 18) {
                salonList.getLayoutManager().scrollToPosition(0);
                adapter.setTutoPosition(0);
                adapter.notifyDataSetChanged();
                tuto.noBackground().noPopup().setHasNoFragment(true).show(getSupportFragmentManager());
            } else if (level == 26) {
                salonList.getLayoutManager().scrollToPosition(3);
                adapter.setTutoPosition(3);
                adapter.notifyDataSetChanged();
                tuto.noBackground().noPopup().setHasNoFragment(true).show(getSupportFragmentManager());
            }
        }
    }
}
