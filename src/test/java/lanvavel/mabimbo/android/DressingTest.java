/*
 * Dresses bimbos in DressingActivity and checks what the server JSON holds afterwards. open()
 * builds the screen and waits for the wardrobe's first list, and next() waits for the list to
 * change. category() opens a clothes category from the tiles, tap() tries on a piece, and save()
 * names and saves the outfit. menu() and wardrobeOf() move through the side menu or to the
 * boyfriend's or pet's wardrobe. Every open() replaces dressing and wardrobe, so the helpers act
 * on the newest screen.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.DressingActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.PetShopActivity;
import lanvavel.mabimbo.android.adapters.DressingCategoryAdapter;

/**
 * The dressing: the bimbo dresses in the clothes she owns, saves the outfit and wears it; its refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class DressingTest {

    private DressingActivity dressing;
    private ViewGroup wardrobe;
    /**
     * The object StandIn.bimbo gave for Ana. Tests read it back after the screens act to see what
     * was stored.
     */
    private JSONObject ana;

    /** Ana owns a top and a skirt of the fashion shop. */
    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        // Product 101 is a top and 103 a skirt, bought under buyIds 1 and 2.
        ana = StandIn.bimbo("Ana").put("owned", new JSONArray("[{buyId: 1, productId: 101, quantity: 1}, {buyId: 2, productId: 103, quantity: 1}]"));
    }

    /** Opens the dressing and waits for its wardrobe to open on the categories. */
    private RecyclerView open(Intent intent) throws Exception {
        dressing = Robolectric.buildActivity(DressingActivity.class, intent).setup().get();
        wardrobe = dressing.findViewById(R.id.dressing_wardrobe);
        StandIn.waitFor(() -> wardrobe.isShown());
        // The wardrobe first shows the category tiles, and that is the list returned.
        return next(null);
    }

    /** From Home, the menu's "Ma chambre": her dressing. */
    private void room(HomeActivity home) throws Exception {
        home.findViewById(R.id.fab_menu).performClick();
        RecyclerView menu = StandIn.popup(home, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        // Row 0 of the menu is "Ma chambre"; the intent it starts opens the dressing.
        menu.getChildAt(0).performClick();
        open(shadowOf(home).getNextStartedActivity());
    }

    /** Waits for the wardrobe to show another list than this one, and gives it. */
    private RecyclerView next(RecyclerView before) throws Exception {
        // A new list is recognised by an adapter different from before's. With no earlier list,
        // any list with an adapter and at least one row counts.
        StandIn.waitFor(() -> list() != null && list().getAdapter() != (before == null ? null : before.getAdapter()) && list().getChildCount() > 0);
        return list();
    }

    private RecyclerView list() {
        // null while the wardrobe has no child yet.
        return wardrobe.getChildCount() == 0 ? null : (RecyclerView) wardrobe.getChildAt(0);
    }

    /** Opens a category of the wardrobe (its tiles: Hauts, Jupes, Chaussures) and gives its clothes. */
    private RecyclerView category(int index) throws Exception {
        RecyclerView categories = list();
        // When a clothes or outfits list is showing, "Mes vêtements" in the side menu brings the
        // category tiles back first.
        if (!(categories.getAdapter() instanceof DressingCategoryAdapter)) {
            menu(0);
            categories = next(categories);
        }
        categories.getChildAt(index).findViewById(R.id.adapter_chambre_category_image).performClick();
        // For example, category(0) taps the first tile and returns the tops.
        return next(categories);
    }

    private static void tap(RecyclerView clothes, int index) {
        clothes.getChildAt(index).findViewById(R.id.adapter_chambre_cloth_image).performClick();
    }

    private View save(String name) throws Exception {
        // fab_valid opens the save popup, registered under the tag spelled as here.
        dressing.findViewById(R.id.fab_valid).performClick();
        View popup = StandIn.popup(dressing, "saveDressFragement");
        ((EditText) popup.findViewById(R.id.dressing_save_name)).setText(name);
        popup.findViewById(R.id.dressing_save_action).performClick();
        // The popup is returned so a test can read the name field's error.
        return popup;
    }

    private static String toast() throws Exception {
        // Takes the latest toast, even an old one, so tests reset ShadowToast before a step whose
        // toast must be told apart from an earlier one.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        return text(ShadowToast.getLatestToast().getView(), R.id.toad_txt);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** Taps an entry of the side menu (0: Mes vêtements, 1: Mes tenues, 4: Grenier). */
    private void menu(int row) {
        ((RecyclerView) dressing.findViewById(R.id.drawer_left)).getChildAt(row).performClick();
    }

    /** Scrolls the side menu down to the entry with this label (Animal, Petit ami) and opens the dressing that it starts. */
    private void wardrobeOf(int label) throws Exception {
        RecyclerView drawer = dressing.findViewById(R.id.drawer_left);
        // Scrolling to the end lays out the label's entry. StandIn.drawer gives the intent, and
        // open() then replaces dressing and wardrobe with the new screen.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        open(StandIn.drawer(dressing, label));
    }

    @Test
    public void theBimboPutsOnTwoPiecesAndWearsTheOutfitSheSaves() throws Exception {
        room(StandIn.home());

        RecyclerView tops = category(0);
        assertEquals(3, tops.getAdapter().getItemCount()); // to take off, her top, the top she hasn't
        tap(tops, 1);
        // Trying on a piece shows the save button.
        assertTrue(dressing.findViewById(R.id.fab_valid).isShown());
        // Category 1 is the skirts; row 1 is her skirt.
        tap(category(1), 1);
        save("Soirée");
        assertEquals("Tenue créée.", toast());

        JSONObject outfit = ana.getJSONArray("dresses").getJSONObject(0);
        assertEquals("Soirée", outfit.getString("name"));
        assertEquals(101, outfit.getJSONObject("layers").getInt("top"));
        assertEquals(103, outfit.getJSONObject("layers").getInt("skirt"));
        // The saved outfit is the one she now wears: her dressId is its bimboTenueid.
        assertEquals(outfit.getInt("bimboTenueid"), ana.getInt("dressId"));
        // Her worn layers point at the pictures of products 101 and 103.
        assertTrue(ana.getJSONObject("layers").getJSONObject("top").getString("picture").endsWith("/p101.png"));
        assertTrue(ana.getJSONObject("layers").getJSONObject("skirt").getString("picture").endsWith("/p103.png"));

        // Kept to tell when menu(1) has replaced the skirts with the outfits list.
        RecyclerView skirts = list();
        menu(1);
        assertEquals("Soirée", text(next(skirts).getChildAt(0), R.id.chambre_textViewDress));

        // the top she hasn't opens the fashion shop on its category
        tap(category(0), 2);
        // Row 2 is the top she lacks. The intent opens shop s-1 on category 18, the tops.
        Intent shop = shadowOf(dressing).getNextStartedActivity();
        assertEquals("s-1", shop.getStringExtra("shopId"));
        assertEquals(18, shop.getIntExtra("category", 0));
    }

    @Test
    public void herBoyfriendWearsTheShirtSavedAndHerPetTheOutfitChosenAfterSaving() throws Exception {
        HomeActivity home = StandIn.home("chloe@example.org", "chloe-pass-1");
        JSONObject chloe = StandIn.bimbo("Chloé").put("petSlots", 3);
        // she adopts a poodle at the pet shop: her new pet is the one that she dresses
        PetShopActivity shop = Robolectric.buildActivity(PetShopActivity.class).setup().get();
        // The pet shop lists four animals. The PetTest helpers choose the first, name it Médor,
        // close the shop and return the toast.
        StandIn.waitFor(() -> ((RecyclerView) shop.findViewById(R.id.petshop_list)).getChildCount() == 4);
        PetTest.name(PetTest.choose(shop, 0), "Médor");
        assertEquals("Bravo, tu as adopté un animal !", PetTest.close(shop));
        // Read after the adoption, so this is the new pet's JSON.
        JSONObject pet = chloe.getJSONObject("pet");
        room(home);
        wardrobeOf(R.string.ACCUEIL_TAB_BAR_HUSBAND);
        RecyclerView shirts = category(0);
        assertEquals(3, shirts.getAdapter().getItemCount()); // to take off, his white shirt, the checked one she hasn't
        tap(shirts, 1);
        save("Dîner");
        assertEquals("Tenue créée.", toast());
        // The boyfriend's outfit id is stored on Chloé, and the man at index 3 in the server's men
        // now wears product 801's picture.
        assertEquals(1, chloe.getInt("boyfriendDressId"));
        assertTrue(StandIn.state().getJSONArray("men").getJSONObject(3).getJSONObject("layers").getJSONObject("top").getString("picture").endsWith("/p801.png")); // Renan

        wardrobeOf(R.string.ACCUEIL_TAB_BAR_ANIMAL);
        // Only the pet's body is drawn before any clothes.
        StandIn.waitFor(() -> drawn() == 1); // its body
        tap(category(0), 1);
        StandIn.waitFor(() -> drawn() == 2); // and her red collar
        RecyclerView coats = category(1);
        tap(coats, 1);
        // Reset so toast() cannot return the "Tenue créée." left from the boyfriend's save.
        ShadowToast.reset();
        save("Promenade");
        assertEquals("Tenue créée.", toast());
        JSONObject worn = pet.getJSONObject("layers");
        assertTrue(worn.getJSONObject("collar").getString("picture").endsWith("/p851.png") && worn.getJSONObject("coat").getString("picture").endsWith("/p853.png"));
        menu(1);
        // next(coats) waits for the outfits to replace the coats list.
        RecyclerView outfits = next(coats);
        // Row 0 is selected first and then chosen. The reset in between makes the toast read the
        // choice's own.
        outfits.getChildAt(0).findViewById(R.id.chambre_relativeLayoutDressBackground).performClick();
        ShadowToast.reset();
        outfits.getChildAt(0).findViewById(R.id.chambre_imageButtonChoose).performClick();
        assertEquals("Ton animal porte sa nouvelle tenue.", toast());
        // The pet's outfit has id 2, after the boyfriend's 1. Chloé's own dressId stays unset,
        // which optInt gives as 0.
        assertEquals(2, pet.getInt("dressId"));
        assertEquals(0, chloe.optInt("dressId"));
    }

    /** The pictures that her figure shows (its layers that have one). */
    private int drawn() {
        // Each child of the figure is cast to ImageView, and only those with a drawable are
        // counted.
        ViewGroup figure = dressing.findViewById(R.id.dressing_bimbo);
        int n = 0;
        for (int i = 0; i < figure.getChildCount(); i++) if (((ImageView) figure.getChildAt(i)).getDrawable() != null) n++;
        return n;
    }

    @Test
    public void chloePutsOnHerSkirtAndTheFigureTurnedComesBackUpright() throws Exception {
        StandIn.bimbo("Chloé").getJSONArray("owned").put(new JSONObject("{buyId: 5, productId: 103, quantity: 1}"));
        room(StandIn.home("chloe@example.org", "chloe-pass-1"));
        View figure = dressing.findViewById(R.id.dressing_bimbo);
        StandIn.waitFor(() -> figure.isShown());
        // Two layers are drawn before the skirt, three after it.
        assertEquals(2, drawn()); // her body and head
        tap(category(1), 1);
        StandIn.waitFor(() -> drawn() == 3);

        ArrayList<View> rotate = new ArrayList<>();
        // The rotate button is found by its content description, "Pivoter".
        dressing.getWindow().getDecorView().findViewsWithText(rotate, "Pivoter", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        rotate.get(0).performClick();
        // One tap turns the figure to −90 degrees. Full screen brings it back to 0 and the
        // wardrobe shows again.
        assertEquals(-90F, figure.getRotation(), 0);
        dressing.findViewById(R.id.dressing_fullscreen).performClick();
        assertEquals(0F, figure.getRotation(), 0);
        assertTrue(figure.isShown());
        StandIn.waitFor(() -> wardrobe.isShown());
    }

    @Test
    public void anOutfitWithoutANameIsRefused() throws Exception {
        open(null);
        tap(category(0), 1);
        View popup = save("");
        // An empty name puts an error on the field itself rather than a toast.
        assertEquals(dressing.getString(R.string.DRESSING_ERROR_EMPTY_NAME), ((EditText) popup.findViewById(R.id.dressing_save_name)).getError().toString());

        ((EditText) popup.findViewById(R.id.dressing_save_name)).setText("   ");
        // A name of blanks gets past the field's empty check but is refused with a toast.
        popup.findViewById(R.id.dressing_save_action).performClick();
        assertEquals("Donne un nom à ta tenue.", toast());
        // Nothing was saved: there is either no dresses array or an empty one.
        assertEquals(0, ana.optJSONArray("dresses") == null ? 0 : ana.getJSONArray("dresses").length());
        // The top she tried on is not worn: her top layer's picture is still false.
        assertEquals(false, ana.getJSONObject("layers").getJSONObject("top").get("picture"));
    }

    @Test
    public void theOutfitSheWearsStaysAnotherIsDeleted() throws Exception {
        // Outfit 1 is the one she wears, so row 0 cannot be deleted.
        ana.put("dressId", 1).put("dresses", new JSONArray("[{bimboTenueid: 1, name: 'Soirée', character: 'bimbo', layers: {top: 101}},"
                + " {bimboTenueid: 2, name: 'Plage', character: 'bimbo', layers: {skirt: 103}}]"));
        RecyclerView categories = open(null);
        menu(1);
        RecyclerView outfits = next(categories);
        assertEquals("Soirée", text(outfits.getChildAt(0), R.id.chambre_textViewDress));

        // Each row is selected, deleted and confirmed in the popup. Row 0 is refused and row 1 is
        // removed; toasts are reset between the two.
        for (int row = 0; row < 2; row++) {
            outfits.getChildAt(row).findViewById(R.id.chambre_relativeLayoutDressBackground).performClick();
            outfits.getChildAt(row).findViewById(R.id.chambre_imageButtonDelete).performClick();
            StandIn.popup(dressing, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
            assertEquals(row == 0 ? "La tenue par défaut ne peut pas être supprimée." : "Tenue supprimée.", toast());
            ShadowToast.reset();
        }
        StandIn.waitFor(() -> outfits.getChildCount() == 1);
        assertEquals("Soirée", text(outfits.getChildAt(0), R.id.chambre_textViewDress));
        assertEquals(1, ana.getJSONArray("dresses").length());
    }

    @Test
    public void aPieceGoesUpToTheEmptyAttic() throws Exception {
        open(null);
        RecyclerView tops = category(0);
        // In Grenier mode, tapping a piece sends it to the attic; the first owned entry then gets
        // attic set to true.
        menu(4);
        tap(tops, 1);
        StandIn.waitFor(() -> ana.getJSONArray("owned").getJSONObject(0).optBoolean("attic"));
        ViewGroup attic = dressing.findViewById(R.id.dressing_attic);
        // The attic's second child is its list, holding the one piece.
        StandIn.waitFor(() -> attic.getChildCount() == 2 && ((RecyclerView) attic.getChildAt(1)).getChildCount() == 1);
        // The tops list loses her top, leaving only "take off" and the top she lacks: 3 → 2.
        StandIn.waitFor(() -> list().getAdapter().getItemCount() == 2); // to take off, the top she hasn't
    }
}
