// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_dressing: each property looks its id up in the activity.
package kotlinx.android.synthetic.main.activity_dressing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lanvavel.mabimbo.android.R

val Activity.dressing_bimbo get() = findViewById<ViewGroup>(R.id.dressing_bimbo)
val Activity.dressing_wardrobe get() = findViewById<ViewGroup>(R.id.dressing_wardrobe)
val Activity.dressing_attic get() = findViewById<ViewGroup>(R.id.dressing_attic)
val Activity.dressing_attic_info get() = findViewById<TextView>(R.id.dressing_attic_info)
val Activity.dressing_fullscreen get() = findViewById<View>(R.id.dressing_fullscreen)
val Activity.dressing_loader get() = findViewById<View>(R.id.dressing_loader)
val Activity.toolbar_menu get() = findViewById<View>(R.id.toolbar_menu)
val Activity.toolbar_level_layout get() = findViewById<View>(R.id.toolbar_level_layout)
