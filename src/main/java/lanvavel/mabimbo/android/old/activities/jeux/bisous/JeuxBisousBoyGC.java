/*
 * Moves one figure at one position, and handles drawing and touches for it. Static fields hold the
 * round state that every instance shares. Only the instance whose id equals currentId advances: it
 * rises by SPEED per step to yShow, waits the level's pause, sinks back to yHide, then draws a new
 * currentId and type and counts down fin. A tap on the active figure during its pause adds the
 * type's points and starts rising hearts. Every tap also plays a two-frame kiss at the touch
 * point.
 */
package lanvavel.mabimbo.android.old.activities.jeux.bisous;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.Random;

class JeuxBisousBoyGC implements GameComponent{

    /**
     * UPDATE_TIMER is the smallest gap in ms between movement steps; KISS_TIME is how long each
     * kiss frame lasts.
     */
    private static final long UPDATE_TIMER	= 10L;
    private static final Integer KISS_TIME = 100;
    private static long lastUpdate;
    private static long lastAnimation;
    private static long lastPause;
    private static long lastKiss;
    /**
     * Recomputed by every constructor as 3% of the scaled width, for example 21 px for width 720,
     * which gives 10 px for HEART_SPEED.
     */
    private static Integer SPEED = 0;
    private static Integer HEART_SPEED = 0;
    private static Integer currentId;
    private static Boolean isAnimation;
    private static Boolean isPause;
    private static Boolean isHide;
    private static Boolean isHeart;
    private static Boolean isKiss;
    private static float xKiss;
    private static float yKiss;
    private static float xHeart;
    private static float yHeart;
    /**
     * 0 means no kiss, 1 the first kiss image, 2 the second.
     */
    private static Integer kissState = 0;
    private JeuxBisousActivity game;
    private Paint paint;
    private Integer id;
    private Integer type;
    private float x, y, yHide, yShow;

    JeuxBisousBoyGC(JeuxBisousActivity game, Integer id, float x, float y, float yShow) {

        this.game	= game;
        SPEED		= (int) game.width * 3 / 100;
        HEART_SPEED	= SPEED/2;

        this.id = id;
        this.type	= new Random().nextInt(4);
        // Parked at -200, below the -100 draw threshold, so no heart shows until a hit.
        xHeart	= -200;
        yHeart	= -200;
        this.x		= x;
        this.yHide	= y;
        this.y		= y;
        this.yShow = yShow;
        // Each constructor resets the shared static state, so the last instance built sets the
        // first currentId.
        isHide		= true;
        isAnimation	= false;
        isPause		= false;
        isKiss		= false;
        isHeart		= false;
        Random random = new Random();
        // Drawn from 1 to the level's position count, the same range as the component ids.
        currentId	= random.nextInt(JeuxBisousActivity.tabPosition[JeuxBisousActivity.level - 1]) + 1;

        paint	= new Paint();

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (game.gameIsStarted){
            paint.setColor(Color.WHITE);
            paint.setTextSize((game.activityHeight * 3.6f) / 100);
            // Every instance draws the score text at the same spot.
            canvas.drawText(game.getString(R.string.GAMES_SCORE, JeuxBisousActivity.score.toString()), (game.width * 74) / 100, (game.height * 18) / 100, paint);

            canvas.drawBitmap(JeuxBisousActivity.tabImage[type], x, y, null);
            if(kissState == 1){
                float x	= xKiss - JeuxBisousActivity.tabKissImage[0].getWidth()/2,
                        y	= yKiss - JeuxBisousActivity.tabKissImage[0].getHeight()/2;

                canvas.drawBitmap(JeuxBisousActivity.tabKissImage[0], x, y, null);
            }
            else if(kissState == 2){
                float x	= xKiss - JeuxBisousActivity.tabKissImage[1].getWidth()/2,
                        y	= yKiss - JeuxBisousActivity.tabKissImage[1].getHeight()/2;

                canvas.drawBitmap(JeuxBisousActivity.tabKissImage[1], x, y, null);
            }

            // Three hearts offset by SPEED, drawn while yHeart is still above -100.
            if(yHeart > -100){
                canvas.drawBitmap(JeuxBisousActivity.imageHeart, xHeart - SPEED, yHeart - SPEED/2, null);
                canvas.drawBitmap(JeuxBisousActivity.imageHeart, xHeart, yHeart - SPEED, null);
                canvas.drawBitmap(JeuxBisousActivity.imageHeart, xHeart + SPEED, yHeart, null);
            }
        }

    }

    @Override
    public void onUpdate(long milliseconds) {
        // Only the active instance runs this, so kiss frames and hearts also advance through it
        // alone.
        if(game.gameIsStarted && id.equals(currentId)){
            if(isKiss){
                // The first update after a tap stamps the time and shows frame 1; after more than
                // 100 ms it shows frame 2, and after 100 ms more it ends.
                if(kissState == 0){
                    lastKiss	= milliseconds;
                    kissState		= 1;
                }
                if(kissState == 1 && milliseconds - lastKiss > KISS_TIME){
                    lastKiss	= milliseconds;
                    kissState		= 2;
                }
                if(kissState == 2 && milliseconds - lastKiss > KISS_TIME){
                    kissState	= 0;
                    isKiss		= false;
                }
            }

            if(milliseconds - lastUpdate > UPDATE_TIMER){
                lastUpdate	= milliseconds;
                if(isHeart){
                    yHeart	-= HEART_SPEED;
                    if(yHeart < -100)
                        isHeart = false;
                }
                // A figure waits more than 1000 ms after the last round before the next rise.
                if(!isAnimation && milliseconds - lastAnimation > 1000){
                    lastAnimation	= milliseconds;
                    isAnimation		= true;
                }

                if(isAnimation){
                    if(isHide && y != yShow){
                        y		-= SPEED;
                        // Snaps to the target when closer than one step. Example: y 100, yShow 70,
                        // SPEED 21 gives 79; the gap of 9 is under 21, so y becomes 70.
                        if(Math.abs(yShow - y) < SPEED)
                            y		= yShow;
                        if(y == yShow){
                            lastPause	= milliseconds;
                            isPause		= true;
                            isHide		= false;
                        }
                    }

                    // The pause lasts the level's tabTiming entry, for example 350 ms at level 3.
                    if(isPause && milliseconds - lastPause > JeuxBisousActivity.tabTiming[JeuxBisousActivity.level - 1])
                        isPause = false;

                    if(!isPause && !isHide){
                        if(y != yHide){
                            y	+= SPEED;
                            if(Math.abs(yHide - y) < SPEED)
                                y	= yHide;
                            if(y == yHide){
                                isAnimation	= false;
                                Random random	= new Random();
                                currentId	= random.nextInt(JeuxBisousActivity.tabPosition[JeuxBisousActivity.level - 1]) + 1;
                                type		= new Random().nextInt(4);
                                lastAnimation	= milliseconds;
                                isHide			= true;
                                // Each finished round decrements fin; at zero the game stops and
                                // end is posted to the UI thread through runOnUiThread.
                                if(--JeuxBisousActivity.fin == 0){
                                    game.gameIsStarted = false;
                                    game.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            game.end();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(game.gameIsStarted){

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                float Xposition	= event.getX();
                float Yposition	= event.getY();
                // Any press starts the kiss animation, even when it hits nothing.
                isKiss	= true;
                xKiss	= Xposition;
                yKiss	= Yposition;
                // A hit needs the paused, fully raised active figure and a touch strictly inside
                // its current bitmap.
                if( isPause && id.equals(currentId) &&
                        Xposition	> x && Xposition	< x + JeuxBisousActivity.tabImage[type].getWidth() &&
                        Yposition	> y && Yposition	< y + JeuxBisousActivity.tabImage[type].getHeight() ){
                    yHeart	= Yposition;
                    xHeart	= Xposition;
                    isHeart	= true;
                    // Adds the entry for the figure's type, so type 0 takes away 10 points.
                    JeuxBisousActivity.score += JeuxBisousActivity.tabScore[type];
                }
            }
        }
        // Returns false after every event.
        return false;
    }
}
