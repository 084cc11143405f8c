/*
 * Plays the trip games under Robolectric in landscape by driving their loops directly. A trip is
 * stored on Ana, Home's third town row opens the game room, and the room's single game row starts
 * the game screen. For the ski and gift games the test registers an accelerometer and sends its
 * events, advances the clock by 20 ms per frame and calls update and render itself. It reads
 * private fields through ReflectionHelpers to choose each tilt, and it answers the fan game from
 * its private patterns. Each test computes the expected BO and BA from the result and checks both
 * the win popup and Ana's JSON.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static lanvavel.mabimbo.android.TravelTest.viewWithText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.jeux.cadeaux.JeuxCadeauxActivity;
import lanvavel.mabimbo.android.old.activities.jeux.cadeaux.JeuxCadeauxGifts;
import lanvavel.mabimbo.android.old.activities.jeux.eventail.JeuxEventailActivity;
import lanvavel.mabimbo.android.old.activities.jeux.ski.JeuxSkiActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;

/**
 * The trips' games: during a trip, the game room of Home's trip town lists the trip's game, played on its screen and
 * paid by the stand-in from the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TripGamesTest {

    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        ana = StandIn.bimbo("Ana");
    }

    /** Home on her trip there: the game room of its town, whose only game is opened. */
    private <T extends CustomFragmentActivity> T game(int destId, Class<T> screen) throws Exception {
        // The trip is stored before Home opens so that the strip shows the trip's three towns, of
        // which position 2 is the game room.
        ana.put("trip", new JSONObject().put("destId", destId).put("level", 1).put("room", 1));
        HomeActivity home = StandIn.home();
        RecyclerView towns = home.findViewById(R.id.home_town);
        StandIn.waitFor(() -> towns.getAdapter().getItemCount() == 3);
        GameActivityTest.row(towns, 2).findViewById(R.id.adapter_home_action).performClick();
        GameActivity room = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView games = room.findViewById(R.id.game_list);
        // The test waits for exactly one game and for its holder to be bound, since the click
        // needs the row's view.
        StandIn.waitFor(() -> games.getAdapter().getItemCount() == 1 && games.findViewHolderForAdapterPosition(0) != null);
        games.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The game screen is built from the intent the room started, so it receives the room's
        // extras.
        return Robolectric.buildActivity(screen, shadowOf(room).getNextStartedActivity()).setup().get();
    }

    private SensorManager sensors;
    private Sensor tilt;

    /** The phone's accelerometer, there before the game's screen asks for it. */
    private void accelerometer() {
        // This must run before game() builds the screen, so that the screen finds an accelerometer
        // in the shadow manager when it registers.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(tilt);
    }

    /** The phone tilted to the right by lean (to the left when negative), whichever axis the screen reads. */
    private void tilt(float lean) {
        // A lean of 5 sends {-5, 5, 0}, and a lean of -5 sends {5, -5, 0}.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(tilt).setValues(new float[]{-lean, lean, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** One pass of the game's loop, which runs a frame each 20 ms. */
    private static void frame(MiniGameView view, Canvas canvas) {
        // The clock is advanced before update, so each update sees 20 ms more than the last one
        // did.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        view.update();
        view.render(canvas);
    }

    private static void won(CustomFragmentActivity game, String winnings) throws Exception {
        // The expected text fills the app's own format string with the winnings, so it matches the
        // popup's wording exactly.
        String text = game.getString(R.string.GAMES_MODEL_WIN, winnings);
        StandIn.waitFor(() -> game.popup != null && viewWithText(game.popup.popup, text) != null);
    }

    @Test
    public void onASkiTripTheSlalomIsSkiedToItsEndAndPaidByItsScore() throws Exception {
        // Owning product 401 lets the slalom start; without it the last test sees the no-ski
        // popup.
        ana.getJSONArray("owned").put(new JSONObject().put("buyId", 90).put("productId", 401).put("quantity", 1));
        accelerometer();
        JeuxSkiActivity ski = game(6, JeuxSkiActivity.class);
        sensors.unregisterListener((SensorEventListener) null); // the screen's listener before its game (a device refuses it)
        View play = ski.findViewById(R.id.ski_imageButtonPlay);
        StandIn.waitFor(play::hasOnClickListeners);
        // Ana has 1180 BO once the screen is ready, the figure that the payout is added to below.
        assertEquals(1180, ana.getInt("bo"));

        play.performClick();
        FrameLayout frame = ski.findViewById(R.id.ski_frameLayoutBackground);
        // The slope view is the frame's last child, read after the play tap.
        MiniGameView slope = (MiniGameView) frame.getChildAt(frame.getChildCount() - 1);
        Object skier = slope.getComponents().get(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        float leaning = 0;
        // isStarted is checked after each frame, so the loop stops on the frame that ends the run.
        while (ski.isStarted) { // the game's loop: a frame each 20 ms, the phone tilted towards the gate
            frame(slope, canvas);
            Rect gate = ReflectionHelpers.getField(skier, "mRectDrapeau");
            // x is the skier's centre: its left edge plus half its bitmap's width.
            float x = ReflectionHelpers.<Float>getField(skier, "skieurX") + ReflectionHelpers.<Bitmap>getField(skier, "mBitmapSkieur").getWidth() / 2f;
            // Within 2 px of the gate's centre the lean is 0; otherwise it is a full 5 towards the
            // gate, so a gate centred at 200 with the skier at 180 gives 5.
            float lean = Math.abs(gate.centerX() - x) < 2 ? 0 : gate.centerX() < x ? -5 : 5;
            // An event is sent only when the lean changes, so a held lean stays in force between
            // frames.
            if (lean != leaning) tilt(lean);
            leaning = lean;
        }
        // score is a static field of the ski screen, read once the loop has ended.
        int score = JeuxSkiActivity.score;
        if (score < 100) { // the gates are random: a run that passes too few of them is lost and pays nothing
            StandIn.waitFor(() -> ski.popup != null && viewWithText(ski.popup.popup, ski.getString(R.string.GAMES_MODEL_LOOSE)) != null);
            assertEquals(1180, ana.getInt("bo"));
            return;
        }
        // A score of 750 pays 150 BO and 2 BA, and 375 pays 75 BO and 1 BA. A score of 300 pays 60
        // BO and no BA, because 600 / 750 is 0 in integer division, so the BA line is left out of
        // the expected text.
        int paid = Math.round(150f * score / 750), ba = 2 * score / 750;
        won(ski, "+" + paid + " BO" + (ba > 0 ? "\n+" + ba + " BA" : ""));
        assertEquals(1180 + paid, ana.getInt("bo"));
        assertEquals(40 + ba, ana.getInt("ba"));
    }

    @Test
    public void onAChinaTripTheFanIsPlayedFromItsSeedsAndPaidByTheStepsFound() throws Exception {
        JeuxEventailActivity fan = game(4, JeuxEventailActivity.class);
        // The play button is tapped only once seeds is set.
        StandIn.waitFor(() -> ReflectionHelpers.getField(fan, "seeds") != null);
        assertEquals(1180, ana.getInt("bo"));
        fan.findViewById(R.id.eventail_imageButtonPlay).performClick();
        List<Button> buttons = ReflectionHelpers.getField(fan, "buttons");
        for (int step = 0; step < 6; step++) { // five steps found from the example shown, the last one left to run out
            int shown = step;
            // shown copies step for the lambda; each step is answered only after etape equals it
            // and good is false.
            StandIn.waitFor(() -> ReflectionHelpers.<Integer>getField(fan, "etape") == shown && !ReflectionHelpers.<Boolean>getField(fan, "good"));
            // Each step is answered by tapping the button at every index of patternsToFind; step 5
            // is waited for but never answered.
            if (step < 5) for (int pattern : ReflectionHelpers.<List<Integer>>getField(fan, "patternsToFind")) buttons.get(pattern).performClick();
        }
        // The last step's patterns are saved before the win popup, to be tapped after the results
        // have been sent.
        List<Integer> last = ReflectionHelpers.getField(fan, "patternsToFind");
        // Five steps found pay 125 BO and 1 BA.
        won(fan, "+125 BO\n+1 BA");
        assertEquals(1180 + 125, ana.getInt("bo"));

        for (int pattern : last) buttons.get(pattern).performClick(); // the last step's patterns found once the results are sent
        // The main looper runs 3 s ahead and StandIn.settle follows, so a second sending of
        // results would already have happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past a won step's pause
        StandIn.settle();
        assertTrue("the win stays shown, the results not sent again", viewWithText(fan.popup.popup, fan.getString(R.string.GAMES_MODEL_WIN, "+125 BO\n+1 BA")) != null);
        // BO stays at 1305, which is 1180 + 125.
        assertEquals(1180 + 125, ana.getInt("bo"));
    }

    @Test
    public void onAChristmasTripTheGiftsCaughtInTheStockingAreCountedAndPaid() throws Exception {
        accelerometer();
        JeuxCadeauxActivity gifts = game(3, JeuxCadeauxActivity.class);
        sensors.unregisterListener((SensorEventListener) null); // the screen's listener before its basket (a device refuses it)
        View play = gifts.findViewById(R.id.cadeaux_imageButtonPlay);
        StandIn.waitFor(play::hasOnClickListeners);
        int bo = ana.getInt("bo"), ba = ana.getInt("ba");
        assertTrue(play.isShown() && play.isEnabled());

        play.performClick();
        FrameLayout frame = gifts.findViewById(R.id.cadeaux_frameLayoutBackground);
        MiniGameView sky = (MiniGameView) frame.getChildAt(0);
        Object falling = sky.getComponents().get(0);
        // The stocking's rect is read once, from component 1, and its centre is read again every
        // frame.
        Rect stocking = ReflectionHelpers.getField(sky.getComponents().get(1), "mRect");
        Canvas canvas = new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        // Each frame picks the lowest unbroken gift, the one with the largest bottom. The lean is
        // that gift's horizontal distance from the stocking divided by 10, clamped to ±5: 30 px to
        // the right gives 3 and 80 px gives 5. With no gift falling, the phone is held level.
        while (gifts.isStarted) { // the phone tilted to keep the stocking under the lowest gift to catch
            frame(sky, canvas);
            Rect gift = null;
            for (JeuxCadeauxGifts g : ReflectionHelpers.<List<JeuxCadeauxGifts>>getField(falling, "listGifts"))
                if (!g.isBroken() && (gift == null || g.getRect().bottom > gift.bottom)) gift = g.getRect();
            tilt(gift == null ? 0 : Math.max(-5, Math.min(5, (gift.centerX() - stocking.centerX()) / 10f)));
        }
        int score = ReflectionHelpers.getField(falling, "score");
        assertTrue(score >= 5); // won from 5 gifts of 25
        // A score of 13 pays 78 BO and 26 / 25 = 1 BA; a score of 12 pays 72 BO, and its expected
        // text has no BA line.
        int paid = 6 * score, won = 2 * score / 25; // its share of 150 BO and 2 BA
        won(gifts, "+" + paid + " BO" + (won > 0 ? "\n+" + won + " BA" : ""));
        // bo and ba were read just before play, so only the game's payout is checked.
        assertEquals(bo + paid, ana.getInt("bo"));
        assertEquals(ba + won, ana.getInt("ba"));
    }

    @Test
    public void withoutSkisTheSlalomSendsToTheSkiShopAndAnotherTripsGameIsRefused() throws Exception {
        JeuxSkiActivity ski = game(6, JeuxSkiActivity.class);
        // Without skis in owned, the ski screen shows the no-ski popup instead of starting the
        // game.
        StandIn.waitFor(() -> ski.popup != null && viewWithText(ski.popup.popup, ski.getString(R.string.MONTAGNE_NO_SKI_INFOS)) != null);
        ski.popup.getButton(0).performClick();
        Intent shop = shadowOf(ski).getNextStartedActivity();
        assertEquals(ShopProductsActivity.class.getName(), shop.getComponent().getClassName());
        // The popup's first button opens the product shop with this shopId extra.
        assertEquals("s-4_tpi-16", shop.getStringExtra("shopId"));

        int bo = ana.getInt("bo");
        // The fan game, started directly with game 208 during the ski trip, is refused and leaves
        // BO unchanged.
        JeuxEventailActivity fan = Robolectric.buildActivity(JeuxEventailActivity.class,
                new Intent(ski, JeuxEventailActivity.class).putExtra("game", "208")).setup().get();
        StandIn.waitFor(() -> fan.popup != null && viewWithText(fan.popup.popup, fan.getString(R.string.GAMES_MODEL_NOT_ALLOWED)) != null);
        assertEquals(bo, ana.getInt("bo"));
    }
}
