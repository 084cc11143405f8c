package lanvavel.mabimbo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.Global;

/**
 * The start command's host part (see README): runs the app from the manifest's launcher against the
 * stand-in game server whose port is given in -Dserver.port, logs in and reports the home screen and
 * the popups shown over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        // System.setProperty rejects a null value, so the run needs -Dserver.port to be given.
        System.setProperty("http.proxyPort", System.getProperty("server.port"));
        Global.setTarget(Global.URL_DEV_GAETAN_STABLE);
        Site.setTargetUrl(Global.getSiteUrl());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is resolved by name from the manifest, so whichever activity is
        // declared as launcher is the one run; asSubclass fails if it isn't an Activity.
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ((EditText) login.findViewById(R.id.connexion_email)).setText(System.getProperty("email", StandIn.EMAIL));
        ((EditText) login.findViewById(R.id.connexion_password)).setText(System.getProperty("password", StandIn.PASSWORD));
        login.findViewById(R.id.connexion_login).performClick();
        // Login ends in one of two ways: a started screen, or an error text on the login screen.
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ((TextView) login.findViewById(R.id.connexion_error)).getText().length() > 0);
        // getNextStartedActivity consumes the intent; null here means the error text was what
        // ended the wait.
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            System.out.println("LOGIN REFUSED: " + ((TextView) login.findViewById(R.id.connexion_error)).getText());
            return;
        }
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A fixed eight seconds of running the looper lets Home's requests, popups and pictures
        // arrive before the report is taken.
        long settled = System.currentTimeMillis() + 8000;
        StandIn.waitFor(() -> System.currentTimeMillis() > settled);

        // The Bimbo singleton holds the player that the login loaded.
        Bimbo bimbo = Bimbo.Companion.getInstance();
        System.out.println("SCREEN " + home.getClass().getSimpleName() + ": bimbo " + bimbo.getName() + ", level " + bimbo.getLevel());
        StringBuilder texts = new StringBuilder();
        collect(home.getWindow().getDecorView(), texts);
        System.out.println("TEXTS" + texts);
        View root = home.getWindow().getDecorView();
        // The bitmap is the decor view's size, e.g. 1280 by 720 pixels for 640 by 360 dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // each popup shown over Home, in the order shown: its texts, and its window drawn over the screen; one dim
        // layer, behind the topmost popup that asks for it, as the window manager does
        List<Dialog> popups = new ArrayList<>();
        // -1 means no popup asks for dimming; within the loop a later flagged popup overwrites an
        // earlier one, so the topmost one wins.
        int dimmed = -1;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                popups.add(dialog);
                if ((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) dimmed = popups.size() - 1;
            }
        }
        for (int i = 0; i < popups.size(); i++) {
            View popup = popups.get(i).getWindow().getDecorView();
            // The builder is emptied and reused for each popup's texts.
            texts.setLength(0);
            collect(popup, texts);
            System.out.println("POPUP " + name((FragmentActivity) home, popups.get(i)) + ": TEXTS" + texts);
            if (i == dimmed) {
                // The dim layer is painted just before that popup, so it darkens the screen and
                // the popups below it but not that popup or any above it. dimAmount runs from 0 to
                // 1, e.g. 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (255 * popups.get(i).getWindow().getAttributes().dimAmount), 0, 0, 0));
            }
            canvas.save();
            // Each popup is centred: a 1280-pixel-wide screen and an 800-pixel-wide popup give a
            // left offset of 240; save and restore keep the shift from carrying over to the next
            // popup.
            canvas.translate((root.getWidth() - popup.getWidth()) / 2f, (root.getHeight() - popup.getHeight()) / 2f);
            popup.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory of the test run.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG target/home.png");
    }

    /** The popup's fragment class, or the dialog's own class for a dialog shown without a fragment. */
    private static String name(FragmentActivity home, Dialog dialog) {
        // A dialog shown through a DialogFragment is matched by identity with that fragment's
        // dialog.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog) {
                return fragment.getClass().getSimpleName();
            }
        }
        return dialog.getClass().getSimpleName();
    }

    /**
     * Gathers the texts of the visible part of a tree in drawing order, each prefixed with " | "
     * and with its line breaks turned into spaces.
     */
    private static void collect(View view, StringBuilder texts) {
        // An INVISIBLE or GONE view is skipped with its whole subtree, so hidden texts never
        // appear in the report.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
