/*
 * Guides the first tutorial step. When the drawer opens, every menu child is disabled with a no-op
 * listener, and only the child at index 0 is re-enabled with a guide arrow. Tapping it shows
 * categories and the wardrobe, enables the back button, and removes the arrow. It then opens the
 * close-attic tutorial and shuts and locks the drawer.
 */
package lanvavel.mabimbo.android.activities

import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import lanvavel.mabimbo.android.helpers.Tutorial

class DressingTutoStartDrawerListener(val owner: DressingTutoStartClick) : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View?, slideOffset : Float) {}
    override fun onDrawerOpened(drawerView: View?) {
        // Disable items
        (0.. owner.activity.mMenuView.childCount-1).map {
            owner.activity.mMenuView.getChildAt(it).apply {
                isEnabled = false
                setOnClickListener(DressingTutoStartDisableMenuClick)
            }
        }
        // Open
        val child = owner.activity.mMenuView.getChildAt(0).apply {
            // setMenuSlideShow returns the arrow view, which is kept so the click can stop its
            // animation and detach it.
            val arrow = Tutorial.setMenuSlideShow(this)
            // Index 0 was disabled by the loop above, so it is enabled again here.
            isEnabled = true
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Load
                    owner.activity.showCategory()
                    owner.activity.onShowWardrobe()
                    owner.activity.enableBackButton()
                    // Remove guide
                    arrow.clearAnimation()
                    (arrow.parent as? ViewGroup)?.removeView(arrow)
                    // Set new guide
                    Tutorial.getInstance().setClose()
                            .show(owner.activity.supportFragmentManager)
                    // Close menu
                    owner.activity.mDrawerLayout.closeDrawers()
                    owner.activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    owner.activity.mDrawerLayout.removeDrawerListener(this@DressingTutoStartDrawerListener) }
            })
        }
    }
    override fun onDrawerClosed(drawerView: View?) {
        // The listener unregisters on any close, including the closeDrawers call in the click
        // handler. Without this, a later open would disable the menu again.
        owner.activity.mDrawerLayout.removeDrawerListener(this)
    }

    override fun onDrawerStateChanged(newState: Int) {}
}
