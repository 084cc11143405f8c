/*
 * Tests the messaging and contact screens under Robolectric, checking both the toasts they show
 * and the messages and contacts arrays in StandIn.state(). Before each test the inbox is opened
 * and its list kept, so the tests share inbox and talks. talk(row) opens a conversation from that
 * list. write fills the new-message popup. said waits for one exact toast, then resets the toasts
 * so the next check sees only new ones. tap finds a side-menu entry by its label in whichever
 * drawer the screen has.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.ContactActivity;
import lanvavel.mabimbo.android.old.activities.messagerie.MessagerieActivity;
import lanvavel.mabimbo.android.old.activities.messagerie.MessagerieMessageActivity;

/**
 * Private messages (menu Messagerie): the inbox and its unread count, writing to a pseudo, a conversation
 * (reply, report, block, delete) and the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The first test replaces inbox with a reopened one; talks still holds the list of the inbox
     * opened before the test.
     */
    private MessagerieActivity inbox;
    private ListView talks;

    @Before
    public void open() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        inbox = inbox();
        talks = inbox.findViewById(R.id.messagerie_listView);
    }

    private static MessagerieActivity inbox() throws Exception {
        MessagerieActivity inbox = Robolectric.buildActivity(MessagerieActivity.class).setup().visible().get();
        ListView talks = inbox.findViewById(R.id.messagerie_listView);
        // The list counts as loaded once its adapter exists and every row is laid out, so
        // getChildAt by row index is valid afterwards.
        StandIn.waitFor(() -> talks.getAdapter() != null && talks.getChildCount() == talks.getAdapter().getCount());
        return inbox;
    }

    @Test
    public void aMessageToBiancaArrivesUnreadAndReadingATalkLowersTheCount() throws Exception {
        // The inbox starts with one unread talk, Chloé's, at the top.
        assertEquals("Messagerie (1 non lus)", text(inbox, R.id.messagerie_title));
        assertEquals("Chloé", text(talks.getChildAt(0), R.id.messagerie_textViewPseudo));
        write("Bianca", "On va au cinéma ?");
        said(" Message envoyé à Bianca.");
        StandIn.waitFor(() -> text(talks.getChildAt(0), R.id.messagerie_textViewPseudo).equals("Bianca"));
        // The newest message sits at index 0: Ana's to bimbo 2, unread, and Bianca's unread count
        // rises to 1.
        JSONObject sent = messages().getJSONObject(0);
        assertEquals(2, sent.getInt("toBimboId"));
        assertFalse(sent.getBoolean("read"));
        assertEquals(1, StandIn.bimbo("Bianca").getInt("unreadMessages"));

        // Bianca's talk has moved to row 0, so row 1 is the older talk; it opens with 2 lines, the
        // reply makes 3, and the reply goes to bimbo 3.
        MessagerieMessageActivity talk = talk(1);
        EditText reply = talk.findViewById(R.id.messagerie_editText);
        reply.setText("Oui, j'arrive !");
        talk.findViewById(R.id.messagerie_send).performClick();
        ListView lines = talk.findViewById(R.id.messagerie_listView);
        StandIn.waitFor(() -> lines.getAdapter().getCount() == 3);
        assertEquals(3, messages().getJSONObject(0).getInt("toBimboId"));
        // A fresh inbox re-reads the unread count, which reading the talk brought to 0.
        inbox = inbox();
        assertEquals("Messagerie (0 non lus)", text(inbox, R.id.messagerie_title));

        // Effacer reveals the delete icons on the rows; the wait covers the delay before they are
        // shown.
        tap(inbox, "Effacer");
        View trash = inbox.<ListView>findViewById(R.id.messagerie_listView).getChildAt(0).findViewById(R.id.messagerie_imageViewDelete);
        StandIn.waitFor(() -> trash.isShown());
        trash.performClick();
        said(" Message supprimé.");
        // Deleting keeps the message and records Ana's id 1 in its deletedBy array.
        assertEquals(1, messages().getJSONObject(0).getJSONArray("deletedBy").getInt(0));

        write("Bianca", "Il a dit \"oui\""); // quotes in the text
        said(" Message envoyé à Bianca.");
        // The stored content must keep its quotes unchanged.
        assertEquals("Il a dit \"oui\"", messages().getJSONObject(0).getString("content"));
    }

    @Test
    public void anUnknownPseudoAnEmptyTextAndABimboWhoBlocksHerAreRefused() throws Exception {
        write("Zoé", "Coucou");
        said(" Aucune bimbo ne s'appelle Zoé.\n");
        write("Dora", "Coucou"); // Dora has Ana on her blacklist
        said(" Dora ne veut pas de tes messages.\n");
        write("Bianca", " ");
        said(" Ton message est vide.\n");
        // After the three refusals the array must hold exactly 4 messages.
        assertEquals(4, messages().length());
    }

    @Test
    public void inATalkHerMessageIsReportedSheIsBlockedAndTheTalkDeleted() throws Exception {
        // Row 0 is Chloé's talk.
        MessagerieMessageActivity talk = talk(0);
        ListView lines = talk.findViewById(R.id.messagerie_listView);
        lines.getChildAt(1).findViewById(R.id.message_linearLayoutBloc).performClick();
        StandIn.popup(talk, "SimpleOkCancelFragment").findViewById(R.id.fragment_simple_ok_cancel_button_cancel).performClick();
        said(" Le message a été signalé, merci.");
        assertEquals(1, messages().getJSONObject(0).getInt("reportedBy"));

        talk.findViewById(R.id.messagerie_relativeTop).performClick();
        StandIn.popup(talk, "ContactInfoFragment").findViewById(R.id.contact_action_challenge).performClick();
        ViewGroup box = StandIn.popup(talk, "SimpleFragment").findViewById(R.id.fragment_simple_view);
        // The stake row is the last child of the popup's view, and its last button stakes 0 BO.
        ViewGroup stake = (ViewGroup) box.getChildAt(box.getChildCount() - 1);
        stake.getChildAt(stake.getChildCount() - 1).performClick(); // "Miser 0 BO"
        said(" Tu as défié Chloé pour 0 BO !");
        assertEquals(1, StandIn.bimbo("Chloé").getInt("newChallenges"));

        talk.findViewById(R.id.messagerie_relativeTop).performClick();
        StandIn.popup(talk, "ContactInfoFragment").findViewById(R.id.contact_action_blacklist).performClick();
        said(" Chloé a été bloquée.");

        tap(talk, "Supprimer");
        // Supprimer opens the activity's own popup field, whose button 0 confirms the deletion.
        talk.popup.getButton(0).performClick();
        said(" Messages supprimés.");
        StandIn.waitFor(() -> lines.getAdapter().getCount() == 0);
        // Index 1 of messages is marked deletedBy 1, and a fresh inbox's first row is Bianca's;
        // text returns the first matching view in the list.
        assertEquals(1, messages().getJSONObject(1).getJSONArray("deletedBy").getInt(0));
        assertEquals("Bianca", text(inbox().findViewById(R.id.messagerie_listView), R.id.messagerie_textViewPseudo));
    }

    @Test
    public void aContactIsAddedByPseudoAnUnknownOneRefusedAndSheIsRemoved() throws Exception {
        // visible() is called so that the drawer and list rows get laid out and can be found by
        // index.
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().visible().get();
        tap(contacts, "Ajouter un contact");
        View add = StandIn.popup(contacts, "SimpleStringEditFragment");
        ((EditText) add.findViewById(R.id.string_text)).setText("Zoé");
        add.findViewById(R.id.string_valid).performClick();
        // The popup stays open after a refusal, so the same fields are filled again.
        said(" Aucune bimbo ne s'appelle Zoé.");
        ((EditText) add.findViewById(R.id.string_text)).setText("Bianca");
        add.findViewById(R.id.string_valid).performClick();
        said(" Bianca a été ajoutée à tes contacts.");
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        list.getChildAt(3).performClick(); // after the headers #, A and B
        StandIn.popup(contacts, "ContactInfoFragment").findViewById(R.id.contact_action_delete).performClick();
        said(" Bianca a été retirée de tes contacts.");
        // Removing Bianca leaves the contacts array with 2 entries.
        assertEquals(2, StandIn.state().getJSONArray("contacts").length());
    }

    @Test
    public void aContactAddedWhileTheBlackListIsShownIsListedAsAFriend() throws Exception {
        // A blacklist row for bimbo 3 gives the black list someone to show.
        StandIn.state().getJSONArray("contacts").put(new JSONObject().put("bimboId", 1).put("contactBimboId", 3).put("type", "blacklist"));
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().visible().get();
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0); // her contacts first
        tap(contacts, "Liste noire");
        // Chloé at child 4 shows that the black list is on screen before the add.
        StandIn.waitFor(() -> list.getChildCount() > 4 && "Chloé".equals(text(list.getChildAt(4), R.id.adapter_contact_name)));
        tap(contacts, "Ajouter un contact");
        View add = StandIn.popup(contacts, "SimpleStringEditFragment");
        ((EditText) add.findViewById(R.id.string_text)).setText("Bianca");
        add.findViewById(R.id.string_valid).performClick();
        said(" Bianca a été ajoutée à tes contacts.");
        list.getChildAt(3).performClick(); // after the headers #, A and B
        View info = StandIn.popup(contacts, "ContactInfoFragment");
        // The popup offers a friend's actions, with block shown and whitelist hidden, so Bianca
        // was added as a friend even though the black list was displayed.
        assertEquals(View.VISIBLE, info.findViewById(R.id.contact_action_blacklist).getVisibility()); // a friend's actions
        assertEquals(View.GONE, info.findViewById(R.id.contact_action_whitelist).getVisibility());
    }

    private MessagerieMessageActivity talk(int row) throws Exception {
        // Clicking with position and id both equal to row starts the talk's intent, which is then
        // built; two lines mean it has loaded.
        talks.performItemClick(talks.getChildAt(row), row, row);
        MessagerieMessageActivity talk = Robolectric.buildActivity(MessagerieMessageActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().visible().get();
        ListView lines = talk.findViewById(R.id.messagerie_listView);
        StandIn.waitFor(() -> lines.getAdapter() != null && lines.getChildCount() == 2);
        return talk;
    }

    private void write(String pseudo, String message) throws Exception {
        // The popup is opened only if it is not already shown, so writes that follow a refusal
        // reuse it.
        if (inbox.getSupportFragmentManager().findFragmentByTag("messagerie") == null) tap(inbox, "Écrire");
        View popup = StandIn.popup(inbox, "messagerie");
        ((EditText) popup.findViewById(R.id.fragment_message_new_from)).setText(pseudo);
        ((EditText) popup.findViewById(R.id.fragment_message_new_message)).setText(message);
        popup.findViewById(R.id.fragment_message_new_action).performClick();
    }

    private static JSONArray messages() throws Exception {
        return StandIn.state().getJSONArray("messages");
    }

    private static String text(Object root, int id) {
        // Accepts either a view or an activity, reading from the activity's decor view.
        View v = root instanceof View ? (View) root : ((Activity) root).getWindow().getDecorView();
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void said(String message) throws Exception {
        // The match is on the untrimmed text, so callers' leading spaces and trailing newlines
        // must match exactly.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && message.equals(text(ShadowToast.getLatestToast().getView(), R.id.toad_txt)));
        // Reset so that a later said cannot match this same toast.
        ShadowToast.reset();
    }

    /** Taps the side menu's entry (either stack). */
    private static void tap(Activity screen, String entry) {
        // A screen carries its menu under one of two ids; slide is tried first.
        RecyclerView drawer = screen.findViewById(R.id.slide) != null ? screen.findViewById(R.id.slide) : screen.findViewById(R.id.drawer_left);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            // Every row with a matching label is clicked, not only the first.
            if (entry.equals(text(drawer.getChildAt(i), R.id.adapter_menu_name))) drawer.getChildAt(i).performClick();
        }
    }
}
