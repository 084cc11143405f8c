/*
 * Shows a popup menu of ten shortcut tiles in a five-column grid, each opening another screen of
 * the app. The popup's width shrinks on smaller screens, measured by their physical diagonal. The
 * list is built once, in onCreateView, from the message and challenge counts held at that moment.
 * setMessageCount and setChallengeCount keep those counts afterwards and, once the list exists,
 * update the matching tile's badge and redraw it. While a tutorial is running, the first layout
 * pass highlights one tile chosen by the tutorial level.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.DressingActivity;
import lanvavel.mabimbo.android.activities.FAQActivity;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.activities.ParadeActivity;
import lanvavel.mabimbo.android.activities.ParadePodiumActivity;
import lanvavel.mabimbo.android.activities.RankingActivity;
import lanvavel.mabimbo.android.activities.profiles.HousingActivity;
import lanvavel.mabimbo.android.adapters.MenuPopupAdapter;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.MenuPopup;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.defi.DefiActivity;
import lanvavel.mabimbo.android.old.activities.messagerie.MessagerieActivity;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupFragment extends PopupFragment {

    /**
     * Grid that shows the tiles; it is null until onCreateView runs, which the count setters check
     * for.
     */
    private RecyclerView mMenuPopupView;

    /**
     * Tile data in display order; setMessageCount and setChallengeCount rely on messages sitting
     * at index 6 and challenges at index 2.
     */
    private List<MenuPopup> mMenuPopupList;

    /**
     * Kept separately from the list so that counts set before the view exists still appear when
     * the list is built.
     */
    private int mMessageCount = 0;
    private int mChallengeCount = 0;

    /**
     * Width fraction chosen in onCreate; it stays 1 on screens over six inches, and the tutorial
     * uses it to place its highlight.
     */
    private float mPercent = 1.f;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dividing pixels by dots per inch gives the physical size in inches, for example 1080 px
        // at 420 dpi is about 2.57 in.
        float widthInch = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().xdpi;
        float heightInch = getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().ydpi;

        // Diagonal by Pythagoras: with 2.57 in wide and 4.57 in high (1920 px at 420 dpi) it is
        // about 5.24 in, which falls in the 0.8 width band.
        double inchScreen = Math.sqrt(widthInch * widthInch + heightInch * heightInch);

        if(inchScreen <= 4.5f){
            mPercent = .9f;
            setWidthPercent(.9f);
        }else if(inchScreen <= 6.f){
            mPercent = .8f;
            setWidthPercent(.8f);
        }

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_menu_popup, container, false);

        mMenuPopupView = mContentView.findViewById(R.id.menu_popup_list);

        // Five columns for ten tiles gives exactly two rows.
        mMenuPopupView.setLayoutManager(new GridLayoutManager(getContext(), 5, LinearLayoutManager.VERTICAL, false));

        final MenuPopupAdapter adapter = new MenuPopupAdapter();
        mMenuPopupView.setAdapter(adapter);


        // Sizes the grid to two rows, each one tile icon high plus a margin and a title line.
        mMenuPopupView.getLayoutParams().height = (U.getImageSize(getResources(), R.drawable.menu_dressing)[1] + getResources().
                getDimensionPixelSize(R.dimen.margin_10) + getResources().getDimensionPixelSize(R.dimen.title)) * 2;

        // The order of these adds fixes the indices used by the count setters and by the tutorial
        // highlights.
        mMenuPopupList = new ArrayList<MenuPopup>(){{
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_CHAMBRE), R.drawable.menu_dressing, DressingActivity.class));
            Intent intent = new Intent(getContext(), HousingActivity.class);
            // Tells the housing screen whether a trip is in progress.
            if (Trip.getInstance().isTrip())
                intent.putExtra("isTrip", true);
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_LOGEMENT), R.drawable.menu_scenery, intent));
            Intent intent1 = new Intent(getContext(), DefiActivity.class);
            // The page extra is decided only here, so a later setChallengeCount updates the badge
            // but not which page opens.
            if(mChallengeCount > 0){
                intent1.putExtra("page", String.valueOf(DefiActivity.PAGE_DEFI_ACCEPTED));
            }
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_DEFIS), R.drawable.menu_challenge,intent1, mChallengeCount));
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_CLASSEMENT), R.drawable.menu_ranking, RankingActivity.class));
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_DEFILE), R.drawable.menu_election, ParadeActivity.class));
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.DEFILE_TAB_BAR_PODIUM), R.drawable.menu_podium, ParadePodiumActivity.class));
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_MESSAGERIE), R.drawable.menu_messenger, MessagerieActivity.class, mMessageCount));
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_HELP), R.drawable.menu_help, FAQActivity.class));
            add(new MenuPopup(MenuPopupFragment.this.getString(R.string.MENU_MISSIONS), R.drawable.menu_objective, ObjectiveActivity.class));
            // The bank tile has no target screen; its bank flag marks it for the adapter instead.
            MenuPopup bankMenu = new MenuPopup(MenuPopupFragment.this.getString(R.string.TOWN_BANQUE), R.drawable.menu_bank);
            bankMenu.setBank(true);
            add(bankMenu);
        }};

        adapter.setMenuPopupList(mMenuPopupList);

        // The tutorial highlight needs laid-out children, so it waits for the first global layout.
        if(Tutorial.hasTuto(getContext())){
            ViewTreeObserver viewTreeObserver = mPopupContainer.getViewTreeObserver();

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    Tutorial tutorial = Tutorial.getInstance();
                    int level = tutorial.getLevel(getContext());

                    // Each tutorial level points at one tile by its list index: 0 for levels 10
                    // and 11, 4 for level 25, 2 for level 41, 1 for level 44.
                    if(level == 10 || level == 11){
                        Tutorial.setMenuShow(mMenuPopupView.getChildAt(0), mContentView, 0, mPercent);
                    }else if(level == 25){
                        Tutorial.setMenuShow(mMenuPopupView.getChildAt(4), mContentView, 4, mPercent);
                    }else if(level == 41){
                        Tutorial.setMenuShow(mMenuPopupView.getChildAt(2), mContentView, 2, mPercent);
                    } else if (level == 44) {
                        Tutorial.setMenuShow(mMenuPopupView.getChildAt(1), mContentView, 1, mPercent);
                    }

                    // Removing the listener makes the highlight run only on the first layout pass,
                    // not on every relayout.
                    U.removeGlobalLayoutListener(this, mPopupContainer.getRootView());
                }
            });
        }

        return mContentView;
    }

    public void setMessageCount(int count){
        mMessageCount = count;
        // Before onCreateView the list does not exist, so only the stored count changes and the
        // list picks it up when it is built.
        if(mMenuPopupList == null || mMenuPopupList.isEmpty())
            return;
        MenuPopup menu = mMenuPopupList.get(6);
        menu.setCount(count);
        mMenuPopupList.set(6, menu);
        if(mMenuPopupView != null && mMenuPopupView.getAdapter() != null)
            mMenuPopupView.getAdapter().notifyItemChanged(6);
    }

    public void setChallengeCount(int count){
        mChallengeCount = count;
        if(mMenuPopupList == null || mMenuPopupList.isEmpty())
            return;
        // Index 2 is the challenges tile, the third entry added in onCreateView.
        MenuPopup menu = mMenuPopupList.get(2);
        menu.setCount(count);
        mMenuPopupList.set(2, menu);
        if(mMenuPopupView != null && mMenuPopupView.getAdapter() != null)
            mMenuPopupView.getAdapter().notifyItemChanged(2);
    }

    public int getMessageCount(){
        return mMessageCount;
    }

    public int getChallengeCount(){
        return mChallengeCount;
    }

}
