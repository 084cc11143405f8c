/*
 * Provides the base activity that every screen extends: it wraps the subclass layout in a shared
 * shell that holds a toolbar, a left drawer menu, a column of floating buttons and a full-screen
 * loader, and it keeps the app-wide singletons (Bimbo, Site, Trip, History, Training, Tutorial) in
 * fields. Call order matters. onCreate sets the window flags, orientation, image quality, theme
 * and fixed menu entries. The subclass then calls setContentView, which inflates the shell and
 * runs onPostCreate; that step initialises the lateinit views that the menu, fab, toolbar and
 * loader helpers depend on. Navigation goes through the goTo overloads, which can ask to confirm
 * unsaved work and cancel pending requests. The model callbacks drive the loader, the retry popups
 * and the training countdown, which runs on a Timer.
 */
package lanvavel.mabimbo.android.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import lanvavel.mabimbo.android.MabimboApplication
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.activities.profiles.ProfileActivity
import lanvavel.mabimbo.android.adapters.MenuAdapter
import lanvavel.mabimbo.android.adapters.MenuPopupAdapter
import lanvavel.mabimbo.android.fragments.dialog.InfoModuleFragment
import lanvavel.mabimbo.android.fragments.dialog.MenuPopupFragment
import lanvavel.mabimbo.android.fragments.dialog.OptionBackFragment
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.fragments.dialog.RegistrationFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleImageActionFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.fragments.dialog.TrainingFragment
import lanvavel.mabimbo.android.fragments.dialog.bank.BankFragment
import lanvavel.mabimbo.android.helpers.Connectivity
import lanvavel.mabimbo.android.helpers.ExceptionHandler
import lanvavel.mabimbo.android.helpers.History
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.KeyToClass
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.helpers.Value
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.helpers.image.ImageLoad
import lanvavel.mabimbo.android.helpers.network.Request
import lanvavel.mabimbo.android.models.ApplicationModel
import lanvavel.mabimbo.android.models.BimboModel
import lanvavel.mabimbo.android.models.ConnectionModel
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.Entities.Menu
import lanvavel.mabimbo.android.models.Entities.MenuPopup
import lanvavel.mabimbo.android.models.Entities.Site
import lanvavel.mabimbo.android.models.Entities.Training
import lanvavel.mabimbo.android.models.Entities.Trip
import lanvavel.mabimbo.android.models.InfoModuleModel
import lanvavel.mabimbo.android.models.TrainingModel
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity
import lanvavel.mabimbo.android.old.lib.U

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlin.math.sqrt

abstract class ApplicationActivity : AppCompatActivity(), ApplicationModel.OnApplicationModel, TrainingFragment.OnTrainingFragmentListener,
    TrainingModel.OnTrainingModel, SimpleValidFragment.OnSimpleValidFragmentListener,
    MenuAdapter.OnMenuAdapterListener, Tutorial.OnTutorialListener, MenuPopupAdapter.OnMenuPopupAdapterListener,
    RegistrationFragment.OnRegistrationFragmentListener, ConnectionModel.OnConnectionModelListener, PopupFragment.OnPopupFragmentListener {

    /**
     * Shared by every activity instance. mClassInRun records the class of each activity that has
     * been created and not yet destroyed.
     */
    companion object {
        val sState: MutableMap<String, Parcelable> = HashMap()
        /**
         * Can hold the same class more than once. onDestroy removes only one occurrence, so if two
         * instances of a class are alive, destroying one still leaves the class listed.
         */
        private val mClassInRun = ArrayList<Class<*>>()

        /**
         * Returns true when no live instance of the context's class is registered. For example,
         * after HomeActivity.onDestroy removes its only entry, isDestroy(home) is true.
         */
        fun isDestroy(context: Context): Boolean {
            return !mClassInRun.contains(context.javaClass)
        }
    }

    /**
     * Get the current loader visibility
     *
     * @return loader visibility
     */
    /**
     * Set the current loader visibility
     *
     * @param isLoaderIsVisible loader visibility
     */
    var isLoaderIsVisible = false
        /**
         * Written only by the loader's global layout listener in onPostCreate: true after a layout
         * pass while the loader is VISIBLE, false after one while it is GONE.
         */
        private set
    /**
     * Get mBackroundView variable
     *
     * @return mBackroundView
     */
    private lateinit var mBackroundView: ImageView
    /**
     * Kept after showBank so that onActivityResult can hand results to its payment object first,
     * onDestroy can destroy that payment, and onSaveInstanceState can save the fragment.
     */
    protected var mBankFragment: BankFragment? = null
    /**
     * Get mDrawerLayout variable
     *
     * @return mDrawerLayout
     */
    lateinit var mDrawerLayout: DrawerLayout
    /**
     * Vertical container of floating buttons. addFabButton and addSpecialButton insert at index 0,
     * so the most recently added button comes first.
     */
    lateinit var mFab: LinearLayout
    private var mFabBack: ImageButton? = null
    private var mFabInfo: ImageButton? = null
    private var mFabMenu: ImageButton? = null
    private var mFabValid: ImageButton? = null
    /**
     * Recreated each time the loader becomes visible. It only carries the delayed mHandlerCallback
     * that hides the loader.
     */
    private var mHandlerLoader: Handler? = null
    /**
     * When true, dispatchTouchEvent forwards every touch to onTouchEvent, which detects horizontal
     * swipes and calls the onSwipe hooks.
     */
    protected var mHasSwipeEvent = false
    protected var mHasTraining = false
    protected var mHasTuto = false
    lateinit var mImage: ImageLoad
    /**
     * Set by the help menu entry, so that an empty info response falls back to opening FAQActivity
     * instead of doing nothing.
     */
    private var mIsMenuHelp = false
    /**
     * True while a fab show or hide animation runs. fabShow, fabHide and the scroll listener
     * ignore requests during that time.
     */
    private var mIsTranslate = false
    /**
     * Holds the first visible adapter position from the previous onScrolled call. It is compared
     * with the current position to tell scroll direction.
     */
    private var mLastFirstVisibleItem = 0
    /**
     * Raw X of the last ACTION_DOWN. A value of 0 means no pending swipe: ACTION_UP is ignored
     * until a new down is stored, and the value is reset to 0 after a processed up.
     */
    private var mLastTouchEventDownX = 0f
    private var mLastTouchEventDownY = 0f
    /**
     * Get the loader view
     */
    protected lateinit var mLoader: RelativeLayout
    /**
     * Points to whichever progress bar onLoad chose: the determinate one in background mode, the
     * indeterminate one otherwise.
     */
    protected var mLoadingProgressBar: ProgressBar? = null
    /**
     * Selects the full-background loader style on the next onLoad. onLoadFinish resets it to false
     * when it hides the loader.
     */
    protected var mLoadingWithBackground = false
    /**
     * The finish, help and parameter entries are built in onCreate. addGlobalMenu moves them back
     * to the end of the drawer list after each change.
     */
    private lateinit var mMenuFinish: Menu
    private lateinit var mMenuHelp: Menu
    private lateinit var mMenuParameter: Menu
    protected var mMenuPopupFragment: MenuPopupFragment? = null
    /**
     * Get Menu View variable
     *
     * @return mMenuView
     */
    lateinit var mMenuView: RecyclerView
    /**
     * Get mRootView variable
     *
     * @return mRootView
     */
    protected lateinit var mRootView: View
    /**
     * Measured in pixels from displayMetrics once, in onCreate.
     */
    protected var mScreenHeight = 0f
    protected var mScreenWidth = 0f
    /**
     * Countdown timer for the current training. getTrainingState replaces it, and onDestroy
     * cancels it so its task stops when the activity goes away.
     */
    var mTimer: Timer? = null
    /**
     * Get mToolbarView variable
     *
     * @return mToolbarView
     */
    var mToolbarView: View? = null
    /**
     * Get the tracker service
     */
    protected lateinit var mTracker: Tracker
    var mTrainingFragment: TrainingFragment? = null
    private var mValidFragment: SimpleValidFragment? = null
    /**
     * Get mTraining variable
     *
     * @return mTraining
     */
    var mTraining = Training.instance
    /**
     * Get mHistory variable
     *
     * @return mHistory
     */
    protected var mHistory: History = History.getInstance()
    /**
     * Get mTrip variable
     *
     * @return mTrip
     */
    protected var mTrip: Trip = Trip.getInstance()
    /**
     * Get mDisableSwipeView variable
     *
     * @return mDisableSwipeView
     */
    protected var mDisableSwipeView = ArrayList<View>()
    /**
     * Get the tutorial instance
     */
    protected var mTutorial: Tutorial = Tutorial.getInstance(this)
    /**
     * Get mVariables variable
     *
     * @return mVariables
     */
    protected var mVariables = HashMap<String, Any>()
    /**
     * When false, onLoadFinish leaves the loader showing, so the subclass must hide it itself.
     */
    protected var mAutoLoading = true
    /**
     * Get mHelpKey variable
     *
     * @return mHelpKey
     */
    protected var mHelpKey = ""
    /**
     * Read each time the loader is shown and again when the timeout fires. Clearing it keeps the
     * loader up past the 30-second limit.
     */
    protected var mHaveLoaderTimeOut = true
    /**
     * Get mBimbo variable
     *
     * @return mBimbo
     */
    protected var mBimbo = Bimbo.instance
    private var mIsFabVisible = true
    private var mSite : Site = Site.getInstance()
    private val mMenuAdapter = MenuAdapter()
    private val mMenuList = ArrayList<Menu>()
    private var mCanCheckTrainingEnd = true
    private var mShowCurrentTraining = true
    /**
     * Blank entry (image 0, empty label, null action). addGlobalMenu always places it right before
     * the help, parameter and finish entries.
     */
    private val mMenuNone = Menu(0, "", null)
    /**
     * False means the screen has unsaved work. Both goTo overloads then show a confirm popup
     * before leaving.
     */
    private var mHasSaveView = true
    /**
     * Posted 30 seconds after the loader appears. It checks mHaveLoaderTimeOut when it runs, not
     * when it was posted, so clearing the flag in between keeps the loader visible.
     */
    private val mHandlerCallback = object : Runnable {
        override fun run() {
            if (mHaveLoaderTimeOut) {
                mLoader.visibility = View.GONE
            }
        }
    }
    /**
     * Get the flag
     */
    /**
     * Set the flag
     */
    var mCanFinishLoad = true

    /**
     * requestWindowFeature must run before any content is added, so the window setup comes before
     * super.onCreate. Subclasses must call setContentView afterwards so that onPostCreate can wire
     * the shell views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)

        U.log("create : " + javaClass)
        U.log("current activity = " + mClassInRun)


        // Registers this class for isDestroy. onDestroy removes it again.
        mClassInRun.add(javaClass)
        // Replaces the process-wide default handler. Each new activity installs a handler bound to
        // itself.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(this))

        overridePendingTransition(R.anim.slideright, R.anim.slideleft)

        mScreenWidth = resources.displayMetrics.widthPixels.toFloat()

        mScreenHeight = resources.displayMetrics.heightPixels.toFloat()

        mHelpKey = ""

        // Density scaled by 100 and truncated. For example, 1.5 gives 150, which is "hdpi"; 2.625
        // gives 262, which matches no case and is "EMPTY". The label is only logged.
        val density = (resources.displayMetrics.density * 100).toInt()
        val res: String = when (density) {
            75 -> "ldpi"
            100 -> "mdpi"
            150 -> "hdpi"
            200 -> "xhdpi"
            300, 400 -> "xxhdpi"
            else -> "EMPTY"
        }

        // Physical width and height in inches, combined into a diagonal. For example, 1920/400 =
        // 4.8 and 1080/400 = 2.7 give sqrt(23.04 + 7.29) ≈ 5.5. This value is only logged.
        val x = resources.displayMetrics.widthPixels / resources.displayMetrics.xdpi
        val y = resources.displayMetrics.heightPixels / resources.displayMetrics.ydpi
        val inchScreen = sqrt((x * x + y * y).toDouble())

        U.log("DENSITY : " + resources.displayMetrics.widthPixels / resources.displayMetrics.density + " : " + res + " : " + inchScreen)

        // The density from above picks the quality: 200 or more is QHD, 101 to 199 is HD, and 100
        // or less is SD. For example, 150 gives HD.
        Image.QUALITY = if (density >= 200) Image.QHD else if (density > 100) Image.HD else Image.SD

        // Narrow screens lose QHD. For example, 1080 px at density 3 is 360 dp, which is 600 or
        // less, so QHD drops to HD; 1920 px at density 3 is 640 dp and keeps QHD.
        if (resources.displayMetrics.widthPixels / resources.displayMetrics.density <= 600 && Image.QUALITY == Image.QHD) {
            Image.QUALITY = Image.HD
        }

        // A quality stored in preferences overrides the computed value. The computed value is used
        // only as the default when the key is absent.
        Image.QUALITY = getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).getInt(Image.QUALITY_KEY, Image.QUALITY)

        U.log("CONNECTIVITY : " + Connectivity.isConnectedFast(this))
        // The SD override runs last, so it beats the stored preference whenever
        // Connectivity.isEurope or isConnectedFast is false, or the dev site is active.
        if (!Connectivity.isEurope(this) || !Connectivity.isConnectedFast(this) || Site.isSiteDev()) {
            Image.QUALITY = Image.SD
        }

        // Restores the shared objects saved by onSaveInstanceState. Each one falls back to its
        // singleton when its key is absent.
        if (savedInstanceState != null) {
            mBimbo = savedInstanceState.getParcelable("bimbo") ?: Bimbo.instance
            mSite = savedInstanceState.getParcelable("site") ?: Site.getInstance()
            mHistory = savedInstanceState.getParcelable("history") ?: History.getInstance()
            mTrip = savedInstanceState.getParcelable("trip") ?: Trip.getInstance()

            if (savedInstanceState.containsKey("tutorial")) {
                mTutorial = supportFragmentManager.getFragment(savedInstanceState, "tutorial") as Tutorial
            }
            if (savedInstanceState.containsKey("trainingFragment")) {
                mTrainingFragment =
                        supportFragmentManager.getFragment(savedInstanceState, "trainingFragment") as? TrainingFragment
            }
            if (savedInstanceState.containsKey("menuFragment")) {
                mMenuPopupFragment = supportFragmentManager.getFragment(savedInstanceState, "menuFragment") as? MenuPopupFragment
            }
        }

        mImage = Image.with(this)
        // These two are always taken from their singletons here, after the bundle restore above.
        mTrip = Trip.getInstance()
        mTraining = Training.instance

        // Makes sure a popup exists, so onClickMenu can copy its challenge and message counts into
        // the next one.
        if (mMenuPopupFragment == null) {
            mMenuPopupFragment = MenuPopupFragment()
        }


        // The tracker comes from the application object, so every activity reports to the same
        // tracker.
        val app = application as MabimboApplication
        mTracker = app.defaultTracker
        mTracker.enableAutoActivityTracking(true)
        mTracker.enableExceptionReporting(true)
        mTracker.enableAdvertisingIdCollection(true)

        // destId selects the theme. For example, 3 gives app_theme_chrismas, and 0 or any value
        // above 5 gives app_theme. setTheme runs before the subclass calls setContentView, so the
        // shell is inflated with this theme.
        val theme = when (mBimbo.destId) {
            1 -> R.style.app_theme_kenya
            2 -> R.style.app_theme_halloween
            3 -> R.style.app_theme_chrismas
            4 -> R.style.app_theme_chine
            5 -> R.style.app_theme_steampunk
            else -> R.style.app_theme
        }

        setTheme(theme)

        U.log("BIMBO ID", mBimbo.id.toString() + "/" + mBimbo.userId + " : " + mBimbo.name)


        // A tutorial past level 47 is ended here: the registration form is shown, the tutorial is
        // finished and mHasTuto is cleared.
        if (Tutorial.hasTuto(this)) {
            mHasTuto = true
            if (mTutorial.getLevel(this) > 47) {
                RegistrationFragment()
                        .setPadding(true)
                        .show(supportFragmentManager)
                mTutorial.finish()
                mHasTuto = false
            }
        }

        // A guest sent here to finalize her account (forum, disconnection) gets the form.
        if (intent.getStringExtra("openFinalizeForm") == "true") {
            RegistrationFragment().setPadding(true).show(supportFragmentManager)
        }

        // Fixed drawer entries. They need the activity's strings and listeners, so they are built
        // here, before setContentView triggers onPostCreate to add them to the list.
        mMenuFinish = Menu(R.drawable.picto_exit, getString(R.string.QUITTER), View.OnClickListener { onFinish(it) })
        mMenuParameter = Menu(R.drawable.picto_parameter, getString(R.string.MENU_PARAMS), View.OnClickListener {
            OptionBackFragment()
                    .show(supportFragmentManager)
        })
        // Help opens the FAQ directly when no help key is set. Otherwise it requests module info
        // and marks mIsMenuHelp so that an empty answer still leads to the FAQ.
        mMenuHelp = Menu(R.drawable.picto_help_2, getString(R.string.MENU_HELP), View.OnClickListener {
            if (mHelpKey.isEmpty()) {
                goTo(FAQActivity::class.java)
            } else {
                mIsMenuHelp = true
                getInfoActivity(0, mHelpKey)
            }
        })
    }

    /**
     * Runs only from setContentView, after the shell is inflated. mFab, mMenuView, mDrawerLayout
     * and mLoader are lateinit and first set here, so using the fab, menu or loader helpers before
     * setContentView throws UninitializedPropertyAccessException.
     */
    private fun onPostCreate() {

        mFab = findViewById(R.id.fab) as LinearLayout

        setFabStyle()

        mMenuView = findViewById(R.id.drawer_left) as RecyclerView
        // The drawer list is vertical and shares mMenuList with the adapter, so later addMenu
        // calls only need to pass the list again.
        mMenuView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mMenuView.adapter = mMenuAdapter
        mMenuAdapter.setMenuList(mMenuList)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar

        // Hide the title
        ab?.setDisplayShowTitleEnabled(false)

        val plus = LayoutInflater.from(this)
        // mRootView, set by setContentView just before, supplies layout params to the inflater.
        // Nothing is attached here; the view is added to the toolbar further down.
        mToolbarView = plus.inflate(R.layout.toolbar_layout, mRootView as ViewGroup, false)

        val btnToggle = mToolbarView?.findViewById(R.id.toolbar_btn_left) as? ImageButton
        mDrawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout
        // activity_main also holds the old stack's floating buttons and side menu: this stack shows only its own
        findViewById<View>(R.id.btn_group_left_top).visibility = View.GONE
        mDrawerLayout.removeView(findViewById(R.id.slide))

        // Toggles the left drawer; disableToolbar removes this listener and enableToolbar puts it
        // back.
        btnToggle?.setOnClickListener {
            if (mDrawerLayout.isDrawerOpen(mMenuView)) {

                mDrawerLayout.closeDrawer(mMenuView)
            } else {

                mDrawerLayout.openDrawer(mMenuView)
            }
        }


        (findViewById(R.id.toolbar) as Toolbar).addView(mToolbarView)

        (mToolbarView?.findViewById(R.id.toolbar_home) as? ImageView)?.setOnClickListener {
            goToHome()
        }

        // Loader
        mLoader = findViewById(R.id.progressbar) as RelativeLayout

        // Watches the loader on every layout pass. While it is visible, each pass cancels the
        // pending timeout and posts a new one, so the 30 seconds count from the latest pass. For
        // example, passes at 0 s and 10 s hide the loader at 40 s.
        mLoader.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mLoader.visibility == View.VISIBLE) {
                    isLoaderIsVisible = true
                    if (mHaveLoaderTimeOut) {
                        // Durée maximum du loader
                        mHandlerLoader?.removeCallbacks(mHandlerCallback)
                        mHandlerLoader = Handler()
                        mHandlerLoader?.postDelayed(mHandlerCallback, 30000L)
                    }
                } else if (mLoader.visibility == View.GONE) {
                    isLoaderIsVisible = false
                }
            }
        })

        // Builds the base drawer: the blank entry, help (except in FAQActivity), parameters, then
        // finish.
        updateToolbar()
        mMenuList.clear()
        mMenuList.add(mMenuNone)
        if (this !is FAQActivity)
            mMenuList.add(mMenuHelp)
        mMenuList.add(mMenuParameter)
        mMenuList.add(mMenuFinish)

        // While a tutorial runs, the menu fab is disabled and the toolbar and drawer are locked.
        if (Tutorial.hasTuto(this)) {
            disableMenuButton()
            disableToolbar()
        }
    }

    /**
     * Saves the four shared objects and each fragment that is currently added. putFragment needs a
     * fragment attached to the manager, which is why each call is guarded by isAdded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("bimbo", mBimbo)
        outState.putParcelable("site", mSite)
        outState.putParcelable("history", mHistory)
        outState.putParcelable("trip", mTrip)

        if (mTrainingFragment?.isAdded() == true && supportFragmentManager != null) {
            mTrainingFragment?.onSaveInstanceState(outState)
            supportFragmentManager.putFragment(outState, "trainingFragment", mTrainingFragment)
        }

        if (mBankFragment?.isAdded() == true && supportFragmentManager != null) {
            mBankFragment?.onSaveInstanceState(outState)
            supportFragmentManager.putFragment(outState, "bankFragment", mBankFragment)
        }

        if (mMenuPopupFragment?.isAdded() == true && supportFragmentManager != null) {
            mMenuPopupFragment?.onSaveInstanceState(outState)
            supportFragmentManager.putFragment(outState, "menuPopupFragment", mMenuPopupFragment)
        }
        if (mTutorial.isAdded() && supportFragmentManager != null) {
            mTutorial.onSaveInstanceState(outState)
            supportFragmentManager.putFragment(outState, "tutorial", mTutorial)
        }

    }

    /**
     * Runs after onStart. The !! reads throw a NullPointerException if the bundle lacks any of the
     * four keys, so the bundle must come from onSaveInstanceState. A fragment key that is absent
     * yields null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mHistory = savedInstanceState.getParcelable("history")!!
        mSite = savedInstanceState.getParcelable("site")!!
        mBimbo = savedInstanceState.getParcelable("bimbo")!!
        mTrip = savedInstanceState.getParcelable("trip")!!
        mTrainingFragment = supportFragmentManager.getFragment(savedInstanceState, "trainingFragment") as? TrainingFragment
        mBankFragment = supportFragmentManager.getFragment(savedInstanceState, "bankFragment") as? BankFragment
        mMenuPopupFragment = supportFragmentManager.getFragment(savedInstanceState, "menuPopupFragment") as? MenuPopupFragment

        try {
            // Falls back to the current tutorial instance when the key is absent or the fragment
            // cannot be read.
            mTutorial = supportFragmentManager.getFragment(savedInstanceState, "tutorial") as? Tutorial ?: Tutorial.getInstance(this)
        } catch (e: Exception) {
            mTutorial = Tutorial.getInstance(this)
            e.printStackTrace()
        }

    }

    override fun onStart() {
        super.onStart()
        GoogleAnalytics.getInstance(this).reportActivityStart(this)
    }

    /**
     * The Site and Trip singletons are shared across activities, so each resumed activity rebinds
     * them to itself. The tutorial instance is refreshed while a tutorial is active.
     */
    override fun onResume() {
        super.onResume()

        mSite.setContext(this)
        mTrip.setContext(this)
        mHasTuto = Tutorial.hasTuto(this)

        if (Tutorial.hasTuto(this)) {
            mTutorial = Tutorial.getInstance(this)
            mHasTuto = true
        }
    }

    /**
     * The bank's payment handler sees each result first. super, and through it the fragments, gets
     * the result only when the payment does not report it as handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        var handleActivityResult = false
        if (mBankFragment != null) {
            if (mBankFragment?.getPayment() != null) {
                handleActivityResult = mBankFragment?.getPayment()?.handleActivityResult(requestCode, resultCode, data) ?: false
            }
        }

        if (!handleActivityResult) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Unregisters the class first, so isDestroy is already true when the teardown begins. The
     * payment and training timer are then stopped so they stop referring to this activity.
     */
    override fun onDestroy() {
        mClassInRun.remove(javaClass)
        if (mBankFragment != null) {
            if (mBankFragment?.getPayment() != null) {
                mBankFragment?.getPayment()?.destroy()
            }
        }

        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }

        super.onDestroy()

        MabimboApplication.leakWatch(this)
        // Detaches drawables and child views under the shell root, so they hold no reference back
        // to the destroyed activity.
        unbindDrawables(findViewById(R.id.activity_main))

        System.gc()
    }

    /**
     * Runs finalization and requests garbage collection on any trim level. It does not check the
     * level value.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        U.log("Trim memory", "Vide les resources non utilisées")
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Whatever layout id is passed, the activity_main shell becomes the content. Any other layout
     * is inflated into layout_child. It is inflated with no parent, so its root layout_width and
     * layout_height are ignored and FrameLayout's default params apply.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_main)

        mRootView = findViewById(R.id.activity_main) as View
        mBackroundView = findViewById(R.id.activity_background) as ImageView

        mFabBack = findViewById(R.id.fab_back) as ImageButton?
        mFabMenu = findViewById(R.id.fab_menu) as ImageButton?
        mFabInfo = findViewById(R.id.fab_info) as ImageButton?
        mFabValid = findViewById(R.id.fab_valid) as ImageButton?


        val bg = mTrip.backgroundDrawable
        // The root background comes from the current trip, so each trip can restyle every screen.
        U.setBackground(mRootView, U.getDrawable(this, bg))


        if (layoutResID != R.layout.activity_main) {
            val view = layoutInflater.inflate(layoutResID, null, false)

            val layoutChild = findViewById(R.id.layout_child) as FrameLayout
            layoutChild.removeAllViews()
            layoutChild.addView(view)
        }

        // Must stay last: onPostCreate looks up views that exist only after the shell is set.
        onPostCreate()
    }

    override fun onStop() {
        super.onStop()
        GoogleAnalytics.getInstance(this).reportActivityStop(this)
    }

    /**
     * Only the volume keys reach super. Back calls goBack unless a tutorial is active, and every
     * key, handled or not, is reported as consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var consumed = true
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> consumed = super.onKeyDown(keyCode, event)

            KeyEvent.KEYCODE_BACK -> if (Tutorial.hasTuto(this)) {
                if (Tutorial.hasTuto(this)) {
                }
            } else {
                goBack()
            }
        }
        return consumed
    }

    /**
     * Sends each event to the swipe detector before normal dispatch, so swipes are seen even over
     * child views that consume touches. The detector's return value is ignored.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (mHasSwipeEvent) {
            onTouchEvent(ev)
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * A swipe fires when the horizontal travel exceeds half the screen width and the vertical
     * travel is at most two-thirds of it. For example, on a 1920 px screen, down at x=100 and up
     * at x=1200 with dy=300 gives dx=1100 > 960 and 300 ≤ 733, so onSwipeRightEvent runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (mHasSwipeEvent) {
            if (!mMenuView.isFocused) {

                // Checked on every action, so a down or up that lands inside a visible excluded
                // view skips swipe handling.
                for (view in mDisableSwipeView) {
                    if (view.visibility == View.VISIBLE) {
                        val viewRect = Rect()
                        view.getGlobalVisibleRect(viewRect)
                        if (viewRect.contains(event.x.toInt(), event.y.toInt())) {
                            return super.onTouchEvent(event)
                        }
                    }
                }


                val action = event.action
                when (action) {

                    MotionEvent.ACTION_DOWN -> {

                        mLastTouchEventDownX = event.rawX
                        mLastTouchEventDownY = event.rawY


                    }
                    MotionEvent.ACTION_UP -> if (mLastTouchEventDownX > 0) {
                        val lastTouchEventUpX = event.rawX
                        val lastTouchEventUpY = event.rawY

                        val distanceX = lastTouchEventUpX - mLastTouchEventDownX
                        val distanceY = lastTouchEventUpY - mLastTouchEventDownY
                        // A mostly vertical gesture is not a swipe. For example, dx=300 and dy=250
                        // exceeds 200, so it returns with no swipe.
                        if (Math.abs(distanceY) > Math.abs(distanceX) * 2 / 3) {
                            return false
                        }
                        val width = resources.displayMetrics.widthPixels
                        if (distanceX > width / 2) {
                            onSwipeRightEvent()
                        } else if (distanceX < -width / 2) {
                            onSwipeLeftEvent()
                        }

                        mLastTouchEventDownX = 0f
                    }
                }


            }
        }

        return false
    }

    /**
     * Hooks for subclasses, called only from onTouchEvent while mHasSwipeEvent is true.
     */
    protected open fun onSwipeLeftEvent() {

    }

    protected open fun onSwipeRightEvent() {

    }


    /**
     * Applies the trip button style to the fab children. The loop stops before the last child;
     * fab_menu is styled separately afterwards. A RelativeLayout child is a wrapper, and its first
     * child is styled.
     */
    protected fun setFabStyle() {

        if (mFab.childCount > 1) {
            var i = 0
            while (i < mFab.childCount - 1) {
                val button: ImageButton
                if (mFab.getChildAt(i) is ImageButton) {

                    button = mFab.getChildAt(i) as ImageButton
                    mTrip.setButtonStyle(button)

                } else if (mFab.getChildAt(i) is RelativeLayout) {
                    val rlButton = mFab.getChildAt(i) as? ViewGroup
                    mTrip.setButtonStyle(rlButton?.getChildAt(0))
                }

                i++
            }
        }

        val mainFabButton = mFab.findViewById<View>(R.id.fab_menu)
        mTrip.setButtonStyle(mainFabButton)

    }

    /**
     * Removes each fixed entry and appends them again, so subclass entries always come before
     * them. For example, [none, help, params, finish] plus a new item X becomes [none, help,
     * params, finish, X] and then [X, none, help, params, finish].
     */
    private fun addGlobalMenu() {
        mMenuList.remove(mMenuFinish)
        mMenuList.remove(mMenuParameter)
        if (this !is FAQActivity)
            mMenuList.remove(mMenuHelp)
        mMenuList.remove(mMenuNone)

        mMenuList.add(mMenuNone)
        if (this !is FAQActivity)
            mMenuList.add(mMenuHelp)
        mMenuList.add(mMenuParameter)
        mMenuList.add(mMenuFinish)
    }

    /**
     * Attaches the fab hide/show scroll behaviour to the given list.
     */
    protected fun setFabManager(recyclerView: RecyclerView) {
        fabManager(recyclerView)
    }

    protected fun setBackground(resource: Int) {
        mBackroundView.setImageResource(resource)
    }

    /**
     * Asks only for GET_ACCOUNTS, with request code 3. No request is made when it is already
     * granted.
     */
    private fun checkPermission() {

        val permissions = ArrayList<String>()

        // On regarde si on a la permission d'accès aux comptes
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.GET_ACCOUNTS)
        }

        val listPermissionsNeeded = permissions.toTypedArray()

        U.log("Permissions : " + permissions.size)

        // Si la liste des permissions n'est pas vide on demande les
        // permissions
        // Le callback appele est onRequestPermissionsResult()
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded, 3)
        }

    }

    /**
     * Pushes the launching intent onto the shared History. goBack later reads History.lastIntent
     * to return here.
     */
    protected fun addHistory() {

        mHistory = History.getInstance()

        mHistory.add(intent)
    }

    /**
     * A null entry on top of the history makes goBack clear the history and go home instead of
     * reopening a screen.
     */
    fun addHistoryNull() {

        mHistory = History.getInstance()

        mHistory.add(null)
    }

    protected fun addButtonEvent() {

    }

    /**
     * Adds a plain styled button at the top of the fab column, using fab_button_height and
     * margin_5. The caller gets the button to change or hide later.
     */
    protected fun addSpecialButton(image: Int, actionEvent: View.OnClickListener): ImageButton {
        val specialButton = ImageButton(this)
        specialButton.setBackgroundResource(R.drawable.button_bg)
        specialButton.setImageResource(image)
        specialButton.setOnClickListener(actionEvent)
        specialButton.scaleType = ImageView.ScaleType.FIT_CENTER
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelOffset(R.dimen.fab_button_height)
        )
        val p = resources.getDimensionPixelOffset(R.dimen.margin_5)
        params.setMargins(p, p, p, p)
        specialButton.layoutParams = params
        mFab.addView(specialButton, 0)

        return specialButton
    }

    /**
     * Close all PopupFragment
     */
    protected fun closeAllPopup() {
        // Dismisses only fragments that are PopupFragment instances. Other fragments stay
        // attached.
        val popupList = supportFragmentManager.fragments
        if (popupList != null && !popupList.isEmpty()) {
            for (fragment in popupList) {
                val popupFragment = fragment as? PopupFragment
                popupFragment?.dismiss()
            }
        }
    }

    /**
     * Walks the tree depth-first and clears each background callback. Child lists are emptied
     * except in AdapterView, where removeAllViews is not supported.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ViewGroup) {
            var i = 0
            val n = view.childCount - 1
            while (i <= n) {

                val child = view.getChildAt(i)
                unbindDrawables(child)
                i++
            }

            if (view !is AdapterView<*>) {
                view.removeAllViews()
            }
        }
    }

    /**
     * Backward to the previous activity
     */
    open protected fun goBack() {

        // With an empty history, HomeActivity offers the exit options popup and every other screen
        // goes home. Otherwise the last intent is reopened, or home is opened after clearing the
        // history when that entry is null.
        if (mHistory.isEmpty) {

            if (this is HomeActivity) {
                OptionBackFragment().show(supportFragmentManager)
            } else {
                goToHome()
            }

        } else {

            val lastIntent = mHistory.lastIntent

            if (lastIntent == null) {

                mHistory.clear()

                goToHome()

            } else {


                goTo(lastIntent)
            }


        }

    }

    /**
     * Permet de cacher ou non bouton flottant du menu
     */
    protected fun fabManager(fabList: RecyclerView) {
        // Hides the fab when the list scrolls down (dy > 1) and the first visible row either
        // advanced or is row 0. Shows it when scrolling up (dy < -1). For example, dy=5 with the
        // first row going from 3 to 4 hides it.
        fabList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

                val firstVisibleItem = (recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0

                if ((firstVisibleItem > mLastFirstVisibleItem || firstVisibleItem == 0) && dy > 1 && !mIsTranslate) {
                    fabHide()
                } else if (dy < -1 && !mIsTranslate) {
                    fabShow()
                }

                mLastFirstVisibleItem = firstVisibleItem
            }
        })
    }

    /**
     * affiche le bouton flottant du menu
     */
    protected fun fabShow() {
        // Slides the fab from fab_width (through U.DPToPixel) back to its place over 500 ms.
        // fillAfter keeps the end position, and FabTranslateListener blocks new slides until this
        // one ends.
        if (!mIsTranslate && !mIsFabVisible) {
            mIsFabVisible = true
            mFab.clearAnimation()

            val width = U.DPToPixel(resources.getDimension(R.dimen.fab_width).toInt()).toFloat()
            val translateAnimation = TranslateAnimation(width, 0f, 0f, 0f)
            translateAnimation.duration = 500
            translateAnimation.fillAfter = true
            translateAnimation.setAnimationListener(FabTranslateListener())

            mFab.animation = translateAnimation
            translateAnimation.start()
        }
    }

    /**
     * Cache le bouton flottant du menu
     */
    protected fun fabHide() {
        // The mirror of fabShow. This is a view animation, so only the drawing moves and the
        // buttons keep their layout position for touches.
        if (!mIsTranslate && mIsFabVisible) {
            mIsFabVisible = false
            mFab.clearAnimation()
            val width = U.DPToPixel(resources.getDimension(R.dimen.fab_width).toInt()).toFloat()
            val translateAnimation = TranslateAnimation(0f, width, 0f, 0f)
            translateAnimation.duration = 500
            translateAnimation.fillAfter = true
            translateAnimation.setAnimationListener(FabTranslateListener())
            mFab.animation = translateAnimation
            translateAnimation.start()
        }
    }

    /**
     * Update bo, ba, level
     */
    protected fun updateToolbar() {

        // Does nothing until onPostCreate sets the action bar. Afterwards it shows bo, ba and
        // level from mBimbo, formatted by U.stringForPricing.
        if (supportActionBar != null) {
            val bo = mToolbarView?.findViewById(R.id.toolbar_bo) as? TextView

            bo?.text = getString(R.string.NB_BO, U.stringForPricing(mBimbo.bo))

            val ba = mToolbarView?.findViewById(R.id.toolbar_ba) as? TextView

            ba?.text = getString(R.string.NB_BA, U.stringForPricing(mBimbo.ba))

            val level = mToolbarView?.findViewById(R.id.toolbar_level) as? TextView

            level?.text = getString(R.string.ACCUEIL_NIV) + " " + U.stringForPricing(mBimbo.level)
        }
    }

    /**
     * Clears the BELOW rule on the drawer layout so it reaches up under the toolbar. The menu and
     * child content are then sized to screen height minus toolbar height. For example, 1080 − 120
     * = 960 px, with the menu pushed down by 120.
     */
    protected fun setFullScreenChild() {
        val toolbarParams = (mDrawerLayout.layoutParams as? RelativeLayout.LayoutParams)

        toolbarParams?.addRule(RelativeLayout.BELOW, 0)

        mDrawerLayout.layoutParams = toolbarParams

        val toolbarMenuParams = mMenuView.layoutParams as? DrawerLayout.LayoutParams
        toolbarMenuParams?.height = resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.toolbar_height)
        toolbarMenuParams?.topMargin = resources.getDimensionPixelSize(R.dimen.toolbar_height)
        mMenuView.layoutParams = toolbarMenuParams

        val childContent = findViewById(R.id.activity_child_content) as? RelativeLayout
        val params = childContent?.layoutParams
        params?.height = resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.toolbar_height)
        childContent?.layoutParams = params
    }

    /**
     * Add a new item to the Menu
     *
     * @param image        resource image id
     * @param label        menu label
     * @param actionObject can be a View.OnClickListener or a .class
     */
    protected fun addMenu(image: Int, label: String, actionObject: Any) {

        // New entries are appended and then moved ahead of the fixed entries by addGlobalMenu, so
        // the adapter always receives the reordered list.
        mMenuList.add(Menu(image, label, actionObject))

        addGlobalMenu()

        mMenuAdapter.setMenuList(mMenuList)
    }

    /**
     * Add a new item to the Menu
     *
     * @param image        resource image id
     * @param label        menu res label
     * @param actionObject can be a View.OnClickListener or a .class
     */
    protected fun addMenu(image: Int, label: Int, actionObject: Any) {

        mMenuList.add(Menu(image, getString(label), actionObject))

        addGlobalMenu()

        mMenuAdapter.setMenuList(mMenuList)
    }

    /**
     * Add a new item in the index position into the Menu
     *
     * @param index        menu position
     * @param image        resource image id
     * @param label        menu res label
     * @param actionObject can be a View.OnClickListener or a .class
     */
    protected fun addMenu(index: Int, image: Int, label: Int, actionObject: Any) {

        // index counts positions in the full list, including the fixed entries at its end. For
        // example, 0 puts the item first.
        mMenuList.add(index, Menu(image, getString(label), actionObject))

        addGlobalMenu()

        mMenuAdapter.setMenuList(mMenuList)
    }

    /**
     * Clear the Menu
     */
    protected fun clearMenu() {
        // After clearing, only the blank, help, parameter and finish entries remain.
        mMenuList.clear()

        addGlobalMenu()

        mMenuAdapter.setMenuList(mMenuList)
    }

    /**
     * Update menu item
     *
     * @param index        menu position
     * @param image        resource image id
     * @param label        menu label
     * @param actionObject can be a View.OnClickListener or a .class
     */
    protected fun updateMenu(index: Int, image: Int, label: String, actionObject: Any) {

        // index refers to mMenuList, including the fixed entries. An index outside the list throws
        // IndexOutOfBoundsException.
        val menu = mMenuList[index]

        menu.imageId = image
        menu.title = label
        menu.setAction(actionObject)

        mMenuAdapter.setMenuList(mMenuList)
    }

    /**
     * Update menu item
     *
     * @param index menu position
     * @param image resource image id
     * @param label menu label
     */
    protected fun updateMenu(index: Int, image: Int, label: String) {

        val menu = mMenuList[index]

        menu.imageId = image
        menu.title = label

        mMenuAdapter.setMenuList(mMenuList)
    }

    /**
     * Go to Home activity
     */
    protected fun goToHome() {
        goTo(HomeActivity::class.java)
    }

    /**
     * Go to the specified activity
     *
     * @param className activity class
     */
    open fun goTo(className: Class<*>) {

        // With unsaved work, confirming resets the flag and calls goTo again, this time skipping
        // the popup. Otherwise pending requests are cancelled. A different class is started with
        // the slide animation and this activity finishes; the same class starts a second instance
        // on top and keeps this one.
        if (!mHasSaveView) {
            val popup = SimpleOkCancelFragment.getInstances(getString(R.string.QUITTER), getString(R.string.NO_SAVE))
            popup.setOnSimpleOkCancelFragmentListener(object : SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener {
                override fun onValidButton(fragment: SimpleOkCancelFragment) {
                    fragment.dismiss()
                    mHasSaveView = true
                    goTo(className)
                }

                override fun onCancelButton(fragment: SimpleOkCancelFragment) { fragment.dismiss() }
            })
            popup.setPadding(true)
            popup.show(supportFragmentManager)
        } else {
            Request.cancelRequest()

            if (javaClass != className) {
                val intent = Intent(this@ApplicationActivity, className)
                startActivity(intent)
                overridePendingTransition(R.anim.slideright, R.anim.slideleft)
                finish()
            } else {
                val intent = Intent(this@ApplicationActivity, className)
                startActivity(intent)
            }
        }



    }

    /**
     * Get a new intent of the specified classname
     *
     * @param className new class target
     * @return intent class
     */
    protected fun getIntent(className: Class<*>): Intent {
        // Overloads Activity.getIntent by name but returns a new intent for className, not the
        // intent that launched this activity.
        return Intent(this@ApplicationActivity, className)
    }

    /**
     * Go to the specified intent
     *
     * @param intent custom Intent
     */
    open protected fun goTo(intent: Intent?) {
        // A null intent does nothing. Unlike goTo(Class), this overload neither cancels pending
        // requests nor sets a transition, and it always finishes this activity.
        if (intent != null) {

            if (!mHasSaveView) {

                val popup = SimpleOkCancelFragment.getInstances(getString(R.string.QUITTER), getString(R.string.NO_SAVE))
                popup.setOnSimpleOkCancelFragmentListener(object : SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener {
                    override fun onValidButton(fragment: SimpleOkCancelFragment) {
                        fragment.dismiss()
                        mHasSaveView = true
                        goTo(intent)
                    }

                    override fun onCancelButton(fragment: SimpleOkCancelFragment) { fragment.dismiss() }
                })
                popup.setPadding(true)
                popup.show(supportFragmentManager)

            } else {

                U.log("start activity : $intent")
                startActivity(intent)
                finish()
            }


        }
    }

    /**
     * Change the check training activity behavior at the end
     *
     * @param flag
     */
    protected fun setCanCheckTrainingEnd(flag: Boolean) {
        mCanCheckTrainingEnd = flag
    }

    /**
     * Check the training state and start the training behavior
     *
     * @param response
     */
    protected fun getTrainingState(response: JSONMap) {
        // Reads the server's training state. The first valueChange entry, or an empty Value, fills
        // the message placeholders. stateCode 0, or any code outside 1–23, leaves the message
        // empty.
        val stateCode = response.getInt("checkAndGetStateCode")
        val duration = response.getInt("duration")
        val timeLeft = response.getInt("remainingTime")

        val change = response.getJsonMapObject("valueChange")
        var value = Value()

        if (!change.isEmpty()) {
            value = change.first()
        }

        var message = ""

        when (stateCode) {
            0 -> {
            }
            1 -> message = getString(R.string.ACTIVITY_SPORT)
            2 -> message = getString(R.string.ACTIVITY_DANSE)
            3 -> message = getString(R.string.ACTIVITY_LIBRARY)
            4 -> message = getString(R.string.ACTIVITY_PET_PLAY)
            5 -> message = getString(R.string.ACTIVITY_PET_CLEAN)
            6 -> message = getString(R.string.ACTIVITY_SPORT_END, value)
            7 -> message = getString(R.string.ACTIVITY_SPORT_END_FAIL)
            8 -> message = getString(R.string.ACTIVITY_DANSE_END, value)
            9 -> message = getString(R.string.ACTIVITY_LIBRARY_END, value)
            10 -> message = getString(R.string.ACTIVITY_PET_PLAY_END)
            11 -> message = getString(R.string.ACTIVITY_PET_CLEAN_END)
            12 -> message = getString(R.string.ACTIVITY_SWIMMING)
            13 -> message = getString(R.string.ACTIVITY_SWIMMING_END, value)
            14 -> message = getString(R.string.ACTIVITY_SPORT_END_LIZ, value)
            15 -> message = getString(R.string.ACTIVITY_SPORT_END_LIZ_FAIL, value)
            16 -> message = getString(R.string.ACTIVITY_BEAUTY)
            17 -> message = getString(R.string.ACTIVITY_BEAUTY_END)
            18 -> message = getString(R.string.ACTIVITY_LIBRARY_MARC, value)
            19 -> message = getString(R.string.ACTIVITY_LIBRARY_MARC_FAIL, value)
            20 -> message = getString(R.string.ACTIVITY_COMPUTER)
            21 -> message = getString(R.string.ACTIVITY_LIBRARY_TOO_MUCH)
            22 -> message = getString(R.string.ACTIVITY_COMPUTER_END, value)
            23 -> message = getString(R.string.ACTIVITY_COMPUTER_TOO_MUCH)
        }

        // A positive remaining time means a training is running: the shared Training is filled, a
        // countdown starts and the training popup may show. Otherwise the finished state is
        // handled.
        if (timeLeft > 0) {

            mHasTraining = true

            mTraining = Training.instance

            mTraining.description = message
            mTraining.time = timeLeft
            mTraining.duration = duration
            mTraining.stateCode = stateCode


            // The previous timer is cancelled first, so repeated checks never leave two countdowns
            // running.
            if (mTimer != null) {

                mTimer?.cancel()
            }

            // Training countdown, one tick per second
            mTimer = Timer()
            // The first run comes 1 s after scheduling. TimerTask runs on the Timer's own thread,
            // not on the main thread.
            mTimer?.scheduleAtFixedRate(TrainingTimerTask(this), 1000, 1000)

            if (mShowCurrentTraining)
                showTrainingFragment()

            if (Tutorial.hasTuto(this)) {
                val tutorial = Tutorial.getInstance(this)
                // A tutorial waiting at level 33 advances once a training is found running.
                if (tutorial.level == 33) {
                    tutorial.next()
                }
            }
        } else {

            mHasTraining = false

            // The result popup and onTrainingFinish happen only when the response carries a value
            // change. With no change, the only effect is clearing mHasTraining.
            if (!change.isEmpty()) {

                SimpleValidFragment.getInstances(getString(R.string.BIMBO_BUSY_TITLE), message)
                        .setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                            override fun onClickValid(fragment: SimpleValidFragment?) {
                                // Delegates to the training listener classes and then redraws the
                                // toolbar, since the training result may have changed the bimbo's
                                // values.
                                fragment?.let { TrainingValidListener(this@ApplicationActivity).onClickValid(it) }
                                updateToolbar()
                            }
                        })
                        .setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                            override fun onClickClose(popupFragment: PopupFragment?) {
                                popupFragment?.let { TrainingPopupCloseListener(this@ApplicationActivity).onClickClose(it) }
                                updateToolbar()
                            }
                        })
                        .setPadding(true).show(supportFragmentManager)

                onTrainingFinish()
            }
        }
    }

    /**
     * Update training timer
     *
     * @param time format : remains seconds
     */
    open fun updateTrainingView(time: Int) {}

    /**
     * Change the Current training behavior
     *
     * @param canCurrentTraining
     */
    protected fun setShowCurrentTraining(canCurrentTraining: Boolean) {
        mShowCurrentTraining = canCurrentTraining
    }

    /**
     * Show the current training
     */
    protected fun showTrainingFragment() {

        // Dismisses any attached training popup and drops the reference before getting an
        // instance. That instance is shown only if it is not already added.
        if (mTrainingFragment != null) {
            if (mTrainingFragment?.isAdded() == true) {
                mTrainingFragment?.dismiss()
            }
            mTrainingFragment = null
        }

        mTrainingFragment = TrainingFragment.getInstance()
        if (mTrainingFragment != null && !mTrainingFragment!!.isAdded) {
            mTrainingFragment?.show(supportFragmentManager)
        }
    }

    /**
     * Permet d'ajouter un FabButton à la liste de FAB
     *
     * @param image
     * @param warning affiche la pastille d'alerte
     * @return le bouton ajouté
     */
    @JvmOverloads
    fun addFabButton(image: Int, warning : Boolean = false): ImageButton {

        // Wraps each button in partial_fab_button, which also holds an optional warning badge, and
        // inserts the wrapper at the top of the column. The returned button is non-null; the !!
        // throws if the layout lacks fab_button_image.
        val inflater = layoutInflater
        val fabLayout = inflater.inflate(R.layout.partial_fab_button, mRootView as ViewGroup, false) as? RelativeLayout
        val fabButton = fabLayout?.findViewById(R.id.fab_button_image) as? ImageButton

        mTrip.setButtonStyle(fabButton)
        fabButton?.setImageResource(image)

        if(warning){
            val imageWarning = fabLayout?.findViewById(R.id.fab_button_warning) as? TextView
            imageWarning?.visibility = View.VISIBLE
            U.circleView(imageWarning)
        }


        mFab.addView(fabLayout, 0)

        return fabButton!!
    }

    /**
     * Permet de supprimer un FabButton de la liste de FAB
     *
     * @param fabButton L'ImageButton
     */
    fun removeFabButton(fabButton: ImageButton?) {
        if(fabButton != null) {
            // Removes the button's parent, which is the wrapper that addFabButton inserted.
            val fabLayout = fabButton.parent as? View

            mFab.removeView(fabLayout)
        }
    }

    /**
     * Show validation button
     *
     * @param image
     */
    protected fun showValidButton(image: Int) {

        // The valid button sits inside a container, so visibility is set on that parent. An image
        // id of 0 or less keeps the current icon.
        if (mFabValid != null) {
            mTrip.setButtonStyle((mFabValid))
            val lp = mFabValid?.parent as? ViewGroup
            lp?.visibility = View.VISIBLE
            if (image > 0) mFabValid?.setImageResource(image)
        }
    }

    /**
     * Show validation button
     */
    protected fun showValidButton() {
        val lp = mFabValid?.parent as? ViewGroup
        lp?.visibility = View.VISIBLE
    }

    /**
     * Show alert on the validation button
     */
    protected fun showValidButtonWarning() {
        // Shows the fab_menu_warning badge found in the drawer layout. The hard cast throws if no
        // such view exists.
        val textView = mDrawerLayout.findViewById(R.id.fab_menu_warning) as TextView
        textView.visibility = View.VISIBLE
        U.circleView(textView)
    }

    /**
     * Disable validation button
     */
    protected fun disableValidButton() {
        if (mFabValid != null) {
            mFabValid?.isEnabled = false
        }
    }

    /**
     * Enable validation button
     */
    protected fun enableValidButton() {
        if (mFabValid != null) {
            mFabValid?.isEnabled = true
        }
    }

    protected fun showMenuButton() {
        if (mFabMenu != null) {
            mFabMenu?.visibility = View.VISIBLE
        }
    }

    protected fun showInfoButton() {
        if (mFabInfo != null) {
            mFabInfo?.visibility = View.VISIBLE
        }
    }

    /**
     * Hide validation button
     */
    protected fun hideValidButton() {
        // Hides the container, not the button, matching showValidButton.
        val lp = mFabValid?.parent as? ViewGroup
        lp?.visibility = View.GONE
    }

    protected fun hideInfoButton() {
        mFabInfo?.visibility = View.GONE
    }

    /**
     * Disable menu button
     */
    protected fun disableMenuButton() {
        if (mFabMenu != null) {
            mFabMenu?.isEnabled = false
        }
    }

    /**
     * Enable menu button
     */
    protected fun enableMenuButton() {
        if (mFabMenu != null) {
            mFabMenu?.isEnabled = true
        }
    }

    /**
     * Hide back button
     */
    protected fun hideBackButton() {
        mFabBack?.visibility = View.GONE
    }

    /**
     * Disable back button
     */
    protected fun disableBackButton() {
        if (mFabBack != null) {
            mFabBack?.isEnabled = false
        }
    }

    /**
     * Enable back button
     */
    fun enableBackButton() {
        if (mFabBack != null) {
            mFabBack?.isEnabled = true
        }
    }

    /**
     * Show no money popup
     *
     * @param titleRes intitule
     */
    protected fun noMoney(titleRes: Int) {
        // Resolves the string and uses the String overload.
        val title = getString(titleRes)

        noMoney(title)
    }

    /**
     * Show no money popup
     *
     * @param title intitule
     */
    protected fun noMoney(title: String) {
        // Stored in mValidFragment so onSimpleValidFragmentClickButton can dismiss it. Its valid
        // button opens the bank and then closes the popup.
        mValidFragment = SimpleValidFragment.getInstances(
            title, getString(R.string.ERROR_NO_BO),
            getString(R.string.EVENT_RANIMATE_BUTTON_BANQ)
        )

        mValidFragment?.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {

            override fun onClickValid(fragment: SimpleValidFragment?) {

                showBank(null)

                fragment?.dismiss()
            }
        })

        mValidFragment?.show(supportFragmentManager)
    }

    /**
     * Display an error popup
     *
     * @param message
     */
    protected fun error(message: String) {
        // Error popups from this overload are shown without setPadding, unlike success and
        // message.
        val fragment = SimpleFragment.getInstances("", message)
        fragment.hasError()
        fragment.show(supportFragmentManager)
    }

    /**
     * Display an error popup
     *
     * @param messageRes
     */
    @JvmOverloads
    protected fun error(messageRes: Int, goBack: Boolean = false) {
        // With goBack true, closing the popup also runs goBack, so the user leaves the screen that
        // failed.
        val fragment = SimpleFragment.getInstances("", getString(messageRes))
        fragment.hasError()
        if (goBack) {
            fragment.setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                override fun onClickClose(popupFragment: PopupFragment?) {
                    popupFragment?.dismiss()
                    goBack()
                }
            })
        }
        fragment.show(supportFragmentManager)
    }

    /**
     * Display a success popup
     *
     * @param message
     */
    protected fun success(message: String) {
        val fragment = SimpleFragment.getInstances("", message)
        fragment.hasSuccess()
        fragment.setPadding(true)
        fragment.show(supportFragmentManager)
    }

    /**
     * Display a success popup
     *
     * @param messageRes
     */
    @JvmOverloads
    protected fun success(messageRes: Int, goBack: Boolean = false) {
        val message = getString(messageRes)

        val fragment = SimpleFragment.getInstances("", message)
        fragment.hasSuccess()
        fragment.setPadding(true)
        if (goBack) {
            fragment.setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                override fun onClickClose(popupFragment: PopupFragment?) {
                    popupFragment?.dismiss()
                    goBack()
                }
            })
        }
        fragment.show(supportFragmentManager)
    }

    /**
     * Display simple fragment Popup
     *
     * @param message
     */
    protected fun message(message: String) {
        SimpleFragment.getInstances("", message).setPadding(true).show(supportFragmentManager)
    }

    /**
     * Display simple fragment Popup
     *
     * @param message
     */
    protected fun message(message: Int) {
        val msg = getString(message)
        SimpleFragment.getInstances("", msg).setPadding(true).show(supportFragmentManager)
    }

    /**
     * Event when no training into the training view
     */
    open fun onTrainingFinish() {
        // Subclasses can override this to react when a training ends. Overrides should still clear
        // mHasTraining.
        mHasTraining = false
    }

    /**
     * Disable the toolbar view
     */
    protected fun disableToolbar() {
        // Clears the home, drawer, objective and more listeners and locks the drawer closed. Used
        // while a tutorial runs.
        mToolbarView?.findViewById<View>(R.id.toolbar_home)?.setOnClickListener(null)
        mToolbarView?.findViewById<View>(R.id.toolbar_btn_left)?.setOnClickListener(null)
        mToolbarView?.findViewById<View>(R.id.toolbar_objective)?.setOnClickListener(null)
        mToolbarView?.findViewById<View>(R.id.toolbar_more)?.setOnClickListener(null)
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Enable the toolbar view
     */
    protected fun enableToolbar() {
        // Restores the toolbar actions, including objective and the bank on toolbar_more, which
        // onPostCreate itself does not wire.
        mToolbarView?.findViewById<View>(R.id.toolbar_home)?.setOnClickListener { goToHome() }
        mToolbarView?.findViewById<View>(R.id.toolbar_btn_left)?.setOnClickListener {
            if (mDrawerLayout.isDrawerOpen(mMenuView)) {
                mDrawerLayout.closeDrawer(mMenuView)
            } else {
                mDrawerLayout.openDrawer(mMenuView)
            }
        }
        mToolbarView?.findViewById<View>(R.id.toolbar_objective)?.setOnClickListener { goTo(ObjectiveActivity::class.java) }
        mToolbarView?.findViewById<View>(R.id.toolbar_more)?.setOnClickListener { showBank(it) }

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Show the sick popup fragment
     *
     */
    protected fun sick() {
        // The leading space is replaced by the attention icon through an ImageSpan over character
        // 0 to 1.
        val image = ImageSpan(this, R.drawable.attention)
        val span = SpannableString(" " + getString(R.string.EVENT_SICK_POPUP_MESSAGE))
        span.setSpan(image, 0, 1, 0)
        val popup = SimpleImageActionFragment.getInstances(
            getString(R.string.EVENT_SICK_POPUP_TITLE),
            "", R.drawable.event_medecine, getString(R.string.TOWN_SUPERETTE), ""
        )
        popup.setDescription(span)
            .noCancel()
            .setOnSimpleImageActionFragmentListener(object : SimpleImageActionFragment.OnSimpleImageActionFragmentListener {
                override fun onValidButton() {
                    val intent = getIntent(ShopProductsActivity::class.java)
                    intent.putExtra("shopId", "s-5")
                    intent.putExtra("category", "36")
                    // Opens the products screen with the shop and category extras. goTo(Intent)
                    // finishes this activity.
                    goTo(intent)

                    popup.dismiss()
                }

                override fun onCancelButton() {

                }
            })

            .setOnClickCloseListener(object : PopupFragment.OnClickCloseListener {
                // Closing returns home, except from ProfileActivity, which stays open.
                override fun onClickClose(it: PopupFragment?) {
                    popup.dismiss()
                    if (this@ApplicationActivity !is ProfileActivity) {
                        goTo(HomeActivity::class.java)
                    }
                }
            })
        popup.show(supportFragmentManager)
    }

    /**
     * Get the Module info activity
     *
     * @param nbLevel
     * @param key     Key to define the level
     */
    @JvmOverloads
    protected fun getInfoActivity(nbLevel: Int, key: String = "all") {
        // Skipped while a tutorial runs. During a trip, ":" and the trip id are added unless the
        // key already has a colon. nbLevel is remembered per key and class, and info is fetched
        // when it differs from the stored value or is 0. For example, "all" in trip 7 on
        // HomeActivity becomes "info-all:7-HomeActivity"; the first call with nbLevel 2 fetches
        // and stores 2, and the next call with 2 does nothing.
        var myKey = key

        if (!Tutorial.hasTuto(this)) {

            if (mBimbo.isTrip() && !myKey.contains(":")) {
                myKey = myKey + ":" + mTrip.id
            }

            val sharedPreferences = getSharedPreferences("bimboMobile", Context.MODE_PRIVATE)

            val lastNbLevel = sharedPreferences.getInt("info-" + myKey + "-" + localClassName, 0)

            if (lastNbLevel != nbLevel || nbLevel == 0) {

                // Level 0 is never stored, so a call with 0 always fetches.
                if (nbLevel > 0) {
                    sharedPreferences.edit().putInt("info-" + myKey + "-" + localClassName, nbLevel).apply()
                }


                val model = InfoModuleModel(this)
                model.setOnInfoModuleModelListener(object : InfoModuleModel.OnInfoModuleModelListener {
                    override fun onGetInfo(response: JSONMap) {
                        val infos = response.getJsonMapObject("infos")

                        // Non-empty info opens InfoModuleFragment with the tag "info". An empty
                        // reply leads to the FAQ only when the help menu started the request.
                        if (!infos.isEmpty()) {
                            val fragment = InfoModuleFragment()
                            fragment.setInfos(infos)
                            fragment.show(supportFragmentManager, "info")
                        } else if (mIsMenuHelp) {
                            mIsMenuHelp = false
                            goTo(FAQActivity::class.java)
                        }
                    }
                })

                U.log("KEY : " + KeyToClass.getKey(javaClass.simpleName) + "/" + KeyToClass.getValue("game"))

                model.getInfo(myKey)
            }
        }
    }

    /**
     * Set to false while the screen has unsaved work, so both goTo overloads ask for confirmation.
     */
    protected fun setHasSaveView(hasSaveView: Boolean) {
        mHasSaveView = hasSaveView
    }

    /**
     * Back button
     *
     * @param view
     */
    fun goBack(view: View) {
        goBack()
    }

    open fun onValidAction(view: View?) {

    }

    open fun onInfoAction(view: View) {

    }

    /**
     * Show Objective
     *
     * @param view
     */
    fun onClickMission(view: View) {
        goTo(ObjectiveActivity::class.java)
    }

    /**
     * Show Bank Popup
     *
     * @param v
     */
    fun showBank(v: View?) {
        // Builds a new bank popup on each call and keeps it in mBankFragment for payment results.
        mBankFragment = BankFragment()
        mBankFragment?.setOnBankFragmentListener(object : BankFragment.OnBankFragmentListener {

            override fun onConsumeProduct(bo: Int) {
                // The balance is raised locally first, so the toolbar shows the sum before the
                // server reply from BimboModel. For example, 100 + 50 shows 150.
                mBimbo.bo = mBimbo.bo + bo

                val model = BimboModel(this@ApplicationActivity)
                model.getBimbo()

                updateToolbar()
            }

            override fun onPaymentFail(status: Int) {
                U.log("PAYMENT FAILED : $status")
                // Statuses 0 and 1 show the same failure popup; any other status is only logged.
                when (status) {
                    0 ->
                        SimpleFragment.getInstances(R.string.TOWN_BANQUE, R.string.BANQUE_VALID_FAIL)
                            .show(supportFragmentManager)
                    1 ->
                        SimpleFragment.getInstances(R.string.TOWN_BANQUE, R.string.BANQUE_VALID_FAIL)
                            .show(supportFragmentManager)
                }
            }
        })
        mBankFragment?.show(supportFragmentManager)
    }

    /**
     * Display the Menu Popup
     *
     * @param v
     */
    fun onClickMenu(v: View) {

        // A visible popup blocks a second one. Otherwise a new popup is built, and the challenge
        // and message counts of the previous one carry over.
        if (mMenuPopupFragment != null && mMenuPopupFragment?.isVisible == true) {
            return
        }

        if (mMenuPopupFragment != null) {
            val challengeNumber = mMenuPopupFragment?.challengeCount ?: 0
            val messageNumber = mMenuPopupFragment?.messageCount ?: 0

            mMenuPopupFragment = MenuPopupFragment()

            mMenuPopupFragment?.messageCount = messageNumber
            mMenuPopupFragment?.challengeCount = challengeNumber
        } else {
            mMenuPopupFragment = MenuPopupFragment()
        }

        mMenuPopupFragment?.show(supportFragmentManager)


    }

    /**
     * Go to the Option activity
     *
     * @param v
     */
    fun onOption(v: View) {
        goTo(OptionActivity::class.java)
    }

    /**
     * Quit the application
     */
    fun onFinish(v: View?) {
        // System.exit ends the process at once, so later lifecycle callbacks of this or other
        // activities are not guaranteed to run.
        mHistory.clear()
        finish()
        System.exit(0)
    }

    /**
     * Button support
     * @param view
     */
    fun onSupport(view: View) {
        goTo(BugReportActivity::class.java)
    }

    /**
     * The retry button re-issues the same request through model.refresh with the original
     * requestId.
     */
    override fun onConnexionError(model: ApplicationModel, requestId: Int) {

        val error = SimpleValidFragment.getInstances(
            getString(R.string.BUG_TITLE),
            getString(R.string.ERROR_RETRY), getString(R.string.FORUM_TAB_BAR_REFRESH)
        )

        error.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
            override fun onClickValid(fragment: SimpleValidFragment?) {
                model.refresh(requestId)
                fragment?.dismiss()
            }
        })
        error.show(supportFragmentManager)

    }

    override fun onConnexionErrorCode(model: ApplicationModel, code: Int, requestId: Int) {

        var labelError = R.string.ERROR_RETRY

        // Code 503 shows the maintenance text, and its button opens ConnexionActivity instead of
        // retrying. For example, code 500 keeps ERROR_RETRY and retries.
        if (code == 503) {
            labelError = R.string.E_MAINTENANCE
        }

        val error = SimpleValidFragment.getInstances(getString(R.string.BUG_TITLE), getString(labelError), getString(R.string.FORUM_TAB_BAR_REFRESH))
        error.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
            override fun onClickValid(fragment: SimpleValidFragment?) {

                if (code == 503) {
                    goTo(ConnexionActivity::class.java)
                } else {
                    model.refresh(requestId)
                }

                fragment?.dismiss()
            }
        })

        error.show(supportFragmentManager)

    }

    override fun onJSONError(response: JSONMap) {

    }

    /**
     * Does nothing while the loader is already visible. Background mode shows the determinate bar
     * at half the screen width, for example 960 px on a 1920 px screen, plus the loader text.
     * Otherwise only the spinner shows.
     */
    override fun onLoad() {

        if (mLoader.visibility != View.VISIBLE) {
            if (mLoadingWithBackground) {
                mLoader.setBackgroundResource(R.drawable.background_loading)
                mLoader.findViewById<View>(R.id.loader_text).visibility = View.VISIBLE
                mLoadingProgressBar = mLoader.findViewById(R.id.progressbar_determinate) as? ProgressBar
                mLoadingProgressBar?.layoutParams?.width = resources.displayMetrics.widthPixels / 2
                mLoader.findViewById<View>(R.id.progressbar_indeterminate).visibility = View.GONE
            } else {
                mLoadingProgressBar = mLoader.findViewById(R.id.progressbar_indeterminate) as? ProgressBar
                if (mLoader.findViewById<View>(R.id.progressbar_determinate) != null) {
                    mLoader.findViewById<View>(R.id.progressbar_determinate).visibility = View.GONE
                }
            }

            mLoadingProgressBar?.visibility = View.VISIBLE
            mLoader.visibility = View.VISIBLE
            // Raises the loader above the other children so it covers the screen content.
            mLoader.bringToFront()
        }
    }

    /**
     * The toolbar is refreshed on every call. The loader is hidden only when mCanFinishLoad and
     * mAutoLoading are true and the determinate bar exists; then it is reset to the spinner style
     * with the dark translucent background.
     */
    override fun onLoadFinish() {

        updateToolbar()

        if (mCanFinishLoad) {
            if (mAutoLoading) {
                if (mLoader.findViewById<View>(R.id.progressbar_determinate) != null) {
                    mLoader.findViewById<View>(R.id.progressbar_determinate).visibility = View.GONE
                    mLoader.findViewById<View>(R.id.progressbar_indeterminate).visibility = View.VISIBLE
                    mLoader.findViewById<View>(R.id.loader_text).visibility = View.GONE
                    mLoader.visibility = View.GONE
                    mLoadingWithBackground = false
                    mLoader.setBackgroundColor(U.getColor(this, R.color.darkGrayAlpha))
                }
            }

        }
    }

    /**
     * Dismiss the training popup and check the training end
     */
    fun onTimeUp() {

        if (mTrainingFragment != null) {
            if (mTrainingFragment?.isAdded() == true) {
                mTrainingFragment?.dismiss()
            }
        }

        if (mCanCheckTrainingEnd) {
            val model = TrainingModel(this)
            model.checkEntraining()
        }
    }

    /**
     * Dismisses the popup that noMoney stored.
     */
    override fun onSimpleValidFragmentClickButton() {

        mValidFragment?.dismiss()

    }

    /**
     * position indexes mMenuList. Intent entries start directly and finish this activity, with no
     * history or unsaved-work check. Class entries go through goTo. Entries of any other type only
     * close the drawer here.
     */
    override fun onMenuClickItem(position: Int) {

        val menu = mMenuList.get(position)

        if (menu.actionType == Menu.ACTION_INTENT) {

            startActivity(menu.intent)
            finish()

        } else if (menu.actionType == Menu.ACTION_CLASS && menu.actionClass != null) {
            val className = menu.actionClass
            goTo(className!!)
        }

        mDrawerLayout.closeDrawers()
    }

    /**
     * A positive state code is handled by getTrainingState. A zero or negative code means no
     * training; a tutorial waiting at level 34 then moves on and points at the objective button.
     */
    override fun onCheckTraining(response: JSONMap) {
        val checkAndGetStateCode = response.getInt("checkAndGetStateCode")

        if (checkAndGetStateCode > 0) {
            getTrainingState(response)
        } else {

            if (Tutorial.hasTuto(this)) {
                val tutorial = Tutorial.getInstance(this)
                if (tutorial.level == 34) {
                    tutorial.next()
                    tutorial.setView(findViewById(R.id.toolbar_objective))
                        .setOnActionClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                tutorial.next()
                                goTo(ObjectiveActivity::class.java)
                            }
                        })
                        .show(supportFragmentManager)
                }

            }
        }
    }

    /**
     * A registered start triggers a state check right away. A refusal shows the sport failure
     * message.
     */
    override fun onStartTraining(response: JSONMap) {
        val register = response.getBoolean("register")

        if (register) {
            val model = TrainingModel(this)
            model.checkEntraining()
        } else {
            error(R.string.ACTIVITY_SPORT_END_FAIL)
        }
    }

    override fun onNextLevel() {

    }

    override fun onPreviousLevel() {

    }

    /**
     * The bank takes priority, then an intent, then a class. The menu popup is dismissed only on
     * the bank path; the other paths leave through goTo.
     */
    override fun goTo(menuPopup: MenuPopup) {
        if (menuPopup.isBank) {

            if (mMenuPopupFragment != null) {
                if (mMenuPopupFragment?.isAdded() == true) {
                    mMenuPopupFragment?.dismiss()
                }
            }

            showBank(null)
        } else if (menuPopup.intent != null) {
            goTo(menuPopup.intent)
        } else if (menuPopup.className != null) {
            val className = menuPopup.className
            goTo(className!!)
        }
    }

    /**
     * The credentials are kept in mVariables until the server confirms, because
     * onFinalizeRegistration writes them to preferences.
     */
    override fun onRegistration(email: String, password: String) {

        mVariables.put("email", email)
        mVariables.put("password", password)

        val model = ConnectionModel(this)
        model.finalizeRegistration(email, password)
    }

    override fun onConnectionLoad(response: JSONMap) {

    }

    /**
     * On success the guest credentials and tutorial key are cleared; putString with null removes a
     * key. The confirmed email and password are then saved and the in-memory copies dropped.
     */
    override fun onFinalizeRegistration(response: JSONMap) {
        val canFinalize = response.getBoolean("finalizeRegistration")

        if (canFinalize) {

            mBimbo.isGuest = false

            val customSharedPreference = getSharedPreferences("bimboMobile", Context.MODE_PRIVATE)
            val editor = customSharedPreference.edit()

            editor.putString("emailGuest", null)
            editor.putString("passwordGuest", null)

            editor.putString("email", mVariables["email"].toString())
            editor.putString("password", mVariables["password"].toString())

            editor.putString("tutorial", null)

            editor.apply()

            mVariables.remove("email")
            mVariables.remove("password")

            success(R.string.FINALIZE_REGISTER_OK)
        } else {
            error(response.getString("error"))
        }
    }

    /**
     * Re-enables load finishing and hides the loader right away.
     */
    override fun onPopupIsLoad() {
        mCanFinishLoad = true
        onLoadFinish()
    }

    /**
     * Brackets each fab animation with mIsTranslate, so show and hide calls made during a 500 ms
     * slide are ignored.
     */
    private inner class FabTranslateListener : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {
            mIsTranslate = true
        }

        override fun onAnimationEnd(animation: Animation) {
            mIsTranslate = false
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }
}
