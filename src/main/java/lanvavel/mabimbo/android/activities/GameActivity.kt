/*
 * Shows the list of games, starts the activity for the chosen game, and may show an interstitial
 * ad under a daily cap kept in shared preferences whenever the activity's intent carries a
 * "lastGame" extra. onCreate sets up the list and calls mModel.load(). onLoad then rebuilds
 * mGameDataList, hands it to the adapter and restores the scroll position that onClick saved.
 * During some tutorial levels it also scrolls to the game that level points at. onClick turns a
 * game's id into an Intent through getGameIntent, and onStart updates the ad counter before adding
 * history.
 */
package lanvavel.mabimbo.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RelativeLayout
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.GameAdapter
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.models.Entities.Game
import lanvavel.mabimbo.android.models.GameModel
import lanvavel.mabimbo.android.old.activities.jeux.bisous.JeuxBisousActivity
import lanvavel.mabimbo.android.old.activities.jeux.cadeaux.JeuxCadeauxActivity
import lanvavel.mabimbo.android.old.activities.jeux.eventail.JeuxEventailActivity
import lanvavel.mabimbo.android.old.activities.jeux.fautes.JeuxFautesActivity
import lanvavel.mabimbo.android.old.activities.jeux.grattage.GrattageActivity
import lanvavel.mabimbo.android.old.activities.jeux.halloween.JeuxHalloweenActivity
import lanvavel.mabimbo.android.old.activities.jeux.kemo.JeuxKemoActivity
import lanvavel.mabimbo.android.old.activities.jeux.mastermind.MastermindActivity
import lanvavel.mabimbo.android.old.activities.jeux.puzzle.JeuxPuzzleActivity
import lanvavel.mabimbo.android.old.activities.jeux.rts.RTSActivity
import lanvavel.mabimbo.android.old.activities.jeux.safari.JeuxSafariActivity
import lanvavel.mabimbo.android.old.activities.jeux.ski.JeuxSkiActivity
import lanvavel.mabimbo.android.old.activities.jeux.steampunk.JeuxSteampunkActivity
import lanvavel.mabimbo.android.old.activities.jeux.sudoku.JeuxSudokuActivity
import lanvavel.mabimbo.android.old.activities.jeux.volley.JeuxVolleyActivity
import lanvavel.mabimbo.android.old.lib.U
import com.adincube.sdk.AdinCube
import kotlinx.android.synthetic.main.activity_game.*

class GameActivity : ApplicationActivity(), GameModel.OnGameModelListener, GameAdapter.OnGameAdapterListener {

    // Takes the activity, which implements GameModel.OnGameModelListener; onLoad below is where
    // the data requested by load() is handled.
    private val mModel: GameModel = GameModel(this)
    private val adapter: GameAdapter = GameAdapter()

    // Holds the games in response order. onClick indexes it with the adapter position, so it must
    // hold the same games in the same order as the adapter.
    private val mGameDataList = mutableListOf<Game>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        mHelpKey = "game"
        mModel.load()
        game_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        game_list.adapter = adapter

        // ---[ Start Tuto ]---
        if (mHasTuto) {
            // Level 7 shows a message whose continue button only closes it. Levels 8, 23 and 37
            // call setStopTuto and attach content_rl, and their action advances the tutorial and
            // opens ObjectiveActivity. Other levels show nothing here.
            when (mTutorial.getLevel(this)) {
                7 -> mTutorial.setAction(getString(R.string.CONTINUER))
                        .setOnActionClickListener( View.OnClickListener {
                            mTutorial.close()
                        })
                        .show(supportFragmentManager)
                8 -> {
                    val it = findViewById<RelativeLayout>(R.id.content_rl)
                    mTutorial.setStopTuto()
                            .setView(it)
                            .setOnActionClickListener( View.OnClickListener {
                                // next runs before goTo here and in the branches below, so the
                                // level has already advanced when ObjectiveActivity opens.
                                mTutorial.next(this@GameActivity)
                                goTo(ObjectiveActivity::class.java)
                            })
                            .show(supportFragmentManager)
                }
                23 -> {
                    val it = findViewById<RelativeLayout>(R.id.content_rl)
                    mTutorial.setStopTuto()
                            .setView(it)
                            .setOnActionClickListener( View.OnClickListener {
                                mTutorial.next(this@GameActivity)
                                goTo(ObjectiveActivity::class.java)
                            })
                            .show(supportFragmentManager)
                }
                37 -> {
                    val it = findViewById<RelativeLayout>(R.id.content_rl)
                    mTutorial.setStopTuto()
                            .setView(it)
                            .setOnActionClickListener( View.OnClickListener {
                                mTutorial.next(this@GameActivity)
                                goTo(ObjectiveActivity::class.java)
                            })
                            .show(supportFragmentManager)
                }
            }
        }
        // ---[ End Tuto ]---
    }

    override fun onStart() {
        super.onStart()
        // The extra is removed at once, so this block runs once per such intent; a later onStart
        // without a new intent does not count again.
        if (intent.getStringExtra("lastGame") != null) {
            intent.removeExtra("lastGame")
            // --[ adincube ]-- //
            val preferences = getSharedPreferences("bimboMobile", Context.MODE_PRIVATE)
            // The value is stored as "<day>-<count>". An ad is skipped only when the stored day is
            // today or later and the count is at least 3. Otherwise the count goes up by one, or
            // starts again at 1 on a later day, and today is stored.
            val lastAd = preferences.getString("adincube", "")
            var showAd = false
            val currentDate = U.getCurrentDay()
            if (lastAd.isEmpty()) {
                showAd = true
                preferences.edit().putString("adincube", currentDate.toString() + "-0").apply()
            } else {
                // A stored value such as "5-2" splits into ["5", "2"], giving adTime 5 and adCount
                // 2.
                val ad = lastAd.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                val adTime = java.lang.Long.parseLong(ad[0])
                val adCount = Integer.parseInt(ad[1])
                // Starting empty on one day: an ad is shown and 0 is stored, then ads show at
                // counts 0, 1 and 2, and the return at 3 is skipped. On a later day the count
                // starts again at 1 with one ad, so ads show at 1, 2 and 3 that day.
                if (currentDate <= adTime && adCount >= 3) {
                    showAd = false
                } else {
                    showAd = true
                    preferences.edit().putString("adincube", currentDate.toString() + "-" + (if (currentDate > adTime) 1 else adCount + 1)).apply()
                }
            }
            // The counter is written before this check, so a return where showAd is true but no
            // interstitial is ready still uses up one of the day's ads.
            if (showAd && AdinCube.Interstitial.isReady(this)) {
                AdinCube.Interstitial.show(this)
            }
        }

        // Runs on every onStart, whether or not the ad block ran.
        addHistory()
    }

    override fun onLoad(response: JSONMap) {
        updateToolbar()
        // Cleared first so a repeated load replaces the list instead of appending to it.
        mGameDataList.clear()

        val map = response.getJSONMap("game")
        // Entries of the "game" map are read by position, so games keep the order the response
        // gives them.
        for (i in 0 until map.length()) {
            val res = map.getMapAtPosition(i)

            val game = Game()
            game.id = res.getInt("id")
            game.setDesc(res.getString("description"))
            game.setName(res.getString("name"))
            game.setWin(res.getString("winnings"))
            game.setCanPlay(res.getBoolean("canPlay"))
            game.setPrice(res.getString("price"))
            game.setImage(res.getString("image"))

            mGameDataList.add(game)
        }
        adapter.setGameList(mGameDataList)

        // ---[ Save State ]---
        if (sState.containsKey(localClassName)) {
            // Restores the scroll state that onClick stored under this class name, so returning
            // shows the same rows. It runs before the tutorial scroll below, which overrides it.
            game_list.layoutManager.onRestoreInstanceState(sState.get(localClassName))
        }


        // ---[ Start Tuto ]---
        if (Tutorial.hasTuto(this)) {
            val tutorial = Tutorial.getInstance(this)
            val level = tutorial.getLevel()
            // At levels 7 and 8 the list scrolls so the game with id 11 sits at the top. takeWhile
            // counts the games before it: if id 11 is the fourth game, iter.size is 3 and position
            // 3 is shown at offset 0. Levels 22 and 36 do the same for ids 8 and 9, and each
            // return skips the checks that follow.
            if (level == 7 || level == 8) {
                val iter = mGameDataList.takeWhile{ it.id != 11}
                (game_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(iter.size, 0)
                return
            }
            if (level == 22) {
                val iter = mGameDataList.takeWhile{ it.id != 8}
                (game_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(iter.size, 0)
                return
            }
            if (level == 36) {
                val iter = mGameDataList.takeWhile{ it.id != 9}
                (game_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(iter.size, 0)
                return
            }
        }
        // ---[ End Tuto ]---
    }

    /*
    ** Click listener
    */

    override fun onClick(position: Int) {
        val game = mGameDataList[position]
        if (game.canPlay()) {
            // The scroll state is saved only when a game actually starts, for onLoad to restore
            // when the list is filled again.
            sState.put(localClassName, game_list.layoutManager.onSaveInstanceState())
            val intent = getGameIntent(game.id)
            goTo(intent)
        } else {
            // Games with canPlay false keep the user on this screen and show the cannot-play
            // message instead.
            SimpleFragment.getInstances("", getString(R.string.GAMES_MODEL_CANNOT_PLAY))
                    .setPadding(true)
                    .show(supportFragmentManager)
        }
    }

    // Maps a game id from the server to the activity that plays it plus a "game" extra. Ids 2, 5
    // and 10 all open JeuxPuzzleActivity and differ only in that extra. Any id with no branch,
    // such as 1, 3, 12 or 14, keeps the default intent for GameActivity itself with no "game"
    // extra.
    private fun getGameIntent(id: Int): Intent {
        var intent: Intent = getIntent(GameActivity::class.java)
        when (id) {
            2 -> {
                intent = getIntent(JeuxPuzzleActivity::class.java)
                intent.putExtra("game", "102")
            }
            4 -> {
                intent = getIntent(JeuxSudokuActivity::class.java)
                intent.putExtra("game", "110")
            }
            5 -> {
                intent = getIntent(JeuxPuzzleActivity::class.java)
                intent.putExtra("game", "101")
            }
            6 -> {
                intent = getIntent(MastermindActivity::class.java)
                intent.putExtra("game", "105")
            }
            7 -> {
                intent = getIntent(JeuxBisousActivity::class.java)
                intent.putExtra("game", "109")
            }
            8 -> {
                intent = getIntent(RTSActivity::class.java)
                intent.putExtra("game", "104")
            }
            9 -> {
                intent = getIntent(JeuxKemoActivity::class.java)
                intent.putExtra("game", "107")
            }
            10 -> {
                intent = getIntent(JeuxPuzzleActivity::class.java)
                intent.putExtra("game", "103")
            }
            11 -> {
                intent = getIntent(GrattageActivity::class.java)
                intent.putExtra("game", "106")
            }
            13 -> {
                intent = getIntent(JeuxFautesActivity::class.java)
                intent.putExtra("game", "108")
            }
            15 -> {
                intent = getIntent(JeuxSkiActivity::class.java)
                intent.putExtra("game", "201")
            }
            16 -> {
                intent = getIntent(JeuxVolleyActivity::class.java)
                intent.putExtra("game", "202")
            }
            17 -> {
                intent = getIntent(JeuxSafariActivity::class.java)
                intent.putExtra("game", "204")
            }
            18 -> {
                intent = getIntent(JeuxHalloweenActivity::class.java)
                intent.putExtra("game", "206")
            }
            19 -> {
                intent = getIntent(JeuxCadeauxActivity::class.java)
                intent.putExtra("game", "207")
            }
            20 -> {
                intent = getIntent(JeuxEventailActivity::class.java)
                intent.putExtra("game", "208")
            }
            21 -> {
                intent = getIntent(JeuxSteampunkActivity::class.java)
                intent.putExtra("game", "209")
            }
        }
        return intent
    }
}
