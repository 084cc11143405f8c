/*
 * Shows one banner at a time in an activity's root view: a horizontal LinearLayout holding an icon
 * and a text label. The banner, icon, text color and slide distance live in static fields, so
 * every UI instance and static method acts on the most recent banner. info() builds and adds the
 * banner and returns a UI instance whose widths are filled in after layout. animation() on that
 * instance then slides the banner mostly off screen after a delay, brings it back on tap, and
 * repeats. warning, error and ok pick the icon before delegating, and the positioning methods edit
 * the banner's RelativeLayout parameters in place.
 */
package lanvavel.mabimbo.android.old.lib.view;

import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class UI{
    // Visuals
    private static int backgroundResourceId = R.drawable.bg_round_corner_button;
    private static int logoImageResource = R.drawable.voyages_bt_info;
    private static int textColor = Color.WHITE;

    // Linear
    private static LinearLayout info;

    // ImageView
    private static ImageView logoInfo;

    // Variables
    private float infoWidth = 0f, logoInfoWidth = 0f;
    /**
     * Static, so it holds the distance from the latest loadAnimation call. The end and click
     * listeners read this field when they run rather than keeping their own copy.
     */
    private static float positionX = 0f;

    // Activity
    private CustomFragmentActivity activity;

    public static UI information(final CustomFragmentActivity activity, final String value, final float infoLayoutWidth){
        return info(activity, value, infoLayoutWidth);
    }

    /**
     * Returns an instance whose infoWidth and logoInfoWidth stay 0 until the label's first layout
     * pass. Calling animation() before then makes it wait for layout.
     */
    public static UI info(final CustomFragmentActivity activity, final String value, final float infoLayoutWidth){
        final UI ui = new UI();
        ui.activity = activity;

        // Only one banner exists at a time: the previous one is removed from the activity view
        // before the static reference is reused.
        if(info != null){
            activity.activityView.removeView(info);
            info = null;
        }

        final V layout = new V();

        // Opaque color ints are negative (Color.WHITE is -1), so this branch runs for the initial
        // white. It also runs on each later call while the stored color is opaque.
        if(textColor <= 0){
            textColor = Trip.getInstance().getTextColor();
        }

        info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        U.setBackground(info, U.getDrawable(activity, backgroundResourceId));

        logoInfo = new ImageView(activity);
        logoInfo.setBackgroundResource(logoImageResource);
        logoInfo.setScaleType(ImageView.ScaleType.FIT_XY);

        final TextView label = new TextView(activity);
        label.setText(value);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(textColor);
        label.setTypeface(U.getFontPacifico(activity));
        // Text size is 3.5% of the activity width in pixels, e.g. 37.8 px on a 1080 px wide
        // activity.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.activityWidth * 3.5f / 100f);
        // Runs after the label is laid out, since only then does getLineCount reflect wrapping.
        // For wrapped text the values handed to layout scale with the line count: 7% of the width
        // per line, e.g. 2 lines at 1080 px gives 151.2 px instead of 75.6 px.
        label.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int lineCount = label.getLineCount();

                        if(lineCount > 1) {
                            layout.setSize(activity.activityWidth * (7f * lineCount) / 100f, activity.activityWidth * (7f * lineCount) / 100f);
                            layout.set(logoInfo);
                            layout.setSize(infoLayoutWidth, activity.activityWidth * (7f * lineCount) / 100f);
                            layout.addLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                            layout.set(info);
                        }

                        // Recording the measured widths here lets animation() on this instance go
                        // straight to loadAnimation.
                        ui.infoWidth = info.getWidth();
                        ui.logoInfoWidth = logoInfo.getWidth();

                        U.removeGlobalLayoutListener(this, label);
                    }
                }
        );

        // logoInfo is added first, so it sits at the left end of the banner; loadAnimation's
        // distance leaves exactly that part on screen.
        info.addView(logoInfo);
        info.addView(label);

        // Values handed to layout: the label gets wrap-content, the logo a square of 7% of the
        // activity width, and the banner the caller's width with a one-line height of 7%.
        layout.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addLayoutGravity(Gravity.CENTER_VERTICAL);
        layout.set(label);
        layout.setSize(activity.activityWidth * 7f / 100f, activity.activityWidth * 7f / 100f);
        layout.set(logoInfo);

        activity.activityView.addView(info);

        layout.setSize(infoLayoutWidth, activity.activityWidth * 7f / 100f);
        layout.addLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        layout.set(info);

        return ui;
    }

    /**
     * An instance made by info() already has an activity and goes straight to loadAnimation once
     * its widths are known.
     * Otherwise widths are measured first, waiting for a layout pass when needed.
     */
    public void animation(CustomFragmentActivity activity){
        // Cancels any slide still running so the restart begins from the banner's laid-out
        // position.
        info.clearAnimation();

        if(this.activity == null || infoWidth <= 0f){
            if(this.activity == null){
                this.activity = activity;
            }

            // With a known width this branch is reached only when no activity was stored yet. In
            // that case, or while the banner has no width, measuring waits for the next layout
            // pass.
            if(infoWidth > 0f || info.getWidth() <= 0){
                info.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                infoWidth = info.getWidth();
                                logoInfoWidth = logoInfo.getWidth();
                                loadAnimation();

                                U.removeGlobalLayoutListener(this, info);
                            }
                        }
                );
            }
            else{
                infoWidth = info.getWidth();
                logoInfoWidth = logoInfo.getWidth();
                loadAnimation();
            }
        }
        else{
            loadAnimation();
        }
    }

    /**
     * Slides the banner right by positionX over one second after a three-second pause. positionX
     * is the centered left edge plus infoWidth minus logoInfoWidth. With activity 1080, banner 600
     * and logo 76: (1080-600)/2 + 600 - 76 = 764, which moves the left edge from 240 to 1004, so
     * only the 76 px logo remains on screen.
     */
    private void loadAnimation(){
        positionX = (activity.activityWidth - info.getWidth()) / 2f + infoWidth - logoInfoWidth;
        U.log(positionX + "; " + activity.activityWidth + "; " + infoWidth + "; " + logoInfoWidth);

        TranslateAnimation translate = new TranslateAnimation(0f, positionX, 0f, 0f);
        translate.setDuration(1000);
        translate.setStartOffset(3000);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation moves only the drawing, so on end the layout itself is moved to
                // the same spot. The left margin is positionX plus the centered offset (764 + 240
                // = 1004 in the example), and the width becomes half the activity. This puts the
                // click target where the logo is drawn.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) info.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.width = (int) activity.activityWidth / 2;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                }

                layoutParams.setMargins((int) (positionX + (activity.activityWidth - infoWidth) / 2f), 0, 0, 0);
                info.setLayoutParams(layoutParams);

                // A tap on the parked banner plays the reverse slide.
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        info.clearAnimation();

                        TranslateAnimation translate = new TranslateAnimation(positionX, 0f, 0f, 0f);
                        translate.setDuration(1000);
                        translate.setStartOffset(0);
                        translate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The layout returns to the centered margin and full measured
                                // width, so the translation from positionX to 0 is drawn from the
                                // parked spot back to the center. The click listener is removed so
                                // taps during the slide do nothing.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) info.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                }

                                int xPosition = (int) ((activity.activityWidth - infoWidth) / 2f);

                                layoutParams.setMargins(xPosition, 0, 0, 0);
                                layoutParams.width = (int) infoWidth;
                                info.setLayoutParams(layoutParams);

                                info.setOnClickListener(null);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Re-applies the centered parameters and calls animation().
                                // Because activity and infoWidth are now set, it goes straight to
                                // loadAnimation, so the banner parks again after three seconds;
                                // the cycle repeats after each tap.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) info.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                                }

                                int xPosition = (int) ((activity.activityWidth - infoWidth) / 2f);

                                layoutParams.setMargins(xPosition, 0, 0, 0);
                                layoutParams.width = (int) infoWidth;
                                info.setLayoutParams(layoutParams);

                                animation(UI.this.activity);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // nothing
                            }
                        });
                        info.setAnimation(translate);
                        translate.start();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing
            }
        });
        info.setAnimation(translate);
        translate.start();
    }

    /**
     * Discards the returned instance; the banner is still built and shown.
     */
    public static void information(final CustomFragmentActivity activity, final String value){
        information(activity, value, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public static UI info(final CustomFragmentActivity activity, final String value){
        return info(activity, value, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * warning, error and ok only change the static icon and delegate to information(), returning
     * nothing. The chosen icon stays for every later banner, including plain info() calls, until
     * one of these changes it again.
     */
    public static void warning(final CustomFragmentActivity activity, final String value, final float infoLayoutWidth){
        logoImageResource = R.drawable.attention;
        information(activity, value, infoLayoutWidth);
    }

    public static void warning(final CustomFragmentActivity activity, final String value){
        logoImageResource = R.drawable.attention;
        information(activity, value);
    }

    public static void error(final CustomFragmentActivity activity, final String value, final float infoLayoutWidth){
        logoImageResource = R.drawable.ui_wrong;
        information(activity, value, infoLayoutWidth);
    }

    public static void error(final CustomFragmentActivity activity, final String value){
        logoImageResource = R.drawable.ui_wrong;
        information(activity, value);
    }

    public static void ok(final CustomFragmentActivity activity, final String value, final float infoLayoutWidth){
        logoImageResource = R.drawable.ui_check;
        information(activity, value, infoLayoutWidth);
    }

    public static void ok(final CustomFragmentActivity activity, final String value){
        logoImageResource = R.drawable.ui_check;
        information(activity, value);
    }

    /**
     * Removes the banner from the view and drops the static reference. It does nothing when no
     * banner exists.
     */
    public static void clear(final CustomFragmentActivity activity){
        if(info != null){
            activity.activityView.removeView(info);
            info = null;
        }
    }

    // Positioning
    public static void setBottomMargin(int margin, boolean right){
        if(info != null){
            final V layout = new V();
            layout.setMarginBottom(margin);

            if(right){
                layout.addLayoutGravity(Gravity.RIGHT);
            }

            layout.set(info);
        }
    }

    public static void setBottomMargin(int margin){
        setBottomMargin(margin, false);
    }

    /**
     * addRule(verb, 0) clears a rule, so this pins the banner to the parent's top and undoes any
     * bottom alignment.
     */
    public static void setTopPosition(){
        if(info != null){
            // The cast requires the banner's layout params to be RelativeLayout.LayoutParams, as
            // do the casts in loadAnimation and the other positioning methods.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            info.setLayoutParams(params);
        }
    }

    /**
     * Clears both parent alignments, so the banner sits at the parent's top edge offset by margin
     * rather than aligned to it.
     */
    public static void setTopPosition(int margin){
        if(info != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            params.topMargin = margin;
            info.setLayoutParams(params);
        }
    }

    /**
     * Parent alignments are cleared so the sibling with layoutId anchors the banner, margin pixels
     * above it.
     */
    public static void setAbove(int layoutId, int margin){
        if(info != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ABOVE, layoutId);

            params.bottomMargin = margin;
            info.setLayoutParams(params);
        }
    }

    /**
     * Same as setAbove but below the sibling, with margin applied as a top margin.
     */
    public static void setBelow(int layoutId, int margin){
        if(info != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.BELOW, layoutId);

            params.topMargin = margin;
            info.setLayoutParams(params);
        }
    }

    public static void setBelow(int layoutId){
        setBelow(layoutId, 0);
    }

    public static void setAbove(int layoutId){
        setAbove(layoutId, 0);
    }

    /**
     * Aligns the banner to the parent bottom, margin pixels up from it, after clearing the top
     * alignment.
     */
    public static void setBottomPosition(int margin){
        if(info != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) info.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            params.bottomMargin = margin;
            info.setLayoutParams(params);
        }
    }

    // Getters
    public LinearLayout getUI(){
        return info;
    }

    // Others
    public static boolean hasUI(){
        return info != null;
    }

    /**
     * Drops only the reference: the view stays in activityView. Since info is null afterwards, a
     * later info() or clear(activity) will not remove that view.
     */
    public static void clear(){
        info = null;
    }
}
