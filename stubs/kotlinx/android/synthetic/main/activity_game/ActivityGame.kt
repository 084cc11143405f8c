// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_game: each property keeps the view with its id that it found in the activity (ViewCache.kt).
package kotlinx.android.synthetic.main.activity_game

import android.app.Activity
import android.support.v7.widget.RecyclerView
import kotlinx.android.synthetic.main.cachedView
import lanvavel.mabimbo.android.R

val Activity.game_list get() = cachedView<RecyclerView>(R.id.game_list)
