// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_game: each property looks its id up in the activity.
package kotlinx.android.synthetic.main.activity_game

import android.app.Activity
import android.support.v7.widget.RecyclerView
import lanvavel.mabimbo.android.R

val Activity.game_list get() = findViewById<RecyclerView>(R.id.game_list)
