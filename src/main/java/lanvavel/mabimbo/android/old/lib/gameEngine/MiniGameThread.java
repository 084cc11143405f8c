/*
 * Drives the game loop on its own thread: each pass locks the surface canvas while holding the
 * holder's monitor, calls the view's update and render, sleeps off the rest of a 20 ms frame, and
 * when a pass overran calls update again without drawing, up to 10 times, before posting the
 * canvas. The loop ends when setRunning(false) clears the volatile flag, or after any pass where
 * the view's onlyOneBoucle is true.
 */
package lanvavel.mabimbo.android.old.lib.gameEngine;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class MiniGameThread extends Thread{

    private final static long FRAME_PERIOD = 20;
    private final static long MAX_FPS = 50;
    private final static long MAX_FRAME_SKIPS = 10;
    private final SurfaceHolder surfaceHolder;
    private MiniGameView gameView;
    private volatile Boolean isRunning;

    MiniGameThread(SurfaceHolder surfaceHolder, MiniGameView gameView) {
        this.surfaceHolder = surfaceHolder;
        this.gameView = gameView;
    }

    public void setRunning(boolean run) {
        isRunning = run;
    }

    @Override
    public void run() {
        Canvas canvas;
        long beginTime;     // the time when the cycle begun
        long timeDiff;      // the time it took for the cycle to execute
        long sleepTime;     // ms to sleep (<0 if we're behind)
        long framesSkipped; // number of frames being skipped

        // Set here rather than by the caller, so a setRunning(false) made before start is
        // overwritten.
        this.setRunning(true);
        while (isRunning) {
            canvas = null;
            synchronized (surfaceHolder) {
                try {
                    canvas = surfaceHolder.lockCanvas();
                    beginTime = SystemClock.elapsedRealtime();
                    framesSkipped = 0;
                    gameView.update();

                    // Rechecked because surfaceDestroyed can clear the flag while update runs;
                    // drawing is then skipped.
                    if (isRunning)
                        gameView.render(canvas);

                    timeDiff = SystemClock.elapsedRealtime() - beginTime;
                    // A 35 ms pass gives -15: there is no sleep, then one catch-up update brings
                    // it to 5 and the loop below stops.
                    sleepTime = FRAME_PERIOD - timeDiff;
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        }catch (InterruptedException e) {
                            // Do nothing
                        }
                    }

                    // Catch up on updates without rendering when behind schedule
                    while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                        gameView.update();
                        sleepTime += FRAME_PERIOD;
                        framesSkipped++;
                    }
                }finally{
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }


            if(gameView.onlyOneBoucle){
                isRunning = false;
            }
        }
    }
}
