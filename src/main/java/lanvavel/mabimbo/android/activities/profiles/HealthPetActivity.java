/*
 * Shows a pet's hunger, morale and hygiene gauges in a list and lets the user act on each one.
 * HealthPetModel reports back through onLoad, onEat, onPsy and onWash, and each of these rebuilds
 * the list from the response's "pictos" map in addHealthData. Tapping a row goes through
 * onClickHealth to the eat, play or wash handler. Eating asks the model for food, opens a product
 * dialog once its thumbnails are fetched, and picking a product calls useFood. Playing and washing
 * open dialogs that register a training with TrainingModel, and a later training check closes the
 * dialog and reloads the data.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.adapters.ProductUseAdapter;
import lanvavel.mabimbo.android.adapters.profiles.HealthAdapter;
import lanvavel.mabimbo.android.fragments.dialog.PetPsyFragment;
import lanvavel.mabimbo.android.fragments.dialog.PetWashFragment;
import lanvavel.mabimbo.android.fragments.dialog.ProductUseFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.Health;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.TrainingModel;
import lanvavel.mabimbo.android.models.profiles.HealthPetModel;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class HealthPetActivity extends ApplicationActivity implements
        HealthPetModel.OnHealthPetModelListener,
        TrainingModel.OnTrainingModel,
        ProductUseAdapter.OnEatAdapterListener,
        HealthAdapter.OnHealthAdapterListener,
        PetWashFragment.OnPetWashFragmentListener,
        PetPsyFragment.OnPetPsyFragmentListener{

    private TrainingModel trainingModel;
    private HealthPetModel model;
    private ProductUseFragment eatFragment;
    /**
     * Only 0 is ever assigned here, and onClickProduct acts only while it is 0.
     */
    private int productType = 0;
    private List<Health> healthList;
    private HealthAdapter adapter;
    private TextView messageView;
    /**
     * Set from the response's "type" in onLoad and handed to the play and wash dialogs.
     */
    private int petType;
    private PetWashFragment petWashFragment;
    private PetPsyFragment petPsyFragment;
    /**
     * Holds the last "pictos" map so the play and wash buttons can read the current gauge values
     * without another request.
     */
    private MapObject dataPictos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_pet);

        addHistory();

        healthList = new ArrayList<>();

        RecyclerView healthView = (RecyclerView) findViewById(R.id.profile_health_list);
        healthView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HealthAdapter();
        healthView.setAdapter(adapter);
        // The adapter keeps this same list instance, which addHealthData clears and refills in
        // place.
        adapter.setHealthList(healthList);

        messageView = (TextView) findViewById(R.id.profile_health_message);

        trainingModel = new TrainingModel(this);
        // The answer arrives in onCheckTraining, which also closes a finished play or wash dialog.
        trainingModel.checkEntraining();

        model = new HealthPetModel(this);
        model.load();
    }

    @Override
    public void onLoad(JSONMap r) {
        petType = r.getInt("type");
        addHealthData(r);
    }

    /**
     * The gauge uses "pct", and the description joins pictoText and valueText with " : ". The row
     * is appended, so the call order decides the row order.
     */
    private void setHealthValue(Health h, MapObject data) {
        h.setValue(data.getInt("pct"));
        h.setActionTxt(data.getString("actionText"));
        h.setDesc(data.getString("pictoText").concat(" : ").concat(data.getString("valueText")));
        healthList.add(h);
    }

    private void addHealthData(JSONMap r) {

        // Clearing first keeps repeated callbacks (load, eat, play, wash) from stacking duplicate
        // rows.
        healthList.clear();
        MapObject mapHealth = r.getJsonMapObject("pictos");
        dataPictos = mapHealth;
        U.log("DATE HEALTH : " + mapHealth);

        MapObject data = mapHealth.getMap("pet-hunger");

        Health h = new Health();
        h.setImageSrc(R.drawable.profile_icon_eat);
        // Types 5, 6 and 7 are the codes onClickHealth switches on to pick the action for a tapped
        // row.
        h.setType(5);
        setHealthValue(h, data);

        data = mapHealth.getMap("pet-moral");
        h = new Health();
        h.setImageSrc(R.drawable.profile_icon_psy);
        h.setType(6);
        setHealthValue( h, data);

        data = mapHealth.getMap("pet-hygiene");
        h = new Health();
        h.setType(7);
        h.setImageSrc(R.drawable.profile_icon_clean);
        setHealthValue( h, data);
        // When the response's isOK flag is false, its "msg" text is shown above the list.
        // Otherwise the message view is hidden.
        if (!r.getBoolean("isOK")) {
            messageView.setText(r.getString("msg"));
            messageView.setVisibility(View.VISIBLE);}
        else {messageView.setVisibility(View.GONE);}

        adapter.setHealthList(healthList);
    }

    @Override
    public void onEat(JSONMap r) {

        // The gauges are refreshed first, then a new dialog is built on every call, so no state
        // carries over from an earlier one.
        addHealthData(r);
        productType = 0;
        eatFragment = new ProductUseFragment();
        String result  = "";
        // Message state starts at 0. It becomes 2 when productUse is present but null, and 1 when
        // productUse has type "success_message". Any other type leaves 0 and the default
        // description.
        eatFragment.setMessageState(0);
        if (r.hasKey("productUse")) {
            if (r.isNull("productUse")) {
                eatFragment.setMessageState(2);
                result = getString(R.string.PROFIL_LOGEMENT_OBJECT_NOT_MINE);
            }
            else if(r.getJsonMapObject("productUse").getString("type").equals("success_message")) {
                eatFragment.setMessageState(1);
                    result = r.getJsonMapObject("productUse").getString("message");
            }

        }

        List<Product> products = new ArrayList<>();
        // The loop count is the length of "products", but each field is read at index i from its
        // own parallel list, so every list needs at least that many entries.
        for(int i = 0; i < r.getJSONMap("products").length(); i++) {

            Product product = new Product();
            product.setId((Integer) r.getListInt("productId").get(i));
            product.setImg((String) r.getListString("productImage").get(i));
            product.setName((String) r.getListString("productName").get(i));
            product.setDesc((String) r.getListString("productHelp").get(i));
            product.setWin((String) r.getListString("productEffect").get(i));
            product.setQuantity((Integer) r.getListInt("productQuantity").get(i));
            products.add(product);
        }
        eatFragment.setProducts(products);
        eatFragment.setTitle(getString(R.string.EAT_ANIMAL_POPUP_TITLE));
        eatFragment.setInfo(getString(R.string.EAT_ANIMAL_POPUP_HEADER, r.getInt("eat")));
        // An empty result means there is no feedback from a previous use, so the generic help text
        // is shown.
        if (result.isEmpty()) eatFragment.setDesc(getString(R.string.EAT_ANIMAL_POPUP_INFO));
        else eatFragment.setDesc(result);

        // Pairs with the false set in onClickEatButton and onClickProduct, which holds the loading
        // state until this response is handled.
        setMCanFinishLoad(true);
        if(!eatFragment.isVisible()){
            onLoad();
            List<String> images = new ArrayList<>();
            for(Product product : products) {
                images.add(Global.getUrlThumb(product.getImg(), 3));
            }
            // Load images
            getMImage().loadImageFetchPopup(images, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onLoadFinish();
                        eatFragment.show(getSupportFragmentManager());
                    }
                }
            });
        }
    }

    @Override
    public void onPsy(JSONMap r) {
        addHealthData(r);
    }

    @Override
    public void onWash(JSONMap r) {
        addHealthData(r);
    }

    @Override
    public void onClickProduct(Product product) {

        if(productType == 0) {

            setMCanFinishLoad(false);
            onLoad();
            // The dialog is closed before the request. The model's answer comes back through
            // onEat, which opens a fresh dialog with the updated stock and message.
            if(eatFragment != null) eatFragment.dismiss();
            model.useFood(product);
        }
    }

    @Override
    public void onTrainingFinish() {
        super.onTrainingFinish();
        // Reloads so the gauges reflect the effect of the finished training.
        model.load();
    }

    @Override
    public void onCheckTraining(JSONMap r) {
        super.onCheckTraining(r);
        // The wash dialog is checked first, so at most one dialog is closed and one success
        // message shown per check.
        if(petWashFragment != null && petWashFragment.isVisible()) {
            petWashFragment.dismiss();
            success(R.string.ACTIVITY_PET_CLEAN_END);
            model.load();
        }
        else if(petPsyFragment != null && petPsyFragment.isVisible()) {
            petPsyFragment.dismiss();
            success(R.string.ACTIVITY_PET_PLAY_END);
            model.load();
        }
    }

    public void goToSupermarket(View v) {
        // Opens the shop screen at the fixed shop "s-5" and category "37".
        Intent intent = getIntent(ShopProductsActivity.class);
        intent.putExtra("shopId", "s-5");
        intent.putExtra("category", "37");
        goTo(intent);
    }

    public void onClickEatButton(View v) {
        setMCanFinishLoad(false);
        onLoad();
        model.getEat();
    }

    public void onClickPsyButton(View v) {
        // While a training is running, the training view is shown instead of a new play dialog.
        if(!getMHasTraining()){
            petPsyFragment = new PetPsyFragment();
            petPsyFragment.setPetType(petType);
            petPsyFragment.setDesc(getString(R.string.ANIMAL_POPUP_PLAY_DESCRIPTION));
            petPsyFragment.setTitle(getString(R.string.ANIMAL_POPUP_PLAY_TITLE) + " ");
            // The header uses the morale entry's "value" field, not the "pct" shown in the gauge.
            petPsyFragment.setInfo(getString(R.string.ANIMAL_POPUP_PLAY_HEADER, dataPictos.getMap("pet-moral").getInt("value")));
            petPsyFragment.show(getSupportFragmentManager());
        }
        else {
            showTrainingFragment();
        }
    }

    public void onClickWashButton(View v) {
        if(!getMHasTraining()){
            petWashFragment = new PetWashFragment();
            petWashFragment.setPetType(petType);
            petWashFragment.setDesc(getString(R.string.ANIMAL_POPUP_HYGIENE_DESCRIPTION));
            petWashFragment.setTitle(getString(R.string.ANIMAL_POPUP_LEAVE_TITLE) + " ");
            petWashFragment.setInfo(getString(R.string.ANIMAL_POPUP_HEADER, dataPictos.getMap("pet-hygiene").getInt("value")));
            petWashFragment.show(getSupportFragmentManager());
        }
        else {
            showTrainingFragment();
        }
    }

    @Override
    public void onClickHealth(Health healthDataResponse) {

        // The cases match the types set in addHealthData. Any other type is ignored. null is
        // passed as the View because the handlers never read it.
        switch (healthDataResponse.getType()) {
            case 5:
                onClickEatButton(null);
                break;
            case 7:
                onClickWashButton(null);
                break;
            case 6:
                onClickPsyButton(null);
                break;
        }
    }

    @Override
    public void onClickActionPsy() {
        // Registering starts the play training. Its end is handled in onCheckTraining and
        // onTrainingFinish, which reload the data.
        trainingModel.register(TrainingModel.Companion.getTYPE_PET_PLAY());
    }

    @Override
    public void onClickActionWash() {
        // Same flow as play, but with the leave training type that the wash dialog triggers.
        trainingModel.register(TrainingModel.Companion.getTYPE_PET_LEAVE());
    }
}
