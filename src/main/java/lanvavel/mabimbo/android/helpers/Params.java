/*
 * Returns a view's own layout params when its parent has the matching layout type, and otherwise a
 * new WRAP_CONTENT params object that is not attached to the view until the caller sets it.
 */
package lanvavel.mabimbo.android.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Params {

    public static RelativeLayout.LayoutParams getRelativeParams(View v) {
        return v.getParent() instanceof RelativeLayout ? (RelativeLayout.LayoutParams) v.getLayoutParams() : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout.LayoutParams getLinearParams(View v) {
        return v.getParent() instanceof LinearLayout ? (LinearLayout.LayoutParams) v.getLayoutParams() : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
