package lanvavel.mabimbo.android.old.lib.activities;

import android.content.DialogInterface;

class CustomFragmentActivity$4 implements DialogInterface.OnClickListener {

    final CustomFragmentActivity activity;

    CustomFragmentActivity$4(CustomFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Navigates back first, then cancels, which also runs any cancel listener set on the
        // dialog.
        activity.goBack();
        dialog.cancel();
    }
}
