/*
 * Hides the attic on click by calling hideAttic on the owner listener's activity.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

class DressingAtticCloseClick(val owner: DressingAtticAnimationListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.hideAttic()
    }
}
