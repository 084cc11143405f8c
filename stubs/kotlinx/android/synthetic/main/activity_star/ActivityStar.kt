// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_star: each property keeps the view with its id that it found in the activity (ViewCache.kt).
package kotlinx.android.synthetic.main.activity_star

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import kotlinx.android.synthetic.main.cachedView
import lanvavel.mabimbo.android.R

val Activity.star_layers get() = cachedView<ViewGroup>(R.id.star_layers)
val Activity.star_people get() = cachedView<View>(R.id.star_people)
val Activity.star_camera get() = cachedView<ImageView>(R.id.star_camera)
val Activity.star_no_star get() = cachedView<View>(R.id.star_no_star)
val Activity.star_loader get() = cachedView<ProgressBar>(R.id.star_loader)
val Activity.star_background get() = cachedView<ImageView>(R.id.star_background)
val Activity.star_result get() = cachedView<ImageView>(R.id.star_result)
