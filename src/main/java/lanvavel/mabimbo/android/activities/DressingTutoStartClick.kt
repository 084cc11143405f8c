/*
 * A tutorial start action that opens the menu drawer and locks it open. It registers
 * DressingTutoStartDrawerListener for the next step, then closes the tutorial.
 */
package lanvavel.mabimbo.android.activities

import android.support.v4.widget.DrawerLayout
import android.view.View
import lanvavel.mabimbo.android.helpers.Tutorial

class DressingTutoStartClick(val activity : DressingActivity, val tutorial : Tutorial) : View.OnClickListener {
    override fun onClick(it: View) {
        activity.mDrawerLayout.openDrawer(activity.mMenuView)
        // Locked open, the drawer can't be swiped shut before the highlighted item is tapped.
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
        activity.mDrawerLayout.addDrawerListener(
                DressingTutoStartDrawerListener(this)
        )
        tutorial.close()
    }
}
