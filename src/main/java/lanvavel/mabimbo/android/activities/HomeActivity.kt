/*
 * Runs the home screen: it requests home data from HomeModel, builds a horizontal list of towns
 * from the "bg" entries, and loads the bimbo and boyfriend images scaled to the screen height.
 * Each town reports its image load through a listener. The activity counts these reports in shared
 * fields until the whole round is done, then ends the loader, restores the saved scroll position
 * and starts the tutorial step. HomeModel replies arrive as the on* callbacks, which drive event
 * buttons, trip cancel or end, vacation, ban, promo, news and the daily budget. Flags and dates
 * are kept in the "bimboMobile" SharedPreferences so that each popup shows at most once per day or
 * per event.
 */
package lanvavel.mabimbo.android.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.activities.events.ChristmasActivity
import lanvavel.mabimbo.android.activities.profiles.BoyfriendActivity
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity
import lanvavel.mabimbo.android.activities.profiles.PetActivity
import lanvavel.mabimbo.android.adapters.HomeTownAdapter
import lanvavel.mabimbo.android.adapters.MenuListAdapter
import lanvavel.mabimbo.android.fragments.dialog.BanContestableFragment
import lanvavel.mabimbo.android.fragments.dialog.BudgetDailyFragment
import lanvavel.mabimbo.android.fragments.dialog.MenuCityFragment
import lanvavel.mabimbo.android.fragments.dialog.MenuPopupFragment
import lanvavel.mabimbo.android.fragments.dialog.NewsFragment
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleImageActionFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.fragments.dialog.bank.PromoFragment
import lanvavel.mabimbo.android.fragments.dialog.events.ChristmasMenuFragment
import lanvavel.mabimbo.android.helpers.AppRater
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.models.BimboModel
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.Entities.MenuPopup
import lanvavel.mabimbo.android.models.Entities.Promo
import lanvavel.mabimbo.android.models.Entities.Town
import lanvavel.mabimbo.android.models.Entities.Trip
import lanvavel.mabimbo.android.models.HomeModel
import lanvavel.mabimbo.android.models.TrainingModel
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity
import lanvavel.mabimbo.android.old.activities.encheres.EncheresActivity
import lanvavel.mabimbo.android.old.activities.forum.index.ForumIndexActivity
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity
import lanvavel.mabimbo.android.old.lib.CustomToast
import lanvavel.mabimbo.android.old.lib.Global
import lanvavel.mabimbo.android.old.lib.U
import lanvavel.mabimbo.android.old.lib.event.Event
import com.nineoldandroids.view.ViewHelper
import com.squareup.picasso.Callback
import com.squareup.picasso.Transformation
import java.sql.Date
import java.util.ArrayList
import org.json.JSONException

/**
 * Implements three listener interfaces. HomeModel replies come back through the on* overrides,
 * HomeTownAdapter calls onGoTo, and MenuListAdapter uses the goTo(MenuPopup) override.
 * Town-loading state is held in fields because the image callbacks arrive one at a time, after
 * onLoadHome has already returned.
 */
class HomeActivity : ApplicationActivity(), HomeModel.OnHomeModelListener, HomeTownAdapter.OnHomeTownAdapterListener, MenuListAdapter.OnMenuListAdapterListener {
    /**
     * Built with this activity as its listener. Every request made on it (loadHome, checkEvent,
     * cancelTrip, loadPromo, ...) answers through the matching on* method below.
     */
    val mModel = HomeModel(this)
    /**
     * Used only for the checkEntraining call in onCreate.
     */
    private val mTrainingModel = TrainingModel(this)
    private lateinit var mAdapter: HomeTownAdapter
    /**
     * Counts reload rounds. onLoadHome marks a round as broken only while this is below 3, and
     * loadImage asks for loadHome again only while it is below 3. After three rounds, failed town
     * images no longer trigger another reload.
     */
    private var mLoadCount = 0

    /**
     * Town images reported done in the current round. It is reset to 0 before every round and
     * compared with the number of entries to detect the end of the round.
     */
    private var mNbImageLoad: Int = 0
    /**
     * Set once in onConfigurationChanged and never cleared. After that, onResume stops reapplying
     * the margins, paddings and shifts of the character views.
     */
    private var mHasConfigurationChanged = false
    private var mBoyfriendLoader: ProgressBar? = null
    private var mCancelTripPopup: SimpleValidFragment? = null
    private var mPopupFragment: PopupFragment? = null
    /**
     * Screen height in pixels divided by Bimbo.BOYFRIEND_HEIGHT. Both image sizes and the view
     * offsets are multiplied by it. For example, a constant of 800 on a 1600-pixel-high screen
     * gives 2.0.
     */
    private var mRatio = 0f
    /**
     * Read from the "haveGift" preference and set to true when a promo with price 0 is processed.
     * checkPromoEnd uses it to hide the promo button and to skip the purchase-success popup.
     */
    private var mHaveGift = false
    /**
     * Stays null until showPromo creates the special button. showPromo only enters its promo
     * branch while this is still null.
     */
    var mPromoButton: ImageButton? = null
    /**
     * -1 means no known promo end. Any other value is compared with the server "time" and is
     * persisted under "promoEnd".
     */
    private var mPromoEnd = -1L
    /**
     * Shared by the adapter, the city menu and tutorial scrolling. It is cleared and refilled on
     * every onLoadHome.
     */
    private val mTowns: MutableList<Town> = mutableListOf()
    /**
     * Cleared by loadMyEvents on vacation or ban. While false, town navigation, the profile and
     * the event, news and promo part of onLoadHome are skipped.
     */
    private var mCanPlay = true
    /**
     * After a trip cancel, [0] becomes true when the town images finish and [1] when the "go home"
     * popup is closed. Whichever of the two happens second refreshes the adapter.
     */
    private val mLoadFinish = booleanArrayOf(false, false)

    /**
     * The request to loadHome is sent only after the adapter is attached, so that onLoadHome can
     * hand it the towns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        mBoyfriendLoader = findViewById(R.id.home_boyfriend_loader) as ProgressBar

        // A "fromPlane" extra equal to "true" clears every saved scroll state in sState. The extra
        // is then removed, so the same intent does not clear the states again.
        if (intent.getStringExtra("fromPlane") != null && intent.getStringExtra("fromPlane") == "true") {
            sState.clear()
            intent.removeExtra("fromPlane")
        }

        // On any trip except the Christmas trip, the valid button shows the travel-exit picto, and
        // onValidAction then offers to cancel the trip. Otherwise, when no tutorial is running,
        // AppRater is told about the launch.
        if (mBimbo.isTrip() && Trip.getInstance().id != Trip.TRIP_CHRISTMAS) {
            showValidButton(R.drawable.picto_travel_exit)
        } else if (!Tutorial.hasTuto(this)) {
            AppRater.app_launched(this)
        }
        setFullScreenChild()

        // The towns scroll horizontally, left to right.
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById(R.id.home_town) as RecyclerView).layoutManager = manager
        mAdapter = HomeTownAdapter(this)
        mAdapter.setFragmentManager(supportFragmentManager)
        (findViewById(R.id.home_town) as RecyclerView).adapter = mAdapter

        // Only the screen height is used, so the scale does not depend on the screen width.
        val height = Bimbo.BOYFRIEND_HEIGHT.toFloat()
        val heightNew = resources.displayMetrics.heightPixels
        mRatio = heightNew / height

        // Places the bimbo loader BIMBO_WIDTH*ratio/2.5 pixels right and the boyfriend loader
        // BIMBO_WIDTH*ratio pixels right, both at half the screen height. With a width of 300 and
        // a ratio of 2, the offsets are 240 and 600 pixels.
        ViewHelper.setTranslationX(findViewById(R.id.home_bimbo_loader), Bimbo.BIMBO_WIDTH * mRatio / 2.5f)
        ViewHelper.setTranslationY(findViewById(R.id.home_bimbo_loader), (resources.displayMetrics.heightPixels / 2).toFloat())
        ViewHelper.setTranslationX(findViewById(R.id.home_boyfriend_loader), Bimbo.BIMBO_WIDTH * mRatio)
        ViewHelper.setTranslationY(findViewById(R.id.home_boyfriend_loader), (resources.displayMetrics.heightPixels / 2).toFloat())

        hideBackButton()

        (findViewById(R.id.toolbar_home) as ImageView).setImageResource(R.drawable.picto_menu_city)
        // The home icon does nothing until onLoadHome gives it the city-menu listener, so a tap
        // before the data arrives is ignored.
        findViewById<View>(R.id.toolbar_home).setOnClickListener(null)
        // Stays false until every town image of a round has reported.
        mCanFinishLoad = false
        // The reply arrives in onLoadHome.
        mModel.loadHome()
        setShowCurrentTraining(false)
        mTrainingModel.checkEntraining()
        // If "promoEnd" was stored as a String, it is removed first, because
        // SharedPreferences.getLong throws ClassCastException on a key that holds a String.
        if (getSharedPreferences("bimboMobile", 0).all["promoEnd"] is String)
            getSharedPreferences("bimboMobile", 0).edit().remove("promoEnd").apply()
        // 0 means no stored end, so mPromoEnd stays -1.
        if (getSharedPreferences("bimboMobile", 0).getLong("promoEnd", 0L) != 0L)
            mPromoEnd = getSharedPreferences("bimboMobile", 0).getLong("promoEnd", 0L)
        mHaveGift = getSharedPreferences("bimboMobile", 0).getBoolean("haveGift", false)
        addMenu(R.drawable.picto_forum, R.string.MENU_FORUM, ForumIndexActivity::class.java)
        addMenu(R.drawable.picto_account, R.string.MENU_COMPTE, AccountActivity::class.java)
        addMenu(R.drawable.picto_budget, R.string.MENU_BUDGET, BudgetActivity::class.java)
        val bimboButton = findViewById(R.id.home_button_bimbo) as ImageButton
        val boyfriendButton = findViewById(R.id.home_button_boyfriend) as ImageButton
        val petButton = findViewById(R.id.home_button_pet) as ImageButton
        mTrip.setButtonStyle(bimboButton)
        mTrip.setButtonStyle(boyfriendButton)
        mTrip.setButtonStyle(petButton)
        // Opens the pet profile when a pet exists, otherwise the pet shop.
        petButton.setOnClickListener {
            if (mBimbo.havePet) {
                goTo(PetActivity::class.java)
            } else {
                goTo(PetShopActivity::class.java)
            }
        }
        // A boyfriendId above 0 opens the boyfriend profile; any other value sends the player to
        // the nightclub.
        boyfriendButton.setOnClickListener {
            if (mBimbo.boyfriendId > 0) {
                goTo(BoyfriendActivity::class.java)
            } else {
                goTo(NightclubActivity::class.java)
            }
        }
    }

    /**
     * The character images are reloaded on every resume, so a changed bimbo or boyfriend URL shows
     * up on return.
     */
    override fun onResume() {
        super.onResume()

        // Without a bimbo URL, the session is reloaded first. A JSONException is only printed, and
        // loading then goes on with whatever URL Global returns.
        if (Global.getUrlBimbo() == null) {
            try {
                mModel.reloadSession()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        U.log("load bimbo : " + Global.getUrlBimbo())

        // This Picasso Transformation scales the bitmap to twice BIMBO_WIDTH and BIMBO_HEIGHT
        // times mRatio. Its key "bimbo" is part of Picasso's cache key for the result.
        Image.with(this).load(Global.getUrlBimbo()).transform(object : Transformation {
            override fun transform(source: Bitmap): Bitmap {
                val height = (Bimbo.BIMBO_HEIGHT * mRatio).toInt()
                val width = (Bimbo.BIMBO_WIDTH * mRatio).toInt()

                // With a width of 300, a height of 600 and a ratio of 2, the output is 1200x2400.
                // Filtering is off, so pixels are not smoothed. The source is recycled only when a
                // new bitmap came back, because createScaledBitmap may return the same instance
                // when the size already matches.
                val img = Bitmap.createScaledBitmap(source, width * 2, height * 2, false)
                if (img !== source) source.recycle()

                return img
            }

            override fun key(): String {
                return "bimbo"
            }
        }).into(findViewById(R.id.home_bimbo) as ImageView, object : Callback {
            // Only success hides the bimbo loader; onError leaves it visible.
            override fun onSuccess() {
                (findViewById(R.id.home_bimbo_loader) as ProgressBar).visibility = View.GONE
            }

            override fun onError() {

            }
        })

        // The boyfriend image is loaded only when boyfriendId is above 0. Its loader is hidden on
        // success, on error, and when there is no boyfriend.
        if (mBimbo.boyfriendId > 0) {
            Image.with(this).load(Global.getUrlBoyfriend()).transform(object : Transformation {
                override fun transform(source: Bitmap): Bitmap {
                    val height = (Bimbo.BOYFRIEND_HEIGHT * mRatio).toInt()
                    val width = (Bimbo.BOYFRIEND_WIDTH * mRatio).toInt()

                    val img = Bitmap.createScaledBitmap(source, width * 2, height * 2, false)
                    if (img !== source) source.recycle()

                    return img
                }

                override fun key(): String {
                    return "boyfriend"
                }
            }).into(findViewById(R.id.home_boyfriend) as ImageView, object : Callback {
                override fun onSuccess() {
                    mBoyfriendLoader?.visibility = View.GONE
                }

                override fun onError() {
                    mBoyfriendLoader?.visibility = View.GONE
                }
            })
        } else {
            mBoyfriendLoader?.visibility = View.GONE
        }
        // Layout changes apply until the first configuration change. The boyfriend's left margin
        // is BIMBO_WIDTH*ratio*0.33, for example 300*2*0.33 = 198 pixels.
        if (!mHasConfigurationChanged) {
            run {
                val params = (findViewById(R.id.home_boyfriend) as ImageView).layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = (Bimbo.BIMBO_WIDTH * mRatio * 0.33f).toInt()
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                (findViewById(R.id.home_boyfriend) as ImageView).layoutParams = params
            }
            // Bottom paddings are negative. For boyfriend id 37, the padding is -heightPixels + 1%
            // of the scaled boyfriend height, and the view is moved down by 15.5% of it. Every
            // other boyfriend uses 20%: with a height of 800, a ratio of 2 and a 1600-pixel
            // screen, that gives -1600 + 320 = -1280.
            if (mBimbo.boyfriendId == 37) {
                (findViewById(R.id.home_boyfriend) as ImageView).setPadding(0, 0, 0, (-resources.displayMetrics.heightPixels + Bimbo.BOYFRIEND_HEIGHT * mRatio * 0.01f).toInt())
                ViewHelper.setTranslationY(findViewById(R.id.home_boyfriend), Bimbo.BOYFRIEND_HEIGHT * mRatio * 0.155f)
            } else
                (findViewById(R.id.home_boyfriend) as ImageView).setPadding(0, 0, 0, (-resources.displayMetrics.heightPixels + Bimbo.BOYFRIEND_HEIGHT * mRatio * 0.2f).toInt())
            // The bimbo keeps a bottom padding of -heightPixels/1.32, so -1212 on a 1600-pixel
            // screen. It is shifted left by half its scaled width.
            run {
                val params = (findViewById(R.id.home_bimbo) as ImageView).layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                (findViewById(R.id.home_bimbo) as ImageView).layoutParams = params
                (findViewById(R.id.home_bimbo) as ImageView).setPadding(0, 0, 0, (-resources.displayMetrics.heightPixels / 1.32f).toInt())
                ViewHelper.setTranslationX(findViewById(R.id.home_bimbo), -Bimbo.BIMBO_WIDTH * mRatio * 0.5f)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is called only when no payment helper reports the result as handled.
        var handled = false
        // The bank fragment's payment is asked first. The promo fragment's payment is still asked
        // even when the first one already handled the result.
        if (this.mBankFragment?.payment != null) {
            if (this.mBankFragment!!.payment!!.handleActivityResult(requestCode, resultCode, data))
                handled = true
        }
        // Looked up by the "promoFragment" tag. The safe cast gives null when the fragment is
        // absent or has another type.
        val promoFragment = (supportFragmentManager.findFragmentByTag("promoFragment") as? PromoFragment)

        if (promoFragment?.payment != null) {
            if (promoFragment.payment!!.handleActivityResult(requestCode, resultCode, data))
                handled = true
        }
        if (!handled)
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs once per home reply: it rebuilds the towns, then runs events, news and promo, tutorial,
     * warnings and the parade button. Town images complete later in the listeners created here.
     */
    override fun onLoadHome(response: JSONMap) {
        addHistory()

        // When mBimbo.id is 0, a separate BimboModel request is sent to fetch the bimbo.
        if (mBimbo.id == 0) {
            BimboModel(this).getBimbo()
        }

        mTowns.clear()
        val map = response.getJSONMap("bg")
        // Every town listener in this round captures this one-element array, so any one of them
        // can mark the round as broken.
        val isBreakLoad = booleanArrayOf(false)
        mNbImageLoad = 0
        // The bar runs from 0 to the number of "bg" entries, one step per entry.
        mLoadingProgressBar?.max = map.length()
        for (i in 0 until map.length()) {
            val town = Town(this)
            town.setOnTownListener(object : Town.OnTownListener {
                override fun onImageLoad() {
                    // A failed image breaks the round only while mLoadCount is below 3. From the
                    // fourth round on, failures are ignored and the round completes normally.
                    if (!town.isLoadSuccess && mLoadCount < 3) {
                        isBreakLoad[0] = true
                    }
                    mNbImageLoad++

                    if (mLoadingProgressBar != null && (mLoadingProgressBar?.max ?: 0) > map.length())
                        // The max is pulled back to the entry count if it grew meanwhile, so
                        // progress cannot exceed the bar.
                        mLoadingProgressBar?.max = map.length()
                    mLoadingProgressBar?.incrementProgressBy(1)
                    // Entries without an image count through the else branch below, so this total
                    // covers every entry. For example, with 5 entries and 2 without "url", the
                    // third image report completes the round.
                    if (mNbImageLoad >= map.length()) {
                        if (isBreakLoad[0]) {
                            // Some images failed: free memory and reload them one by one
                            System.runFinalization()
                            System.gc()
                            Runtime.getRuntime().runFinalization()
                            Runtime.getRuntime().gc()
                            // Marks one more retry round, then restarts the counter and the bar
                            // for the sequential reload. With isInitLoad true, the reload ends in
                            // another loadHome, which starts a fresh round here.
                            mLoadCount++
                            mLoadingProgressBar?.progress = 0
                            mNbImageLoad = 0
                            loadImage(map, 0, true)
                        } else {
                            // Success: the list is redrawn, the loading flags are set and the
                            // adapter is told that loading finished. The scroll state saved before
                            // leaving is restored, and only then does the tutorial start, so its
                            // scrolling wins.
                            mAdapter.notifyDataSetChanged()
                            mHaveLoaderTimeOut = true
                            mCanFinishLoad = true
                            onLoadFinish()
                            mAdapter.isLoadFinsh()

                            if (sState.containsKey(localClassName))
                                (findViewById(R.id.home_town) as RecyclerView).layoutManager.onRestoreInstanceState(sState[localClassName])

                            loadTuto()
                        }
                    }
                }
            })

            // An entry with "url" starts an image load, and its listener above does the counting.
            // An entry without one is counted right away with the same completion check. So if the
            // last entry to finish has no image, this branch ends the round.
            if (map.getJSONObject(i).has("url")) {
                // Each entry's "version" is passed along with its url.
                val version = map.getMapObjectAt(i).getString("version")
                town.setImage(map.getJSONString("url", i), version)
                town.key = map.getJSONString("key", i)
            } else {
                mNbImageLoad++
                if (mLoadingProgressBar != null && (mLoadingProgressBar?.max ?: 0) > map.length()) {
                    mLoadingProgressBar?.max = map.length()
                }
                mLoadingProgressBar?.incrementProgressBy(1)
                if (mNbImageLoad >= map.length()) {
                    mHaveLoaderTimeOut = true
                    mCanFinishLoad = true
                    onLoadFinish()
                    mAdapter.isLoadFinsh()

                    if (sState.containsKey(localClassName))
                        (findViewById(R.id.home_town) as RecyclerView).layoutManager.onRestoreInstanceState(sState[localClassName])
                    loadTuto()
                }
            }
            // Entries without "txt" get an empty label.
            town.label = if (map.getJSONObject(i).has("txt")) map.getMapObjectAt(i).getString("txt") else ""
            mTowns.add(town)
        }

        // The adapter gets the list before the images finish; completion calls
        // notifyDataSetChanged again.
        mAdapter.setTowns(mTowns)
        mAdapter.notifyDataSetChanged()
        Town.clean(this, mTowns)
        // From here on, the home icon opens MenuCityFragment with the current towns.
        if (mToolbarView?.findViewById<View>(R.id.toolbar_home) != null) {
            mToolbarView?.findViewById<View>(R.id.toolbar_home)?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(it: View) {
                    MenuCityFragment.getInstance(mTowns as ArrayList<Town>).show(supportFragmentManager)
                }
            })
        }
        // While a tutorial runs, the personal events, sickness, event buttons, news and promo are
        // all skipped, and only loadTuto runs.
        if (!Tutorial.hasTuto(this)) {
            loadMyEvents(response)
            if (mBimbo.isSick)
                sick()
            // loadMyEvents, just above, may have cleared mCanPlay for vacation or a ban. In that
            // case the toolbar, back, valid and menu buttons are disabled instead.
            if (mCanPlay) {
                // Reset before the scan; while it is true, per-event buttons are not added.
                Event.hasEventChristmas = false
                val events = response.getListString("events")
                var eventContainsEasterOffer = false
                // When "easter" and "easter-offer" both appear, "easter" is skipped in the loop
                // below. For ["easter", "easter-offer"], only "easter-offer" can reach
                // addEventButton.
                if (events.contains("easter") && events.contains("easter-offer")) {
                    eventContainsEasterOffer = true
                }
                if (!events.isEmpty()) {
                    var wasAllSeen = true
                    for (i in events.indices) {
                        if (events[i] != "easter" || events[i] == "easter" && !eventContainsEasterOffer) {
                            val event = Event.getInstance()
                            // During a trip, only events that Event enables in trips are
                            // considered.
                            if (!mBimbo.isTrip() || event.enableInTrip(events[i])) {
                                // Events that Event already knows as active get a button and are
                                // marked seen. Any other name sets wasAllSeen to false, which
                                // sends checkEvent; its reply in onCheckEvent updates and adds the
                                // rest.
                                if (event.isEvent(events[i])) {
                                    if (!Event.hasEventChristmas) {
                                        addEventButton(events[i])
                                        if (!event.wasSeen(events[i])) {
                                            setEventWasSeen(events[i])
                                        }
                                    }
                                } else {
                                    wasAllSeen = false
                                }
                            }
                        }
                    }
                    // While Event.hasEventChristmas is true, one "event-christmas" button is added
                    // after the loop instead of separate buttons.
                    if (Event.hasEventChristmas) {
                        addEventButton("event-christmas")
                    }
                    if (!wasAllSeen) {
                        mModel.checkEvent()
                    }
                }
                U.log("TIME : " + response.getLong("time", 0L))
                // Runs before showNews because showNews ends in showPromo, which reads mPromoEnd,
                // and checkPromoEnd may have reset it to -1.
                checkPromoEnd(response)
                // Starts the popup chain: news popup, then showPromo, then the daily budget when
                // the promo branch is not taken.
                showNews(response)
            } else {
                disableToolbar()
                disableBackButton()
                disableValidButton()
                disableMenuButton()
            }
        } else {
            loadTuto()
        }
        // The valid button gets a warning when challenges plus messages exceed 0.
        if (response.getInt("challengeCount") + response.getInt("messageCount") > 0) {
            showValidButtonWarning()
        }

        // Created on first use, then updated with both counts on every reply.
        if (mMenuPopupFragment == null) {
            mMenuPopupFragment = MenuPopupFragment()
        }

        mMenuPopupFragment?.challengeCount = response.getInt("challengeCount")
        mMenuPopupFragment?.messageCount = response.getInt("messageCount")
        val bimboWarning = mRootView.findViewById(R.id.home_bimbo_warning) as TextView
        val boyfriendWarning = mRootView.findViewById(R.id.home_boyfriend_warning) as TextView
        val petWarning = mRootView.findViewById(R.id.home_pet_warning) as TextView
        // For each of bimbo, boyfriend and pet, a true "have" status shows and styles the matching
        // warning badge. A false status leaves the badge as it was.
        val status = response.getJsonMapObject("status")
        val bimboStatus = status.getMap("bimbo")
        val boyfriendStatus = status.getMap("boyfriend")
        val petStatus = status.getMap("pet")
        if (bimboStatus.getBoolean("have")) {
            bimboWarning.visibility = View.VISIBLE
            U.circleView(bimboWarning)
        }
        if (boyfriendStatus.getBoolean("have")) {
            boyfriendWarning.visibility = View.VISIBLE
            U.circleView(boyfriendWarning)
        }
        if (petStatus.getBoolean("have")) {
            petWarning.visibility = View.VISIBLE
            U.circleView(petWarning)
        }
        // Only the Halloween and steampunk trips get a parade button here.
        if (mTrip.isTrip && (mTrip.id == Trip.TRIP_HALLOWEEN || mTrip.id == Trip.TRIP_STEAMPUNK)) {
            // The parade screen receives the trip id as "defileDestId".
            val parade = addFabButton(R.drawable.picto_parade)
            parade.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val intent = Intent(this@HomeActivity, ParadeActivity::class.java)
                    intent.putExtra("defileDestId", mTrip.id)
                    goTo(intent)
                }
            })
        }

        // Restart the app when the bimbo image was drawn far bigger than its view
        (findViewById(R.id.home_bimbo) as ImageView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A drawable more than twice as tall as the view clears both cached images and
                // relaunches the app with CLEAR_TOP. One less than twice as tall removes this
                // listener. At exactly twice, neither branch runs and the listener keeps waiting.
                // For example, with a view 500 high, a drawable of 1200 restarts the app and one
                // of 900 removes the listener.
                if ((findViewById(R.id.home_bimbo) as ImageView).drawable != null && (findViewById(R.id.home_bimbo) as ImageView).height > 0 && (findViewById(R.id.home_bimbo) as ImageView).drawable.minimumHeight > (findViewById(R.id.home_bimbo) as ImageView).height * 2) {
                    mImage.invalidate(Global.getUrlBimbo())
                    mImage.invalidate(Global.getUrlBoyfriend())
                    val i = baseContext.packageManager
                            .getLaunchIntentForPackage(baseContext.packageName)
                    i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                } else if ((findViewById(R.id.home_bimbo) as ImageView).drawable != null && (findViewById(R.id.home_bimbo) as ImageView).height > 0 && (findViewById(R.id.home_bimbo) as ImageView).drawable.minimumHeight < (findViewById(R.id.home_bimbo) as ImageView).height * 2) {
                    U.removeGlobalLayoutListener(this, (findViewById(R.id.home_bimbo) as ImageView))
                }
            }
        })
    }

    /**
     * Each flag in "myEvents" is handled on its own, so several popups can stack. An empty map
     * shows nothing.
     */
    private fun loadMyEvents(response: JSONMap) {
        val myEvents = response.getJsonMapObject("myEvents")
        if (myEvents.size > 0) {
            if (myEvents.getBoolean("vacances")) {
                // Vacation blocks play. The popup has no cancel or close, so only its valid
                // button, via vacationEnd and onVacationEnd, ends the blocked state.
                mCanPlay = false

                mPopupFragment = SimpleImageActionFragment.getInstances(getString(R.string.EVENT_IS_ON_VACATION_TITLE), getString(R.string.EVENT_BACK_FROM_VACATION_INFO), R.drawable.vacances_carte, getString(R.string.EVENT_BACK_FROM_VACATION_BUTTON), "").noCancel().setOnSimpleImageActionFragmentListener(object : SimpleImageActionFragment.OnSimpleImageActionFragmentListener {
                    override fun onValidButton() {
                        mModel.vacationEnd()
                    }

                    override fun onCancelButton() {

                    }
                }).noClose()
                mPopupFragment?.show(supportFragmentManager)
            }
            if (myEvents.getBoolean("enchereWin")) {
                // The auction-win popup shows at most once per day. Date.valueOf parses
                // "currentDate" as yyyy-[m]m-[d]d to midnight in local time and throws
                // IllegalArgumentException on any other format. The stored "auctionDay" must be
                // older, and the text includes the count of "winAuction" entries.
                val time = response.getString("currentDate")
                val date = Date.valueOf(time)
                val day = date.time
                val lastDay = getSharedPreferences("bimboMobile", 0).getLong("auctionDay", 0L)
                if (day > lastDay) {
                    SimpleValidFragment.getInstances(getString(R.string.ENCHERES_WIN_POPUP_TITLE), getString(R.string.ENCHERES_WIN_POPUP_INFOS, response.getJSONMap("winAuction").length().toString()), getString(R.string.ENCHERES_DETAIL_POPUP_TITLE)).setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                        override fun onClickValid(fragment: SimpleValidFragment) {
                            fragment.dismiss()
                            goTo(EncheresActivity::class.java)
                        }
                    }).show(supportFragmentManager)
                    getSharedPreferences("bimboMobile", 0).edit().putLong("auctionDay", day).apply()
                }
            }
            if (myEvents.getBoolean("banni")) {
                // A ban blocks play, and the popup cannot be closed. Its button asks for the ban
                // details, which arrive in onBanInfo.
                mCanPlay = false
                SimpleValidFragment.getInstances(getString(R.string.EVENT_BANNED_TITLE), "", getString(R.string.EVENT_BANNED_ACTION_BTN)).setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                    override fun onClickValid(fragment: SimpleValidFragment) {
                        fragment.dismiss()
                        mCanFinishLoad = false
                        mModel.getBanInfo()
                    }
                }).noClose().show(supportFragmentManager)
            }
            if (myEvents.getBoolean("anniv")) {
                val string = getString(R.string.EVENT_BIMBO_BIRTHDAY_INFO)
                // playingDays and anniversaryReward are filled into the birthday text. Pressing
                // continue clears the "anniv" flag on the server.
                val s = String.format(string, response.getString("playingDays"), response.getString("anniversaryReward"))
                SimpleValidFragment.getInstances("", s, getString(R.string.CONTINUER)).setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                    override fun onClickValid(fragment: SimpleValidFragment) {
                        mModel.unsetEvent("anniv")
                        fragment.dismiss()
                    }
                }).noClose().show(supportFragmentManager)
            }
            if (myEvents.getBoolean("tonanniv")) {
                // No cancel and no valid button, so closing is the only way out, and it clears
                // "tonanniv".
                SimpleImageActionFragment.getInstances(getString(R.string.EVENT_BIMBO_BIRTHDAY_TITLE), null, R.drawable.anniversaire, null, null).noCancel().noValid().setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                    override fun onClickClose(popupFragment: PopupFragment) {
                        mModel.unsetEvent("tonanniv")
                        popupFragment.dismiss()
                    }
                }).show(supportFragmentManager)
            }
            // The reply arrives in onFirstTravel.
            if (myEvents.getBoolean("event-first-travel-free")) {
                mModel.firstTravel()
            }
            // Marks the bimbo sick locally as well, before calling sick().
            if (myEvents.getBoolean("malade")) {
                mBimbo.isSick = true
                sick()
            }
            // The reply arrives in onEndTrip.
            if (myEvents.getBoolean("finVoyage")) {
                mModel.endTrip()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Android calls this only for changes the manifest lets the activity handle itself, so the
        // activity is kept and onResume must not reapply offsets.
        mHasConfigurationChanged = true
    }

    /**
     * Walks every event name known to Event. checkEvent updates each one from the reply. Events
     * that are active and not yet seen get a button, unless the Christmas flag is set, and are
     * marked seen.
     */
    override fun onCheckEvent(response: JSONMap) {
        Event.hasEventChristmas = false
        val event = Event.getInstance()
        val events = event.getEvents()
        for (eventName in events) {
            checkEvent(response, eventName)
            if (event.isEvent(eventName) && !event.wasSeen(eventName)) {
                if (!Event.hasEventChristmas) {
                    addEventButton(eventName)
                }
                setEventWasSeen(eventName)
            }
        }
    }

    override fun onCancelTrip(response: JSONMap) {
        if (mCancelTripPopup != null && mCancelTripPopup != null && mCancelTripPopup!!.isAdded) {
            mCancelTripPopup?.dismiss()
        }
        // A "cancelTrip" that is not a boolean is taken as an error text and shown as a toast. A
        // false value does nothing, and true resets the trip.
        if (!response.isBoolean("cancelTrip")) {
            CustomToast.show(this, response.getString("cancelTrip"), false)
        } else if (response.getBoolean("cancelTrip")) {
            // Clearing destId and the trip id puts the bimbo back home. All FAB children are
            // hidden, then the last one is shown again.
            mBimbo.destId = 0
            mTrip.id = 0
            run {
                var i = 0
                val l = mFab.childCount
                while (i < l) {
                    mFab.getChildAt(i).visibility = View.GONE
                    i++
                }
            }
            mFab.getChildAt(mFab.childCount - 1).visibility = View.VISIBLE
            setFabStyle()
            // The default theme, FAB style and button styles are reapplied now that mTrip has id
            // 0.
            setTheme(R.style.app_theme)
            run {
                val bimboButton = mRootView.findViewById(R.id.home_button_bimbo) as ImageButton
                val boyfriendButton = mRootView.findViewById(R.id.home_button_boyfriend) as ImageButton
                val petButton = mRootView.findViewById(R.id.home_button_pet) as ImageButton
                mTrip.setButtonStyle(bimboButton)
                mTrip.setButtonStyle(boyfriendButton)
                mTrip.setButtonStyle(petButton)
            }
            // Each updated value is read from its "int" field. The level is applied only when
            // mBimbo is not on a trip.
            if (response.hasKey("update") && !response.getJsonMapObject("update").isEmpty()) {
                val bo = response.getJsonMapObject("update").getMap("bo").getInt("int")
                val ba = response.getJsonMapObject("update").getMap("ba").getInt("int")
                val level = response.getJsonMapObject("update").getMap("level").getInt("int")
                mBimbo.bo = bo
                mBimbo.ba = ba
                if (!mBimbo.isTrip()) {
                    mBimbo.level = level
                }
                updateToolbar()
            }
            // The home towns are built into a separate list, with the same counting scheme as
            // onLoadHome. The progress bar is set to half the screen width.
            val towns = ArrayList<Town>()
            val map = response.getJSONMap("bg")
            val isBreakLoad = booleanArrayOf(false)
            mNbImageLoad = 0
            if (mLoadingProgressBar != null) {
                if (mLoadingProgressBar?.layoutParams != null) {
                    mLoadingProgressBar!!.layoutParams.width = resources.displayMetrics.widthPixels / 2
                }
                mLoadingProgressBar?.max = map.length()
                mLoadingProgressBar?.progress = 0
            }
            for (i in 0 until map.length()) {
                val town = Town(this)
                town.setOnTownListener(object : Town.OnTownListener {
                    override fun onImageLoad() {
                        // Unlike onLoadHome, every failure here breaks the round, whatever
                        // mLoadCount is.
                        if (!town.isLoadSuccess) {
                            isBreakLoad[0] = true
                        }
                        mNbImageLoad++
                        U.log("LOAD : " + mNbImageLoad + "/" + map.length())
                        if (map.length() < (mLoadingProgressBar?.max ?: 0))
                            mLoadingProgressBar?.max = map.length()
                        mLoadingProgressBar?.incrementProgressBy(1)
                        // The round completes when the counter reaches the number of towns added
                        // to the list.
                        if (mNbImageLoad >= towns.size) {
                            if (isBreakLoad[0]) {
                                mLoadingProgressBar?.progress = 0
                                mNbImageLoad = 0
                                // With isInitLoad false, the sequential reload ends in the
                                // trip-cancel branch of loadImage.
                                loadImage(map, 0, false)
                            } else {
                                // The adapter is redrawn here only if the popup was already
                                // closed; otherwise the popup's close handler redraws it. loadHome
                                // then fetches the full home data.
                                if (mLoadFinish[1])
                                    mAdapter.notifyDataSetChanged()
                                mCanFinishLoad = true
                                mHaveLoaderTimeOut = true
                                onLoadFinish()
                                mModel.loadHome()
                                mLoadFinish[0] = true
                            }
                        }
                    }
                })

                if (map.getJSONObject(i).has("url")) {
                    val version = map.getMapObjectAt(i).getString("version")
                    town.setImage(map.getJSONString("url", i), version)
                    town.key = map.getJSONString("key", i)
                }
                towns.add(town)
            }
            Town.clean(this, towns)
            mAdapter.setTowns(towns)
            // Closing clears the history and scrolls back to the first town. If the images are
            // still loading, the loader with background is shown again; otherwise the list is
            // redrawn.
            SimpleFragment.getInstances("", getString(R.string.RECEPTION_SUCCESS_GO_HOME)).setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                override fun onClickClose(popupFragment: PopupFragment) {
                    mHistory.clear()
                    (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(0)
                    if (!mLoadFinish[0]) {
                        mLoadingWithBackground = true
                        mHaveLoaderTimeOut = false
                        mCanFinishLoad = false
                        this@HomeActivity.onLoad()
                    } else
                        mAdapter.notifyDataSetChanged()
                    mLoadFinish[1] = true
                    popupFragment.dismiss()
                }
            }).show(supportFragmentManager)
        }
    }

    override fun onVacationEnd(response: JSONMap) {
        // On success, the vacation popup is dismissed, the controls are enabled again and play is
        // unblocked. Any other reply shows the generic error.
        if (response.getBoolean("vacationEnd")) {
            if (mPopupFragment != null && mPopupFragment != null && mPopupFragment!!.isAdded) {
                mPopupFragment?.dismiss()
            }
            success(R.string.EVENT_HOLIDAY_END)
            enableToolbar()
            enableMenuButton()
            enableBackButton()
            enableValidButton()
            mCanPlay = true
        } else {
            error(R.string.ERROR_UNKNOWN)
        }
    }

    override fun onBanInfo(response: JSONMap) {
        // A contestable ban opens a form whose send calls sendBanContest; quitting closes the
        // activity. A ban that cannot be contested shows its text, and OK closes the activity.
        if (response.getBoolean("isContestable")) {
            BanContestableFragment().setDescription(response.getString("reason")).setListener(object : BanContestableFragment.OnBanContestableFragmentListener {
                override fun onSend(email: String, contest: String) {
                    mModel.sendBanContest(email, contest)
                }

                override fun onQuit() {
                    finish()
                }
            }).noClose().show(supportFragmentManager)
        } else {
            SimpleValidFragment.getInstances(getString(R.string.EVENT_BANNED_REASON_TITLE), response.getString("contestableText"), getString(R.string.OK)).setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                override fun onClickValid(it: SimpleValidFragment) {
                    finish()
                }
            }).noClose().show(supportFragmentManager)
        }
    }

    override fun onBanContest(response: JSONMap) {
        // Both outcomes reload home when their popup closes, so the next reply's "banni" flag is
        // checked again.
        if (response.getBoolean("contest")) {
            SimpleFragment.getInstances("", getString(R.string.MESSAGERIE_MODEL_SENT)).hasSuccess().setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                override fun onClickClose(popupFragment: PopupFragment) {
                    popupFragment.dismiss()
                    mModel.loadHome()
                }
            }).show(supportFragmentManager)
        } else {
            SimpleFragment.getInstances("", getString(R.string.MESSAGE_NOT_SEND)).hasError().setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                override fun onClickClose(popupFragment: PopupFragment) {
                    popupFragment.dismiss()
                    mModel.loadHome()
                }
            }).show(supportFragmentManager)
        }
    }

    override fun onFirstTravel(response: JSONMap) {
        // Shown only when the reply allows travel, the bimbo is not on a trip and the offer was
        // not yet seen. The four texts are joined with newlines.
        if (response.getBoolean("canTravel") && !mBimbo.isTrip() && !response.getBoolean("wasSeen")) {
            val firstTravelText = response.getJsonMapObject("firstTravelText")
            val travelText = firstTravelText.getString("txt1") + "\n" +
                    firstTravelText.getString("txt2") + "\n" +
                    firstTravelText.getString("txt3") + "\n" +
                    firstTravelText.getString("txt4")
            SimpleValidFragment.getInstances(getString(R.string.EVENT_OFFER_FIRST_TRIP_TITLE), travelText, getString(R.string.EVENT_OK_GO_AGENCY)).setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                override fun onClickValid(fragment: SimpleValidFragment) {
                    goTo(VoyageActivity::class.java)
                    fragment.dismiss()
                }
            }).noClose().show(supportFragmentManager)
            // Sent right after the popup is shown, not on click, so the offer counts as seen even
            // if the player never opens the agency.
            mModel.validFirstTravel()
        }
    }

    override fun onEndTrip(response: JSONMap) {
        var msg = ""
        // A true "endTrip" gives the built-in text and a string gives the server's text. Any other
        // value leaves the message empty.
        if (response.isBoolean("endTrip") && response.getBoolean("endTrip")) {
            msg = getString(R.string.EVENT_TRIP_END)
        } else if (response.isString("endTrip")) {
            msg = response.getString("endTrip")
        }
        SimpleValidFragment.getInstances("", msg, getString(R.string.OK)).setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
            override fun onClickValid(fragment: SimpleValidFragment) {
                // On OK, the trip state is cleared and the loader is armed for a full reload.
                // loadHome runs before the theme, FAB style and button styles are reapplied.
                mBimbo.destId = 0
                mTrip.id = 0
                mCanFinishLoad = false
                mHaveLoaderTimeOut = false
                mLoadingWithBackground = true
                run {
                    var i = 0
                    val l = mFab.childCount
                    while (i < l) {
                        mFab.getChildAt(i).visibility = View.GONE
                        i++
                    }
                }
                mFab.getChildAt(mFab.childCount - 1).visibility = View.VISIBLE
                showValidButton()
                mModel.loadHome()
                setTheme(R.style.app_theme)
                setFabStyle()
                mTrip.setButtonStyle(findViewById(R.id.home_button_bimbo) as ImageButton)
                mTrip.setButtonStyle(findViewById(R.id.home_button_boyfriend) as ImageButton)
                mTrip.setButtonStyle(findViewById(R.id.home_button_pet) as ImageButton)
                fragment.dismiss()
            }
        }).noClose().show(supportFragmentManager)
    }

    /**
     * Builds the Promo from the reply and stores its end in the field and in preferences. The
     * promo image is loaded before OnLoadPromoRunnable receives the promo.
     */
    override fun onLoadPromo(response: JSONMap) {
        val promo = Promo()
        promo.name = response.getString("promoDressName")
        promo.isEnable = response.getBoolean("haveIncrease")
        promo.end = response.getLong("promoEnd")
        promo.image = response.getString("promoImg")
        promo.price = response.getInt("promoDressPrice")

        promo.productName = response.getListString("promoProductNames").toMutableList()
        promo.productId = response.getListInt("promoProductId").toMutableList()
        promo.value = response.getInt("promoValue")
        val imgList = ArrayList<String>()
        imgList.add(promo.image)
        mPromoEnd = promo.end
        getSharedPreferences("bimboMobile", 0).edit().putLong("promoEnd", mPromoEnd).apply()
        mCanFinishLoad = true
        mImage.load(promo.image).loadImageFetchPopup(imgList, OnLoadPromoRunnable(this, promo))
        // A price of 0 counts as a gift: it is processed at once, remembered, and the promo button
        // is hidden.
        if (promo.price == 0) {
            mModel.processGift()
            mHaveGift = true
            mPromoButton?.visibility = View.GONE
        }
    }

    /**
     * Marks the event seen in three places: in Event, as a true "bimboMobile" entry named after
     * the event, and on the server. checkEvent later treats the preference entry as "seen".
     */
    private fun setEventWasSeen(eventName: String) {
        val event = Event.getInstance()
        event.setWasSeen(eventName, true)
        // The "christmas-travel" and "halloween-travel" events skip getNewAction.
        if (eventName != "christmas-travel" && eventName != "halloween-travel")
            event.getNewAction(this, eventName)
        getSharedPreferences("bimboMobile", 0).edit().putBoolean(eventName, true).apply()
        mModel.wasSeenEvent(eventName)
    }

    /**
     * Loads the "bg" images one at a time: entry i starts only after entry i-1 has reported. The
     * Town built here is used only to load its image and is not added to any list. For 3 entries,
     * it runs for i = 0, 1 and 2, and at i = 2, i + 1 = 3 reaches nbLoad and the round ends.
     */
    private fun loadImage(bg: JSONMap, i: Int, isInitLoad: Boolean) {
        val nbLoad = bg.length()
        val town = Town(this)
        town.setOnTownListener(object : Town.OnTownListener {
            override fun onImageLoad() {
                mNbImageLoad++
                if (bg.length() < (mLoadingProgressBar?.max ?: 0))
                    mLoadingProgressBar?.max = bg.length()
                mLoadingProgressBar?.incrementProgressBy(1)
                U.log("LOAD LINEAR : " + (i + 1) + "/" + nbLoad)
                // On the initial load, the adapter gets mTowns, the flags are set and the FAB is
                // reset to its last child. loadHome then runs a new onLoadHome round.
                if (i + 1 >= nbLoad) {
                    if (isInitLoad) {
                        mAdapter.setTowns(mTowns)
                        mHaveLoaderTimeOut = true
                        mCanFinishLoad = true
                        for (i in 0 until mFab.childCount) {
                            mFab.getChildAt(i).visibility = View.GONE
                        }
                        if (mFab.childCount > 0 && mFab.getChildAt(mFab.childCount - 1) != null)
                            mFab.getChildAt(mFab.childCount - 1).visibility = View.VISIBLE
                        mModel.loadHome()
                    } else {
                        // After a trip cancel, this ends like the trip-cancel path of
                        // onCancelTrip, but asks for loadHome only while mLoadCount is below 3.
                        if (mLoadFinish[1])
                            mAdapter.notifyDataSetChanged()
                        mCanFinishLoad = true
                        mHaveLoaderTimeOut = true
                        onLoadFinish()
                        if (mLoadCount < 3) {
                            mModel.loadHome()
                        }
                        mLoadFinish[0] = true
                    }
                    // Counted in both branches, so the trip-cancel path also uses up retry rounds.
                    mLoadCount++
                } else {
                    loadImage(bg, i + 1, isInitLoad)
                }
            }
        })
        // Each entry needs "url" and "version".
        val version = bg.getMapAtPosition(i).getString("version")
        town.setImage(bg.getMapAtPosition(i).getString("url"), version)
    }

    private fun showNews(response: JSONMap) {
        // A news FAB button is added whenever "haveNews" is true, even on days the popup is not
        // shown.
        if (response.getBoolean("haveNews")) {
            val newsButton = addFabButton(R.drawable.ui_shopwindow)
            newsButton.setOnClickListener(ShowNewsClickListener(this, response))
            val newsId = response.getInt("newsId")
            val time = response.getString("currentDate")
            val date = Date.valueOf(time)
            val day = date.time
            val preferences = getSharedPreferences("bimboMobile", 0)
            val lastDay = preferences.getLong("lastNews", 0L)
            val lastId = preferences.getInt("lastNewsId", 0)

            // The popup needs both a later day and a different news id. For example, a stored day
            // of yesterday with the same id shows nothing. Either way, showPromo runs next, after
            // close or right away.
            if (day > lastDay && lastId != newsId) {
                preferences.edit().putLong("lastNews", day).putInt("lastNewsId", newsId).apply()
                val fragment = NewsFragment()
                fragment.setNewsTxt(response.getString("newsTxt"))
                fragment.setNewsImg(response.getString("newsImg"))
                fragment.setActionKey(response.getString("newsActionKey"))
                fragment.setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                    override fun onClickClose(popupFragment: PopupFragment) {
                        popupFragment.dismiss()
                        this@HomeActivity.showPromo(response)
                    }
                })
                fragment.show(supportFragmentManager)
            } else
                this@HomeActivity.showPromo(response)
        } else {
            this@HomeActivity.showPromo(response)
        }
    }

    /**
     * Picks the button for each event name. The travel events get a parade button styled with the
     * trip id. "easter" and "easter-offer" get the egg button. Every other name except
     * "halloween-travel" gets the generic travel-exit button while the Christmas flag is off, so
     * "steampunk-travel" gets both a parade and a generic button.
     */
    private fun addEventButton(eventName: String) {
        if (eventName == "halloween-travel" || eventName == "steampunk-travel") {
            val parade = addFabButton(R.drawable.picto_parade)
            parade.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val intent = Intent(this@HomeActivity, ParadeActivity::class.java)
                    intent.putExtra("defileDestId", Event.getTripId(eventName))
                    goTo(intent)
                }
            })
            mTrip.setButtonStyleTrip(parade, Event.getTripId(eventName))
        }
        if (eventName == "event-christmas") {
            // When only the Santa Claus offer is active, ChristmasActivity opens with type 4;
            // otherwise the Christmas menu fragment is shown.
            val eventButton = addFabButton(R.drawable.picto_christmas, Event.getInstance().isEvent("santa-claus-offer"))
            eventButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    if (Event.getInstance().hasOnlySantaClausOffer()) {
                        val intent = Intent(this@HomeActivity, ChristmasActivity::class.java)
                        intent.putExtra("type", 4)
                        goTo(intent)
                    } else {
                        val menuFragment = ChristmasMenuFragment()
                        menuFragment.show(supportFragmentManager)
                    }
                }
            })
            Event.wasSeenEventChristmas = true
        }
        if (eventName == "easter" || eventName == "easter-offer") {
            val eventButton = addFabButton(R.drawable.picto_egg)
            eventButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The loader is shown before the event action starts.
                    mCanFinishLoad = false
                    onLoad()
                    Event.getInstance().getNewAction(this@HomeActivity, eventName)
                }
            })
        } else if (eventName != "halloween-travel" && !Event.hasEventChristmas) {
            val eventButton = addFabButton(R.drawable.picto_travel_exit)
            eventButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    Event.getInstance().getNewAction(this@HomeActivity, eventName)
                }
            })
        }
    }

    /**
     * Reads an event only when the reply has its key, and when either there is no trip or the
     * event is enabled in trips.
     */
    private fun checkEvent(response: JSONMap, eventName: String) {
        val event = Event.getInstance()
        if (response.hasKey(eventName) && !mTrip.isTrip || response.hasKey(eventName) && mTrip.isTrip && event.enableInTrip(eventName)) {
            val isEvent = response.getBoolean(eventName)
            val customSharedPreference = getSharedPreferences("bimboMobile", 0)
            // An event that is no longer active loses its preference entry, so it will count as
            // unseen if it comes back.
            if (!isEvent && customSharedPreference.contains(eventName)) {
                val edit = customSharedPreference.edit()
                edit.remove(eventName)
                edit.apply()
            }
            event.setEvent(eventName, isEvent)
            // The seen state comes only from whether the preference entry exists.
            if (customSharedPreference.contains(eventName)) {
                event.setWasSeen(eventName, true)
            } else {
                event.setWasSeen(eventName, false)
            }
        }
    }


    /**
     * The daily budget popup shows at most once per day, tracked under "lastDay". An empty date
     * skips it.
     */
    private fun showBudget(response: JSONMap) {
        val time = response.getString("currentDate")
        if (!time.isEmpty()) {
            val date = Date.valueOf(time)
            val day = date.time
            val preferences = getSharedPreferences("bimboMobile", 0)
            val lastDay = preferences.getLong("lastDay", 0L)
            if (day > lastDay) {
                // The day is stored before showing, so a failed show still uses up that day.
                preferences.edit().putLong("lastDay", day).apply()
                val budget = response.getJsonMapObject("budget")
                val fragment = BudgetDailyFragment()
                fragment.setBudget(budget)
                // FragmentManager throws IllegalStateException when a fragment is shown after the
                // state is saved. In that case the app goes to ConnexionActivity.
                try {
                    fragment.show(supportFragmentManager)
                } catch(e: IllegalStateException) {
                    goTo(ConnexionActivity::class.java)
                }
            }
        }
    }

    override fun onValidAction(view: View?) {
        super.onValidAction(view)
        // Only on a trip: after confirming, the trip is cancelled, and the result arrives in
        // onCancelTrip. The popup is kept in a field so onCancelTrip can dismiss it.
        if (mBimbo.isTrip()) {
            closeAllPopup()
            mCancelTripPopup = SimpleValidFragment.getInstances(getString(R.string.RECEPTION_BT_CANCEL_TRIP), getString(R.string.RECEPTION_TEXT_INFOS_GO_HOME), getString(R.string.RECEPTION_BT_CANCEL_TRIP))
            mCancelTripPopup?.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                override fun onClickValid(it: SimpleValidFragment) {
                    mCancelTripPopup?.dismiss()
                    mModel.cancelTrip()
                }
            })
            mCancelTripPopup?.setPadding(true)
            mCancelTripPopup?.show(supportFragmentManager)
        }
    }

    /**
     * Moving to the next level reruns the tutorial step for the new level.
     */
    override fun onNextLevel() {
        loadTuto()
    }

    override fun goTo(menuPopup: MenuPopup) {
        super.goTo(menuPopup)
        // A menu entry whose methodName is "onValidAction" also opens the cancel-trip prompt,
        // after the base handling.
        if (!menuPopup.methodName.isEmpty() && menuPopup.methodName == "onValidAction") {
            onValidAction(null)
        }
    }

    fun showPromo(response: JSONMap) {
        // Promo handling needs a non-guest, an active promo and no button yet. Otherwise the daily
        // budget is checked instead, so the budget does not show on a load that takes this branch.
        if (!mBimbo.isGuest && response.getBoolean("promo") && mPromoButton == null) {
            U.log("PROMO END : " + mPromoEnd + " / " + response.getLong("time", 0L))
            // Details are fetched when no end is known or the end has passed. For example, with
            // mPromoEnd 1000 and a time of 1200, loadPromo is sent.
            if (mPromoEnd == -1L || mPromoEnd < response.getLong("time", 0L)) {
                mModel.loadPromo()
            }
            if (mPromoButton == null) {
                mPromoButton = addSpecialButton(R.drawable.bouton_promo, object : View.OnClickListener {
                    override fun onClick(it: View) {
                        mCanFinishLoad = false
                        mModel.loadPromo()
                    }
                })
            }
            // A "promoBuy" of 1 or 2 hides the button just created.
            val isBuy = getSharedPreferences("bimboMobile", 0).getInt("promoBuy", 0)
            U.log("PROMO BUY : " + isBuy)
            if (isBuy == 1 || isBuy == 2)
                mPromoButton?.visibility = View.GONE
        } else {
            showBudget(response)
        }
    }

    private fun checkPromoEnd(response: JSONMap) {
        // With mPromoEnd at -1, any time of 0 or more passes, so all three promo preferences are
        // reset on every reply while no end is known.
        if (response.getLong("time") > mPromoEnd) {
            mPromoEnd = -1L
            val customSharedPreference = getSharedPreferences("bimboMobile", 0)
            val editor = customSharedPreference.edit()
            editor.putInt("promoBuy", 0)
            editor.putLong("promoEnd", 0L)
            editor.putBoolean("haveGift", false)
            editor.apply()
        }
        // Hides the button when there is no promo, when a gift was received during a promo, or
        // after a purchase was acknowledged. mPromoButton is still null on the first reply,
        // because showPromo creates it later in this chain.
        if (mPromoEnd == -1L && !response.getBoolean("promo") || mPromoEnd != -1L && mHaveGift || getSharedPreferences("bimboMobile", 0).getInt("promoBuy", 0) == 2) {
            mPromoButton?.visibility = View.GONE
        }
        // A "promoBuy" of 1 shows the success popup once, unless a gift was received, and then
        // moves the state to 2.
        if (getSharedPreferences("bimboMobile", 0).getInt("promoBuy", -1) == 1) {
            val title = getString(R.string.EVENT_PROMO_TITLE)
            val instances: SimpleFragment
            if (getSharedPreferences("bimboMobile", 0).getInt("promoBuy", 0) == 1) {
                instances = SimpleFragment.getInstances(title, getString(R.string.EVENT_PROMO_VALID_SUCCESS))
            } else {
                instances = SimpleFragment.getInstances(getString(R.string.EVENT_PROMO_TITLE), getString(R.string.ERROR_UNKNOWN))
            }
            if (!mHaveGift) {
                instances.show(supportFragmentManager)
            }
            val customSharedPreference = getSharedPreferences("bimboMobile", 0)
            val editor = customSharedPreference.edit()
            editor.putInt("promoBuy", 2)
            editor.apply()
        }
    }

    private fun loadTuto() {
        // Runs only while a tutorial is active. Each branch prepares the step for one level. Steps
        // that only scroll to a town do not call show below, and levels 11, 25, 41 and 44 show
        // inside their own branch.
        if (Tutorial.hasTuto(this)) {
            val tutorial = Tutorial()
            val level = tutorial.getLevel(this)
            U.log("TUTO LEVEL : " + level)
            if (level == 0) {
                // Level 0: the step gets an action label and moves on to the next step when that
                // action is used.
                tutorial.setAction(getString(R.string.TUTO_0_1_BUTTON)).setTutoNextOnAction()
            } else if (level == 1) {
                // The toolbar is refreshed first, so the highlighted level layout is up to date.
                updateToolbar()
                tutorial.setStopTuto().setView(findViewById(R.id.toolbar_level_layout) as RelativeLayout).setOnActionClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        // The list's scroll state is saved before leaving, so onLoadHome can
                        // restore it on return.
                        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
                        goTo(ObjectiveActivity::class.java)
                        tutorial.next(this@HomeActivity)
                    }
                })
            } else if (level == 5 || level == 8 || level == 12 || level == 14 || level == 19 || level == 21 || level == 23 || level == 27 || level == 29 || level == 32 || level == 35 || level == 37 || level == 40 || level == 42 || level == 45) {
                // Steps that point at the level objectives in the toolbar
                tutorial.setStopTuto().setView(findViewById(R.id.toolbar_level_layout) as RelativeLayout).setOnActionClickListener(object : View.OnClickListener {
                    // These levels move on to the next step and close the tutorial before opening
                    // the objectives. Levels 9, 17, 24, 30, 38 and 46 close without moving on.
                    override fun onClick(it: View) {
                        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
                        tutorial.next(this@HomeActivity)
                        tutorial.close()
                        goTo(ObjectiveActivity::class.java)
                    }
                })
            } else if (level == 9 || level == 17 || level == 24 || level == 30 || level == 38 || level == 46) {
                tutorial.setStopTuto().setView(findViewById(R.id.toolbar_level_layout) as RelativeLayout).setOnActionClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
                        goTo(ObjectiveActivity::class.java)
                        tutorial.close()
                    }
                })
            } else if (level == 2 || level == 18 || level == 26) {
                // Scrolls to the town just before the target so it does not sit at the left edge.
                // A missing key (-1) or index 0 scrolls to 0. For example, "beauty" at index 5
                // scrolls to 4.
                val position = getPositionForItem("beauty")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 6 || level == 7 || level == 22 || level == 36) {
                val position = getPositionForItem("game")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 28) {
                val position = getPositionForItem("shop-5")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 43) {
                val position = getPositionForItem("shop-4")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 31) {
                val position = getPositionForItem("job")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 33 || level == 34) {
                val position = getPositionForItem("bookcase")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 39) {
                val position = getPositionForItem("estate-agent")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 4 || level == 20) {
                val position = getPositionForItem("shop-1")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
                // When "shop-1" is at index 0 or 1, the list also scrolls by the first town
                // image's width minus half the screen width. For example, 2000 - 1080/2 = 1460
                // pixels.
                val widthMax = U.getImageWidth(filesDir.toString() + "/" + mTowns[0].image)
                if (position <= 1) {
                    (findViewById(R.id.home_town) as RecyclerView).scrollBy(widthMax - resources.displayMetrics.widthPixels / 2, 0)
                }
            } else if (level == 10) {
                // Level 10 highlights the toolbar level layout without background or popup, and
                // its action opens the objectives.
                tutorial.noBackground().noPopup().setOnActionClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
                        goTo(ObjectiveActivity::class.java)
                    }
                }).setView(findViewById(R.id.toolbar_level_layout) as RelativeLayout)
            } else if (level == 11 || level == 25 || level == 41) {
                // The menu button is enabled so the highlighted profile FAB can be tapped, and the
                // action calls onClickMenu.
                enableMenuButton()
                tutorial.noPopup().noBackground().setView(mFab.findViewById(R.id.home_profile)).setOnActionClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onClickMenu(v)
                    }
                }).show(supportFragmentManager)
            } else if (level == 44) {
                enableMenuButton()
                tutorial.setView(mFab.findViewById(R.id.home_profile)).setOnActionClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onClickMenu(v)
                    }
                }).show(supportFragmentManager)
            } else if (level == 13) {
                val position = getPositionForItem("nightclub")
                (findViewById(R.id.home_town) as RecyclerView).layoutManager.scrollToPosition(if (position > 0) position - 1 else 0)
            } else if (level == 15 || level == 16) {
                // Levels 15 and 16 highlight the bimbo button, and its action opens the profile.
                tutorial.noPopup().noBackground().setOnActionClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        this@HomeActivity.onClickProfile(null)
                    }
                }).setView(mRootView.findViewById(R.id.home_button_bimbo))
            }
            // Shows the prepared step for these levels only, and never while the activity is
            // finishing.
            if ((level == 0 || level == 1 || level == 5 || level == 8 || level == 9 || level == 10 || level == 12
                            || level == 14 || level == 15 || level == 16 || level == 17 || level == 19 || level == 21
                            || level == 23 || level == 24 || level == 25 || level == 27 || level == 29 || level == 30
                            || level == 32 || level == 35 || level == 37 || level == 38 || level == 40 || level == 42
                            || level == 45 || level == 46 || level == 47) && !isFinishing) {
                tutorial.show(supportFragmentManager)
            }
        }
    }

    private fun getPositionForItem(key: String): Int {
        // Returns the first index whose key matches, so duplicate keys resolve to the earliest
        // town. Returns -1 when none matches.
        return (0 until mTowns.size).firstOrNull { mTowns[it].key == key }
                ?: -1
    }

    /**
     * Popups are closed and the scroll is saved even when play is blocked. Navigation and the
     * loader happen only while mCanPlay is true.
     */
    override fun onGoTo(town: Town) {
        closeAllPopup()
        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
        if (mCanPlay) {
            goTo(town.intent)
            super.onLoad()
        }
    }

    override fun goTo(intent: Intent?) {
        // Every navigation from here saves the list's scroll state under this activity's name, for
        // onLoadHome to restore after the next full load.
        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
        super.goTo(intent)
    }

    override fun goTo(className: Class<*>) {
        sState[localClassName] = (findViewById(R.id.home_town) as RecyclerView).layoutManager.onSaveInstanceState()
        super.goTo(className)
    }

    fun onClickProfile(view: View?) {
        // Blocked while on vacation or banned. The tutorial also calls it for levels 15 and 16,
        // with a null view.
        if (mCanPlay) {
            goTo(MyProfileActivity::class.java)
        }
    }
}
