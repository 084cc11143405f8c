/*
 * Shows the profile's health screen: four gauges (hunger, moral, weight, hygiene) plus popups for
 * eating, washing, the psy session and sport. Each server response arrives through a model
 * listener callback, which rebuilds the shared healthList with addHealthData, pushes it to the
 * adapter and then builds and shows the matching dialog fragment. Click handlers call
 * setMCanFinishLoad(false) before sending a request, and each response path sets it back to true
 * before showing a popup or calling onLoadFinish. The shared fields productType, mHasFragment and
 * canOpenPopupSport carry state from a click to the later callback that reads it.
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
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.adapters.ProductUseAdapter;
import lanvavel.mabimbo.android.adapters.profiles.HealthAdapter;
import lanvavel.mabimbo.android.fragments.dialog.ProductUseFragment;
import lanvavel.mabimbo.android.fragments.dialog.PsyFragment;
import lanvavel.mabimbo.android.fragments.dialog.SportFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Health;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.TrainingModel;
import lanvavel.mabimbo.android.models.profiles.HealthModel;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the health model, the training model, the product list inside the popup
 * and the health gauge rows, so every result and tap returns here.
 */
public class HealthActivity extends ApplicationActivity implements HealthModel.OnHealthModelListener, TrainingModel.OnTrainingModel, ProductUseAdapter.OnEatAdapterListener, HealthAdapter.OnHealthAdapterListener {

    private HealthModel model;
    private TextView messageView;
    private ProductUseFragment eatFragment;
    /**
     * Reused across reloads: addHealthData clears it and refills it, and the adapter keeps the
     * same list instance.
     */
    private List<Health> healthList;
    private HealthAdapter adapter;
    /**
     * 0 while the food popup is in use, 1 for the hygiene popup; onClickProduct and
     * goToSupermarket branch on it.
     */
    private int productType = 0;
    private PsyFragment psyFragment;
    private SportFragment sportFragment;
    private TrainingModel trainingModel;
    /**
     * Set only by onClickSportButton, so a training check started from onCreate never opens the
     * sport popup.
     */
    private boolean canOpenPopupSport = false;
    /**
     * Copied from the weight gauge's "value" on each reload and shown in the sport popup header.
     */
    private String sportWeight = "";
    /**
     * Becomes true once a food popup has been dismissed to start a new request; the tutorial step
     * at level 15 in onEat reads it.
     */
    private boolean mHasFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        // addHistory, then the list setup, must run before any model callback, since callbacks
        // write into healthList and the adapter.
        addHistory();

        healthList = new ArrayList<>();
        RecyclerView healthView = findViewById(R.id.profile_health_list);
        healthView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HealthAdapter();
        healthView.setAdapter(adapter);
        // The adapter is given the empty list now, so the RecyclerView has data before the first
        // load returns.
        adapter.setHealthList(healthList);

        messageView = findViewById(R.id.profile_health_message);

        trainingModel = new TrainingModel(this);
        // Runs with canOpenPopupSport still false, so its callback only closes the load and never
        // shows the sport popup.
        trainingModel.checkEntraining();
        onLoad();
        model = new HealthModel(this);
        // The result comes back through onLoad(JSONMap), which fills the four gauges.
        model.load();
    }

    @Override
    public void onLoad(JSONMap object) {
        addHealthData(object);
        adapter.setHealthList(healthList);
    }

    /**
     * Shared by all four gauges: the fill is "pct", and the description joins "pictoText" and
     * "valueText" with " : ", e.g. "Hunger : 40". The Health is appended here, so callers set the
     * image and type first.
     */
    private void setHealthValue(Health health, MapObject object) {
        health.setValue(object.getInt("pct"));
        health.setActionTxt(object.getString("actionText"));
        health.setDesc(object.getString("pictoText").concat(" : ").concat(object.getString("valueText")));
        healthList.add(health);
    }

    /**
     * Always yields exactly four entries, in the order hunger, moral, weight, hygiene. Their type
     * codes 1, 3, 0 and 4 are the ones onClickHealth switches on, so a new gauge needs a type and
     * a matching case there.
     */
    private void addHealthData(JSONMap object) {
        healthList.clear();

        MapObject mapHealth = object.getJsonMapObject("pictos");
        MapObject data = mapHealth.getMap("hunger");
        Health health = new Health();
        health.setImageSrc(R.drawable.profile_icon_eat);
        health.setType(1);
        setHealthValue(health, data);
        data = mapHealth.getMap("moral");
        Health health1 = new Health();
        health1.setImageSrc(R.drawable.profile_icon_psy);
        health1.setType(3);
        setHealthValue(health1, data);
        data = mapHealth.getMap("weight");
        sportWeight = data.getString("value");
        Health health2 = new Health();
        health2.setImageSrc(R.drawable.profile_icon_weight);
        health2.setType(0);
        setHealthValue(health2, data);
        data = mapHealth.getMap("hygiene");
        Health health3 = new Health();
        health3.setType(4);
        health3.setImageSrc(R.drawable.profile_icon_clean);
        setHealthValue(health3, data);
        // The banner appears only when the server reports "isOK" false, showing its "msg", and is
        // hidden again on any reload that reports true.
        if (!object.getBoolean("isOK")) {
            messageView.setText(object.getString("msg"));
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

    }

    /**
     * Handles both opening the food popup and the result of using a food product, since useFood
     * also answers here.
     */
    @Override
    public void onEat(JSONMap object) {
        addHealthData(object);
        adapter.setHealthList(healthList);
        productType = 0;
        // A popup still attached is closed before a new one is built; mHasFragment records that a
        // popup was replaced.
        if (eatFragment != null && eatFragment.isAdded()) {
            eatFragment.dismiss();
            eatFragment = null;
            mHasFragment = true;
        }
        eatFragment = new ProductUseFragment();
        String result = "";
        // Message state 0 is the neutral text, 1 a success message and 2 an error, which the
        // fragment uses to style the description.
        eatFragment.setMessageState(0);
        if (object.hasKey("productUse")) {
            // A "productUse" key present with a null value yields the fixed "not mine" error text
            // instead of a server message.
            if (object.isNull("productUse")) {
                eatFragment.setMessageState(2);
                result = getString(R.string.PROFIL_LOGEMENT_OBJECT_NOT_MINE);
            } else {
                if (object.getJsonMapObject("productUse").getString("type").equals("success_message")) {
                    eatFragment.setMessageState(1);
                    result = object.getJsonMapObject("productUse").getString("message");
                    // On both success and error, a sick flag held locally is cleared only when the
                    // response says the bimbo is no longer sick; it is never set to true here.
                    if (getMBimbo().isSick()) {
                        if (!object.getBoolean("isSick")) {
                            getMBimbo().setSick(false);
                        }
                    }
                } else {
                    eatFragment.setMessageState(2);
                    result = object.getJsonMapObject("productUse").getString("message");
                    if (getMBimbo().isSick()) {
                        if (!object.getBoolean("isSick")) {
                            getMBimbo().setSick(false);
                        }
                    }
                }
            }
        }
        List<Product> products = new ArrayList<>();
        // The products come as parallel lists indexed by position; the loop count is the length of
        // "products", so every list must have at least that many entries.
        for (int i = 0; i < object.getJSONMap("products").length(); i++) {
            Product product = new Product();
            product.setId(object.getListInt("productId").get(i));
            product.setImg(object.getListString("productImage").get(i));
            product.setName(object.getListString("productName").get(i));
            product.setDesc(object.getListString("productHelp").get(i));
            product.setWin(object.getListString("productEffect").get(i));
            product.setQuantity(object.getListInt("productQuantity").get(i));
            products.add(product);
        }
        eatFragment.setProducts(products);
        eatFragment.setTitle(getString(R.string.EAT_BIMBO_POPUP_TITLE));
        // The header shows the hunger gauge's raw "value", not the percentage used for the gauge
        // fill.
        eatFragment.setInfo(getString(R.string.EAT_BIMBO_POPUP_HEADER, object.getJsonMapObject("pictos").getMap("hunger").getInt("value")));
        if (result.isEmpty()) {
            eatFragment.setDesc(getString(R.string.EAT_BIMBO_POPUP_INFO));
        } else {
            eatFragment.setDesc(result);
        }
        boolean noFragment = false;
        // While a tutorial is active the popup cannot be closed. At tutorial level 15, once a
        // previous popup has been replaced, the tutorial advances and no new popup is shown.
        if (Tutorial.hasTuto(this)) {
            final Tutorial tutorial = Tutorial.getInstance();
            int level = tutorial.getLevel(this);
            if (eatFragment != null) {
                eatFragment.noClose();
                if (level == 15) {
                    U.log("tuto qui ne passe pas : "+ level +"  "+mHasFragment);
                    if(mHasFragment){
                        onLoadFinish();
                        tutorial.next(this);
                        noFragment = true;
                    }
                }
            }
        }
        // The product thumbnails are fetched first and the popup is shown from the callback, and
        // only if the activity is not finishing by then.
        if (!eatFragment.isAdded() && !noFragment) {
            List<String> images = new ArrayList<>();
            for (Product product : products) {
                images.add(Global.getUrlThumb(product.getImg(), 3));
            }
            getMImage().loadImageFetchPopup(images,new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setMCanFinishLoad(true);
                        eatFragment.show(getSupportFragmentManager());
                    }
                }
            });
        }else {
            // When no popup is shown the load is still finished here, so the screen is not left
            // waiting.
            setMCanFinishLoad(true);
            onLoadFinish();
        }
    }

    /**
     * Serves both the first opening of the psy popup and the answer after goToPsy, told apart by
     * the "valid" key.
     */
    @Override
    public void onPsy(JSONMap object) {
        if (psyFragment != null && psyFragment.isAdded()) {
            psyFragment.dismiss();
        }
        addHealthData(object);
        adapter.setHealthList(healthList);
        // updateToolbar follows the reload because a paid session can change the values the
        // toolbar shows.
        updateToolbar();
        psyFragment = new PsyFragment();
        psyFragment.setTitle(getString(R.string.CLINIQUE_PSY_TITLE) + " ");
        psyFragment.setInfo(getString(R.string.CLINIQUE_PSY_HEADER, object.getInt("psy")));
        setMCanFinishLoad(true);
        if (object.hasKey("valid")) {
            if (object.getBoolean("valid")) {
                psyFragment.setMessageState(1);
                psyFragment.setDesc(getString(R.string.CLINIQUE_PSY_SUCCESS));
            } else {
                // "valid" is either boolean true or an error code string; "error_no_money" hands
                // off to noMoney and returns before any popup is shown.
                if (object.getString("valid").equals("error_no_money")) {
                    noMoney(R.string.CLINIQUE_PSY_BUTTON_TITLE);
                    return;
                }
                psyFragment.setMessageState(2);
                psyFragment.setDesc(getString(R.string.CLINIQUE_PSY_ENABLED_AVAILABLE));
            }
        } else {
            // Without a result, the price is put into the description by replacing the literal
            // "50" in the text.
            psyFragment.setDesc(getString(R.string.CLINIQUE_PSY_DESCRIPTION).replace("50", object.getString("price")));
        }
        psyFragment.show(getSupportFragmentManager());
    }

    /**
     * Mirrors onEat for hygiene products, also answering useWash, but marks productType as 1
     * before anything else.
     */
    @Override
    public void onWash(JSONMap object) {
        productType = 1;
        addHealthData(object);
        adapter.setHealthList(healthList);
        if (eatFragment != null && eatFragment.isAdded()) {
            eatFragment.dismiss();
            eatFragment = null;
        }
        eatFragment = new ProductUseFragment();
        String result = "";
        eatFragment.setMessageState(0);
        if (object.hasKey("productUse")) {
            if (object.isNull("productUse")) {
                eatFragment.setMessageState(2);
                result = getString(R.string.PROFIL_LOGEMENT_OBJECT_NOT_MINE);
            } else {
                if (object.getJsonMapObject("productUse").getString("type").equals("success_message")) {
                    eatFragment.setMessageState(1);
                    result = object.getJsonMapObject("productUse").getString("message");
                    // At tutorial level 16 a successful wash advances the tutorial, shows its
                    // overlay leading to the objectives screen, and returns without showing the
                    // product popup.
                    if (Tutorial.hasTuto(this)) {
                        final Tutorial tutorial = Tutorial.getInstance();
                        if (tutorial.getLevel(this) == 16) {
                            setMCanFinishLoad(true);
                            onLoadFinish();
                            tutorial.next(this);
                            tutorial.setView(findViewById(R.id.profile_health_tuto)).setOnActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goTo(ObjectiveActivity.class);
                                    tutorial.close();
                                }
                            }).show(getSupportFragmentManager());
                            return;
                        }
                    }
                } else if (object.getJsonMapObject("productUse").getString("type").equals("error_message")) {
                    eatFragment.setMessageState(2);
                    result = object.getJsonMapObject("productUse").getString("message");
                }
            }
        }
        List<Product> products = new ArrayList<>();
        // "products" can come as a boolean instead of a list; the list is then left empty and the
        // no-product text is chosen further down.
        if (!object.isBoolean("products")) {
            for (int i = 0; i < object.getJSONMap("products").length(); i++) {
                Product product = new Product();
                product.setId(object.getListInt("productId").get(i));
                product.setImg(object.getListString("productImage").get(i));
                product.setName(object.getListString("productName").get(i));
                product.setDesc(object.getListString("productHelp").get(i));
                product.setWin(object.getListString("productEffect").get(i));
                product.setQuantity(object.getListInt("productQuantity").get(i));
                products.add(product);
            }
        }
        if(Tutorial.hasTuto(this)){
            eatFragment.noClose();
        }
        eatFragment.setProducts(products);
        eatFragment.setTitle(getString(R.string.HYGIENE_POPUP_TITLE));
        // Unlike the food popup, the hygiene header reads "value" as a string.
        eatFragment.setInfo(getString(R.string.HYGIENE_POPUP_HEADER, object.getJsonMapObject("pictos").getMap("hygiene").getString("value")));
        if (result.isEmpty()) {
            if (products.isEmpty()) {
                eatFragment.setDesc(getString(R.string.HYGIENE_POPUP_NO_PRODUCT_INFO));
            } else {
                eatFragment.setDesc(getString(R.string.HYGIENE_POPUP_INFO));
            }
        } else {
            eatFragment.setDesc(result);
        }
        // Checks isVisible rather than isAdded; a freshly built fragment is not visible, so this
        // branch normally fetches the images and then shows the popup.
        if (!eatFragment.isVisible()) {
            List<String> images = new ArrayList<>();
            for (Product product : products) {
                images.add(Global.getUrlThumb(product.getImg(), 3));
            }
            getMImage().loadImageFetchPopup(images,new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setMCanFinishLoad(true);
                        eatFragment.show(getSupportFragmentManager());
                    }
                }
            });

        }else{
            setMCanFinishLoad(true);
            onLoadFinish();
        }

    }


    /**
     * Each of these click handlers holds the load open with setMCanFinishLoad(false) until its
     * model callback sets it back to true.
     */
    public void onClickEatButton(View view) {
        setMCanFinishLoad(false);
        model.getEat();
    }

    public void onClickPsyButton(View view) {
        setMCanFinishLoad(false);
        model.getPsy();
    }

    public void onClickSportButton(View view) {
        setMCanFinishLoad(false);
        trainingModel.checkEntraining();
        // Set after the request is sent, so onCheckTraining opens the sport popup only when the
        // check follows this tap.
        canOpenPopupSport = true;
    }

    public void onClickWashButton(View view) {
        setMCanFinishLoad(false);
        model.getWash();
    }

    /**
     * Closes the psy popup and asks for the session; the result returns through onPsy with a
     * "valid" key.
     */
    public void goToPsy(View view) {
        setMCanFinishLoad(false);
        onLoad();
        if (psyFragment != null && psyFragment.isAdded()) {
            psyFragment.dismiss();
        }
        model.goToPsy();
    }

    public void goToSport(View view) {
        if (sportFragment != null && sportFragment.isVisible()) {
            sportFragment.dismiss();
        }
        setMCanFinishLoad(false);
        // Closes the sport popup first, then registers a sport training; when it ends,
        // onTrainingFinish reloads the gauges.
        trainingModel.register(TrainingModel.Companion.getTYPE_SPORT());
    }

    @Override
    public void onClickProduct(Product product) {
        if (product != null) {
            // productType decides which request a tap sends: 0 sends useFood, anything else sends
            // useWash. Both close the popup and set mHasFragment first.
            if (productType == 0) {
                if (eatFragment != null && eatFragment.isVisible()) {
                    eatFragment.dismiss();
                    eatFragment = null;
                    mHasFragment = true;
                }
                setMCanFinishLoad(false);
                onLoad();
                model.useFood(product);
            } else {
                if (eatFragment != null && eatFragment.isVisible()) {
                    eatFragment.dismiss();
                    eatFragment = null;
                    mHasFragment = true;
                }
                setMCanFinishLoad(false);
                onLoad();
                model.useWash(product);
            }
        }
    }

    @Override
    public void onTrainingFinish() {
        super.onTrainingFinish();
        // Reloads so the gauges show the values after the training.
        model.load();
    }

    @Override
    public void onCheckTraining(JSONMap object) {
        super.onCheckTraining(object);
        setMCanFinishLoad(true);
        // Only state code 0, when the check was started by onClickSportButton, opens the sport
        // popup; any other case ends the load, clears the flag and closes a visible sport popup.
        int stateCode = object.getInt("checkAndGetStateCode");
        if (stateCode == 0 && canOpenPopupSport) {
            // A sick bimbo gets sick() instead of the sport popup.
            if (getMBimbo().isSick()) {
                sick();
            } else {
                if (sportFragment != null && sportFragment.isVisible()) {
                    sportFragment.dismiss();
                }
                sportFragment = new SportFragment();
                sportFragment.setTitle(getString(R.string.SPORT_POPUP_TITLE));
                sportFragment.setDesc(getString(R.string.SPORT_POPUP_DESCRIPTION));
                // sportWeight comes from the last addHealthData run, so it is empty until the
                // first load has returned.
                sportFragment.setInfo(getString(R.string.SPORT_POPUP_HEADER, sportWeight));
                sportFragment.show(getSupportFragmentManager());
            }
        } else {
            onLoadFinish();
            canOpenPopupSport = false;
            if (sportFragment != null && sportFragment.isVisible()) {
                sportFragment.dismiss();
            }
        }
    }

    public void goToSupermarket(View view) {
        Intent intent = getIntent(ShopProductsActivity.class);
        // The product category in the shop follows the open popup: "33" when productType is 0,
        // "36" otherwise.
        intent.putExtra("shopId", "s-5");
        if (productType == 0)
            intent.putExtra("category", "33");
        else
            intent.putExtra("category", "36");
        goTo(intent);
    }

    @Override
    public void onClickHealth(Health health) {
        // The cases match the type codes set in addHealthData. A type with no case does nothing,
        // and the null view is unused by the handlers.
        switch(health.getType()){
            case 1:
                onClickEatButton(null);
                break;
            case 3:
                onClickPsyButton(null);
                break;
            case 0:
                onClickSportButton(null);
                break;
            case 4:
                onClickWashButton(null);
                break;
        }
    }
}
