package lanvavel.mabimbo.android.old.lib.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

/**
 * Dialog button handler that emails a bug report: device details, the exception's stack frames,
 * the last request content and the server response.
 */
class CustomFragmentActivity$3 implements DialogInterface.OnClickListener {

    final CustomFragmentActivity activity;
    final Exception exception;
    final CustomMap response;

    CustomFragmentActivity$3(CustomFragmentActivity activity, Exception exception, CustomMap response) {
        this.activity = activity;
        this.exception = exception;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String description = "";
        String debugInfo = "Debug-infos:";
        debugInfo += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
        debugInfo += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
        debugInfo += "\n Device: " + android.os.Build.DEVICE;
        debugInfo += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
        U.getHeight(activity.getWindow());
        debugInfo += "\n Resolution: " + U.getHeight(this.activity.getWindow()) + " / " + U.getWidth(this.activity.getWindow());
        debugInfo += "\n Activity: " + activity;
        // A null name or a zero id counts as unset and is left out of the report.
        if (this.activity.bimbo.getName() != null)
            debugInfo += "\n Bimbo name: " + this.activity.bimbo.getName();
        if (this.activity.bimbo.getId() != 0)
            debugInfo += "\n Bimbo id: " + this.activity.bimbo.getId();
        if (this.activity.bimbo.getUserId() != 0)
            debugInfo += "\n User id: " + this.activity.bimbo.getUserId();
        // If the package lookup fails, only the version line is dropped and the report is still
        // built.
        try {
            debugInfo += "\n Version: " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        description += debugInfo + "\n\n";
        // Only the stack frames go in the body; the exception's toString() goes in the subject
        // instead.
        StackTraceElement[] stack = exception.getStackTrace();
        for (StackTraceElement stackElement : stack) {
            description += stackElement + "\n";
        }
        if (this.activity.model != null)
            description += "\n\n\n" + this.activity.model.getRequestContent();
        // This is string concatenation, so a null response shows up as "null".
        description += "\n\n\n" + response;

        Intent i = new Intent(Intent.ACTION_SEND);
        // The RFC 822 MIME type steers the chooser towards email apps.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        // If this lookup fails, the intent is sent without a subject.
        try {
            i.putExtra(Intent.EXTRA_SUBJECT, "[" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "][" + Global.LANGUAGE + "] " + exception.toString());
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        i.putExtra(Intent.EXTRA_TEXT, description);
        // When no app can handle the intent, nothing is sent and no message is shown.
        try {
            activity.startActivity(Intent.createChooser(i, activity.getString(R.string.BUG_DESCRIPTION2)));
        } catch (ActivityNotFoundException ex) {

        }
    }
}
