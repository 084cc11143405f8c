/*
 * Single callback, given a View, for the title bar's right-button click.
 */
package lanvavel.mabimbo.android.old.lib.interfaces;

import android.view.View;

public interface NavigationBarInterface {
    void titleBarRightButtonClickListener(View view);
}
