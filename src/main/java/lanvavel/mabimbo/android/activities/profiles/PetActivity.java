/*
 * Shows the current pet's picture and name, with entry points to the pet dressing, pet info and
 * pet health screens. onCreate sizes the image, starts the image load and asks PetModel to load;
 * the model answers through onLoad, which sets the name and, unless the bimbo is on a trip, adds a
 * health fab. The fab's style depends on status.pet.have.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.activities.DressingActivity;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.models.DressingModel;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.profiles.PetModel;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

public class PetActivity extends ApplicationActivity implements PetModel.OnPetModelListener {

    private TextView name;

    private PetModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet);

        addHistory();

        ImageView petImg = findViewById(R.id.pet_img);

        int itemHeight = Bimbo.Companion.getPET_HEIGHT();
        int heightNew = this.getResources().getDisplayMetrics().heightPixels;
        // Because the ratio is screen height over pet height, the scaled image height equals the
        // screen height (for example 1920 px) and the width grows by the same factor.
        float ratio = ((float) heightNew / itemHeight);
        petImg.getLayoutParams().height = (int) (Bimbo.Companion.getPET_HEIGHT() * ratio);
        petImg.getLayoutParams().width = (int) (Bimbo.Companion.getPET_WIDTH() * ratio);

        // Shifts the drawable left by 8% and leaves a bottom gap of 18% of the scaled pet width; a
        // width of 500 gives -40 and 90 px.
        petImg.setPadding(-(int) (Bimbo.Companion.getPET_WIDTH() * ratio * 0.08f), 0, 0, (int) (Bimbo.Companion.getPET_WIDTH() * ratio * 0.18f));

        name = findViewById(R.id.pet_name);
        name.setTypeface(U.getFontPacifico(this));
        // Loads from the URL with no id, unlike the profile screen, which asks for a pet by bimbo
        // id.
        getMImage().load(Global.getUrlPet()).into(petImg);

        model = new PetModel(this);
        model.load();
    }

    public void goToDressing(View view) {
        Intent intent = getIntent(DressingActivity.class);
        // The "dressingType" extra carries the pet dressing type to DressingActivity.
        intent.putExtra("dressingType", DressingModel.Companion.getDRESSING_PET());
        goTo(intent);
    }

    //Events
    @Override
    public void onLoad(JSONMap response) {
        name.setText(response.getString("name").concat(" "));
        if (!getMBimbo().isTrip()) {
            // The health shortcut is added only when the bimbo is not on a trip.
            ImageButton healthPet;
            if (response.getJsonMapObject("status").getMap("pet").getBoolean("have")) {
                healthPet = addFabButton(R.drawable.picto_medal, true);
            } else {
                healthPet = addFabButton(R.drawable.picto_medal, false);
            }

            healthPet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTo(HealthPetActivity.class);
                }
            });
        }

        // Places an easter egg at the end edge, offset by half the screen height.
        EventEasterNew.getInstance(this).setEggAtPosition((ViewGroup) getMRootView(), 2, 0, getMScreenHeight() * 50f / 100f, 0, 0, Gravity.END);
    }

    public void showInfo(View view) {
        // Show more
        goTo(PetInfoActivity.class);
    }
}
