// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_star: each property looks its id up in the activity.
package kotlinx.android.synthetic.main.activity_star

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import lanvavel.mabimbo.android.R

val Activity.star_layers get() = findViewById<ViewGroup>(R.id.star_layers)
val Activity.star_people get() = findViewById<View>(R.id.star_people)
val Activity.star_camera get() = findViewById<ImageView>(R.id.star_camera)
val Activity.star_no_star get() = findViewById<View>(R.id.star_no_star)
val Activity.star_loader get() = findViewById<ProgressBar>(R.id.star_loader)
val Activity.star_background get() = findViewById<ImageView>(R.id.star_background)
val Activity.star_result get() = findViewById<ImageView>(R.id.star_result)
