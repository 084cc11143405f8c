/*
 * Shows a step-by-step tutorial as an overlay fragment, with popup text chosen by a level number
 * stored under "tutoLevel" in the "bimboMobile" preferences. Callers set options with the chained
 * setters and then call show. onCreateView runs init, which reads the level, fills the popup from
 * a 48-row text table and, when a target view is set, copies that view into the overlay and points
 * a bouncing arrow at it. next, setLevel, reset, finish and hasTuto all use the same preference
 * key, so progress survives restarts. Static helpers add standalone arrows without the fragment.
 */
package lanvavel.mabimbo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment;
import lanvavel.mabimbo.android.old.lib.U;

import com.nineoldandroids.view.ViewHelper;

public class Tutorial extends Fragment {
    public static final boolean TUTORIAL_ENABLE = true;

    /**
     * The flags below are read only in init and loadPopup, which run from onCreateView, so they
     * must be set before show to have any effect.
     */
    private boolean hasCloseButton = false;
    private boolean hasStopTuto = false;
    /**
     * Index into tutoContent; 0 or below means "not read yet", so getLevel goes back to the
     * preferences while it stays there.
     */
    private int level = 0;
    private String actionName = "";
    /**
     * When true, the action button advances the stored level before closing the overlay.
     */
    private boolean onActionDoTutoNext = false;
    private boolean hasPopup = true;
    private boolean hasBg = true;
    /**
     * When true, the overlay is sized 0x0 and activeView skips the target copy and hides the
     * arrow.
     */
    private boolean hasNoFragment = false;

    private Context context;
    private OnTutorialListener onTutorialListener;
    private View contentView;
    private View.OnClickListener actionClick;
    /**
     * Target view the tutorial points at; null centres the popup and hides the arrow.
     */
    private View viewShow;
    /**
     * Set once the layout listener has copied and positioned the target, so later layout passes do
     * not repeat that work.
     */
    private boolean isVisible = false;
    /**
     * Parent passed in by onCreateView, used only so the inflated layout gets proper layout
     * params; the view is not attached to it here.
     */
    private ViewGroup container;
    /**
     * Kept so onDestroyView can hand the same listener back to U.removeGlobalLayoutListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Rows of {title, text}, indexed by level; filled by loadTutoContent.
     */
    private String tutoContent[][];

    /* Constructors */

    public static Tutorial getInstance() {
        return new Tutorial();
    }

    /**
     * Stores the context at creation so the no-argument next and getLevel can reach the
     * preferences before onCreateView runs.
     */
    public static Tutorial getInstance(Context context) {
        Tutorial tutorial = new Tutorial();
        tutorial.context = context;
        return tutorial;
    }

    /**
     * Builds the overlay in a fixed order: inflate, size, read the level, load texts, then fill
     * the popup. loadPopup indexes tutoContent by level, so both must be set before it runs.
     * activeView comes last because it looks up views in contentView.
     */
    public Tutorial init(Context context) {
        this.context = context;
        // The host can receive level changes by implementing the listener; an explicit
        // setOnTutorialListener call made before this is replaced only when the context implements
        // it.
        if (context instanceof OnTutorialListener) {
            onTutorialListener = (OnTutorialListener) context;
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_tutorial, container, false);

        // A normal overlay covers the whole display so screen coordinates from getLocationOnScreen
        // can be used directly as translations inside it.
        if (!hasNoFragment) {
            contentView.setLayoutParams(
                    new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels)
            );
        } else {
            contentView.setLayoutParams(
                    new ViewGroup.LayoutParams(0, 0)
            );
        }

        contentView.setBackgroundColor(U.getColor(context, android.R.color.transparent));

        // Reads from preferences only while the field is 0 or below; a level already set on this
        // instance is kept.
        level = getLevel(context);

        loadTutoContent();

        if (!hasBg) {
            ImageView bg = (ImageView) contentView.findViewById(R.id.tutorial_bg);
            bg.setImageResource(android.R.color.transparent);
        }

        RelativeLayout tutoPopup = (RelativeLayout) contentView.findViewById(R.id.popup_tuto_layout);
        if (!hasPopup) {
            tutoPopup.setVisibility(View.GONE);
        } else {
            tutoPopup.setVisibility(View.VISIBLE);
            loadPopup(tutoPopup);
        }

        activeView();
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        // Keeping the instance across configuration changes also keeps the builder flags and
        // target view, which are not saved in a Bundle.
        setRetainInstance(true);
        init(getContext());
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The null checks cover tutorials built without a target or with hasNoFragment, where
        // activeView registered no listener.
        if (layoutListener != null && viewShow != null)
            U.removeGlobalLayoutListener(layoutListener, viewShow);
        // Cleared so a later onCreateView registers a fresh listener instead of referring to the
        // old one.
        layoutListener = null;
        super.onDestroyView();
    }

    /* ***
    *   Views
    * */

    private void loadPopup(RelativeLayout tutoPopup) {
        // Row 0 of the current level is the title and row 1 the description; for example level 3
        // shows the TUTO_1_2 title and text.
        TextView title = ((TextView) contentView.findViewById(R.id.tutorial_title));
        title.setTypeface(U.getFontPacifico(context));
        title.setText(tutoContent[level][0]);

        ((TextView) contentView.findViewById(R.id.tutorial_desc)).setText(tutoContent[level][1]);

        ImageButton stopTuto = ((ImageButton) contentView.findViewById(R.id.tutorial_stop));
        // The stop button is hidden unless setStopTuto was called, but its listener is attached in
        // both cases.
        if (hasStopTuto) {
            stopTuto.setVisibility(View.VISIBLE);
        } else {
            stopTuto.setVisibility(View.GONE);
        }
        stopTuto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation before leaving the tutorial; the answer is handled
                        // in the listener below.
                        SimpleOkCancelFragment fragmentFinishTuto =
                                SimpleOkCancelFragment.getInstances(getString(R.string.LEAVE_TUTO), getString(R.string.LEAVE_TUTO_QUESTION), getString(R.string.OUI), getString(R.string.NON))
                                        .setOnSimpleOkCancelFragmentListener(
                                                new SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener() {
                                                    @Override
                                                    public void onValidButton(SimpleOkCancelFragment fragment) {
                                                        // finish removes the stored level first, so hasTuto
                                                        // reports false from then on. close only schedules
                                                        // the fragment removal, so getActivity still returns
                                                        // the host on the following lines. The current
                                                        // activity is then replaced by HomeActivity, unless
                                                        // it already is one.
                                                        finish();
                                                        fragment.dismiss();
                                                        close();
                                                        getActivity().startActivity(new Intent(getContext(), HomeActivity.class));
                                                        if (!(getActivity() instanceof HomeActivity))
                                                            getActivity().finish();
                                                    }

                                                    @Override
                                                    public void onCancelButton(SimpleOkCancelFragment fragment) {
                                                        fragment.dismiss();
                                                    }
                                                });
                        fragmentFinishTuto.setPaddingLeftRight(true);
                        fragmentFinishTuto.show(getChildFragmentManager());
                    }
                });


        // Index 47 is the last row of the 48-row table, so the last step swaps the stop button for
        // an end button.
        if (level >= 47) {
            stopTuto.setVisibility(View.GONE);
            Button end = ((Button) contentView.findViewById(R.id.tutorial_end));
            end.setVisibility(View.VISIBLE);
            end.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // next stores 48, one past the last row, before the overlay is
                            // removed.
                            Tutorial.this.next(context);
                            Tutorial.this.close();
                        }
                    }
            );
        }


        ImageView close = (ImageView) contentView.findViewById(R.id.popup_tuto_img_close);
        if (hasCloseButton) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        } else {
            close.setVisibility(View.GONE);
        }

        // Without a target the popup is centred vertically and no arrow is drawn; activeView also
        // hides the arrow in that case.
        if (viewShow == null) {
            contentView.findViewById(R.id.tutorial_arrow).setVisibility(View.GONE);
            tutoPopup.setGravity(Gravity.CENTER);
            ((RelativeLayout.LayoutParams) tutoPopup.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        }

        Button action = (Button) contentView.findViewById(R.id.tutorial_action);
        // An empty action name hides the button, which is the default since actionName starts as
        // an empty string.
        if (actionName.isEmpty()) {
            action.setVisibility(View.GONE);
        } else {
            action.setVisibility(View.VISIBLE);
            action.setText(actionName);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next runs before close so the new level is stored and listeners are told
                    // before the fragment goes away.
                    if (onActionDoTutoNext)
                        next(getContext());
                    close();
                }
            });
        }
    }

    /* ***
    *   Manage levels
    * */

    public void next(Context context) {
        // Logs the level before and after the increment.
        U.log("LEVEL : " + level);
        // The return value is not needed; the call only refreshes the field from preferences while
        // it is 0 or below. For example, with the field at 0 and 5 stored, the field becomes 5,
        // and then 6 is written back.
        getLevel(context);
        level++;
        U.log("LEVEL : " + level);
        // apply writes in the background, so a getSharedPreferences read right after sees the new
        // value in memory.
        SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
        preferences.edit().putInt("tutoLevel", level).apply();
        if (onTutorialListener != null)
            onTutorialListener.onNextLevel();
    }

    /**
     * Writes only the stored value and leaves the field alone. A later getLevel on this instance
     * therefore still returns the old field unless that field is 0 or below.
     */
    public void setLevel(int level) {
        SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
        preferences.edit().putInt("tutoLevel", level).apply();
        if (onTutorialListener != null)
            onTutorialListener.onNextLevel();
    }

    /**
     * Uses the context given at creation or in init; with neither, context is null.
     */
    public void next() {
        next(context);
    }

    public void setOnTutorialListener(OnTutorialListener onTutorialListener) {
        this.onTutorialListener = onTutorialListener;
    }

    public Tutorial setAction(String action) {
        this.actionName = action;
        return this;
    }

    public Tutorial setOnActionClickListener(View.OnClickListener action) {
        this.actionClick = action;
        return this;
    }

    public Tutorial setTutoNextOnAction() {
        this.onActionDoTutoNext = true;
        return this;
    }

    public Tutorial noBackground() {
        hasBg = false;
        return this;
    }

    public Tutorial noPopup() {
        hasPopup = false;
        return this;
    }

    /**
     * Replaces whatever is in fragment_tutorial_container under the tag "tuto" and adds a
     * back-stack entry, so Back also removes the overlay. commitAllowingStateLoss lets this run
     * even after the activity state was saved.
     */
    public void show(FragmentManager fragmentManager) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.replace(R.id.fragment_tutorial_container, this, "tuto");
        tr.addToBackStack(null);
        tr.commitAllowingStateLoss();
    }

    /**
     * Removes without a back-stack entry, also allowing state loss, using the caller's manager
     * rather than the activity's.
     */
    public void remove(FragmentManager fragmentManager) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.remove(this);
        tr.commitAllowingStateLoss();
    }

    /**
     * Falls back to preferences only when the field is 0 or below, using the field as the default.
     * If the value was saved as a String, getInt throws ClassCastException and the string is
     * parsed instead; for example a stored "12" gives 12. A missing key leaves the field as it
     * was.
     */
    public int getLevel(Context context) {
        if (Tutorial.this.level <= 0) {
            SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
            try {
                Tutorial.this.level = preferences.getInt("tutoLevel", Tutorial.this.level);
            } catch (ClassCastException e) {
                Tutorial.this.level = Integer.valueOf(preferences.getString("tutoLevel", String.valueOf(Tutorial.this.level)));
            }
        }
        return level;
    }

    /**
     * Same lookup as getLevel(Context), but it uses the stored context, so it needs
     * getInstance(Context) or init to have run first.
     */
    public int getLevel() {
        if (Tutorial.this.level <= 0) {
            SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
            try {
                Tutorial.this.level = preferences.getInt("tutoLevel", Tutorial.this.level);
            } catch (ClassCastException e) {
                Tutorial.this.level = Integer.valueOf(preferences.getString("tutoLevel", String.valueOf(Tutorial.this.level)));
            }
        }
        return level;
    }

    /**
     * Removing the key, rather than writing a value, is what makes hasTuto return false
     * afterwards.
     */
    public void finish() {
        SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
        preferences.edit().remove("tutoLevel").apply();
    }

    /**
     * Stores 0, which hasTuto still counts as an active tutorial because only negative or missing
     * values count as none.
     */
    public void reset() {
        SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
        preferences.edit().putInt("tutoLevel", 0).apply();
    }

    /**
     * Writes the given level without notifying the listener or changing the field, unlike
     * setLevel.
     */
    public void reset(int level) {
        SharedPreferences preferences = context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
        preferences.edit().putInt("tutoLevel", level).apply();
    }

    public Tutorial setClose() {
        hasCloseButton = true;
        return this;
    }

    public Tutorial setStopTuto() {
        hasStopTuto = true;
        return this;
    }

    /**
     * Does nothing if the fragment is not attached. It uses commit, which the support library
     * refuses with an exception once the activity state has been saved.
     */
    public void close() {
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Removes through the given activity's manager, for callers that hold the activity when the
     * fragment may no longer be attached.
     */
    public void close(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Must be called before show, because activeView registers its listener on this view during
     * onCreateView.
     */
    public Tutorial setView(View view) {
        viewShow = view;
        return this;
    }

    /**
     * Registers a layout listener on the target view, not on the overlay, so the copy is placed
     * only once the target has a real size and position.
     */
    private Tutorial activeView() {
        if (contentView == null) {
            U.log("TUTORIAL", "contentView is null");
        } else {
            final ImageView arrow = (ImageView) contentView.findViewById(R.id.tutorial_arrow);

            if (viewShow != null && !hasNoFragment) {
                // The target's own parent, captured now and used when the target is hidden.
                final ViewGroup container = (ViewGroup) viewShow.getParent();
                // A plain view that shows a bitmap copy of the target over the dimmed background,
                // so the target looks highlighted.
                final View tutoView = new View(context);

                // Fires on every layout pass until the view is destroyed. isVisible makes the snapshot
                // and positioning run once, and isAdded keeps getResources from being called on a
                // detached fragment.
                viewShow.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (viewShow.getVisibility() == View.VISIBLE) {
                            if (!isVisible && isAdded()) {
                                arrow.setImageResource(R.drawable.tuto_arrow);
                                arrow.setAdjustViewBounds(true);

                                RelativeLayout popup = (RelativeLayout) contentView.findViewById(R.id.popup_tuto_layout);

                                int[] location = new int[2];
                                viewShow.getLocationOnScreen(location);

                                // The arrow is a tenth of the display height tall; for example 192
                                // px on a 1920 px screen.
                                arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.1)));

                                int h = viewShow.getHeight();
                                int w = viewShow.getWidth();
                                int margin = 0;
                                int type = 0;

                                // The kind of parent decides how the target's layout params are
                                // carried over: 0 for any other ViewGroup, 1 for LinearLayout, 2
                                // for RelativeLayout.
                                if (viewShow.getParent() instanceof LinearLayout)
                                    type = 1;
                                else if (viewShow.getParent() instanceof RelativeLayout)
                                    type = 2;

                                // The copy may still sit in the target's parent from an earlier
                                // hidden pass; a view can have only one parent, so it is detached
                                // before being added to the overlay.
                                if (tutoView.getParent() != null)
                                    ((ViewGroup) tutoView.getParent()).removeView(tutoView);

                                if (type == 0) {
                                    // The target's own params object is set on the copy here, so
                                    // the changes made to the copy's params below also reach that
                                    // same object.
                                    ViewGroup.LayoutParams paramsView = viewShow.getLayoutParams();
                                    int[] paddingView = new int[]{viewShow.getPaddingLeft(), viewShow.getPaddingTop(), viewShow.getPaddingRight(), viewShow.getPaddingBottom()};

                                    int id = viewShow.getId();
                                    int left = viewShow.getLeft();
                                    int top = viewShow.getTop();

                                    // Null if the target has no size yet, which leaves the copy
                                    // without an image.
                                    Bitmap bitmap = getBitmapFromView(viewShow);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

                                    tutoView.setId(id);
                                    tutoView.setLayoutParams(paramsView);
                                    tutoView.setPadding(paddingView[0], paddingView[1], paddingView[2], paddingView[3]);
                                    U.setBackground(tutoView, null);
                                    tutoView.setLeft(left);
                                    tutoView.setTop(top);
                                    U.setBackground(tutoView, bitmapDrawable);

                                    ((ViewGroup) contentView).addView(tutoView);
                                } else if (type == 1) {
                                    LinearLayout.LayoutParams paramsView = (LinearLayout.LayoutParams) viewShow.getLayoutParams();
                                    int[] paddingView = new int[]{viewShow.getPaddingLeft(), viewShow.getPaddingTop(), viewShow.getPaddingRight(), viewShow.getPaddingBottom()};

                                    int id = viewShow.getId();
                                    int left = viewShow.getLeft();
                                    int top = viewShow.getTop();

                                    Bitmap bitmap = getBitmapFromView(viewShow);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

                                    tutoView.setId(id);
                                    tutoView.setLayoutParams(paramsView);
                                    tutoView.setPadding(paddingView[0], paddingView[1], paddingView[2], paddingView[3]);
                                    U.setBackground(tutoView, null);
                                    tutoView.setLeft(left);
                                    tutoView.setTop(top);
                                    U.setBackground(tutoView, bitmapDrawable);

                                    ViewGroup parent = (ViewGroup) tutoView.getParent();
                                    if (parent != null)
                                        parent.removeView(tutoView);

                                    ((ViewGroup) contentView).addView(tutoView);
                                } else if (type == 2) {
                                    RelativeLayout.LayoutParams paramsView;
                                    // p keeps the target's own params for reading margins;
                                    // paramsView is a separate object so edits to the copy do not
                                    // touch the target.
                                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewShow.getLayoutParams();

                                    // From KITKAT on, the copy constructor brings over rules and
                                    // margins. Before it, each is copied by hand.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        paramsView = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) viewShow.getLayoutParams());
                                    } else {
                                        RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) viewShow.getLayoutParams();
                                        paramsView = new RelativeLayout.LayoutParams(vParams.width, vParams.height);
                                        paramsView.setMargins(vParams.leftMargin, vParams.topMargin, vParams.rightMargin, vParams.bottomMargin);
                                        // Each array index is a rule verb and each value is its
                                        // anchor id or a true/false flag; a verb that addRule
                                        // rejects is logged and skipped.
                                        for (int i = 0; i < vParams.getRules().length; i++)
                                            try {
                                                paramsView.addRule(i, vParams.getRules()[i]);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        paramsView.alignWithParent = vParams.alignWithParent;
                                    }

                                    int[] paddingView = new int[]{viewShow.getPaddingLeft(), viewShow.getPaddingTop(), viewShow.getPaddingRight(), viewShow.getPaddingBottom()};

                                    int id = viewShow.getId();
                                    int left = viewShow.getLeft();
                                    int top = viewShow.getTop();
                                    // The left padding is kept so the arrow can be shifted by half
                                    // of it and line up with the padded content.
                                    margin = paddingView[0];

                                    Bitmap bitmap = getBitmapFromView(viewShow);
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

                                    tutoView.setId(id);
                                    // The measured size replaces MATCH_PARENT or WRAP_CONTENT so
                                    // the copy matches the target exactly.
                                    paramsView.width = w;
                                    paramsView.height = h;
                                    paramsView.leftMargin = p.leftMargin;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        paramsView.setMarginStart(p.getMarginStart());
                                        paramsView.setMarginEnd(p.getMarginEnd());
                                    }
                                    paramsView.rightMargin = p.rightMargin;
                                    paramsView.topMargin = p.topMargin;
                                    paramsView.bottomMargin = p.bottomMargin;
                                    tutoView.setLayoutParams(paramsView);
                                    tutoView.setPadding(paddingView[0], paddingView[1], paddingView[2], paddingView[3]);
                                    tutoView.setLeft(left);
                                    tutoView.setTop(top);
                                    U.setBackground(tutoView, bitmapDrawable);

                                    ((ViewGroup) contentView).addView(tutoView);
                                }

                                // Final placement for all three kinds: the copy is pinned to the
                                // overlay's top-left with only its left margin, and then moved by
                                // translation. The rules are cleared with 0, and removeRule is
                                // used where the API has it, so no earlier alignment pulls it
                                // elsewhere.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutoView.getLayoutParams();
                                int leftM = params.leftMargin;
                                params.width = w;
                                params.height = h;
                                params.setMargins(leftM, 0, 0, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                                    params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                                }
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                tutoView.setLayoutParams(params);

                                // The left margin already moves the copy, so it is subtracted to
                                // land on the target's screen x. The overlay's top-left is taken
                                // as the screen origin.
                                ViewHelper.setTranslationX(tutoView, location[0] - leftM);
                                ViewHelper.setTranslationY(tutoView, location[1]);

                                // Centres the arrow on the target. For example, with x 100, width
                                // 200, arrow width 40 and no margin, 100 - 20 + 100 = 180, so the
                                // arrow's centre is at 200, the target's centre.
                                ViewHelper.setTranslationX(arrow, location[0] - (arrow.getWidth() / 2) + w / 2 + (margin / 2));

                                // A target in the top half gets the popup below it. For example,
                                // on a 1920 px screen a target at y 800 is below the 960 line, so
                                // the arrow sits under the target and bounces 20 px downward.
                                if (location[1] <= getResources().getDisplayMetrics().heightPixels / 2) {
                                    ((RelativeLayout.LayoutParams) popup.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.tutorial_arrow);
                                    ViewHelper.setTranslationY(popup, location[1] + viewShow.getHeight());
                                    ViewHelper.setTranslationY(arrow, location[1] + viewShow.getHeight());
                                    setAnimation(arrow, 20);
                                } else {
                                    // In the bottom half, the popup is raised so it ends above the
                                    // arrow, and the arrow is flipped to point down at the target
                                    // and bounces upward.
                                    ViewHelper.setTranslationY(popup, location[1] + viewShow.getHeight() - popup.getHeight() - arrow.getHeight());
                                    ViewHelper.setTranslationY(arrow, location[1] - (arrow.getHeight() / 1.5f));
                                    arrow.setRotation(180);
                                    setAnimation(arrow, -20);
                                }

                                // Taps on the copy go to the caller's listener, because the
                                // overlay sits on top of the real target.
                                if (actionClick != null)
                                    tutoView.setOnClickListener(actionClick);

                                // Set last, so an exception thrown above leaves it false and the
                                // next layout pass tries again.
                                isVisible = true;
                            }
                        } else {
                            // While the target is not visible, the copy is moved out of the
                            // overlay into the target's original parent.
                            // Once only: moving it on every pass would ask for a layout on every pass.
                            ViewGroup parent = (ViewGroup) tutoView.getParent();
                            // Moving the copy on every pass would request a layout on every pass.
                            if (parent != container) {
                                if (parent != null)
                                    parent.removeView(tutoView);
                                container.addView(tutoView);
                            }
                        }
                    }
                });
            } else {
                arrow.setVisibility(View.GONE);
            }
        }

        return this;
    }

    /**
     * Returns null when the view has no width or height yet, for example before its first layout.
     * Otherwise it draws the background and then the view into a new ARGB_8888 bitmap of the
     * view's size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = null;

        if (view.getWidth() > 0 && view.getHeight() > 0) {
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.TRANSPARENT);
            view.draw(canvas);
        }

        return returnedBitmap;
    }

    /**
     * Adds a bouncing arrow under a menu item inside the given container. diffX and diffY are half
     * the gap between display and container size, which converts screen coordinates into container
     * coordinates when the container is centred.
     */
    public static void setMenuShow(View item, ViewGroup container) {
        ImageView arrow = new ImageView(item.getContext());

        Bitmap btm = BitmapFactory.decodeResource(item.getResources(), R.drawable.tuto_arrow);
        arrow.setImageBitmap(btm);

        arrow.setAdjustViewBounds(true);
        arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.1)));

        // The int subtraction is halved before conversion to float; for example 1080 - 1000 gives
        // 40.
        float diffX = (container.getResources().getDisplayMetrics().widthPixels - container.getWidth()) / 2;
        float diffY = (container.getResources().getDisplayMetrics().heightPixels - container.getHeight()) / 2;
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        // The arrow starts a tenth of the item's width in from the item's left edge.
        ViewHelper.setTranslationX(arrow, location[0] - diffX + (0.1f * item.getWidth()));
        // The first five children sit in the top row and get the arrow below them; later children
        // get a flipped arrow placed one item height down.
        if (((ViewGroup) item.getParent()).indexOfChild(item) < 5)
            ViewHelper.setTranslationY(arrow, location[1] - diffY + 1.2f * item.getHeight());
        else {
            ViewHelper.setTranslationY(arrow, 1f * item.getHeight());
            arrow.setRotation(180);
        }
        setAnimation(arrow, -20);
        container.addView(arrow);
    }

    /**
     * Places an arrow at a menu slot laid out as two rows of five. percent is the share of the
     * display width the menu takes; below 1 the slot width is computed, otherwise it is measured
     * from the item.
     */
    public static void setMenuShow(View item, ViewGroup container, final int position, float percent) {
        U.log("PERCENT : " + percent);

        if (percent < 1) {
            ImageView arrow = new ImageView(item.getContext());

            Bitmap btm = BitmapFactory.decodeResource(item.getResources(), R.drawable.tuto_arrow);
            arrow.setImageBitmap(btm);

            arrow.setAdjustViewBounds(true);
            arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.1)));

            int[] sizeArrow = U.getImageSize(item.getResources(), R.drawable.tuto_arrow);
            int arrowHeight = (int) (0.1f * Resources.getSystem().getDisplayMetrics().heightPixels);
            // Keeps the image's aspect ratio at the fixed arrow height, scaling the first size
            // value by arrowHeight over the second. For example, a 50x100 image at a height of 192
            // gives a width of 96.
            int arrowWidth = (sizeArrow[0] * arrowHeight) / sizeArrow[1];

            // Slot width: the menu's width less two margin_15 paddings, split into five. For
            // example, (1000 * 0.8 - 30) / 5 = 154.
            float width = ((item.getContext().getResources().getDisplayMetrics().widthPixels * percent) - (item.getResources().getDimensionPixelSize(R.dimen.margin_15) * 2)) / 5;

            // Positions 5 and above are in the second row, so the column is position - 5 and the
            // arrow is flipped. For example, position 7 is column 2, at x = 2 * 154 + 77 -
            // arrowWidth / 2 - margin_5.
            if (position > 4) {
                ViewHelper.setRotation(arrow, 180);
                int p = position - 5;
                ViewHelper.setTranslationX(arrow, p * width + (width / 2f) - ((arrowWidth / 2)) - item.getResources().getDimensionPixelSize(R.dimen.margin_5));
                ViewHelper.setTranslationY(arrow, width);
            } else {
                ViewHelper.setTranslationX(arrow, position * width + (width / 2f) - ((arrowWidth / 2)) - item.getResources().getDimensionPixelSize(R.dimen.margin_5));
                // In the first row the arrow goes below the slot, past a margin_10, the slot
                // height and one line of text_normal converted from sp.
                ViewHelper.setTranslationY(arrow, item.getResources().getDimensionPixelSize(R.dimen.margin_10) + width + U.SPToPixel(Resources.getSystem(), (int) item.getResources().getDimension(R.dimen.text_normal)));
            }

            setAnimation(arrow, -20);
            container.addView(arrow);
        } else {
            final ImageView arrow = new ImageView(item.getContext());

            Bitmap btm = BitmapFactory.decodeResource(item.getResources(), R.drawable.tuto_arrow);
            arrow.setImageBitmap(btm);

            arrow.setAdjustViewBounds(true);
            arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.1)));

            float diffY = (container.getResources().getDisplayMetrics().heightPixels - container.getHeight()) / 2;
            int[] location = new int[2];
            item.getLocationOnScreen(location);

            final Resources resources = item.getResources();
            final float margin = resources.getDimensionPixelSize(R.dimen.margin_15) * 2;
            final float itemSize = item.getWidth();

            // The arrow's width is known only after layout, so the x position is set in a one-time
            // listener that removes itself once it has run.
            arrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int p = position;
                    // Items from position 5 on are in the second row
                    if (position >= 5)
                        p -= 5;

                    // Centre of slot p when every item has the same width: for example, margin 30,
                    // item 200 and p 2 give 15 + 500, minus half the arrow's width.
                    ViewHelper.setTranslationX(arrow, (margin / 2f) + itemSize * (p + 0.5f) - arrow.getWidth() / 2);

                    U.removeGlobalLayoutListener(this, arrow);
                }
            });

            // The first row gets the arrow just under the item; the second row gets a flipped
            // arrow raised by two item heights less one line of text_normal.
            if (position < 5) {
                ViewHelper.setTranslationY(arrow, -(diffY) + location[1] + 1.2f * item.getHeight());
            } else {
                arrow.setRotation(180);
                ViewHelper.setTranslationY(arrow, -(diffY) + location[1] + 1.2f * item.getHeight() - (item.getHeight() * 2 - U.SPToPixel(resources, (int) resources.getDimension(R.dimen.text_normal))));
            }

            setAnimation(arrow, -20);
            container.addView(arrow);
        }
    }

    /**
     * Points at a slide-menu view by adding the arrow as the last child of the root view, so it
     * draws above everything else. The arrow is returned so the caller can remove it later.
     */
    public static ImageView setMenuSlideShow(View view) {
        ImageView arrow = new ImageView(view.getContext());

        Bitmap btm = BitmapFactory.decodeResource(view.getResources(), R.drawable.tuto_arrow);
        arrow.setImageBitmap(btm);

        arrow.setAdjustViewBounds(true);
        arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.1)));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ViewHelper.setTranslationX(arrow, location[0] + (0.2f * view.getWidth()));
        // The toolbar height is added on top of the screen y, and the arrow ends half the view's
        // height further down.
        ViewHelper.setTranslationY(arrow, location[1] + view.getResources().getDimensionPixelSize(R.dimen.toolbar_height) + (0.5f * view.getHeight()));
        setAnimation(arrow, -20);

        ViewGroup parent = ((ViewGroup) view.getRootView());
        parent.addView(arrow, parent.getChildCount());

        return arrow;
    }

    /**
     * Like setMenuShow, but x is offset by the full width difference between display and container
     * rather than half of it, and the arrow starts a quarter of the item's width in, at 0.85 of
     * its height.
     */
    public static void setViewAdapter(View item, ViewGroup container) {
        ImageView arrow = new ImageView(item.getContext());

        Bitmap btm = BitmapFactory.decodeResource(item.getResources(), R.drawable.tuto_arrow);
        arrow.setImageBitmap(btm);

        arrow.setAdjustViewBounds(true);
        arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.1)));

        float diffX = container.getResources().getDisplayMetrics().widthPixels - container.getWidth();
        float diffY = (container.getResources().getDisplayMetrics().heightPixels - container.getHeight()) / 2;
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        ViewHelper.setTranslationX(arrow, location[0] - diffX + (item.getWidth() * 0.25f));
        ViewHelper.setTranslationY(arrow, location[1] - diffY + 0.85f * item.getHeight());
        setAnimation(arrow, -20);
        container.addView(arrow);
    }

    /**
     * Bounces the view between its place and y pixels away every 500 ms, reversing forever. A
     * positive y moves down and a negative y moves up. The fill flags keep the offset applied at
     * both ends of each cycle. The animation adds to any translation already set.
     */
    private static void setAnimation(View view, int y) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, y);
        translateAnimation.setDuration(500);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillBefore(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(translateAnimation);
    }

    /**
     * The row index is the level, so adding, removing or reordering rows shifts every later step,
     * and the level >= 47 check in loadPopup refers to the last row. Several title and text
     * resources are reused with a different integer format argument. The TUTO_3_1 text has its
     * line breaks removed.
     */
    private void loadTutoContent() {
        tutoContent = new String[][]{
                {getString(R.string.TUTO_0_1_TITLE), getString(R.string.TUTO_0_1_TEXT)},
                {getString(R.string.TUTO_1_1_TITLE), getString(R.string.TUTO_1_1_TEXT)},
                {getString(R.string.TUTO_1_1_TITLE), getString(R.string.TUTO_1_1_TEXT)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_1_2_TEXT)},

                {getString(R.string.TUTO_1_3_TITLE), getString(R.string.TUTO_1_3_TEXT, 2)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_1_4_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_5_TEXT, 2)},
                {getString(R.string.TUTO_1_7_TITLE), getString(R.string.TUTO_1_7_TEXT)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_1_8_TEXT)},
                {getString(R.string.TUTO_1_9_TITLE), getString(R.string.TUTO_1_9_TEXT, 2)},

                {getString(R.string.TUTO_2_1_TITLE), getString(R.string.TUTO_2_1_TEXT)},
                {getString(R.string.TUTO_2_3_TITLE), getString(R.string.TUTO_2_3_TEXT)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_2_4_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_3_TEXT, 3)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_2_6_TEXT)},

                {getString(R.string.TUTO_2_8_TITLE), getString(R.string.TUTO_2_8_TEXT)},
                {getString(R.string.TUTO_2_9_TITLE), getString(R.string.TUTO_2_9_TEXT)},
                {getString(R.string.TUTO_2_10_TITLE), getString(R.string.TUTO_1_9_TEXT, 3)},

                {getString(R.string.TUTO_3_1_TITLE), getString(R.string.TUTO_3_1_TEXT).replaceAll("\n", "")},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_3_2_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_3_TEXT, 4)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_1_5_TEXT, 4)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_5_TEXT, 4)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_3_7_TEXT)},
                {getString(R.string.TUTO_2_10_TITLE), getString(R.string.TUTO_1_9_TEXT, 4)},

                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_4_1_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_3_TEXT, 5)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_4_3_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_5_TEXT, 5)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_4_5_TEXT)},
                {getString(R.string.TUTO_2_10_TITLE), getString(R.string.TUTO_1_9_TEXT, 5)},

                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_5_1_TEXT)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_5_2_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_3_TEXT, 6)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_3_TEXT, 6)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_5_4_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_5_TEXT, 6)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_5_6_TEXT)},
                {getString(R.string.TUTO_2_10_TITLE), getString(R.string.TUTO_1_9_TEXT, 6)},

                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_6_1_TEXT)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_6_2_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_3_TEXT, 7)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_6_4_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_5_TEXT, 7)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_6_6_TEXT)},
                {getString(R.string.TUTO_1_2_TITLE), getString(R.string.TUTO_6_7_TEXT)},
                {getString(R.string.TUTO_1_5_TITLE), getString(R.string.TUTO_1_9_TEXT, 7)},

                {getString(R.string.TUTO_6_9_TITLE), getString(R.string.TUTO_6_9_TEXT)}
        };
    }

    /**
     * Must be set before show, since init and activeView read it during onCreateView.
     */
    public Tutorial setHasNoFragment(boolean hasNoFragment) {
        this.hasNoFragment = hasNoFragment;
        return this;
    }

    /**
     * True while a level is stored that is 0 or above. A missing key reads as -1, so after finish
     * this returns false, while after reset it returns true.
     */
    public static boolean hasTuto(Context context) {
        boolean result = true;
        try {
            if (context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getInt("tutoLevel", -1) < 0) {
                result = false;
            }
        } catch (ClassCastException e) {
            // A level saved as a String is parsed instead; a stored "3" still counts as an active
            // tutorial.
            if (Integer.valueOf(context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getString("tutoLevel", "-1")) < 0)
                result = false;
            e.printStackTrace();
        }
        return result;
    }

    /* Interfaces */

    public interface OnTutorialListener {
        /**
         * Called by next and setLevel after the new level has been written to preferences.
         */
        void onNextLevel();

        void onPreviousLevel();
    }

}
