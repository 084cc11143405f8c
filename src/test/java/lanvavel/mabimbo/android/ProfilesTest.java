/*
 * Exercises a bimbo's profile screens: moving to another profile and liking it, writing on her
 * wall, sending a message and adding a contact from the drawer, and taking a first star photo.
 * Each test starts from StandIn.connect and the HomeActivity that StandIn.home returns. Screens
 * are chained by building the next activity from the intent the previous one started. Results are
 * checked both on screen and in StandIn.state() and StandIn.bimbo(...). The private helpers find
 * views by text, popup tag or drawable, so tests tap the UI as a player would.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.StarActivity;
import lanvavel.mabimbo.android.activities.profiles.CommentActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.activities.profiles.PictureActivity;

/**
 * A bimbo's page: another's figures, a like counted once per visitor, her wall, a message and a contact
 * from her page; star photos and the album.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * The home screen whose started intents open the profile.
     */
    private HomeActivity home;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        home = StandIn.home();
    }

    @Test
    public void aVisitorLikesAnotherProfileOnceAndWritesOnHerWall() throws Exception {
        home.findViewById(R.id.home_button_bimbo).performClick();
        // visible() attaches and shows the window, so lists and fab buttons are laid out and have
        // children to click.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        TextView name = profile.findViewById(R.id.my_profile_pseudo), likes = profile.findViewById(R.id.profile_waouh_count);
        StandIn.waitFor(() -> name.getText().toString().equals("Ana "));
        // The next-profile button is found by its drawable, because the fab container holds
        // several buttons sharing one id.
        fab(profile, R.drawable.ui_profile_next).performClick();
        StandIn.waitFor(() -> name.getText().toString().equals("Bianca "));
        assertEquals("Niveau 1", text(profile, R.id.profile_level));
        assertEquals("500 BO", text(profile, R.id.profile_bo));
        // Bianca starts with one like: Ana's tap makes 2, and a second tap is refused by toast,
        // leaving the count at 2 and the likedBy list at two entries.
        assertEquals("1", likes.getText().toString());

        profile.findViewById(R.id.profile_waouh).performClick();
        StandIn.waitFor(() -> likes.getText().toString().equals("2"));
        profile.findViewById(R.id.profile_waouh).performClick();
        // The toast text begins with a space, so the comparison includes it.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && text(ShadowToast.getLatestToast().getView(), R.id.toad_txt).equals(" Tu as déjà dit waouh à Bianca."));
        assertEquals("2", likes.getText().toString());
        assertEquals(2, StandIn.bimbo("Bianca").getJSONArray("likedBy").length());

        tap(profile, "Commentaires");
        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = wall.findViewById(R.id.comment_list);
        // The wall has two comments before writing; the new one shows first, giving three rows
        // with Ana's name at the top.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        write(wall, "Trop belle !");
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("Ana", text(list.getChildAt(0), R.id.comment_name));
        // The wallComs count after the valid comment is kept, so the blank one can be shown to add
        // nothing.
        int coms = StandIn.state().getJSONArray("wallComs").length();

        // A comment of spaces only is refused with the PROFIL_COMS_COMMENT_ADD_COM_FAIL text.
        write(wall, "  ");
        said(wall, wall.getString(R.string.PROFIL_COMS_COMMENT_ADD_COM_FAIL));
        assertEquals(coms, StandIn.state().getJSONArray("wallComs").length());
    }

    @Test
    public void fromAnotherProfileAMessageGoesToHerAndSheIsAddedOnceToTheContacts() throws Exception {
        // as the ranking and the contacts open a profile
        Intent intent = new Intent(home, MyProfileActivity.class).putExtra("bimboId", 3);
        // Opening with a bimboId extra shows that bimbo's profile, here id 3, Chloé.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().visible().get();
        StandIn.waitFor(() -> text(profile, R.id.my_profile_pseudo).equals("Chloé "));

        tap(profile, "Envoyer un message");
        View message = StandIn.popup(profile, "MessageNewFragment");
        assertEquals("Chloé", text(message, R.id.fragment_message_new_from));
        ((EditText) message.findViewById(R.id.fragment_message_new_message)).setText("Coucou !");
        message.findViewById(R.id.fragment_message_new_action).performClick();
        said(profile, "Message envoyé à Chloé.");
        // The first entry of messages is the one just sent: addressed to id 3, and counted as one
        // unread message for Chloé.
        JSONObject sent = StandIn.state().getJSONArray("messages").getJSONObject(0);
        assertEquals(3, sent.getInt("toBimboId"));
        assertEquals("Coucou !", sent.getString("content"));
        assertEquals(1, StandIn.bimbo("Chloé").getInt("unreadMessages"));

        tap(profile, "Ajouter en ami");
        said(profile, "Chloé a été ajoutée à tes contacts.");
        tap(profile, "Ajouter en ami");
        said(profile, "Chloé est déjà dans tes contacts.");
        // After two taps on add, contacts still holds 3 entries, so the second tap added none.
        assertEquals(3, StandIn.state().getJSONArray("contacts").length());
    }

    @Test
    public void theFirstStarPhotoIsFreeAndShowsInTheAlbum() throws Exception {
        StandIn.bimbo("Ana").put("level", 6); // every star lets her in
        StarActivity star = Robolectric.buildActivity(StarActivity.class).setup().visible().get();
        View offer = StandIn.popup(star, "StarNewFragment");
        // The first photo costs 0 BO, so Ana's 1200 BO is unchanged after the shot.
        assertEquals(true, text(offer, R.id.star_desc).endsWith("coûte 0 BO."));
        offer.findViewById(R.id.star_action).performClick();
        star.findViewById(R.id.fab_valid).performClick();
        StandIn.waitFor(() -> text(StandIn.popup(star, "StarNewFragment"), R.id.star_desc).startsWith("Photo réussie"));
        assertEquals(1200, StandIn.bimbo("Ana").getInt("bo"));

        // After success, the same action button starts PictureActivity, which is built from that
        // intent.
        StandIn.popup(star, "StarNewFragment").findViewById(R.id.star_action).performClick();
        PictureActivity album = Robolectric.buildActivity(PictureActivity.class, shadowOf(star).getNextStartedActivity()).setup().visible().get();
        // "1/1" means the album holds one photo, the one just taken.
        StandIn.waitFor(() -> text(album, R.id.picture_count).equals("1/1"));
        assertEquals("Mes photos", text(album, R.id.picture_title));
    }

    /**
     * Accepts a View, or an ApplicationActivity searched from its decor view; any other type fails
     * the cast.
     */
    private static String text(Object root, int id) {
        View v = root instanceof View ? (View) root : ((ApplicationActivity) root).getWindow().getDecorView();
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a SimpleFragment popup whose description equals the message, so a popup still
     * showing older text keeps the wait going.
     */
    private static void said(ApplicationActivity screen, String message) throws Exception {
        StandIn.waitFor(() -> message.equals(text(StandIn.popup(screen, "SimpleFragment"), R.id.fragment_simple_description)));
    }

    /**
     * Returns the fab button whose drawable was created from the given resource, or null when none
     * matches.
     */
    private static ImageButton fab(ApplicationActivity screen, int image) {
        ViewGroup fabs = screen.findViewById(R.id.fab);
        for (int i = 0; i < fabs.getChildCount(); i++) {
            ImageButton b = fabs.getChildAt(i).findViewById(R.id.fab_button_image);
            if (b != null && shadowOf(b.getDrawable()).getCreatedFromResId() == image) return b;
        }
        return null;
    }

    /** Taps the drawer's entry. */
    private static void tap(ApplicationActivity screen, String entry) {
        RecyclerView drawer = screen.findViewById(R.id.drawer_left);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (entry.equals(text(drawer.getChildAt(i), R.id.adapter_menu_name))) drawer.getChildAt(i).performClick();
        }
    }

    /**
     * Opens the EditTextFragment, fills and validates it, and does not wait for the result, so
     * callers wait on the list or a popup.
     */
    private static void write(CommentActivity wall, String text) throws Exception {
        wall.findViewById(R.id.comment_write).performClick();
        View popup = StandIn.popup(wall, "EditTextFragment");
        ((EditText) popup.findViewById(R.id.fragment_edit_text_edit)).setText(text);
        popup.findViewById(R.id.fragment_edit_text_valid).performClick();
    }
}
