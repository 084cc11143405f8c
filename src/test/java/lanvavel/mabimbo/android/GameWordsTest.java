/*
 * Plays four room games against the server StandIn runs: the dictation, the typewriter, the memory
 * pairs and the scratch card. It then checks bo and ba on the bimbo's record that StandIn keeps.
 * open() logs in, taps the action of row 5 of the home town strip and takes the room it starts.
 * Each test starts a game with play(room, row, class) and drives its views. end() waits for the
 * result popup, taps OK and takes the room that follows. The amounts start at 1200 BO, and each
 * play costs 10 BO, as the first asserts show.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.GameActivityTest.play;
import static lanvavel.mabimbo.android.GameActivityTest.room;
import static lanvavel.mabimbo.android.GameActivityTest.row;
import static lanvavel.mabimbo.android.GameActivityTest.viewWithText;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import java.util.List;

import lanvavel.mabimbo.android.old.activities.jeux.fautes.JeuxFautesActivity;
import lanvavel.mabimbo.android.old.activities.jeux.grattage.GrattageActivity;
import lanvavel.mabimbo.android.old.activities.jeux.kemo.JeuxKemoActivity;
import lanvavel.mabimbo.android.old.activities.jeux.rts.RTSActivity;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

/**
 * The games of memory, words and luck from the room: their results checked and paid by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameWordsTest {

    private GameActivity room;
    /**
     * Ana's record as StandIn holds it; the asserts read the values the server has changed on it.
     */
    private JSONObject ana;

    @Before
    public void open() throws Exception {
        StandIn.connect();
        ana = StandIn.bimbo("Ana");
        HomeActivity home = StandIn.home();
        row(home.findViewById(R.id.home_town), 5).findViewById(R.id.adapter_home_action).performClick();
        room = room(shadowOf(home).getNextStartedActivity());
    }

    /** Waits for the end popup with this text, taps its OK and goes back to the room. */
    private void end(CustomFragmentActivity game, String text) throws Exception {
        StandIn.waitFor(() -> game.popup != null && viewWithText(game.popup.popup, text) != null);
        game.popup.getButton(0).performClick();
        // OK starts the room again, so room is replaced here and later play calls use the room
        // that was just started.
        room = room(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aDictationWithOneMistakeIsPaidItsShareAndOneLeftAsShownIsLost() throws Exception {
        JeuxFautesActivity dictation = play(room, 9, JeuxFautesActivity.class);
        // The entry fee is taken before any answer: 1200 - 10 = 1190 BO.
        assertEquals(1200 - 10, ana.getInt("bo"));
        int[] fields = {R.id.fautes_editText1, R.id.fautes_editText2, R.id.fautes_editText3, R.id.fautes_editText4, R.id.fautes_editText5};
        // Index i of shown is the text field i opens with, and typed is what is entered there;
        // three fields are changed and two are kept as shown.
        String[] shown = {"robe", "rause", "achette", "colier", "fète"}, typed = {"robe", "rose", "achète", "colier", "fête"};
        for (int i = 0; i < 5; i++) {
            EditText field = dictation.findViewById(fields[i]);
            assertEquals(shown[i], field.getText().toString());
            field.setText(typed[i]);
        }
        dictation.findViewById(R.id.fab_valid_id).performClick();
        end(dictation, dictation.getString(R.string.GAMES_MODEL_WIN, "+80 BO"));
        // A win of +80 BO on 1190 leaves 1270, and ba is checked to read 40.
        assertEquals(1190 + 80, ana.getInt("bo"));
        assertEquals(40, ana.getInt("ba"));

        // the day's second play has the next text: its one right word of five loses
        dictation = play(room, 9, JeuxFautesActivity.class);
        // Only the fourth field is touched; it opens with "atant", which shows this play has a
        // different text from the first.
        assertEquals("atant", ((EditText) dictation.findViewById(R.id.fautes_editText4)).getText().toString());
        ((EditText) dictation.findViewById(R.id.fautes_editText4)).setText("l'attend"); // an apostrophe, still wrong
        dictation.findViewById(R.id.fab_valid_id).performClick();
        end(dictation, dictation.getString(R.string.GAMES_MODEL_LOOSE));
        // A loss pays nothing back: 1270 less the 10 BO entry gives 1260.
        assertEquals(1270 - 10, ana.getInt("bo"));
    }

    /** Types a word on the typewriter, after the letters that its line starts with. */
    private static void type(JeuxKemoActivity kemo, String word) throws Exception {
        // editText is a private field read by reflection; the wait keeps the read below from
        // returning null before the game has set it.
        StandIn.waitFor(() -> ReflectionHelpers.getField(kemo, "editText") != null);
        EditText keys = ReflectionHelpers.getField(kemo, "editText");
        // Starts at userWord's length so the letters already on the line are not typed twice. With
        // userWord "P" and word "PAPIERS!!", the characters of "APIERS!!" are appended one at a
        // time.
        for (int i = kemo.userWord.length(); i < word.length(); i++) keys.append(word.substring(i, i + 1));
    }

    @Test
    public void theTypewriterWordFoundWithinItsTriesPaysAndWrongWordsPastThemPayNothing() throws Exception {
        JeuxKemoActivity kemo = play(room, 7, JeuxKemoActivity.class);
        type(kemo, "PAPIERS!!");
        assertEquals("Essai 1 / 6", ((TextView) kemo.findViewById(R.id.kemo_textViewTries)).getText().toString());
        type(kemo, "PAILLETTE");
        end(kemo, kemo.getString(R.string.GAMES_MODEL_WIN, "+50 BO\n+1 BA"));
        // 1200 - 10 entry + 50 = 1240 BO, and the +1 BA takes ba from 40 to 41.
        assertEquals(1200 - 10 + 50, ana.getInt("bo"));
        assertEquals(41, ana.getInt("ba"));

        kemo = play(room, 7, JeuxKemoActivity.class);
        // Six wrong words, each typed after its line's starting letters, end in a loss: 1240 - 10
        // = 1230 BO, with ba left at 41.
        for (int i = 0; i < 6; i++) type(kemo, "BRAVO");
        end(kemo, kemo.getString(R.string.GAMES_MODEL_LOOSE));
        assertEquals(1240 - 10, ana.getInt("bo"));
        assertEquals(41, ana.getInt("ba"));
    }

    @Test
    public void theMemoryPairsAllFoundPayAndTheScratchCardPaysAQuarterAHeart() throws Exception {
        RTSActivity bag = play(room, 6, RTSActivity.class);
        GridView grid = bag.findViewById(R.id.rts_gridview);
        // The 16 card views must exist before getChildAt below can reach them.
        StandIn.waitFor(() -> grid.getChildCount() == 16);
        List<Integer> cards = bag.idGrid;
        // Clicks every pair of positions whose ids in idGrid are equal, lower position first.
        for (int a = 0; a < 16; a++)
            for (int b = a + 1; b < 16; b++)
                if (cards.get(a).equals(cards.get(b))) {
                    grid.getChildAt(a).performClick();
                    grid.getChildAt(b).performClick();
                }
        end(bag, bag.getString(R.string.GAMES_MODEL_WIN, "+60 BO\n+1 BA"));
        // 1190 + 60 = 1250 BO.
        assertEquals(1200 - 10 + 60, ana.getInt("bo"));

        GrattageActivity card = play(room, 8, GrattageActivity.class);
        ViewGroup frame = card.findViewById(R.id.grattage_frameLayoutBackground);
        StandIn.waitFor(() -> frame.getChildCount() > 0 && frame.getChildAt(0).getWidth() > 0);
        // x is used as both the X and the Y of each move, so the point lies 30% of the first
        // child's width in from its top-left corner.
        float x = frame.getChildAt(0).getWidth() * 0.3f; // within the part to scratch
        // 101 ACTION_MOVE events at that one point, each built with a down time of 0, the current
        // uptime as event time and meta state 0.
        for (int i = 0; i < 101; i++)
            frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, x, 0));
        int hearts = card.nbHearts;
        // The expected popup follows nbHearts read after scratching. With 2 hearts it is the win
        // text with "+20 BO", and bo ends at 1240 + 20 = 1260. With 0 it is the loss text and bo
        // stays at 1240.
        end(card, hearts > 0 ? card.getString(R.string.GAMES_MODEL_WIN, "+" + hearts * 10 + " BO") : card.getString(R.string.GAMES_MODEL_LOOSE));
        assertEquals(1250 - 10 + hearts * 10, ana.getInt("bo"));
    }
}
