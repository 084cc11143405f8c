/*
 * Drives the library screen, where a TYPE_QI training can be started, followed through a countdown
 * and shortened by watching a rewarded ad. onCreate sizes and hides the character image and the
 * time panel, then asks LibraryModel for the IQ and the speed-up count and asks TrainingModel for
 * the current training. Their replies (onLoad, onCheckTraining, onStartTraining,
 * updateTrainingView) each call currentlyInLibrary when the training's state code is the library
 * one. The read button goes through onRead, which sets mCanBeginRead so that the next
 * onCheckTraining opens the confirmation popup. onTrainingFinish resets the views and reloads the
 * model.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.Entities.Training
import lanvavel.mabimbo.android.models.LibraryModel
import lanvavel.mabimbo.android.models.TrainingModel
import lanvavel.mabimbo.android.old.lib.CustomNotification
import lanvavel.mabimbo.android.old.lib.Global
import lanvavel.mabimbo.android.old.lib.U
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew

import com.adincube.sdk.AdinCube
import com.adincube.sdk.AdinCubeRewardedEventListener
import com.nineoldandroids.view.ViewHelper
import com.squareup.picasso.Callback

class LibraryActivity : ApplicationActivity(), LibraryModel.OnLibraryModelListener {

    private val mModel = LibraryModel(this)
    private val mTrainingModel: TrainingModel = TrainingModel(this)


    /**
     * Speed-up is offered only while mCountSpeedUp is at or below this value, as checked in
     * currentlyInLibrary.
     */
    private val mMaxSpeedUpByDay = 3

    /**
     * Number of speed-ups already used, as last reported by the server in onLoad or
     * onRewardedEvent.
     */
    private var mCountSpeedUp: Int = 0
    /**
     * Set only by onRead when no training runs. It lets onCheckTraining open the read popup, and
     * it is cleared when that popup is validated.
     */
    private var mCanBeginRead: Boolean = false
    /**
     * Set once Picasso finishes, on success or on error, so that currentlyInLibrary does not show
     * the loader over an image that has already finished loading.
     */
    private var mBimboIsLoad: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)

        setBackground(R.drawable.library_bg)
        mHelpKey = "library"
        addHistory()

        mImage.invalidate(Global.getUrlBimbo())

        // Width the character takes when scaled to the screen height minus the toolbar.
        // Multiplying before dividing keeps integer precision; for example, a 1920 px screen with
        // a 168 px toolbar gives BIMBO_WIDTH * 1752 / BIMBO_HEIGHT.
        val bimboSize = Bimbo.BIMBO_WIDTH * (resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.toolbar_height)) / Bimbo.BIMBO_HEIGHT
        // Room left for the time panel: the screen width minus twice bimboSize.
        val widthLayoutInfo = resources.displayMetrics.widthPixels - bimboSize * 2



        findViewById<TextView>(R.id.library_iq).text = getString(R.string.LIBRARY_VIEW_QI, mBimbo.iq)

        findViewById<LinearLayout>(R.id.library_time_out_info).visibility = View.GONE


        // Scale factor applied to the character's native height and width below, so that the image
        // fills the full screen height.
        val ratio = resources.displayMetrics.heightPixels.toFloat() / Bimbo.BIMBO_HEIGHT

        // The panel's width is known only after layout. A measured width above widthLayoutInfo is
        // clamped to it, while a width of zero (not yet measured) is left alone.
        U.addOnGlobalLayoutListener(findViewById<LinearLayout>(R.id.library_time_out_info), {
            if (findViewById<LinearLayout>(R.id.library_time_out_info).width > 0 && findViewById<LinearLayout>(R.id.library_time_out_info).width > widthLayoutInfo) {
                findViewById<LinearLayout>(R.id.library_time_out_info).layoutParams.width = widthLayoutInfo
            }
        })
        findViewById<Button>(R.id.library_speed_up_button).visibility = View.GONE


        findViewById<ImageView>(R.id.library_bimbo).layoutParams.height = (Bimbo.BIMBO_HEIGHT * ratio).toInt()
        findViewById<ImageView>(R.id.library_bimbo).layoutParams.width = (Bimbo.BIMBO_WIDTH * ratio).toInt()
        findViewById<ProgressBar>(R.id.library_bimbo_loader).visibility = View.GONE
        findViewById<ImageView>(R.id.library_bimbo).visibility = View.GONE

        // Moves the loader half of bimboSize to the right and half the scaled character height
        // upward, roughly over the character.
        ViewHelper.setTranslationX(findViewById<ProgressBar>(R.id.library_bimbo_loader), (bimboSize / 2).toFloat())
        ViewHelper.setTranslationY(findViewById<ProgressBar>(R.id.library_bimbo_loader), -(Bimbo.BIMBO_HEIGHT * ratio / 2))

        // Both callbacks mark the image as done, so a failed load does not leave the loader
        // showing later.
        mImage.load(Global.getUrlBimbo()).into(findViewById<ImageView>(R.id.library_bimbo), object : Callback {
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.library_bimbo_loader).visibility = View.GONE
                mBimboIsLoad = true
            }

            override fun onError() {
                findViewById<ProgressBar>(R.id.library_bimbo_loader).visibility = View.GONE
                mBimboIsLoad = true
            }
        })



        // Both requests report back through onLoad and onCheckTraining, and each of those
        // re-checks whether a library training is running.
        mModel.load()

        mTrainingModel.checkEntraining()
    }


    override fun onLoad(response: JSONMap) {
        // Replaces the IQ shown from mBimbo in onCreate with the server's value.
        findViewById<TextView>(R.id.library_iq).text = getString(R.string.LIBRARY_VIEW_QI, response.getDouble("iq"))
        mCountSpeedUp = response.getInt("countSpeedUp")

        // Redraws the countdown with the fresh speed-up count when a library training is running.
        if (mHasTraining && mTraining.stateCode == Training.STATE_CODE_LIBRARY) {
            currentlyInLibrary()
        }


        // Places the egg at 20% of the screen width and 40% of the screen height; on a 1080x1920
        // screen that is x=216, y=768.
        EventEasterNew.getInstance(this).setEggAtPosition(mRootView as ViewGroup,
                13,
                mScreenWidth * 20 / 100,
                mScreenHeight * 40 / 100,
                0F,
                0F,
                0)

    }

    /**
     * Une vidéo a été regardée jusqu'au bout.
     */
    override fun onRewardedEvent(response: JSONMap) {
        setShowCurrentTraining(false)
        // Stores the new count, then re-queries the training, whose reply redraws the countdown
        // with the shortened time.
        mCountSpeedUp = response.getInt("countSpeedUp")
        mTrainingModel.checkEntraining()


    }


    override fun onCheckTraining(response: JSONMap) {
        super.onCheckTraining(response)
        // Turns load finishing back on; onRead turned it off before requesting this check.
        mCanFinishLoad = true
        if (mHasTraining) {
            if (mTraining.stateCode == Training.STATE_CODE_LIBRARY) {
                currentlyInLibrary()
            }

            onLoadFinish()
        } else if (!response.getBoolean("currentActivity") && mCanBeginRead) {
            val desc = getString(R.string.LIBRARY_BOOK_ACHIEVEMENT) +
                    "\n\n" + getString(R.string.LIBRARY_POPUP_INFO)

            // Reuses a popup already attached under the same tag. If it is showing, it is
            // dismissed first so that the show call below does not add it twice.
            var fragment: SimpleValidFragment? = supportFragmentManager.findFragmentByTag("readFragment") as? SimpleValidFragment
            if (fragment == null) {
                fragment = SimpleValidFragment.getInstances(getString(R.string.LIBRARY_BOOK_TITLE), desc, getString(R.string.LIBRARY_POPUP_BUTTON_TITLE))
            }

            if (fragment.isAdded) {
                fragment.dismiss()
            }

            fragment.setImageBottomLeft(R.drawable.bibliotheque_popup_img_left)
            fragment.setPadding(true)
            fragment.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                override fun onClickValid(fragment: SimpleValidFragment) {
                    // Registers a TYPE_QI training and clears the flag so that later checks don't
                    // reopen the popup.
                    mTrainingModel.register(TrainingModel.TYPE_QI)
                    mCanBeginRead = false
                    fragment.dismiss()
                }
            })
            fragment.show(supportFragmentManager, "readFragment")

        }
    }

    /**
     * Rebuilds the whole view state for a running library training each time it is called.
     */
    private fun currentlyInLibrary() {
        if (!mBimboIsLoad) {
            findViewById<ProgressBar>(R.id.library_bimbo_loader).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.library_bimbo).visibility = View.VISIBLE
        findViewById<Button>(R.id.library_read_button).visibility = View.GONE

        // Speed-up is offered with 300 or more seconds left and a used count of 0 to 3.
        if (mTraining.time >= 300 && mCountSpeedUp <= mMaxSpeedUpByDay) {
            findViewById<Button>(R.id.library_speed_up_button).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.library_speed_up_button).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.library_time_out_info).visibility = View.VISIBLE

        // Formats the time as mm:ss with zero padding: 305 gives 05:05 and 725 gives 12:05.
        val minute = mTraining.time / 60
        val seconde = mTraining.time % 60
        val min = if (minute < 10) "0$minute" else minute.toString()
        val s = if (seconde < 10) "0$seconde" else seconde.toString()

        findViewById<TextView>(R.id.library_time_out).text = "$min:$s"
    }


    override fun onTrainingFinish() {

        super.onTrainingFinish()
        // Returns the screen to its idle state and reloads the IQ, which the finished training may
        // have changed.
        runOnUiThread {

            CustomNotification.clear()
            findViewById<Button>(R.id.library_speed_up_button).visibility = View.GONE
            findViewById<ImageView>(R.id.library_bimbo).visibility = View.GONE
            findViewById<Button>(R.id.library_read_button).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.library_time_out_info).visibility = View.GONE
            mModel.load()
        }
    }

    fun onRead(view: View) {

        // Load finishing stays off until onCheckTraining turns it back on.
        mCanFinishLoad = false
        // A running training opens its details. Otherwise a check is requested, and the popup
        // follows in onCheckTraining.
        if (mHasTraining) {
            showTrainingFragment()
        } else {
            mCanBeginRead = true
            mTrainingModel.checkEntraining()
            onLoad()
        }
    }

    override fun updateTrainingView(time: Int) {
        super.updateTrainingView(time)
        if (mHasTraining && mTraining.stateCode == Training.STATE_CODE_LIBRARY) {
            currentlyInLibrary()
        }
    }

    fun onSpeedUp(view: View) {


        // Asks for confirmation, then plays a rewarded ad whose completion is reported to
        // LibraryModel.
        val accelerator = SimpleValidFragment.getInstances(R.string.BTN_SPEED_UP, R.string.ACTIVITY_LIBRARY_VUNGLE)

        // The listener is set before the dialog, so a fetch started from the dialog reports back
        // here; onAdFetched ends loading and shows the ad as soon as it arrives.
        AdinCube.Rewarded.setEventListener(object : AdinCubeRewardedEventListener() {
            override fun onAdFetched() {
                super.onAdFetched()
                runOnUiThread { onLoadFinish() }
                AdinCube.Rewarded.show(this@LibraryActivity)
            }

            override fun onAdCompleted() {
                mModel.rewardedEvent()
            }

            override fun onError(s: String?) {
                super.onError(s)
                runOnUiThread { onLoadFinish() }
            }
        })

        accelerator.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
            override fun onClickValid(fragment: SimpleValidFragment) {
                fragment.dismiss()

                // A ready ad plays at once. Otherwise a fetch starts, and loading lasts until
                // onAdFetched or onError ends it.
                if (AdinCube.Rewarded.isReady(this@LibraryActivity)) {
                    AdinCube.Rewarded.show(this@LibraryActivity)
                } else {
                    AdinCube.Rewarded.fetch(this@LibraryActivity)
                    onLoad()
                }

            }
        })
        accelerator.show(supportFragmentManager)
    }


    override fun onStartTraining(response: JSONMap) {
        super.onStartTraining(response)
        // The new training is shown right away, then the tutorial step is checked.
        currentlyInLibrary()

        loadTuto()
    }

    private fun loadTuto() {
        if (Tutorial.hasTuto(this)) {
            val tuto = Tutorial.getInstance(this)

            // This notification is shown only at tutorial level 33.
            if (tuto.getLevel() == 33) {
                val notif = CustomNotification(this, getString(R.string.TUTO_5_3_NOTIF_1))
                notif.show()
            }
        }
    }

}
