/*
 * Callback receiving a CustomHorizontalScrollView's new and previous scroll offsets (x, y, oldX,
 * oldY).
 */
package lanvavel.mabimbo.android.old.lib.interfaces;

import lanvavel.mabimbo.android.old.lib.view.CustomHorizontalScrollView;

public interface ScrollViewListener {
    void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
}
