/*
 * Runs a screen where the player can seduce a boyfriend, break up with one, or start a dance
 * training, showing both characters scaled to the screen. onCreate sizes and places the two
 * portraits, then asks mModel and mTrainingModel for data; their answers come back through onLoad
 * and onCheckTraining. onLoad stores the chosen action in mActionType. onAction shows a confirm
 * popup for that action, and confirming calls saveBimboActionMan. onActionManToday sends seduce or
 * divorce, and onSeduce or onDivorce show the outcome and reload. mActionType, mCanBeginDance and
 * the inherited mCanFinishLoad carry state between these callbacks, so they must be set before the
 * matching request is sent.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.NightclubModel
import lanvavel.mabimbo.android.models.TrainingModel
import lanvavel.mabimbo.android.old.lib.CustomToast
import lanvavel.mabimbo.android.old.lib.Global
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew
import com.nineoldandroids.view.ViewHelper
import com.squareup.picasso.Callback

class NightclubActivity : ApplicationActivity(), NightclubModel.OnNightclubModelListener {
    private val mModel = NightclubModel(this)
    private val mTrainingModel = TrainingModel(this)
    /**
     * Screen height divided by the boyfriend's base height, set in onCreate; every sprite size and
     * offset is multiplied by it, so if the screen is twice the base height, all sizes double.
     */
    private var mRatio = 1f
    /**
     * Starts at 0, which matches neither action type, so onAction shows no popup until onLoad or
     * the tutorial picks one.
     */
    private var mActionType = 0
    /**
     * Set by onDance and cleared once the dance popup is confirmed; onCheckTraining only offers
     * the dance popup while this is true.
     */
    private var mCanBeginDance = false
    /**
     * Read from the "divorce" intent extra; when true, onLoad opens the break-up popup by itself
     * whenever a divorce is available.
     */
    private var mShowDivorce = false

    companion object {
        /**
         * Both values differ from the default 0 of mActionType, so "no action" stays
         * distinguishable.
         */
        private var ACTION_TYPE_SEDUCE = 1
        private var ACTION_TYPE_DIVORCE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nightclub)
        setBackground(R.drawable.disco_bg)
        addHistory()
        mShowDivorce = intent.getBooleanExtra("divorce", false)

        mHelpKey = "disco"

        mRatio = resources.displayMetrics.heightPixels.toFloat() / Bimbo.BOYFRIEND_HEIGHT
        findViewById<ImageView>(R.id.nightclub_bimbo).layoutParams.height = (Bimbo.BIMBO_HEIGHT * mRatio).toInt()
        findViewById<ImageView>(R.id.nightclub_bimbo).layoutParams.width = (Bimbo.BIMBO_WIDTH * mRatio).toInt()
        findViewById<ImageView>(R.id.nightclub_boyfriend).layoutParams.height = (Bimbo.BOYFRIEND_HEIGHT * mRatio).toInt()
        findViewById<ImageView>(R.id.nightclub_boyfriend).layoutParams.width = (Bimbo.BOYFRIEND_WIDTH * mRatio).toInt()
        // Characters are pushed apart by 14% of the scaled bimbo width each, truncated to whole
        // pixels by toInt.
        ViewHelper.setTranslationX(findViewById<ImageView>(R.id.nightclub_bimbo), -(Bimbo.BIMBO_WIDTH * mRatio * 0.14f).toInt().toFloat())
        ViewHelper.setTranslationX(findViewById<ImageView>(R.id.nightclub_boyfriend), (Bimbo.BIMBO_WIDTH * mRatio * 0.14f).toInt().toFloat())
        // Each loader is shifted by half of its character's scaled width, in the opposite
        // direction from its character.
        ViewHelper.setTranslationX(findViewById<ProgressBar>(R.id.nightclub_bimbo_loader), (Bimbo.BIMBO_WIDTH * mRatio * 0.5f).toInt().toFloat())
        ViewHelper.setTranslationX(findViewById<ProgressBar>(R.id.nightclub_boyfriend_loader), -(Bimbo.BOYFRIEND_WIDTH * mRatio * 0.5f).toInt().toFloat())

        // The spinner is hidden on both success and error, so it never stays visible after the
        // request ends.
        mImage.load(Global.getUrlBimbo()).loader(findViewById<ProgressBar>(R.id.nightclub_bimbo_loader)).into(findViewById<ImageView>(R.id.nightclub_bimbo), object: Callback
        {
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.nightclub_bimbo_loader).visibility = View.GONE
            }

            override fun onError() {
                findViewById<ProgressBar>(R.id.nightclub_bimbo_loader).visibility = View.GONE
            }
        })
        // Both requests start together; their results arrive separately in onLoad and
        // onCheckTraining.
        mModel.load()
        mTrainingModel.checkEntraining()
    }

    override fun onLoad(response: JSONMap) {
        // Stored before any branch because the checks against 37 below read it.
        mBimbo.boyfriendId = response.getInt("boyfriendId")

        // A refused access only adds a toast for the three known error codes; unknown codes show
        // nothing, and the rest of the method still runs.
        if (!response.getBoolean("accessIsAllow")) {
            val error = response.getString("error")
            when {
                error == NightclubModel.ERROR_DISGUST_MEN -> CustomToast.show(this, getString(R.string.DISCO_DISGUST_MEN), false)
                error == NightclubModel.ERROR_RENAN -> CustomToast.show(this, getString(R.string.DISCO_RENAN_NOT_HERE), false)
                error == NightclubModel.ERROR_MARC -> CustomToast.show(this, getString(R.string.DISCO_MARC_NOT_HERE), false)
            }
        }


        if (response.getBoolean("haveBoyfriend")) {
            mImage.load(Global.getUrlBoyfriend()).into(findViewById<ImageView>(R.id.nightclub_boyfriend), object: Callback
            {
                override fun onSuccess() {
                    findViewById<ProgressBar>(R.id.nightclub_boyfriend_loader).visibility = View.GONE
                }

                override fun onError() {
                    findViewById<ProgressBar>(R.id.nightclub_boyfriend_loader).visibility = View.GONE
                }
            })

            // Id 37 gets no small downward offset here, and gets a larger one (18% instead of 2%)
            // only in the roommate case below.
            if (mBimbo.boyfriendId != 37) {
                ViewHelper.setTranslationY(findViewById<ImageView>(R.id.nightclub_boyfriend), Bimbo.BOYFRIEND_HEIGHT * mRatio * 0.02f)
            }

            // Not a roommate means a divorce can be offered. A roommate disables the button and
            // leaves mActionType as it was, for example 0 on the first load.
            if (!response.getBoolean("isRoommate")) {
                findViewById<Button>(R.id.nightclub_action).setText(R.string.DISCO_BREAK_BTN)
                mActionType = ACTION_TYPE_DIVORCE
            }
            else {
                if (mBimbo.boyfriendId == 37) {
                    ViewHelper.setTranslationY(findViewById<ImageView>(R.id.nightclub_boyfriend), Bimbo.BOYFRIEND_HEIGHT * mRatio * 0.18f)
                }
                findViewById<Button>(R.id.nightclub_action).isEnabled = false
            }
        }
        else {
            // No boyfriend image is requested in this branch, so its spinner is hidden directly.
            findViewById<ProgressBar>(R.id.nightclub_boyfriend_loader).visibility = View.GONE

            // Seducing needs level 2 or more; at level 1 only a toast appears and mActionType is
            // not changed.
            if (mBimbo.level > 1) {
                findViewById<ImageView>(R.id.nightclub_boyfriend).setImageResource(R.drawable.boyfriend_ghost)
                findViewById<Button>(R.id.nightclub_action).setText(R.string.DISCO_SEDUCE_BTN)
                mActionType = ACTION_TYPE_SEDUCE
            } else {
                CustomToast.show(this, getString(R.string.DISCO_CANT_SEDUCE), false)
            }
        }

        // The enabled check excludes the roommate case, so the automatic popup only opens when the
        // button could be pressed.
        if ( mActionType == ACTION_TYPE_DIVORCE && findViewById<Button>(R.id.nightclub_action).isEnabled && mShowDivorce) {
            onAction()
        }

        if (Tutorial.hasTuto(this)) {
            val tutorial = Tutorial.getInstance()

            // At tutorial level 13, the button click forces seduce whatever mActionType holds.
            if (tutorial.getLevel(this) == 13) {
                tutorial.noPopup().setView(findViewById<Button>(R.id.nightclub_action)).setOnActionClickListener(View.OnClickListener {
                    mActionType = ACTION_TYPE_SEDUCE
                    onAction()
                }).show(supportFragmentManager)
            }
        }
        val eventEaster = EventEasterNew.getInstance(this)
        eventEaster.setEggAtPosition(mRootView as ViewGroup, 16, 0f, mScreenHeight * 0.06f, mScreenWidth * 0.08f, 0f, 8388613)
    }

    override fun onSeduce(response: JSONMap) {
        // Reset before any branch because onAction cleared it when the confirmed request was sent.
        mCanFinishLoad = true
        mBimbo.boyfriendId = response.getInt("boyfriendId")

        // When this flag is false, nothing else runs, not even onLoadFinish.
        if (response.getBoolean("saveBimboActionMan")) {
            // Integer codes are failures: 1 is level too low, 2 is failed, 3 is not enough money;
            // any other integer only ends the loading.
            if (response.isInt("seduce")) {
                if (response.getInt("seduce") == 1) {
                    CustomToast.show(this, R.string.DISCO_LEVEL_NOT_HIGH, false)
                }
                else if (response.getInt("seduce") == 2) {
                    CustomToast.show(this, R.string.DISCO_SEDUCE_FAIL, false)
                }
                else if (response.getInt("seduce") == 3) {
                    noMoney(R.string.DISCO_SEDUCE_BTN)
                }

                onLoadFinish()
            }
            else if (response.getBoolean("seduce")) {
                val popup = SimpleFragment.getInstances(R.string.DISCO_SEDUCE_BTN, R.string.DISCO_SEDUCE_SUCCESS)
                popup.setPadding(true).setImageTopRight(R.drawable.discotheque_popup_hearts).show(supportFragmentManager)

                if (Tutorial.hasTuto(this)) {
                    val tutorial = Tutorial.getInstance()
                    // The tutorial moves past step 13 now. Closing the popup then highlights the
                    // shop button, whose click moves to the next step, closes the tutorial and
                    // opens ObjectiveActivity.
                    if (tutorial.getLevel(this) == 13) {
                        tutorial.next(this)
                        popup.setOnClickCloseListener(PopupFragment.OnClickCloseListener {
                            tutorial.setView(findViewById<View>(R.id.shop_bt_boutique)).setOnActionClickListener(View.OnClickListener {
                                tutorial.next(this)
                                tutorial.close()
                                goTo(ObjectiveActivity::class.java)
                            }).show(supportFragmentManager)
                            it.dismiss()
                        })
                    }
                }

                mModel.load()
            }
            else {
                CustomToast.show(this, R.string.DISCO_RETRY_TOMOROW, false)
                onLoadFinish()
            }
        }
    }

    override fun onDivorce(response: JSONMap) {
        mCanFinishLoad = true

        if (response.getBoolean("saveBimboActionMan")) {
            // Only codes 1 and 3 get a message; any other integer shows nothing.
            if (response.isInt("divorce")) {
                if (response.getInt("divorce") == 1) {
                    CustomToast.show(this, getString(R.string.DISCO_LEVEL_NOT_HIGH), false)
                }
                else if (response.getInt("divorce") == 3) {
                    noMoney(R.string.DISCO_BREAK_BTN)
                }
            }
            else if (response.getBoolean("divorce")) {
                // The id is cleared and the boyfriend URL invalidated before the reload, so onLoad
                // sees the new state.
                mBimbo.boyfriendId = 0
                mImage.invalidate(Global.getUrlBoyfriend())

                SimpleFragment.getInstances(R.string.DISCO_BREAK_BTN, R.string.DISCO_BREAK_SUCCESS).setPadding(true).setImageTopRight(R.drawable.discotheque_popup_break).show(supportFragmentManager)
                mModel.load()
            }
        }
    }

    override fun onActionManToday(response: JSONMap) {
        if (!response.getBoolean("bimboHaveActionManToday")) {
            // With mActionType still 0, no request is sent and mCanFinishLoad stays false.
            if (mActionType == ACTION_TYPE_DIVORCE) {
                mModel.divorce()
            }
            else if (mActionType == ACTION_TYPE_SEDUCE) {
                mModel.seduce()
            }
        }
        else {
            // The server's message is shown with an empty title instead of running the action.
            mCanFinishLoad = true
            SimpleFragment.getInstances("", response.getString("messageTxt")).setPadding(true).show(supportFragmentManager)
        }
    }

    /**
     * JvmOverloads yields both onAction() and onAction(View), so the same code serves a
     * click-handler signature and the calls from onLoad and the tutorial.
     */
    @JvmOverloads
    fun onAction(view: View? = null) {
        var fragment: SimpleValidFragment? = null
        // While a training is running, the training fragment replaces any action popup.
        if (mHasTraining) {
            showTrainingFragment()
        }
        else {
            if (mActionType == ACTION_TYPE_DIVORCE) {
                fragment = SimpleValidFragment.getInstances(R.string.DISCO_BREAK_BTN, R.string.DISCO_POPUP_BREAK_INFO, getString(R.string.DISCO_BREAK_BTN))
                fragment.setImageTopRight(R.drawable.discotheque_popup_break)
            }
            else if (mActionType == ACTION_TYPE_SEDUCE) {
                fragment = SimpleValidFragment.getInstances(R.string.DISCO_SEDUCE_BTN, R.string.DISCO_POPUP_SEDUCE_INFO, getString(R.string.DISCO_SEDUCE_BTN))
                fragment.setImageTopRight(R.drawable.discotheque_popup_hearts)
            }
            fragment?.setPadding(true)
            fragment?.setOnClickListener(SimpleValidFragment.OnClickValidListener {
                mCanFinishLoad = false
                mModel.saveBimboActionMan()
                it.dismiss()
            })?.show(supportFragmentManager)
        }
    }

    override fun onCheckTraining(response: JSONMap) {
        super.onCheckTraining(response)

        // A response without a boolean currentActivity only ends the loading; a true value does
        // nothing here.
        if (!response.isBoolean("currentActivity")) {
            onLoadFinish()
        }
        else if (!response.getBoolean("currentActivity") && mCanBeginDance) {
            (supportFragmentManager.findFragmentByTag("danceFragment") as? SimpleValidFragment)?.dismiss()

            val fragment = SimpleValidFragment.getInstances(R.string.DISCO_DANCE_BTN, R.string.DISCO_POPUP_DANCE_INFO, getString(R.string.DISCO_DANCE_BTN))
            fragment.setImageBottomLeft(R.drawable.discotheque_bt_dance)
            fragment.setPadding(true)
            fragment.setOnClickListener {
                // Registers the disco training and clears the flag, so the next training check
                // does not offer the popup again.
                mTrainingModel.register(TrainingModel.TYPE_DISCO)
                mCanBeginDance = false
                it.dismiss()
            }
            fragment.show(supportFragmentManager, "danceFragment")
        }
    }

    fun onDance(view: View) {
        if (mHasTraining) {
            showTrainingFragment()
        }
        else {
            // The flag must be set before the check, because onCheckTraining reads it when the
            // answer arrives.
            mCanBeginDance = true
            mTrainingModel.checkEntraining()
            onLoad()
        }
    }
}
