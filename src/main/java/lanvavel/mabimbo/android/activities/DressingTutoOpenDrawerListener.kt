/*
 * Once the menu drawer opens, every menu child is disabled and given a no-op click listener. Then
 * only the child at index 1 is re-enabled and marked with a guide arrow. Tapping it shows the
 * dress list and the wardrobe, removes the arrow, closes the drawer, and locks the drawer shut.
 */
package lanvavel.mabimbo.android.activities

import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import lanvavel.mabimbo.android.helpers.Tutorial

class DressingTutoOpenDrawerListener(val owner : DressingTutoOpenClick) : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View?, slideOffset : Float) {}
    override fun onDrawerOpened(drawerView: View?) {
        // Disable items
        (0.. owner.activity.mMenuView.childCount-1).map {
            owner.activity.mMenuView.getChildAt(it).apply {
                isEnabled = false
                setOnClickListener(DressingTutoDisableMenuClick)
            }
        }
        // Open
        val child = owner.activity.mMenuView.getChildAt(1).apply {
            // setMenuSlideShow returns the arrow view, which is kept so the click can stop its
            // animation and detach it.
            val arrow = Tutorial.setMenuSlideShow(this)
            // Index 1 was disabled by the loop above, so it is enabled again here.
            isEnabled = true
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Load
                    owner.activity.showDressList()
                    owner.activity.onShowWardrobe()
                    // Remove guide
                    arrow.clearAnimation()
                    (arrow.parent as? ViewGroup)?.removeView(arrow)
                    // Close menu
                    owner.activity.mDrawerLayout.closeDrawers()
                    owner.activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    // onDrawerClosed does nothing in this class, so this listener stays registered
                    // until this item is tapped.
                    owner.activity.mDrawerLayout.removeDrawerListener(this@DressingTutoOpenDrawerListener)
                }
            })
        }
    }
    override fun onDrawerClosed(drawerView: View?) {}

    override fun onDrawerStateChanged(newState: Int) {}
}
