/*
 * Counts app launches in the private "apprater" preferences and shows a rating dialog once enough
 * launches and enough days have passed. app_launched is meant to run on each launch: it adds one
 * to the count, records the first-launch time if none is stored, saves both, and then calls
 * showRateDialog when both limits are met. The dialog's buttons write to the same three keys,
 * "dontshowagain", "launch_count" and "date_firstlaunch", so they decide whether later calls count
 * again, start over or stop.
 */
package lanvavel.mabimbo.android.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import lanvavel.mabimbo.android.R;

/**
 * Asks the player to rate the app once it has been launched often enough over enough days.
 * "Later" starts the count again; "Never" and rating stop the prompt for good.
 */
public class AppRater {
    private static final String PREFS = "apprater";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once rating or "Non merci" sets this flag, the count is never touched again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The count includes this launch, so the first call stores 1.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded, so the time of this call becomes the
        // start of the delay.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();

        // 24L makes the product a long: 3 days is 259,200,000 ms. The dialog shows on every launch
        // from the 7th that is at least 3 days after the first, until a button changes the stored
        // values. Closing the dialog without a button changes nothing, so it comes back on the
        // next launch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String name = context.getString(R.string.GAME_NAME);
        new AlertDialog.Builder(context)
                .setTitle("Noter " + name)
                .setMessage("Tu aimes " + name + " ? Prends un moment pour lui donner une note. Merci !")
                .setPositiveButton("Noter", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store is opened, so the prompt stops even
                        // when the store cannot be opened.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        try {
                            // The market URI points at this app's own package. When no activity
                            // can handle it, the exception is only printed and nothing else
                            // happens.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton("Plus tard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Plus tard" starts both limits over: 7 more launches and 3 more days
                        // counted from now.
                        prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
