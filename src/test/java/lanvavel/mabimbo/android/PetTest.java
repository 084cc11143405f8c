/*
 * Exercises three pet flows: adopting at PetShopActivity, feeding from HealthPetActivity, and
 * switching and unlocking slots in PetInfoActivity. Each test keeps the JSON object that
 * StandIn.bimbo("Ana") returns. It writes pets, owned food and slot figures into that object
 * before opening a screen, and reads bo, ba, pet and quantities back after the taps. The static
 * helpers chain one adoption: choose opens the naming popup, name submits it, and close reads the
 * answering popup and waits until it is removed.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.StandIn.text;
import static lanvavel.mabimbo.android.GameActivityTest.row;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.PetShopActivity;
import lanvavel.mabimbo.android.activities.profiles.HealthPetActivity;
import lanvavel.mabimbo.android.activities.profiles.PetActivity;
import lanvavel.mabimbo.android.activities.profiles.PetInfoActivity;

/** The pet: adopting one at the pet shop, her slots of pets, feeding the current one. */
@RunWith(RobolectricTestRunner.class)
public class PetTest {

    /**
     * Ana's account JSON, kept so tests can seed it and check what the app wrote into it.
     */
    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ana = StandIn.bimbo("Ana");
    }

    /**
     * Builds a pet entry with fixed typeId 3, tagId 29 and ba 5; only id, name and hunger vary
     * between tests.
     */
    private static JSONObject pet(int id, String name, int hunger) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("typeId", 3).put("tagId", 29).put("ba", 5).put("hunger", hunger);
    }

    @Test
    public void aNamedDogIsAdoptedForItsPriceAndShownOnThePetScreen() throws Exception {
        HomeActivity home = StandIn.home();
        home.findViewById(R.id.home_button_pet).performClick();
        PetShopActivity shop = Robolectric.buildActivity(PetShopActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView entries = shop.findViewById(R.id.petshop_list);
        // The shop list has four rows on entry; after the adoption below it drops to two.
        StandIn.waitFor(() -> entries.getChildCount() == 4);

        // no name: the popup says so and nothing is sent; the Labrador costs more than her 1200 BO
        View adopt = choose(shop, 1);
        // A name of one space counts as empty, so the error shows in the same popup and the test
        // can type again into it.
        name(adopt, " ");
        assertEquals("Donne un nom à ton animal.", text(adopt, R.id.fragment_pet_shop_adopt_error));
        name(adopt, "Rex");
        // Place 1 is the Labrador at 1500 BO; with 1200 BO the request is refused, and the next
        // two checks find BO and pet untouched.
        assertEquals("Il te faut 1500 BO pour adopter ce Labrador.", close(shop));
        assertEquals(1200, ana.getInt("bo"));
        assertNull(ana.optJSONObject("pet"));

        // Place 0 costs 600 BO and gives 5 BA: 1200 − 600 leaves 600 BO, and BA goes from 40 to
        // 45, as asserted below.
        adopt = choose(shop, 0);
        assertEquals("Adopter coûte 600 BO et rapporte 5 BA. Choisis son nom :", text(adopt, R.id.fragment_pet_shop_adopt_description));
        name(adopt, "Rex");
        assertEquals("Bravo, tu as adopté un animal !", close(shop));
        assertEquals(600, ana.getInt("bo"));
        assertEquals(45, ana.getInt("ba"));
        assertEquals("Rex", ana.getJSONObject("pet").getString("name"));
        // her one slot is taken: the shop no longer offers to adopt
        StandIn.waitFor(() -> entries.getChildCount() == 2);

        // The pet screen is built without an intent and is expected to show the name followed by a
        // space, "Rex ".
        PetActivity screen = Robolectric.buildActivity(PetActivity.class).setup().get();
        StandIn.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.pet_name).equals("Rex "));
    }

    /** Opens the dogs' list and picks the pet of this place; gives the naming popup. */
    static View choose(PetShopActivity shop, int place) throws Exception {
        ((RecyclerView) shop.findViewById(R.id.petshop_list)).getChildAt(0).performClick();
        // The dogs' popup fills its list asynchronously, so the helper waits for both entries
        // before tapping by place.
        RecyclerView dogs = StandIn.popup(shop, "PetShopFragment").findViewById(R.id.fragment_pet_shop_list);
        StandIn.waitFor(() -> dogs.getChildCount() == 2);
        // The click goes to the inner item view of the row, not to the row itself.
        dogs.getChildAt(place).findViewById(R.id.adapter_pet_shop_list_item).performClick();
        return StandIn.popup(shop, "PetShopAdoptFragment");
    }

    /** Types the pet's name in the naming popup and taps its button. */
    static void name(View adopt, String name) {
        EditText field = adopt.findViewById(R.id.fragment_pet_shop_adopt_name);
        field.setText(name);
        // The submit button is taken as the last child of the name field's parent, so this helper
        // depends on that layout order rather than on an id.
        ViewGroup form = (ViewGroup) field.getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    /**
     * Returns the SimpleFragment's description, then closes it and waits until the fragment is
     * removed; without the wait, the next popup lookup could find the old one.
     */
    static String close(PetShopActivity shop) throws Exception {
        View popup = StandIn.popup(shop, "SimpleFragment");
        String said = text(popup, R.id.fragment_simple_description);
        popup.findViewById(R.id.popup_img_close).performClick();
        StandIn.waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag("SimpleFragment") == null);
        return said;
    }

    @Test
    public void feedingHerPetWithOwnedFoodRaisesItsHunger() throws Exception {
        // Hunger 20 and one owned product 505 with quantity 1; the feeding below adds 40 and uses
        // up the item.
        ana.put("pet", pet(7, "Rex", 20)).put("owned", new JSONArray().put(new JSONObject().put("buyId", 1).put("productId", 505).put("quantity", 1)));
        // StandIn.home() is called before the health screen is built; its returned activity is not
        // used.
        StandIn.home();
        HealthPetActivity health = Robolectric.buildActivity(HealthPetActivity.class).setup().get();
        RecyclerView gauges = health.findViewById(R.id.profile_health_list);
        // Three gauges, the first being hunger, which reads 20/100 and brings the hungry message.
        StandIn.waitFor(() -> gauges.getChildCount() == 3);
        assertEquals("Faim : 20/100", text(gauges.getChildAt(0), R.id.health_desc));
        assertEquals("Ton animal ne va pas bien : il a faim.", text(health.getWindow().getDecorView(), R.id.profile_health_message));

        gauges.getChildAt(0).findViewById(R.id.health_button).performClick();
        RecyclerView food = StandIn.popup(health, "ProductUseFragment").findViewById(R.id.product_use_list);
        StandIn.waitFor(() -> food.getChildCount() == 1);
        food.getChildAt(0).performClick();
        // The confirmation appears in the same ProductUseFragment popup: hunger becomes 20 + 40 =
        // 60 and the owned quantity 1 − 1 = 0.
        StandIn.waitFor(() -> text(StandIn.popup(health, "ProductUseFragment"), R.id.action_info_desc).equals("Tu as utilisé Croquettes : +40 Faim."));
        assertEquals(60, ana.getJSONObject("pet").getInt("hunger"));
        assertEquals(0, ana.getJSONArray("owned").getJSONObject(0).getInt("quantity"));
        // The gauge is waited on rather than asserted, since the list is rebound after the change.
        StandIn.waitFor(() -> text(gauges.getChildAt(0), R.id.health_desc).equals("Faim : 60/100"));
    }

    @Test
    public void herSlotsShowHerPetsAndTheNextOneIsUnlockedOnceHerBankSumIsReached() throws Exception {
        // Two pets in two slots and 1000 BO bought at the bank. The list should show four rows:
        // the displayed pet, the other pet, a slot needing 3000 bought BO and an unavailable slot.
        ana.put("pet", pet(7, "Rex", 50)).put("otherPets", new JSONArray().put(pet(8, "Médor", 50))).put("petSlots", 2).put("bankBought", 1000);
        StandIn.home();
        PetInfoActivity info = Robolectric.buildActivity(PetInfoActivity.class).setup().get();
        RecyclerView slots = info.findViewById(R.id.pet_info_list);
        // The adapter count is awaited, so all four rows exist before any is read.
        StandIn.waitFor(() -> slots.getAdapter().getItemCount() == 4);
        assertEquals("Affiché", text(row(slots, 0), R.id.pet_info_info));
        assertEquals("Médor", text(row(slots, 1), R.id.pet_info_name));
        assertEquals("Achète 3000 BO à la banque pour débloquer cet emplacement.", text(row(slots, 2), R.id.pet_info_lock));
        assertEquals("Déjà acheté : 1000 BO", text(row(slots, 2), R.id.pet_info_info));
        assertEquals("Emplacement indisponible.", text(row(slots, 3), R.id.pet_info_lock));

        // Raising bankBought to 3000 meets row 2's threshold, so after the next rebind its lock
        // text becomes the unlock offer.
        ana.put("bankBought", 3000);
        // Row 1's action makes Médor the displayed pet, which puts her in the account's "pet"
        // entry.
        row(slots, 1).findViewById(R.id.pet_info_action).performClick();
        StandIn.waitFor(() -> text(row(slots, 1), R.id.pet_info_info).equals("Affiché"));
        assertEquals("Médor", ana.getJSONObject("pet").getString("name"));
        assertEquals("Tu peux débloquer cet emplacement.", text(row(slots, 2), R.id.pet_info_lock));

        // Buying the unlocked slot raises petSlots from 2 to 3, and row 2's action then reads
        // "Acheter".
        row(slots, 2).findViewById(R.id.pet_info_action).performClick();
        StandIn.waitFor(() -> text(row(slots, 2), R.id.pet_info_action).equals("Acheter"));
        assertEquals(3, ana.getInt("petSlots"));
    }
}
