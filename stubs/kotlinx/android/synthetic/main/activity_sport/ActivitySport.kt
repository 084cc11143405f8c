// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_sport: each property keeps the view with its id that it found in the activity (ViewCache.kt).
package kotlinx.android.synthetic.main.activity_sport

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.android.synthetic.main.cachedView
import lanvavel.mabimbo.android.R

val Activity.sport_bimbo get() = cachedView<ImageView>(R.id.sport_bimbo)
val Activity.sport_bimboLoader get() = cachedView<ProgressBar>(R.id.sport_bimboLoader)
val Activity.sport_action get() = cachedView<View>(R.id.sport_action)
val Activity.sport_weight get() = cachedView<TextView>(R.id.sport_weight)
