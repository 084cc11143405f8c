// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_dressing: each property keeps the view with its id that it found in the activity (ViewCache.kt).
package kotlinx.android.synthetic.main.activity_dressing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.android.synthetic.main.cachedView
import lanvavel.mabimbo.android.R

val Activity.dressing_bimbo get() = cachedView<ViewGroup>(R.id.dressing_bimbo)
val Activity.dressing_wardrobe get() = cachedView<ViewGroup>(R.id.dressing_wardrobe)
val Activity.dressing_attic get() = cachedView<ViewGroup>(R.id.dressing_attic)
val Activity.dressing_attic_info get() = cachedView<TextView>(R.id.dressing_attic_info)
val Activity.dressing_fullscreen get() = cachedView<View>(R.id.dressing_fullscreen)
val Activity.dressing_loader get() = cachedView<View>(R.id.dressing_loader)
val Activity.toolbar_menu get() = cachedView<View>(R.id.toolbar_menu)
val Activity.toolbar_level_layout get() = cachedView<View>(R.id.toolbar_level_layout)
