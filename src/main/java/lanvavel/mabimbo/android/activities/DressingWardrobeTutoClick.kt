/*
 * Handles the wardrobe tutorial action: it selects the first dress in the list, hides the
 * wardrobe, then advances and closes the tutorial.
 */
package lanvavel.mabimbo.android.activities

import android.view.View
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.models.Entities.DressingDress

class DressingWardrobeTutoClick(val owner: DressingWardrobeAnimationListener, val tuto: Tutorial) : View.OnClickListener {
    override fun onClick(it: View) {
        owner.activity.onClickDress(owner.activity.mDressList[0] as DressingDress)
        owner.activity.onHideWardrobe(false)
        tuto.next()
        tuto.close()
    }
}
