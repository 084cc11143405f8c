/*
 * Base view for a small game on a SurfaceView: it holds an ordered list of GameComponent objects
 * and a MiniGameThread that, while the surface exists, calls update and render in a loop. update
 * hands one timestamp to each component's onUpdate and then to onGameUpdate; render clears the
 * canvas, fills the background colour and draws the components in list order between the pre- and
 * post-render hooks, so later entries are drawn over earlier ones. Touch events go to each
 * component and then to onGameTouch. The add, remove, swap, render, update and touch methods all
 * synchronize on the list, which the UI thread and the loop thread share.
 */
package lanvavel.mabimbo.android.old.lib.gameEngine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.ObjetsGC;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MiniGameView extends SurfaceView implements SurfaceHolder.Callback {
    private MiniGameThread gameThread;
    private List<GameComponent> components;
    private int backgroundColor;
    /**
     * Read by the loop thread after each pass; when true, the loop ends after that pass.
     */
    public Boolean onlyOneBoucle = false;

    public MiniGameView(Activity context, int backgroundColor) {
        super(context);
        this.backgroundColor = backgroundColor;

        getHolder().addCallback(this);
        components = new ArrayList<>();
        // The thread is created here. surfaceCreated starts it only if it is not alive, and
        // replaces it first if it has already finished.
        gameThread = new MiniGameThread(getHolder(), this);
    }

    public void addGameComponent(GameComponent gameComponent)
    {
        synchronized (components)
        {
            components.add(gameComponent);
        }
    }

    public void removeGameComponent(GameComponent gameComponent)
    {
        synchronized (components)
        {
            components.remove(gameComponent);
        }
    }

    /**
     * Moves an ObjetsGC component one place later (after true) or earlier in the list, exchanging
     * its z value with its neighbour's so that z order and draw order change together. The
     * component must be in the list: if it is absent, indexOf gives -1 and get throws
     * IndexOutOfBoundsException, and a component that is not an ObjetsGC throws
     * ClassCastException.
     */
    public void swapGameComponent(GameComponent gameComponent, Boolean after)
    {
        synchronized (components)
        {
            for (GameComponent gc : components) {
                if (gc instanceof ObjetsGC) {
                    System.out.print(((ObjetsGC) gc).getZ() + "-");
                }
            }

            Integer index = components.indexOf(gameComponent);
            // Kept before the first setZ overwrites it, so the neighbour receives the original
            // value.
            float aux = ((ObjetsGC)components.get(index)).getZ();

            if(after) {

                if (index < components.size() - 5){

                    ((ObjetsGC) components.get(index)).setZ(((ObjetsGC) components.get(index+1)).getZ());
                    ((ObjetsGC) components.get(index+1)).setZ(aux);
                    Collections.swap(components, index, index+1);
                }
            }
            else
            {

                if(index > 1){

                    ((ObjetsGC) components.get(index)).setZ(((ObjetsGC) components.get(index-1)).getZ());
                    ((ObjetsGC) components.get(index-1)).setZ(aux);
                    Collections.swap(components, index, index-1);
                }
            }
        }
    }

    @SuppressLint("WrongCall")
    public void render(Canvas canvas)
    {
        if (canvas != null)
        {
            // CLEAR empties every pixel first, so a background colour with transparency does not
            // blend over the previous frame.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawColor(backgroundColor);
            onGamePreRender(canvas);

            synchronized (components)
            {
                for(GameComponent component : components) {
                    component.onDraw(canvas);
                }
            }
            onGamePostRender(canvas);
        }
    }

    public abstract void onGamePreRender(Canvas canvas);
    public abstract void onGamePostRender(Canvas canvas);

    public void update()
    {
        // One timestamp for the whole pass, so every component and onGameUpdate see the same time.
        long time = SystemClock.elapsedRealtime();
        synchronized (components)
        {
            for(GameComponent component : components) {
                component.onUpdate(time);
            }
        }
        onGameUpdate(time);
    }

    public abstract void onGameUpdate(long time);

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A Thread can be started only once, and calling start on a TERMINATED one throws
        // IllegalThreadStateException.
        if (!gameThread.isAlive())
        {
            if (gameThread.getState() == Thread.State.TERMINATED) {
                gameThread = new MiniGameThread(getHolder(), this);
            }
            gameThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the loop with the surface; surfaceCreated starts a new thread once it has ended.
        gameThread.setRunning(false);
    }

    public List<GameComponent> getComponents() {
        return components;
    }

    public void setComponents(List<GameComponent> components) {
        this.components = components;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        // Vérifie si un composant a gérer l'event
        boolean value = false;
        synchronized (components)
        {
            // There is no early exit: every component receives the event even after one has
            // handled it.
            for(GameComponent component : components) {
                if(component.onTouch(event))
                {
                    value = true;
                }
            }
        }
        // onGameTouch is evaluated first in this expression, so it runs whatever the components
        // returned.
        return this.onGameTouch(event) || value;
    }

    public abstract boolean onGameTouch(MotionEvent event);

    public int getNumberOfGameComponent() {
        return components.size();
    }

    public MiniGameThread getGameThread() {
        return gameThread;
    }

    public void setGameThread(MiniGameThread gameThread) {
        this.gameThread = gameThread;
    }


}
