/*
 * Shows a centered, long-duration toast inflated from the toast_custom layout, with a check icon,
 * a wrong icon or no icon beside the text. One static toast is shared by every call: each show
 * cancels the one still on screen before building a new one, so a new message replaces the old one
 * instead of queueing after it. The resource-id overloads resolve the string and pass it to the
 * matching String version.
 */
package lanvavel.mabimbo.android.old.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvavel.mabimbo.android.R;

public abstract class CustomToast {
    /**
     * Last toast shown from any caller; it is replaced on every show call.
     */
    private static Toast toast;

    public static void show(Context ctx, int resIdMessage, boolean isGood) {
        show(ctx, ctx.getString(resIdMessage), isGood);
    }

    public static void show(Context ctx, String message, boolean isGood) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.toast_custom,null);
        TextView messageView = (TextView)view.findViewById(R.id.toad_txt);
        if (isGood) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_check, 0, 0, 0);
        } else {
            messageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_wrong, 0, 0, 0);
        }
        // A null message becomes empty, and a space is always put in front, so "Done" is shown as
        // " Done" and null as " ".
        message = " "+(message==null?"":message);
        messageView.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void show(Context ctx, int resIdMessage) {
        show(ctx, ctx.getString(resIdMessage));
    }

    public static void show(Context ctx, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.toast_custom,null);
        TextView messageView = (TextView)view.findViewById(R.id.toad_txt);
        // Clears any icon; unlike the three-argument version, the text is set exactly as given,
        // with no added space.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        messageView.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
