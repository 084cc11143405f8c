/*
 * Finishes the wardrobe slide-in. The panel translation is reset to 0, and the floating button is
 * shifted left by the menu width. If a tutorial is pending at level 10 while the dress list is
 * shown, the tutorial is shown without a popup or background, pointed at the first laid-out row of
 * the wardrobe's RecyclerView.
 */
package lanvavel.mabimbo.android.activities

import android.view.animation.Animation
import android.widget.RelativeLayout
import android.support.v7.widget.RecyclerView
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.helpers.Tutorial

class DressingWardrobeAnimationListener(val activity : DressingActivity) : Animation.AnimationListener {

    //region Animation.AnimationListener
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        activity.findViewById<RelativeLayout>(R.id.dressing_wardrobe).translationX = 0f
        activity.mFab.translationX = -activity.mMenuWidth
        if( Tutorial.hasTuto( activity ) ){
            var tuto = Tutorial.getInstance( activity )
            if( tuto.level == 10 && activity.mWardrobeType == DressingActivity.DRESSING_DRESS_LIST ){
                tuto = tuto.noPopup().noBackground().setOnActionClickListener(
                        DressingWardrobeTutoClick( this, tuto)
                )
                (activity.findViewById<RelativeLayout>(R.id.dressing_wardrobe).getChildAt(0) as RecyclerView).getChildAt( 0 ).apply {
                    // getChildAt(0) on a RecyclerView gives its first attached child view, which
                    // is the first visible row.
                    tuto.setView( this ).show( activity.supportFragmentManager )
                }
            }
        }
    }
    //endregion
}
