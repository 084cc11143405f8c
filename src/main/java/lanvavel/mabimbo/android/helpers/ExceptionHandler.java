/*
 * Shows a dialog for any uncaught exception on the thread it is installed on and lets the user
 * send a report or restart. The dialog runs on a new thread that prepares its own Looper. The
 * report button builds a text from device data, the Bimbo singleton, the last request and response
 * recorded by Request, and the stack trace, then opens a send chooser. Cancelling, or failing to
 * show the dialog, starts ConnexionActivity and kills the process.
 */
package lanvavel.mabimbo.android.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.network.Request;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.lib.Global;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Used for the dialog theme, strings and package info, and as the origin of every activity
     * started here.
     */
    private Activity context;

    public ExceptionHandler(Activity context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // Printed first, so the trace reaches the log even if the dialog never appears.
        ex.printStackTrace();

        // The handler runs on the thread that threw. The dialog gets a fresh thread with its own
        // message loop.
        new Thread() {
            @Override
            public void run() {
                // A dialog can only be built on a thread with a Looper, so this must come before
                // the builder is created.
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));

                alertDialogBuilder.setTitle(context.getString(R.string.BUG_TITLE));
                alertDialogBuilder.setMessage(context.getString(R.string.BUG_DESCRIPTION));
                // Back and outside taps do nothing, so the user has to pick one of the two
                // buttons.
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton(context.getString(R.string.BUG_REPORT), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String description = "";

                        String debugInfo = "Debug-infos:";
                        debugInfo += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                        debugInfo += "\n OS API Level: " + Build.VERSION.SDK_INT;
                        debugInfo += "\n Device: " + Build.DEVICE;
                        debugInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

                        // Uses the system resources, so the size comes from the default display
                        // metrics rather than from the activity.
                        debugInfo += "\n Resolution: " + Resources.getSystem().getDisplayMetrics().widthPixels + " / " + Resources.getSystem().getDisplayMetrics().heightPixels;

                        debugInfo += "\n Activity: " + context;

                        Bimbo bimbo = Bimbo.Companion.getInstance();

                        // Each line is added only when the field is set: a name that is not null,
                        // or an id that is not zero.
                        if (bimbo.getName() != null)
                            debugInfo += "\n Bimbo name: " + bimbo.getName();
                        if (bimbo.getId() != 0)
                            debugInfo += "\n Bimbo id: " + bimbo.getId();
                        if (bimbo.getUserId() != 0)
                            debugInfo += "\n User id: " + bimbo.getUserId();

                        // If the package lookup fails, only the version line is left out and the
                        // report still goes on.
                        try {
                            debugInfo += "\n Version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        description += debugInfo + "\n\n";

                        // Request and response are added only when Request has recorded them.
                        if (Request.getLastRequest() != null)
                            description += "Request : " + Request.getLastRequest() + "\n\n";

                        if (Request.getLastResponse() != null)
                            description += "Response : " + Request.getLastResponse() + "\n\n";

                        description += Log.getStackTraceString(ex) + "\n";

                        // The message/rfc822 type limits the chooser to apps that handle mail.
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        try {
                            // The subject is built as "[versionName][language] " followed by the
                            // exception's toString. If the version lookup fails, no subject is
                            // set.
                            i.putExtra(Intent.EXTRA_SUBJECT, "[" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "][" + Global.LANGUAGE + "] " + ex.toString());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        i.putExtra(Intent.EXTRA_TEXT, description);
                        // The activity finishes only when the chooser starts. If no app takes it,
                        // the exception is swallowed and the activity stays.
                        try {
                            context.startActivity(Intent.createChooser(i, context.getString(R.string.BUG_DESCRIPTION2)));
                            context.finish();
                        } catch (ActivityNotFoundException e) {
                            // No app available to send the report
                        }
                    }
                });
                // Starts the login screen and then ends the process, so nothing runs after the
                // exit call.
                alertDialogBuilder.setNegativeButton(context.getString(R.string.ANNULER), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(context, ConnexionActivity.class);
                        context.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // If the dialog can't be shown, the code takes the same restart path as the cancel
                // button.
                try {
                    alertDialog.show();
                } catch (Exception e) {
                    Intent intent = new Intent(context, ConnexionActivity.class);
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }

                // Blocks this thread and dispatches the dialog's events until the process ends.
                Looper.loop(); //Loop in the message queue
            }
        }.start();
    }
}
