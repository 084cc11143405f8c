/*
 * Builds a shared dialog frame from fragment_popup and places a subclass's content inside it, with
 * optional corner images, background, close button and sizing. Most setters only store options
 * that onCreateView reads, so they must be called before the dialog is shown. onCreateView
 * inflates the frame and registers a one-shot layout listener that draws the background and sizes
 * popup_container once real sizes are known. It then wires the close button, attaches content
 * stored by an earlier addView, sets the corner images, and registers a second listener that tells
 * the host the popup has loaded.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lanvavel.mabimbo.android.MabimboApplication;
import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.U;

/**
 * Chaque fenetre popup à implémenter doit etendre cette PopupFragment.
 * La vue de chaque fenetre ne doit pas etendre le layout de PopupFragment, mais « fragment_popup » sinon vous auriez une fenetre dans une fenetre.
 * Pour rattacher une vue à un PopupFragment, il suffit de l'ajouter par la fonction « addView ».
 * Exemple simple d'un nouveau Popupfragment :
 *
 * // Créer la nouvelle Fragment et éviter la redondance de la méthode «onCreateView»
 * public class MaPopupFragmentImplementee extends PopupFragment {
 *      @Override
 *      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 *          super.onCreateView(inflater, container, savedInstanceState); // A ne pas oublier !
 *          addView(R.layout.voha_hotel_marine, container);
 *      }
 * }
 *
 */
public abstract class PopupFragment extends DialogFragment {

    /**
     * Set only when the host activity implements OnPopupFragmentListener; otherwise it stays null
     * and no load callback is sent.
     */
    private OnPopupFragmentListener mOnPopupFragmentListener;
    protected RelativeLayout mPopupContainer;
    /**
     * Vue interne au popup
     */
    private View mChildView;

    /**
     * Drawable ids for the four corners; 0 leaves a corner untouched, because setImageBorder acts
     * only on values above 0.
     */
    private int mImgBottomLeft, mImgTopRight, mImgBottomRight, mImgTopLeft;
    private Bitmap mBackgroundBitmap;
    /**
     * The layout listener picks the background in this order: a positive id, then
     * mBackgroundBitmap, then the Trip instance's popup image.
     */
    private int mBackgroundId;

    protected RelativeLayout mContentView;

    private View.OnClickListener mOnCloseClickListener;
    /**
     * Used only when it is above 0 and at most 1, as a fraction of screen width; any other value
     * takes the branch that keeps the frame's measured width.
     */
    private float mWidthPercent;
    private boolean mHasPadding = false, mHasPaddingLeftRight = false, mIsFullScreen = false;
    /**
     * 0 keeps the corner images at their layout size. A value up to 1 is a fraction of the frame
     * height, and a value above 1 is a height in pixels.
     */
    private float mImgSize = 0;
    private int mBackgroundScaleType = 0;

    public interface OnPopupFragmentListener {

        /**
         * Quand le popup est chargé
         */
        void onPopupIsLoad();

    }

    public interface OnClickCloseListener {
        void onClickClose(PopupFragment popupFragment);
    }

    /**
     * Hauteur et largeur forcé
     */
    protected int mWidthForce = 0, mHeightForce = 0;

    /**
     * Affiche si la Popup est chargée ou non
     */
    protected boolean mHasLoader = false;

    /**
     * Vrai s'il doit y avoir un bouton fermer sur la popup
     */
    private boolean mHasCloseButton = true;

    /**
     * Kept so that showClose can reveal the button after the view is built.
     */
    private ImageView mCloseButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof OnPopupFragmentListener)
            mOnPopupFragmentListener = (OnPopupFragmentListener) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created from it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.app_theme_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Retaining the instance keeps the options set through the setters across a configuration
        // change.
        setRetainInstance(true);
        // Back presses and outside touches don't close the popup; it closes only through the close
        // button or a dismiss call.
        setCancelable(false);

        mContentView = (RelativeLayout) inflater.inflate(R.layout.fragment_popup, container, false);

        mPopupContainer = (RelativeLayout) mContentView.findViewById(R.id.popup_container);
        if(mWidthPercent > 0 && mWidthPercent <= 1) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                    mContentView.setLayoutParams(params);

                    if(mBackgroundId > 0) {

                        // BitmapFactory can't decode a colour resource, so white comes from a
                        // screen-sized ARGB_8888 bitmap filled with opaque white.
                        if(mBackgroundId == R.color.white) {
                            Bitmap bitmap = Bitmap.createBitmap(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(0xFFFFFFFF);
                            if(bitmap != null) {
                                U.setBackgroundCorner(getActivity(), mPopupContainer, bitmap, mBackgroundScaleType);
                            }
                        }
                        else {
                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mBackgroundId);
                            if(bitmap != null) {
                                U.setBackgroundCorner(getActivity(), mPopupContainer, bitmap, mBackgroundScaleType);
                            }
                        }
                    }
                    else if(mBackgroundBitmap != null) {
                        U.setBackgroundCorner(getActivity(), mPopupContainer, mBackgroundBitmap, mBackgroundScaleType);
                    }
                    else {
                        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Trip.getInstance().getPopupBackgroundImage());
                        if(bitmap != null) {
                            U.setBackgroundCorner(getActivity(), mPopupContainer, bitmap, mBackgroundScaleType);
                        }
                    }
                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mPopupContainer.getLayoutParams();
                    containerParams.height = mHeightForce > 0 ? mHeightForce : mContentView.getHeight();
                    // Example: a 1080 px wide screen with mWidthPercent 0.85 gives 918 px, unless
                    // mWidthForce is above 0.
                    containerParams.width = (mWidthForce > 0) ? mWidthForce : (int) (getResources().getDisplayMetrics().widthPixels * mWidthPercent);
                    mPopupContainer.setLayoutParams(containerParams);

                    // The frame root gets the same width as the container, so the two match.
                    mContentView.getLayoutParams().width = (mWidthForce > 0) ? mWidthForce : (int) (getResources().getDisplayMetrics().widthPixels * mWidthPercent);

                    // Removing the listener makes this sizing run once, on the first layout pass.
                    U.removeGlobalLayoutListener(this, mContentView);
                }
            });
        }
        else {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if(mBackgroundId > 0) {

                        // In this branch the two white drawables are handled like the white colour
                        // and painted as a plain white bitmap.
                        if(mBackgroundId == R.color.white || mBackgroundId == R.drawable.ui_popup_white || mBackgroundId == R.drawable.ui_background_border_white_anpe) {
                            Bitmap bitmap = Bitmap.createBitmap(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(0xFFFFFFFF);
                            if(bitmap != null) {
                                U.setBackgroundCorner(getActivity(), mPopupContainer, bitmap, mBackgroundScaleType);
                            }
                        }
                        else {
                            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mBackgroundId);
                            if(bitmap != null) {
                                U.setBackgroundCorner(getActivity(), mPopupContainer, bitmap, mBackgroundScaleType);
                            }
                        }
                    }
                    else if(mBackgroundBitmap != null) {
                        U.setBackgroundCorner(getActivity(), mPopupContainer, mBackgroundBitmap, mBackgroundScaleType);
                    }
                    else {
                        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Trip.getInstance().getPopupBackgroundImage());
                        if(bitmap != null) {
                            U.setBackgroundCorner(getActivity(), mPopupContainer, bitmap, mBackgroundScaleType);
                        }
                    }

                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mPopupContainer.getLayoutParams();
                    containerParams.height = mHeightForce > 0 ? mHeightForce : mContentView.getHeight();
                    // With no forced width, the container takes the frame's measured width; the
                    // root's width changes only when a width is forced.
                    containerParams.width = mWidthForce > 0 ? mWidthForce : mContentView.getWidth();

                    mPopupContainer.setLayoutParams(containerParams);

                    if(mWidthForce > 0) {
                        mContentView.getLayoutParams().width = mWidthForce;
                    }

                    U.removeGlobalLayoutListener(this, mContentView);
                }
            });
        }

        mCloseButton = (ImageView)mContentView.findViewById(R.id.popup_img_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener from setOnClickCloseListener the button dismisses the popup;
                // with one, closing is left to that listener.
                if(mOnCloseClickListener == null)
                    dismiss();
                else
                    mOnCloseClickListener.onClick(v);
            }
        });

        if(!mHasCloseButton)
            mCloseButton.setVisibility(View.GONE);

        if(mChildView != null) {
            // A view can have only one parent, so content still attached to another hierarchy is
            // detached before it is added again.
            if(mChildView.getParent() instanceof ViewGroup)
                ((ViewGroup) mChildView.getParent()).removeView(mChildView);
            addView(mChildView);
        }

        // setImageSquare may add further layout listeners for corners sized relative to the frame.
        setImageBorder();

        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Fires once, after the first layout pass, so the host sees a laid-out popup.
                if(mOnPopupFragmentListener != null) {
                    mOnPopupFragmentListener.onPopupIsLoad();
                }

                U.removeGlobalLayoutListener(this, mContentView);
            }
        });

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume, while the dialog window exists, to make the window fill the
        // screen.
        if(mIsFullScreen)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MabimboApplication.leakWatch(this);
    }

    /**
     * Donne une image à l'encadrement de chaque angle
     */
    private void setImageBorder() {

        if(mImgBottomLeft > 0) {
            ImageView img = (ImageView) mContentView.findViewById(R.id.popup_img_bottom_left);
            setImageSquare(img, mImgBottomLeft);
        }
        if(mImgTopRight > 0) {
            ImageView img = (ImageView) mContentView.findViewById(R.id.popup_img_top_right);
            setImageSquare(img, mImgTopRight);
        }
        if(mImgBottomRight > 0) {
            ImageView img = (ImageView) mContentView.findViewById(R.id.popup_img_bottom_right);
            setImageSquare(img, mImgBottomRight);
        }
        if(mImgTopLeft > 0) {
            ImageView img = (ImageView) mContentView.findViewById(R.id.popup_img_top_left);
            setImageSquare(img, mImgTopLeft);
        }
    }

    /**
     * Pour unifier la qualité des images des ancres, l'image doit être au carré (qqsoit sa taille)
     *
     * @param img
     * @param imgId
     */
    private void setImageSquare(final ImageView img, int imgId) {
        // Width is scaled by the same factor as height, keeping the ratio of the layout's fixed
        // width and height. Example: 40x20 params with mImgSize 0.1 in a 600 px frame give a
        // height of 60 and a width of 40*60/20 = 120.
        if(mImgSize > 0) {
            if(mImgSize <= 1)
                mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        params.width = (params.width * (int) (mImgSize * mContentView.getHeight())) / params.height;
                        params.height = (int) (mImgSize * mContentView.getHeight());

                        img.setLayoutParams(params);

                        U.removeGlobalLayoutListener(this, mContentView);
                    }
                });
            else {
                // Pixel case: mImgSize 48 applied to 40x20 params gives a width of 96 and a height
                // of 48.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = (params.width * (int) (mImgSize)) / params.height;
                params.height = (int) (mImgSize);

                img.setLayoutParams(params);
            }
        }
        img.setImageResource(imgId);
        // The 5 px padding is in raw pixels on each side, not converted from dp.
        img.setPadding(5, 5, 5, 5);
    }

    public void setBackgroundScaleType(int backgroundScaleType) {
        this.mBackgroundScaleType = backgroundScaleType;
    }

    /**
     * Read by addView; returns this so that option setters can be chained.
     */
    public PopupFragment setPadding(boolean hasPadding) {
        this.mHasPadding = hasPadding;
        return this;
    }

    public PopupFragment setPaddingLeftRight(boolean hasPaddingLeftRight) {
        this.mHasPaddingLeftRight = hasPaddingLeftRight;
        return this;
    }

    /**
     * @param imgSize (<= 1 ? Carré (ou pourcentage de la taille du popup) : Pixel codé en dur)
     */
    public void setImgSize(float imgSize) {
        this.mImgSize = imgSize;
    }

    public void setWidthPercent(float widthPercent) {
        this.mWidthPercent = widthPercent;
    }

    public PopupFragment setImageBottomLeft(int resId) {
        this.mImgBottomLeft = resId;
        return this;
    }

    public PopupFragment setImageTopLeft(int resId) {
        this.mImgTopLeft = resId;
        return this;
    }

    public PopupFragment setImageBottomRight(int resId) {
        this.mImgBottomRight = resId;
        return this;
    }

    public PopupFragment setImageTopRight(int resId) {
        this.mImgTopRight = resId;
        return this;
    }

    /**
     * Uses the class's simple name as the tag. Any exception from showing is caught and reported
     * with a toast instead of crashing.
     */
    public void show(FragmentManager manager) {
        try {
            super.show(manager, getClass().getSimpleName());
        }
        catch (Exception e) {
            try {
                // getString needs an attached fragment, so the toast has its own try, and a
                // failure there is only printed.
                Toast.makeText(getContext(), getString(R.string.ERROR_UNKNOWN), Toast.LENGTH_LONG).show();
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }
        catch (Exception e) {
            try {
                Toast.makeText(getContext(), getString(R.string.ERROR_UNKNOWN), Toast.LENGTH_LONG).show();
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Ajoute la vue à partir d'une View quelconque dans le popup
     *
     * @param view
     */
    public void addView(View view) {

        U.log("Content view is null ? " + mContentView);

        // Before onCreateView has run, the view is stored and attached there later; only the most
        // recent stored view is kept.
        if(mContentView == null) {
            mChildView = view;
        }
        else {
            FrameLayout childView = (FrameLayout) mContentView.findViewById(R.id.popup_content);

            // Left-right padding takes precedence over all-sides padding; both use the
            // U.DPToPixel(10) value.
            if(mHasPaddingLeftRight) {
                final int padding = (int) U.DPToPixel(10);
                childView.setPadding(padding, 0, padding, 0);
            }
            else if(mHasPadding) {
                final int padding = (int) U.DPToPixel(10);
                childView.setPadding(padding, padding, padding, padding);
            }

            // Juste au cas où ... ce n'est pas normale qu'il y ait une vue à ce niveau
            childView.removeAllViews();
            childView.addView(view);
        }
    }

    /**
     * Ajoute la vue à partir d'un layout ID dans le popup
     *
     * @param layoutId
     * @param container
     */
    public void addView(int layoutId, ViewGroup container) {
        addView(layoutId, container, false);
    }

    /**
     * Ajoute la vue à partir d'un layout ID dans le popup
     *
     * @param layoutId
     * @param container
     */
    public void addView(int layoutId, ViewGroup container, boolean attachToRoot) {
        // Inflates with the fragment's context and passes the result to addView(View), so the same
        // store-or-attach rule applies.
        addView(LayoutInflater.from(getContext()).inflate(layoutId, container, attachToRoot));
    }

    public PopupFragment setOnClickCloseListener(final OnClickCloseListener onClickCloseListener) {
        // Wraps the listener so it receives this popup instead of the clicked view.
        this.mOnCloseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseListener.onClickClose(PopupFragment.this);
            }
        };

        return this;
    }

    public void setBackgroundId(int resId) {
        this.mBackgroundId = resId;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmpap) {
        this.mBackgroundBitmap = backgroundBitmpap;
        // Once the frame exists the bitmap is applied at once. Before that, the layout listener
        // uses it, unless a positive background id is set, which comes first.
        if(mPopupContainer != null) {
            U.setBackgroundCorner(getActivity(), mPopupContainer, mBackgroundBitmap, mBackgroundScaleType);
        }
    }

    /**
     * Pas de bouton fermer
     */
    public PopupFragment noClose() {
        // Read in onCreateView, so it hides the button only if called before the view is built;
        // showClose can bring the button back later.
        mHasCloseButton = false;
        return this;
    }

    /**
     * Montre le bouton fermer
     */
    public void showClose() {
        mHasCloseButton = true;
        if(mCloseButton != null)
            mCloseButton.setVisibility(View.VISIBLE);
    }

    public void setFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    /**
     * The fragment's root view; support-fragment 28 has no requireView().
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }
}
