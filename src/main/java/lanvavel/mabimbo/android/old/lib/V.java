/*
 * Collects layout settings on a reusable object and then applies them in one call to a view whose
 * parent is a RelativeLayout or a LinearLayout. Callers first use the setters and addLayoutGravity
 * to fill the pending values, then call set, which builds or reuses the view's layout params.
 * After applying, set clears the pending sizes, margins and gravities, so one instance can be
 * reused for the next view. Weight is not cleared and carries over to later views.
 */
package lanvavel.mabimbo.android.old.lib;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Cette classe permet de simplifier la position des vues dans un layout, en Setant toutes les valeurs possible de Position /Taille/ Gravity
 */
@Deprecated
public class V {
    /**
     * Pending gravity values in the order they were added; the RelativeLayout branch applies every
     * entry, while the LinearLayout branch keeps only the last one.
     */
    private ArrayList<Integer> gravity;
    /**
     * Null means "not set": width and height then fall back to MATCH_PARENT for new params or stay
     * unchanged for existing ones, and margins fall back to 0.
     */
    private Integer width , height , marginLeft , marginRight, marginTop, marginBottom;
    private float weight;
    public V() {
        super();
        this.gravity = new ArrayList<Integer>();
        this.weight = 0;
    }
    /**
     * Resets every pending value except weight.
     */
    public void init(){
        this.marginTop = null;
        this.marginRight = null;
        this.marginLeft = null;
        this.marginBottom = null;
        this.height = null;
        this.width = null;
        this.gravity.clear();
    }
    public void set(View view){
        this.set(view,null);
    }
    /**
     * parentClass lets the caller choose the params type before the view has a parent; an actual
     * RelativeLayout parent is checked first and takes priority.
     */
    public void set(View view,Class<?> parentClass){
        // A null view applies nothing and only clears the pending values.
        if(view == null){
            this.init();
        }else{
            int w = LinearLayout.LayoutParams.MATCH_PARENT;
            int h = LinearLayout.LayoutParams.MATCH_PARENT;
            if(this.width != null){
                w = this.width;
            }
            if(this.height != null){
                h = this.height;
            }
            // Unset margins become 0, so applying always overwrites all four margins of existing
            // params, not only the ones that were set.
            int ml = 0;
            int mr = 0;
            int mb = 0;
            int mt = 0;
            if(this.marginLeft != null){
                ml = this.marginLeft;
            }
            if(this.marginRight != null){
                mr = this.marginRight;
            }
            if(this.marginTop != null){
                mt = this.marginTop;
            }
            if(this.marginBottom != null){
                mb = this.marginBottom;
            }

            // Existing params are cast to the branch's type, so a view already holding params of
            // another class throws ClassCastException here.
            if(view != null && (view.getParent() instanceof RelativeLayout || (parentClass != null && parentClass == RelativeLayout.class)) ){
                RelativeLayout.LayoutParams params;
                if(view.getLayoutParams() == null){
                    params = new RelativeLayout.LayoutParams(w,h);
                }else{
                    params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                }
                // Gravity values are matched exactly, so a combined flag reaches only its own
                // branch, for example RIGHT|BOTTOM (85) adds both ALIGN_PARENT_BOTTOM and
                // ALIGN_PARENT_RIGHT. A value with no matching branch is ignored.
                for(Integer g:this.gravity){
                    if(g.equals(Gravity.LEFT)){
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }else if(g.equals(Gravity.RIGHT)){
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }else if(g.equals(Gravity.TOP)){
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }else if(g.equals(Gravity.BOTTOM)){
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }else if(g.equals(Gravity.RIGHT | Gravity.BOTTOM)){ //85
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }else if(g.equals(Gravity.RIGHT | Gravity.TOP)){//53
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }else if(g.equals(Gravity.LEFT | Gravity.TOP)){//51
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }else if(g.equals(Gravity.BOTTOM | Gravity.LEFT)){//83
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }else if(g.equals(Gravity.CENTER_HORIZONTAL)){//1
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }else if(g.equals(Gravity.CENTER_VERTICAL)){//16
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    }else if(g.equals(Gravity.CENTER)){
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }else if(g.equals(Gravity.RIGHT | Gravity.CENTER_VERTICAL)){ //21
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    }else if(g.equals(Gravity.LEFT | Gravity.CENTER_VERTICAL)){ //19
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    }else if(g.equals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)){//81
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                }
                // Width, height and margins are then written onto the same params object that was
                // just attached, so the view holds these values.
                view.setLayoutParams(params);
                if(this.width != null){
                    params.width = w;
                }
                if(this.height != null){
                    params.height = h;
                }
                params.setMargins(ml,mt,mr,mb);
            }else if(view != null && (view.getParent() instanceof LinearLayout || (parentClass != null && parentClass == LinearLayout.class))){
                LinearLayout.LayoutParams params;
                if(view.getLayoutParams() == null){
                     // Weight is used only when new params are created; reused params keep their
                     // own weight.
                     params = new LinearLayout.LayoutParams(w,h, this.weight);
                }else{
                     params = (LinearLayout.LayoutParams)view.getLayoutParams();
                }

                // Each entry overwrites the previous one; adding LEFT then BOTTOM leaves gravity
                // at BOTTOM (80), not LEFT|BOTTOM.
                for(Integer g:this.gravity){
                    params.gravity= g;
                }
                view.setLayoutParams(params);
                if(this.width != null){
                    params.width = w;
                }
                if(this.height != null){
                    params.height= h;
                }
                params.setMargins(ml, mt, mr,mb);
            }
            // Clearing happens after either branch, so settings never leak into the next set call
            // except weight.
            this.init();
        }
    }
    /**
     * Duplicates are kept and applied again.
     */
    public void addLayoutGravity(Integer gravity){
        this.gravity.add(gravity);
    }
    public void setMargin(Integer marginLeft, Integer marginTop, Integer marginRight, Integer marginBottom){
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }
    public void setMargin(Integer margin){
        this.marginLeft = margin;
        this.marginTop = margin;
        this.marginRight = margin;
        this.marginBottom = margin;
    }
    public void setSize(Integer width, Integer height){
        this.width = width;
        this.height = height;
    }
    /**
     * The float overloads truncate toward zero: 12.7f becomes 12 and -1.5f becomes -1.
     */
    public void setMarginLeft(float marginLeft) {
        this.marginLeft = (int)marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = (int)marginRight;
    }
    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }


    public void setMarginTop(float marginTop) {
        this.marginTop = (int)marginTop;
    }
    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = (int)marginBottom;
    }
    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * Unboxing throws NullPointerException when no width is set, which includes right after set or
     * init.
     */
    public int getWidth() {
        return width;
    }
    public void setWidth(float width) {
        this.width = (int)width;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Same NullPointerException case as getWidth when height is unset.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = (int)height;
    }
    public void setHeight(int height) {
        this.height = height;
    }

    public void setMargin(float marginLeft, float marginTop, float marginRight, float marginBottom) {
        this.marginLeft = (int)marginLeft;
        this.marginTop = (int)marginTop;
        this.marginRight = (int)marginRight;
        this.marginBottom = (int)marginBottom;
    }
    public void setMargin(float margin) {
        this.marginLeft = (int)margin;
        this.marginTop = (int)margin;
        this.marginRight = (int)margin;
        this.marginBottom = (int)margin;
    }
    /**
     * Read only when the LinearLayout branch creates new params, and never reset by init.
     */
    public void setWeight(float weight){
        this.weight = weight;
    }

    public void setSize(float width, float height) {
        this.width = (int)width;
        this.height = (int)height;
    }
}
