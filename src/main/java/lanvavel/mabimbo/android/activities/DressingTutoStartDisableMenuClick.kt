/*
 * A click listener that does nothing, used to swallow taps on disabled menu items.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

object DressingTutoStartDisableMenuClick : View.OnClickListener {
    override fun onClick(v: View) {}
}
