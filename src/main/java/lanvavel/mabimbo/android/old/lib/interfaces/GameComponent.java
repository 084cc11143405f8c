/*
 * Contract for parts that update by elapsed time, draw on a Canvas and handle touches.
 */
package lanvavel.mabimbo.android.old.lib.interfaces;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface GameComponent {
    void onUpdate(long elapsedTime);
    void onDraw(Canvas canvas);
    boolean onTouch(MotionEvent event);
}
