/*
 * Shows the user's weight and lets them start a sport training: the activity loads the weight
 * through SportModel, asks TrainingModel whether a training is under way, and shows the bimbo
 * image only while the current training is sport. A tap on the action button shows the training
 * fragment if mHasTraining is set; otherwise it opens a popup, and goToSport sets a flag and
 * checks again. The next onCheckTraining then registers a sport training once. When a training
 * finishes, the bimbo is hidden and the weight is loaded again.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.fragments.dialog.SportFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.Entities.Training
import lanvavel.mabimbo.android.models.SportModel
import lanvavel.mabimbo.android.models.TrainingModel
import lanvavel.mabimbo.android.old.lib.Global
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew

import com.nineoldandroids.view.ViewHelper
import com.squareup.picasso.Callback

import kotlinx.android.synthetic.main.activity_sport.*

class SportActivity: ApplicationActivity(), TrainingModel.OnTrainingModel, SportModel.OnSportModelListener {

    private val mTrainingModel = TrainingModel(this)
    private val mModel = SportModel(this)

    // Last weight from onLoad, shown both in the label and in the popup header; it stays 0.0 until
    // the first load returns.
    private var mWeight: Double = 0.toDouble()

    // Set only by goToSport and cleared after one registration, so a later training check does not
    // register a second training.
    private var mCanBeginSport: Boolean = false

    // Set by either image callback, so the loader is not shown again once loading has ended, even
    // on failure.
    private var mBimboIsLoad: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sport)
        mHelpKey = "fitness"
        addHistory()

        setBackground(R.drawable.sport_bg)

        // Integer math that multiplies before dividing: on a 1920 px screen with a 168 px toolbar
        // this is BIMBO_WIDTH * 1752 / BIMBO_HEIGHT, truncated. It is based on the height below
        // the toolbar, unlike the ratio used for the image size.
        val bimboWidth = Bimbo.BIMBO_WIDTH * (resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.toolbar_height)) / Bimbo.BIMBO_HEIGHT
        val ratio = resources.displayMetrics.heightPixels.toFloat() / Bimbo.BIMBO_HEIGHT

        sport_bimbo.layoutParams.height = (Bimbo.BIMBO_HEIGHT * ratio).toInt()
        sport_bimbo.layoutParams.width = (Bimbo.BIMBO_WIDTH * ratio).toInt()

        mTrainingModel.checkEntraining()

        sport_bimbo.visibility = View.GONE
        sport_bimboLoader.visibility = View.GONE
        // Shifts the loader right by half that width and up by half the scaled image height.
        ViewHelper.setTranslationX(sport_bimboLoader, (bimboWidth / 2).toFloat())
        ViewHelper.setTranslationY(sport_bimboLoader, (-(ratio * Bimbo.BIMBO_HEIGHT) / 2).toFloat())

        mImage.load(Global.getUrlBimbo()).loader(sport_bimboLoader).into(sport_bimbo, object: Callback{
            override fun onSuccess() {
                mBimboIsLoad = true
            }

            override fun onError() {
                mBimboIsLoad = true
            }
        })

        sport_action.setOnClickListener {
            when {
                mHasTraining -> showTrainingFragment()
                else -> {
                    val fragment = SportFragment()
                    fragment.title = getString(R.string.SPORT_POPUP_TITLE)
                    fragment.desc = getString(R.string.SPORT_POPUP_DESCRIPTION)
                    fragment.info = getString(R.string.SPORT_POPUP_HEADER, mWeight)
                    fragment.show(supportFragmentManager, "sportFragment")
                }
            }
        }

        mModel.load()
    }

    fun goToSport(view: View) {
        val fragment = supportFragmentManager.findFragmentByTag("sportFragment") as? PopupFragment
        fragment?.dismiss()

        mCanBeginSport = true
        mTrainingModel.checkEntraining()
        onLoad()
    }

    override fun onCheckTraining(response: JSONMap) {
        super.onCheckTraining(response)

        // When the isBoolean check on currentActivity is false, the bimbo is revealed only for a
        // sport training, and loading ends; otherwise the branch below may register.
        if (!response.isBoolean("currentActivity")) {
            if (mTraining.stateCode == Training.STATE_CODE_SPORT) {
                sport_bimbo.visibility = View.VISIBLE
                if (!mBimboIsLoad) {
                    sport_bimboLoader.visibility = View.VISIBLE
                }
            }
            onLoadFinish()
        } else if (!mHasTraining && mCanBeginSport) {
            // Registers only when no training exists and the user asked through goToSport.
            mTrainingModel.register(TrainingModel.TYPE_SPORT)
            mCanBeginSport = false
        }
    }

    override fun onLoad(response: JSONMap) {
        mWeight = response.getDouble("weight")

        sport_weight.text = getString(R.string.SPORT_VIEW_WEIGHT, mWeight)

        // Places easter egg 21 at 18% of screen height and 6% of screen width from the end edge.
        EventEasterNew.getInstance(this).setEggAtPosition(mRootView as ViewGroup, 21, 0f, mScreenHeight * 18 / 100, mScreenWidth * 0.06f, 0f, Gravity.END)
    }

    override fun onTrainingFinish() {
        super.onTrainingFinish()
        sport_bimbo.visibility = View.GONE
        // Reloads the weight, which the finished training may have changed.
        mModel.load()
    }
}
