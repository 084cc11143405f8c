/*
 * Robolectric tests of the game room on a landscape 640×360 dp screen. @Before connects, taps
 * Home's town row 5 and keeps the started intent in toRoom, so the room can be rebuilt after time
 * or money changes. play() taps a game, builds its screen, waits for its start popup and taps
 * JOUER. won() waits for the win popup, taps its button and rebuilds the room from the intent the
 * game starts. The sudoku test solves the starting grid with solve() and types one wrong digit
 * first to check the refusal.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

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
import lanvavel.mabimbo.android.old.activities.jeux.mastermind.MastermindActivity;
import lanvavel.mabimbo.android.old.activities.jeux.sudoku.JeuxSudokuActivity;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

/**
 * The game room (town "game"): the stand-in's games, a sudoku solved and paid, a Diamind played once a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameActivityTest {

    /**
     * The intent that first opened the room, reused whenever a test rebuilds the room.
     */
    private Intent toRoom;
    private GameActivity room;
    private JSONObject ana;

    @Before
    public void open() throws Exception {
        StandIn.connect();
        ana = StandIn.bimbo("Ana");
        HomeActivity home = StandIn.home();
        // Row 5 of Home's town list holds the room; its action button starts the room.
        row(home.findViewById(R.id.home_town), 5).findViewById(R.id.adapter_home_action).performClick();
        toRoom = shadowOf(home).getNextStartedActivity();
        room = room(toRoom);
    }

    static GameActivity room(Intent intent) throws Exception {
        GameActivity room = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // The room counts as ready once its list has 10 games.
        StandIn.waitFor(() -> ((RecyclerView) room.findViewById(R.id.game_list)).getAdapter().getItemCount() == 10);
        return room;
    }

    /** The row of a list at this position, scrolled to. */
    static View row(RecyclerView list, int position) throws Exception {
        // A RecyclerView only makes holders for rows near the view, so the row is scrolled to and
        // its holder awaited before its itemView is used.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a game of the room; gives the game's screen that it starts, once the stand-in has answered. */
    static <T extends CustomFragmentActivity> T play(GameActivity room, int position, Class<T> game) throws Exception {
        row(room.findViewById(R.id.game_list), position).performClick();
        // The tap only records an intent; the game screen is built from it and its start popup
        // awaited.
        T screen = Robolectric.buildActivity(game, shadowOf(room).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> screen.popup != null);
        // The start popup's button is found by its JOUER text rather than by position.
        viewWithText(screen.popup.popup, screen.getString(R.string.JOUER)).performClick();
        return screen;
    }

    /** The view under v that shows this text. */
    static View viewWithText(View v, String text) {
        // contentEquals compares the characters alone, so a styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Depth-first in child order; the first matching view found is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (viewWithText(((ViewGroup) v).getChildAt(i), text) != null) return viewWithText(((ViewGroup) v).getChildAt(i), text);
        return null;
    }

    /** Waits for the win popup with this text, taps its OK and gives the room that the game goes back to. */
    private GameActivity won(CustomFragmentActivity game, String winnings) throws Exception {
        // The win text is the GAMES_MODEL_WIN string formatted with the winnings, so its exact
        // lines must match.
        String text = game.getString(R.string.GAMES_MODEL_WIN, winnings);
        StandIn.waitFor(() -> game.popup != null && viewWithText(game.popup.popup, text) != null);
        game.popup.getButton(0).performClick();
        Intent back = shadowOf(game).getNextStartedActivity();
        // The game's return intent names it in "lastGame" by its local class name.
        assertEquals(game.getLocalClassName(), back.getStringExtra("lastGame"));
        return room(back);
    }

    /** Taps a cell of the sudoku and types the digit in it. */
    private static void type(ViewGroup cell, int digit) {
        // Child 0 is tapped to select the cell and child 1 takes the key press; KEYCODE_0 + digit
        // gives KEYCODE_1 … KEYCODE_9 for 1 … 9.
        cell.getChildAt(0).performClick();
        cell.getChildAt(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit));
    }

    /** Fills the blanks of the grid (0) by backtracking. */
    private static boolean solve(int[][] g) {
        // Cells are scanned in row-major order (r = k / 9, c = k % 9); only the first blank is
        // tried here, and the recursion handles the rest.
        for (int k = 0; k < 81; k++) {
            int r = k / 9, c = k % 9;
            if (g[r][c] != 0) continue;
            for (int d = 1; d <= 9; d++) {
                boolean ok = true;
                for (int i = 0; i < 9; i++)
                    ok &= g[r][i] != d && g[i][c] != d && g[r / 3 * 3 + i / 3][c / 3 * 3 + i % 3] != d;
                if (ok) {
                    g[r][c] = d;
                    if (solve(g)) return true;
                }
            }
            // With no digit fitting, the cell is reset to 0 and false returns, so the caller tries
            // its next digit; the grid is filled in place.
            g[r][c] = 0;
            return false;
        }
        // Reached only when no blank is left, which ends the recursion with success.
        return true;
    }

    @Test
    public void aSudokuSolvedFromTheRoomIsPaidAndAWrongGridIsRefused() throws Exception {
        JeuxSudokuActivity sudoku = play(room, 3, JeuxSudokuActivity.class);
        // Starting the sudoku costs 30 BO.
        assertEquals(1200 - 30, ana.getInt("bo"));
        int[][] grid = new int[9][9];
        // The starting grid, with 0 for blanks, is copied so that solve() fills the copy and
        // leaves the screen's data alone.
        for (int i = 0; i < 81; i++) grid[i / 9][i % 9] = sudoku.matrixBegin.get(i / 9).get(i % 9);
        solve(grid);
        int blank = 0;
        while (sudoku.matrixBegin.get(blank / 9).get(blank % 9) != 0) blank++;
        // Every blank gets its solved digit except that one, which gets digit % 9 + 1, always a
        // different digit in 1–9: 4 becomes 5, 9 becomes 1.
        for (int i = 0; i < 81; i++)
            if (sudoku.matrixBegin.get(i / 9).get(i % 9) == 0)
                type(sudoku.matrixTextView.get(i / 9).get(i % 9), i == blank ? grid[blank / 9][blank % 9] % 9 + 1 : grid[i / 9][i % 9]);

        sudoku.findViewById(R.id.fab_valid_id).performClick();
        View refused = StandIn.popup(sudoku, "SimpleFragment");
        assertEquals(sudoku.getString(R.string.GAMES_SUDOKU_FALSE), ((TextView) refused.findViewById(R.id.fragment_simple_description)).getText().toString());
        // The refusal neither charges nor refunds: still 1170 BO.
        assertEquals(1170, ana.getInt("bo"));

        // Typing the correct digit over the wrong one completes the grid for the second check.
        type(sudoku.matrixTextView.get(blank / 9).get(blank % 9), grid[blank / 9][blank % 9]);
        sudoku.findViewById(R.id.fab_valid_id).performClick();
        won(sudoku, "+150 BO\n+2 BA");
        // 1170 + 150 = 1320 BO after the win.
        assertEquals(1170 + 150, ana.getInt("bo"));
        assertEquals(42, ana.getInt("ba"));
        // back in the room, the first return of the day counts an interstitial
        assertEquals(U.getCurrentDay() + "-0", room.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getString("adincube", null));
    }

    @Test
    public void aSecondDiamindTheSameDayIsRefusedUntilTheNextDay() throws Exception {
        // The screen's private solution field is read by reflection; each entry indexes the
        // colours array below.
        MastermindActivity diamind = play(room, 4, MastermindActivity.class);
        List<Integer> code = ReflectionHelpers.getField(diamind, "solution");
        int[] colours = {R.id.mastermind_imageViewPink, R.id.mastermind_imageViewRed, R.id.mastermind_imageViewOrange,
                R.id.mastermind_imageViewYellow, R.id.mastermind_imageViewGreen, R.id.mastermind_imageViewBlue};
        // One tap per colour of the code, in the code's order.
        for (int c : code) diamind.findViewById(colours[c]).performClick();
        ViewGroup firstTry = (ViewGroup) ((ViewGroup) diamind.findViewById(R.id.mastermind_linearLayout)).getChildAt(9);
        // Child 9 of child 9 in the board layout is the button tapped to submit this first try.
        firstTry.getChildAt(9).performClick();
        room = won(diamind, "+100 BO\n+1 BA");
        // 1200 − 20 to play + 100 won = 1280 BO.
        assertEquals(1200 - 20 + 100, ana.getInt("bo"));

        // The second tap the same day only shows the refusal popup; no game screen is started.
        row(room.findViewById(R.id.game_list), 4).performClick();
        View refused = StandIn.popup(room, "SimpleFragment");
        assertEquals(room.getString(R.string.GAMES_MODEL_CANNOT_PLAY), ((TextView) refused.findViewById(R.id.fragment_simple_description)).getText().toString());
        assertNull(shadowOf(room).getNextStartedActivity());

        // After 24 × 3600 seconds the day limit no longer applies, so the refusal below comes from
        // the 5 BO balance.
        StandIn.later(24 * 3600);
        ana.put("bo", 5); // too little for any game's price
        // The room is rebuilt from toRoom so it reads the changed balance.
        room = room(toRoom);
        row(room.findViewById(R.id.game_list), 4).performClick();
        StandIn.popup(room, "SimpleFragment");
        assertNull(shadowOf(room).getNextStartedActivity());

        // With exactly 20 BO, the Diamind's price, the game starts and leaves 0, so a balance
        // equal to the price is enough.
        ana.put("bo", 20);
        room = room(toRoom);
        play(room, 4, MastermindActivity.class);
        assertEquals(0, ana.getInt("bo"));
    }
}
