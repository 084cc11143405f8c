/*
 * A tutorial action that opens the menu drawer, locks it open, and registers
 * DressingTutoOpenDrawerListener for the next step.
 */
package lanvavel.mabimbo.android.activities

import android.support.v4.widget.DrawerLayout
import android.view.View
import lanvavel.mabimbo.android.helpers.Tutorial

class DressingTutoOpenClick(val activity : DressingActivity, val tutorial : Tutorial) : View.OnClickListener {
    override fun onClick(it: View) {
        activity.mDrawerLayout.openDrawer(activity.mMenuView)
        // Locked open, the drawer can't be swiped shut before the highlighted item is tapped.
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
        activity.mDrawerLayout.addDrawerListener(
                DressingTutoOpenDrawerListener(this)
        )
        tutorial.close()
    }
}
