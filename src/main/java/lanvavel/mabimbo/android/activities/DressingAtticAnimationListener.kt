/*
 * Drives the attic opening animation. On start it resets the attic page to 0 and, for cloth
 * wardrobes only, asks the model for the current category's clothes. On end it adds a close-chest
 * button, whose click hides the attic through DressingAtticCloseClick.
 */
package lanvavel.mabimbo.android.activities

import android.view.animation.Animation
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.DressingModel

class DressingAtticAnimationListener(val activity : DressingActivity) : Animation.AnimationListener {

    //region Animation.AnimationListener
    override fun onAnimationEnd(animation: Animation?) {
        // The null check keeps a second animation end from adding a duplicate button.
        if( activity.mFabChest == null ) {
            activity.mFabChest = activity.addFabButton(R.drawable.picto_chest_close)
            activity.mFabChest?.setOnClickListener(DressingAtticCloseClick(this@DressingAtticAnimationListener))
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {
        // The reset comes first, so the attic offset passed below is 0 × (LIMIT_LOEAD_CLOTHES + 2)
        // = 0.
        activity.mCurrentPageAttic = 0
        if(activity.mWardrobeType == DressingActivity.DRESSING_CLOTH)
            activity.mModel.clothesForCategory(activity.mCurrentCategory,
                    activity.mCurrentPage*DressingModel.LIMIT_LOEAD_CLOTHES,
                    activity.mCurrentPageAttic*(DressingModel.LIMIT_LOEAD_CLOTHES+2))
    }
    //endregion
}
