package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.activities.forum.index.ForumIndexActivity;
import lanvavel.mabimbo.android.old.activities.forum.post.ForumPostActivity;
import lanvavel.mabimbo.android.old.activities.forum.topic.ForumTopicActivity;
import lanvavel.mabimbo.android.old.lib.CustomPopup;

/**
 * The forum (drawer Forum): categories and forums, a forum's topics, a topic's posts; writing in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        Bimbo.Companion.getInstance().clear(); // as in a new process: no guest left by another test
    }

    @Test
    public void sheStartsATopicRepliesInItAndTheTopicShowsBothPostsInOrder() throws Exception {
        StandIn.storeAccount();
        ForumIndexActivity index = Robolectric.buildActivity(ForumIndexActivity.class).setup().visible().get();
        ListView forums = index.findViewById(R.id.ui_listView_listView);
        StandIn.waitFor(() -> forums.getAdapter() != null && forums.getChildCount() > 0);
        assertEquals(6, forums.getAdapter().getCount()); // two categories of two forums
        assertEquals("Entre bimbos", ((TextView) row(forums, 3)).getText().toString());
        row(forums, 5).performClick(); // Entraide
        ForumTopicActivity forum = open(index, ForumTopicActivity.class);
        ListView topics = forum.findViewById(R.id.forum_listView);
        StandIn.waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 2); // with "loading"

        entry(forum, "Nouveau sujet").performClick();
        forum.popup.getEditText(0).setText("Des robes pas chères");
        forum.popup.getEditText(1).setText("Où trouver des robes ?");
        forum.popup.getButton(0).performClick();
        said("Sujet créé.");
        StandIn.waitFor(() -> topics.getAdapter().getCount() == 3);
        assertEquals("Des robes pas chères", text(row(topics, 0), R.id.forum_textViewTopicsTitle));
        row(topics, 0).performClick();
        ForumPostActivity topic = open(forum, ForumPostActivity.class);
        ListView posts = topic.findViewById(R.id.forum_listView);
        StandIn.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 3); // with "previous" and "next"

        reply(topic);
        topic.popup.getEditText(1).setText("Au marché, le samedi.");
        topic.popup.getButton(0).performClick();
        said("Message envoyé.");
        StandIn.waitFor(() -> message(row(posts, 1)).contains("Au marché")); // alone on the last page
        row(posts, 0).performClick(); // "previous"
        StandIn.waitFor(() -> posts.getAdapter().getCount() == 4);
        assertTrue(message(row(posts, 1)).contains("Où trouver des robes ?"));
        assertTrue(message(row(posts, 2)).contains("Au marché, le samedi."));

        CustomPopup sent = topic.popup;
        row(posts, 2).findViewById(R.id.forumPost_imageButtonEdit).performClick();
        StandIn.waitFor(() -> topic.popup != sent);
        assertEquals("Au marché, le samedi.", topic.popup.getEditText(1).getText().toString());
        topic.popup.getEditText(1).setText("Au marché, le dimanche.");
        topic.popup.getButton(0).performClick();
        said("Message modifié.");
        JSONArray all = StandIn.state().getJSONArray("forumPosts");
        assertEquals("Au marché, le dimanche.", all.getJSONObject(all.length() - 1).getString("message"));
        row(posts, 1).findViewById(R.id.forumPost_imageButtonQuote).performClick(); // "Supprimer" on her first post
        topic.popup.getButton(0).performClick();
        said("Message supprimé.");
        StandIn.waitFor(topic::isFinishing); // the topic went with its first post
        assertEquals(6, StandIn.state().getJSONArray("forumPosts").length());
    }

    @Test
    public void aClosedTopicOffersNoReplyAndAnEmptyReplyOrOneToATopicClosedMeanwhileIsRefused() throws Exception {
        StandIn.storeAccount();
        ForumPostActivity closed = topic("2");
        assertNull(entry(closed, "Nouveau message"));

        ForumPostActivity topic = topic("3");
        reply(topic);
        topic.popup.getButton(0).performClick();
        said("Ton message est vide.");
        StandIn.state().getJSONArray("forumTopics").getJSONObject(2).put("closed", true); // by a moderator, meanwhile
        topic.popup.getEditText(1).setText("Sport !");
        topic.popup.getButton(0).performClick();
        said("Ce sujet est fermé.");
        assertEquals(6, StandIn.state().getJSONArray("forumPosts").length());
    }

    @Test
    public void aGuestIsSentHomeToFinalizeHerAccount() throws Exception {
        StartTest.newPlayer("Hana");
        ForumIndexActivity index = Robolectric.buildActivity(ForumIndexActivity.class).setup().get();
        StandIn.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Intent home = shadowOf(index).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("openFinalizeForm"));
        assertEquals(index.getString(R.string.FINALIZE_REGISTER_FORUM), home.getStringExtra("descriptionFinalize"));
        StandIn.popup(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), "RegistrationFragment");
    }

    private static ForumPostActivity topic(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPostActivity.class).putExtra("topicId", id);
        ForumPostActivity topic = Robolectric.buildActivity(ForumPostActivity.class, intent).setup().visible().get();
        ListView posts = topic.findViewById(R.id.forum_listView);
        StandIn.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
        return topic;
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().visible().get();
    }

    /** The list's row at this position, as its adapter makes it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String message(View row) {
        ViewGroup post = (ViewGroup) row;
        return shadowOf((WebView) post.getChildAt(post.getChildCount() - 1)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void said(String message) throws Exception {
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && message.equals(text(ShadowToast.getLatestToast().getView(), R.id.toad_txt).trim()));
        ShadowToast.reset();
    }

    /** The side menu's entry, if it is there. */
    private static View entry(Activity screen, String name) {
        RecyclerView drawer = screen.findViewById(R.id.slide);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (name.equals(text(drawer.getChildAt(i), R.id.adapter_menu_name))) return drawer.getChildAt(i);
        }
        return null;
    }

    /** Opens the reply popup from the side menu. */
    private static void reply(ForumPostActivity topic) throws Exception {
        entry(topic, "Nouveau message").performClick();
        StandIn.waitFor(() -> topic.popup != null && topic.popup.getEditText(1) != null);
    }
}
