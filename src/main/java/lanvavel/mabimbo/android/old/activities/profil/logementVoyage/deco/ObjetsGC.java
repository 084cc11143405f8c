/*
 * Represents one placeable decoration image on a background, positioned on screen from its stored
 * position (rootX, rootY), the activity's globalRatio, the background's top-left corner and a
 * per-object scale. onDraw paints the bitmap into mRect and, while the object is selected, adds a
 * translucent fill and a rounded outline whose colour shows whether it is being dragged. onTouch
 * runs a small state machine shared with the DecoActivity through anObjectIsSelected and the
 * selected object. A press held still for 200 ms on the topmost object under the finger selects it
 * and fills the grid with the component list. Later presses or moves on the selected object drag
 * it, and a press outside it deselects it and slides the menus back.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.List;

public class ObjetsGC implements GameComponent {

    /**
     * Image drawn for this object; when null the object draws nothing, skips all touch handling,
     * and its size falls back to 1x1.
     */
    public Bitmap mBitmap;
    /**
     * Destination rectangle in screen pixels; rebuilt from rootX/rootY on each drag step and read
     * by the other objects' topmost-object hit test.
     */
    public RectF mRect;
    /**
     * Stacking value compared across objects to decide which object under the finger may be
     * selected.
     */
    public float z;
    /**
     * Position in background units, before globalRatio scaling and the background offset are
     * applied.
     */
    public float rootX;
    public float rootY;
    /**
     * Scale factor taken from the constructor's percentage, e.g. 50 becomes 0.5.
     */
    public float ratio = 1;
    /**
     * Bitmap pixel size at construction, also used as the bounds of the source rectangle.
     */
    public float initWidth;
    public float initHeight;
    private Boolean isMoving;
    private Boolean isSelected;
    private DecoActivity activity;
    private Rect mRectSrc;
    private Paint paint1;
    private Paint paint2;
    /**
     * Latest touch coordinates, written on every event and read later by the countdown's onFinish
     * to check whether the finger stayed still.
     */
    private float fingerX;
    private float fingerY;
    /**
     * Last point used for drag deltas; 0 means no previous point, so the first move after a reset
     * gives zero displacement.
     */
    private float previousFingerX;
    private float previousFingerY;
    /**
     * Hold timer started on a press; cancelled on ACTION_UP so a short tap does not select the
     * object.
     */
    private CountDownTimer countdown;
    public String url;
    private String id;
    private Boolean isMirror;
    /**
     * Every component in this list is scanned on a press to find the topmost object under the
     * finger.
     */
    private List<GameComponent> objectList;
    public String name;
    private BackgroundGC background;

    /**
     * isMirror becomes true only for the value 1, and a null or 0 ratio means 100 percent. The
     * activity must be a DecoActivity and background must be non-null, because both are
     * dereferenced here.
     */
    public ObjetsGC(Activity activity, String url, String id, Integer x, Integer y, Integer z, List<GameComponent> objectList, BackgroundGC background, Integer isMirror, Integer ratio, Bitmap bitmap) {
        fingerX = 200;
        fingerY = 200;
        isMoving = false;
        previousFingerX = 0;
        previousFingerY = 0;
        this.isMirror = isMirror!=null && isMirror == 1;
        this.isSelected = false;
        this.activity=(DecoActivity) activity;
        this.mBitmap = bitmap;
        if(this.mBitmap!=null) {
            this.initHeight = this.mBitmap.getHeight();
            this.initWidth = this.mBitmap.getWidth();
        }else{
            this.initHeight = 1;
            this.initWidth = 1;
        }
        this.objectList = objectList;
        this.background = background;
        this.url = url;
        if(ratio==null || ratio==0)
            this.ratio = 1;
        else
            this.ratio = (float)ratio/(float)100;
        // Example: x 10, globalRatio 2, width 100, ratio 0.5, no background offset gives left 20 and right 120.
        mRect = new RectF((x*this.activity.globalRatio) + background.mRect.left, (y*this.activity.globalRatio) + background.mRect.top, ((x*this.activity.globalRatio) + background.mRect.left + (initWidth*this.activity.globalRatio)*this.ratio), ((y*this.activity.globalRatio) + background.mRect.top + (initHeight*this.activity.globalRatio)*this.ratio));
        // Source rectangle covers the whole bitmap, so drawBitmap scales it into mRect.
        mRectSrc = new Rect(0,0,(int)initWidth,(int)initHeight);
        this.z = z;
        this.rootX = x;
        this.rootY = y;
        this.id = id;
        paint1 = new Paint();
        paint2 = new Paint();
        // Translucent white fill drawn behind a selected object; paint2 draws its outline.
        paint1.setColor(0x66FFFFFF);
        paint2.setStrokeWidth(5);
        paint2.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // On dessine l'objet
        if (mBitmap != null) {
            // Highlight is drawn before the bitmap so the image stays on top of the fill.
            if(isSelected) {
                canvas.drawRect(mRect,paint1);
                if(isMoving)
                    paint2.setColor(0x99FF99CC);
                else
                    paint2.setColor(0xFFFFFFFF);
                // Corner radius is 1% of the activity width, e.g. 7.2 px on a 720 px wide screen.
                canvas.drawRoundRect(mRect,activity.activityWidth*1/(float)100,activity.activityWidth*1/(float)100,paint2);
            }

            canvas.drawBitmap(mBitmap, mRectSrc, mRect, null);
        }
    }

    @Override
    public void onUpdate(long milli) {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Stored before the bitmap check so a pending countdown's onFinish always sees the newest
        // finger position.
        fingerX = event.getX();
        fingerY = event.getY();
        if (mBitmap != null) {
            // On enleve le compteur s'il y en a un de parasite
            if((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {
                // A lifted finger ends any drag and cancels a hold that is still waiting, so the
                // next press starts from a clean state.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    previousFingerX = 0;
                    previousFingerY = 0;
                    isMoving = false;
                    if(countdown!=null)
                        countdown.cancel();
                }
            }
            // Si le doigt se place sur l'objet
            float absoluteLeft = this.rootX*activity.globalRatio+background.mRect.left;
            float absoluteTop = this.rootY*activity.globalRatio+background.mRect.top;
            if (fingerX >= absoluteLeft && fingerX <= absoluteLeft + (initWidth*activity.globalRatio)*this.ratio
                    && fingerY <= absoluteTop + (initHeight*activity.globalRatio)*this.ratio && fingerY >= absoluteTop){
                // Only the selected object, or any object while nothing is selected, reacts to a
                // touch inside its bounds.
                if(isSelected || (!isSelected && !activity.anObjectIsSelected)) {
                    if (!isSelected) {
                        {
                            float maxZ = 0;
                            ObjetsGC maxObject = null;
                            // Finds the object with the highest z whose mRect contains the finger;
                            // only that object goes on, so overlapping objects do not all respond.
                            for (GameComponent theObject : this.objectList) {
                                if (theObject instanceof ObjetsGC) {
                                    ObjetsGC object = (ObjetsGC) theObject;
                                    if (object.getBitmap() != null) {
                                        if (fingerX >= object.mRect.left && fingerX <= object.mRect.right && fingerY <= object.mRect.bottom && fingerY >= object.mRect.top)
                                            if (object.getZ() > maxZ) {
                                                maxObject = object;
                                                maxZ = object.getZ();
                                            }
                                    }
                                }
                            }
                            if (maxObject != null && maxObject.equals(this)) {

                                // On affiche le menu du joueur
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    final float previousX = fingerX;
                                    final float previousY = fingerY;
                                    activity.setPositionStartObjectX(fingerX);
                                    activity.setPositionStartObjectY(fingerY);
                                    U.log("ObjectGC", "TOUCH DOWN OBJECT BEFORE COUNT");
                                    // With a 200 ms duration and a 200 ms interval, onFinish runs
                                    // once after the hold delay.
                                    countdown = new CountDownTimer(200, 200) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            U.log("ObjectGC", "TOUCH DOWN OBJECT WHILE COUNT");
                                        }

                                        @Override
                                        public void onFinish() {
                                            U.log("ObjectGC", "TOUCH DOWN OBJECT AFTER COUNT");
                                            // On sélectionne l'objet si le doigt n'a presque pas bougé
                                            if (previousX - 5 <= fingerX && fingerX <= previousX + 5 && previousY - 5 <= fingerY && fingerY <= previousY + 5) {
                                                previousFingerX = 0;
                                                previousFingerY = 0;
                                                // isMoving is set at once so the outline shows the
                                                // drag colour as soon as the object is selected.
                                                isMoving = true;
                                                // The previously selected object is cleared first,
                                                // so only one object stays selected.
                                                if (activity.getSelectedObject() != null)
                                                    activity.getSelectedObject().setIsSelected(false);
                                                activity.anObjectIsSelected = true;
                                                isSelected = true;
                                                activity.refreshListView();
                                                activity.setSelectedObject(ObjetsGC.this);
                                                activity.manageButton();
                                                // Scrolls the list so this object sits about five
                                                // rows below the top; the index comes from the
                                                // view's component list.
                                                int index = activity.getMiniGameView().getComponents().indexOf(ObjetsGC.this);
                                                activity.getListView().setSelection(index - 5);

                                                activity.buttonTab1.setImageResource(R.drawable.deco_tab_cat);
                                                activity.buttonTab2.setImageResource(R.drawable.deco_tab_scene_select);

                                                activity.gridView.setNumColumns(1);
                                                // Grid is refilled with one column listing every
                                                // scene component, and menu 3 records which panel is
                                                // shown.
                                                DecoActivity.ObjectAdapter adapter = activity.new ObjectAdapter(activity, activity.getMiniGameView().getComponents(), activity);
                                                activity.gridView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                                activity.menu = 3;

                                                activity.translateMenu(-1);
                                                activity.translateToolbar(-1);
                                            }
                                        }
                                    };
                                    countdown.start();
                                }
                            }
                        }
                    } else {
                        // On bouge l'objet si il est sélectionné
                        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                            isMoving = true;
                            // A zeroed previous point is replaced by the current one, making the
                            // first step a zero move.
                            if (previousFingerX == 0 || previousFingerY == 0) {
                                previousFingerX = fingerX;
                                previousFingerY = fingerY;
                            }
                            rootX -= (previousFingerX - fingerX) * 1 / activity.globalRatio;
                            rootY -= (previousFingerY - fingerY) * 1 / activity.globalRatio;
                            float movedLeft = rootX*activity.globalRatio+background.mRect.left;
                            float movedTop = rootY*activity.globalRatio+background.mRect.top;
                            mRect = new RectF(movedLeft,
                                    movedTop,
                                    movedLeft + (initWidth*activity.globalRatio)*this.ratio,
                                    movedTop + (initHeight*activity.globalRatio)*this.ratio);

                            previousFingerX = fingerX;
                            previousFingerY = fingerY;
                        }
                    }
                }
            }else{
                // A touch outside this object resets drag tracking, and a press there while
                // selected deselects it and slides the menu and toolbar back with direction 1.
                previousFingerX = 0;
                previousFingerY = 0;
                if(isSelected && event.getAction() == MotionEvent.ACTION_DOWN){
                    activity.translateMenu(1);
                    activity.translateToolbar(1);
                    activity.anObjectIsSelected = false;
                    isSelected = false;
                    activity.refreshListView();
                }
            }
        }

        // Returns false for every event, leaving the event unconsumed.
        return false;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * Hands the bitmap to the image manager; the mBitmap field keeps its reference.
     */
    public void recycle() {
        ImageMemoryManager.recycle(mBitmap);
    }


    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(Boolean isMirror) {
        this.isMirror = isMirror;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
