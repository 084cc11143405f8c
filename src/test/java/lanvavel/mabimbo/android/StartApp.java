package lanvavel.mabimbo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.Global;

/**
 * The start command's host part (see README): runs the app from the manifest's launcher against the
 * stand-in game server whose port is given in -Dserver.port, logs in and reports the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", System.getProperty("server.port"));
        Global.setTarget(Global.URL_DEV_GAETAN_STABLE);
        Site.setTargetUrl(Global.getSiteUrl());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ((EditText) login.findViewById(R.id.connexion_email)).setText(System.getProperty("email", StandIn.EMAIL));
        ((EditText) login.findViewById(R.id.connexion_password)).setText(System.getProperty("password", StandIn.PASSWORD));
        login.findViewById(R.id.connexion_login).performClick();
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ((TextView) login.findViewById(R.id.connexion_error)).getText().length() > 0);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            System.out.println("LOGIN REFUSED: " + ((TextView) login.findViewById(R.id.connexion_error)).getText());
            return;
        }
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        long settled = System.currentTimeMillis() + 8000;
        StandIn.waitFor(() -> System.currentTimeMillis() > settled);

        Bimbo bimbo = Bimbo.Companion.getInstance();
        System.out.println("SCREEN " + home.getClass().getSimpleName() + ": bimbo " + bimbo.getName() + ", level " + bimbo.getLevel());
        StringBuilder texts = new StringBuilder();
        collect(home.getWindow().getDecorView(), texts);
        System.out.println("TEXTS" + texts);
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG target/home.png");
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
