// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_sport: each property looks its id up in the activity.
package kotlinx.android.synthetic.main.activity_sport

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import lanvavel.mabimbo.android.R

val Activity.sport_bimbo get() = findViewById<ImageView>(R.id.sport_bimbo)
val Activity.sport_bimboLoader get() = findViewById<ProgressBar>(R.id.sport_bimboLoader)
val Activity.sport_action get() = findViewById<View>(R.id.sport_action)
val Activity.sport_weight get() = findViewById<TextView>(R.id.sport_weight)
