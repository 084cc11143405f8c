/*
 * Shows the pet shop menu of four entries: adopt a dog, adopt a cat, food and accessories.
 * Clicking an adoption entry requests the pet list, keeps only pets of the chosen type, downloads
 * their images and opens a popup of them. Picking a pet opens an adoption dialog, and its confirm
 * button sends the adopt request. The model calls back into onLoadPage, onGetPets and onAdopt, and
 * those callbacks share the fields set by the click handlers. When the page response says no pet
 * is allowed, the two adoption entries are removed, so the remaining entries only navigate to shop
 * screens.
 */
package lanvavel.mabimbo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.PetShopAdapter;
import lanvavel.mabimbo.android.adapters.PetShopListAdapter;
import lanvavel.mabimbo.android.fragments.dialog.PetShopAdoptFragment;
import lanvavel.mabimbo.android.fragments.dialog.PetShopFragment;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.models.Entities.Pet;
import lanvavel.mabimbo.android.models.Entities.PetShop;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.models.PetShopModel;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.Global;

import java.util.ArrayList;
import java.util.List;

public class PetShopActivity extends ApplicationActivity implements PetShopModel.OnPetShopModelListener, PetShopAdapter.OnPetShopAdapterListener, PetShopListAdapter.OnPetShopListAdapterListener {

    /**
     * Built with this activity as its listener, so the page, pets and adopt replies arrive in the
     * callbacks below.
     */
    private PetShopModel model;

    // PETSHOP
    private RecyclerView petshopList;
    private PetShopAdapter adapter;
    private List<PetShop> petshopDataList;
    /**
     * Type filter applied in onGetPets; onClickItem sets it before every pets request, so the cat
     * default is only a starting value.
     */
    private int tagId = PetShopModel.Companion.getPET_TYPE_CAT();
    private boolean canHavePet;

    // Popin
    private List<Pet> pets;
    /**
     * Kept so onClickPetItem can dismiss the popup and onImageLoad can resize it; null until the
     * first pets reply.
     */
    private PetShopFragment petShopFragment;
    private PetShopAdoptFragment petShopAdoptFragment;
    /**
     * Id of the pet picked in the popup; stays 0 until a pick, which onPetAdopt uses as its guard.
     */
    private int petAdopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_petshop);

        model = new PetShopModel(this);
        setMHelpKey("petshop");

        petshopList = findViewById(R.id.petshop_list);
        petshopList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Ids 1 and 2 are the adoption entries that onLoadPage may remove; ids 3 and 4 carry a
        // target activity plus an extra key and value that onClickItem copies into the intent.
        petshopDataList = new ArrayList<PetShop>(){
            {
                add(new PetShop(
                        1, 
                        getString(R.string.OUAOUA_ADOPTION_DOG_TITLE), 
                        getString(R.string.OUAOUA_ADOPTION_DOG_TEXT), 
                        R.drawable.pet_shop_adopt_dog
                ));
                add(new PetShop(
                        2, 
                        getString(R.string.OUAOUA_ADOPTION_CAT_TITLE), 
                        getString(R.string.OUAOUA_ADOPTION_CAT_TEXT), 
                        R.drawable.pet_shop_adopt_cat
                ));
                add(new PetShop(
                        3, 
                        getString(R.string.OUAOUA_FOOD_TITLE), 
                        getString(R.string.OUAOUA_FOOD_TEXT), 
                        R.drawable.pet_shop_eat,
                        ShopProductsActivity.class,
                        "shopId",
                        "s-5"
                ));
                add(new PetShop(
                        4, 
                        getString(R.string.OUAOUA_ACCESSORIES_TITLE), 
                        getString(R.string.OUAOUA_ACCESSORIES_TEXT), 
                        R.drawable.pet_shop_object,
                        ShopIndexActivity.class,
                        "shopId",
                        "s-3"
                ));
            }
        };

        adapter = new PetShopAdapter(this, petshopDataList);
        petshopList.setAdapter(adapter);

        // Restores the scroll position saved under this class name by onClickItem before it left
        // for a shop screen.
        if(Companion.getSState().containsKey(getLocalClassName())){
            petshopList.getLayoutManager().onRestoreInstanceState((Parcelable) Companion.getSState().get(getLocalClassName()));
        }

        addHistory();
        model.loadPage();
    }

    @Override
    public void onClickItem(int position) {
        // A size above 2 means the adoption entries are still first, so positions 0 and 1 pick dog
        // or cat. After onLoadPage has removed them, the size is 2 and position 0 is the food
        // entry, which takes the else branch and navigates.
        if(petshopDataList.size() > 2) {
            switch (position) {
                case 0:
                    tagId = PetShopModel.Companion.getPET_TYPE_DOG();
                    model.getPets();
                    break;
                case 1:
                    tagId = PetShopModel.Companion.getPET_TYPE_CAT();
                    model.getPets();
                    break;
                default:
                    PetShop petshop = petshopDataList.get(position);
                    Intent intent = getIntent(petshop.getClassName());
                    String key = petshop.getParamKey();
                    // Only entries with a non-empty key add an extra, for example key "shopId"
                    // with the value stored on entry 3 or 4.
                    if (!key.isEmpty()) {
                        String value = petshop.getParamValue();
                        intent.putExtra(key, value);
                    }

                    // Matching on the translated title sends the extra category only for the food
                    // entry.
                    if(petshop.getTitle().equals(getString(R.string.OUAOUA_FOOD_TITLE))){
                        intent.putExtra("category", "37");
                    }

                    // Saved before leaving so that onCreate can restore this scroll position when
                    // the activity is rebuilt.
                    Companion.getSState().put(getLocalClassName(), petshopList.getLayoutManager().onSaveInstanceState());
                    goTo(intent);
                    break;
            }
        }else{
            PetShop petshop = petshopDataList.get(position);
            Intent intent = getIntent(petshop.getClassName());
            String key = petshop.getParamKey();
            if (!key.isEmpty()) {
                String value = petshop.getParamValue();
                intent.putExtra(key, value);
            }

            if(petshop.getTitle().equals(getString(R.string.OUAOUA_FOOD_TITLE))){
                intent.putExtra("category", "37");
            }

            Companion.getSState().put(getLocalClassName(), petshopList.getLayoutManager().onSaveInstanceState());
            goTo(intent);
        }
    }

    @Override
    public void onLoadPage(final JSONMap response) {
        canHavePet      = response.getBoolean("canHavePet");

        // Matches are collected first and removed afterwards, because removing from the list
        // inside the for-each over it would throw ConcurrentModificationException. The list is
        // only filled in onCreate, so removed entries stay gone for the life of this activity.
        if(!canHavePet) {
            List<PetShop> removeData = new ArrayList<>();
            for (PetShop petShop: petshopDataList) {
                if(petShop.getId() <= 2){
                    removeData.add(petShop);
                }
            }
            if(!removeData.isEmpty()) {
                for (PetShop petShop : removeData) {
                    petshopDataList.remove(petShop);
                }
            }
        }
        adapter.setPetShopList(petshopDataList);
    }

    @Override
    public void onGetPets(final JSONMap response) {
        // The reply holds parallel lists indexed by pet, and each is read at the same index i up
        // to the size of ids.
        List<Integer> ids          = response.getListInt("id");
        List<Integer> prices       = response.getListInt("price");
        List<Integer> bonuses      = response.getListInt("ba");
        List<String> names         = response.getListString("name");
        List<Integer> tags         = response.getListInt("tagId");
        final List<String> images  = new ArrayList<>(ids.size());

        pets = new ArrayList<Pet>(){
            {
                for(int i = 0; i < ids.size(); i++){
                    // Only pets whose tag equals the type chosen in onClickItem are kept; images
                    // gets a URL only for kept pets, so both lists share the same order.
                    if(tags.get(i) == tagId){
                        Pet pet = new Pet();
                        pet.setId(ids.get(i));
                        pet.setName(names.get(i));
                        pet.setBa(bonuses.get(i));
                        pet.setPrice(prices.get(i));
                        pet.setTagId(tags.get(i));
                        images.add(Site.getInstance().getBaseUrl()+"/modules/pet/img/body/"+String.valueOf(ids.get(i))+".png");
                        add(pet);
                    }
                }
            }
        };

        petShopFragment = new PetShopFragment();
        petShopFragment.setPets(pets);

        // onLoad() before the fetch and onLoadFinish() in its callback bracket the image download,
        // and the popup is shown only after that callback runs.
        onLoad();

        getMImage().loadImageFetchPopup(images, new Runnable() {
            @Override
            public void run() {
                onLoadFinish();
                petShopFragment.show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onAdopt(final JSONMap response) {
        boolean isAdopt = response.getBoolean("adopt");
        if(isAdopt){
            // Marks the pet as owned and invalidates the cached pet image at the global pet URL,
            // so it is fetched again.
            getMBimbo().setHavePet(true);
            getMImage().invalidate(Global.getUrlPet());

            SimpleFragment.getInstances(getString(R.string.OUAOUA_ADOPTION_TITLE), getString(R.string.OUAOUA_POPUP_SUCCESS))
                    .setOnClickCloseListener(new PopupFragment.OnClickCloseListener() {
                        @Override
                        public void onClickClose(PopupFragment popupFragment) {
                            // Reloading runs onLoadPage again, so a new canHavePet value can
                            // remove the adoption entries.
                            model.loadPage();
                            popupFragment.dismiss();
                        }
                    })
                    .show(getSupportFragmentManager());
        }else{
            // On refusal, the popup shows the server's info text, and the page is not reloaded.
            SimpleFragment.getInstances(getString(R.string.OUAOUA_ADOPTION_TITLE), response.getString("info"))
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public void onClickPetItem(int position) {
        if(petShopFragment != null){
            petShopFragment.dismiss();
        }

        // The position indexes pets, the filtered list handed to the popup, so it points at the
        // pet that was shown.
        petAdopId = pets.get(position).getId();
        petShopAdoptFragment = new PetShopAdoptFragment();
        petShopAdoptFragment.setBA(pets.get(position).getBa());
        petShopAdoptFragment.setPrice(pets.get(position).getPrice());
        petShopAdoptFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onImageLoad() {
        // Resizes the popup only if one has been created.
        if(petShopFragment != null)
            petShopFragment.resize();
    }

    /**
     * Takes a View, so it can be used as a layout onClick handler for the adoption dialog's
     * confirm button.
     */
    public void onPetAdopt(View view){
        if(petShopAdoptFragment != null) {
            String name = petShopAdoptFragment.getPetName();
            // A name made only of spaces counts as empty: the dialog shows an error and stays
            // open.
            if(name.trim().isEmpty()){
                petShopAdoptFragment.setError();
            }else{
                petShopAdoptFragment.dismiss();
                // The request is sent only after a pet has been picked, which leaves petAdopId
                // above 0.
                if (petAdopId > 0 && !name.isEmpty()) {
                    model.adopt(petAdopId, name);
                }
            }
        }
    }
}
