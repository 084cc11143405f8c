/*
 * Drives the cinema screen, where watching a rewarded ad grants a movie. onCreate asks CinemaModel
 * to load the page, and its onLoad callback stores the level, boyfriend id, access flag and access
 * type and shows the price. showMovie either plays a rewarded ad when access is granted or
 * explains why not. Completing the ad calls model.goToMovie, whose onGoToMovie callback shows the
 * result and may call model.seduce, which is answered by onSeduce. The canShow flag ties a tap to
 * the ad listener so that each tap shows at most one ad.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.CinemaModel
import com.adincube.sdk.AdinCube
import com.adincube.sdk.AdinCubeRewardedEventListener

class CinemaActivity : ApplicationActivity(), CinemaModel.OnCinemaModelListener {
    /**
     * Created with this activity as its listener, so results for loadPage, goToMovie and seduce
     * come back through the override callbacks below.
     */
    internal val model = CinemaModel(this)

    private var bimboLevel: Int = 0
    private var boyfriendId: Int = 0
    private var accessType: String?
    private var haveAccessToCinema: Boolean = false
    /**
     * Set on each tap and cleared once an ad is shown, so an ad shown now or one arriving later
     * through onAdFetched appears at most once per tap.
     */
    internal var canShow: Boolean = false

    init {
        accessType = ""
        haveAccessToCinema = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cinema)

        mHelpKey = "cinema"
        setBackground(R.drawable.cinema_bg)

        model.loadPage()
        addHistory()
    }

    /**
     * Prefetches a rewarded ad on each start so one may already be ready when the user taps.
     */
    override fun onStart() {
        super.onStart()
        if (!AdinCube.Rewarded.isReady(this)) {
            AdinCube.Rewarded.fetch(this)
        }
    }

    /**
     * haveAccessToCinema comes from the last onLoad. Before the page has loaded it is still false,
     * so a tap then takes the refusal path.
     */
    fun showMovie(view: View) {
        if (haveAccessToCinema) {
            onLoad()
            canShow = true
            // The listener is replaced on every tap. Each callback that ends the wait clears the
            // loading state by posting to the UI thread.
            AdinCube.Rewarded.setEventListener(object : AdinCubeRewardedEventListener() {
                override fun onAdFetched() {
                    super.onAdFetched()
                    this@CinemaActivity.runOnUiThread { this@CinemaActivity.onLoadFinish() }
                    // Handles the fetch started below: the ad is shown as soon as it arrives if
                    // this tap has not shown one yet.
                    if (canShow) {
                        AdinCube.Rewarded.show(this@CinemaActivity)
                        canShow = false
                    }
                }

                override fun onAdShown() {
                    super.onAdShown()
                    this@CinemaActivity.runOnUiThread { this@CinemaActivity.onLoadFinish() }
                }


                override fun onError(s: String?) {
                    super.onError(s)
                    this@CinemaActivity.runOnUiThread { this@CinemaActivity.onLoadFinish() }
                }

                // Only a completed ad leads to the movie request. An error or a hidden ad without
                // completion grants nothing.
                override fun onAdCompleted() {
                    this@CinemaActivity.runOnUiThread { this@CinemaActivity.model.goToMovie() }
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdHidden() {
                    super.onAdHidden()
                }
            })
            // An ad that is already ready is shown at once. Otherwise a fetch starts, and
            // onAdFetched shows the ad when it arrives. The loading state stays on until one of
            // the callbacks clears it.
            if (AdinCube.Rewarded.isReady(this) && canShow) {
                AdinCube.Rewarded.show(this)
                canShow = false
            } else {
                AdinCube.Rewarded.fetch(this)
            }
        } else {
            // Without access, ACCESS_BO leads to the not-enough-money flow, and any other access
            // type is reported as the quota being reached.
            if (accessType == CinemaModel.ACCESS_BO) {
                noMoney(R.string.MOVIE_ENTRANCE_TITLE)
            } else {
                val cinemaFragment = SimpleFragment.getInstances(R.string.MOVIE_POPUP_TITLE, R.string.MOVIE_POPUP_QUOTA_REACHED)
                cinemaFragment.setImageTopLeft(R.drawable.cinema_popup_proj_left)
                cinemaFragment.setImageTopRight(R.drawable.cinema_popup_proj_right)
                cinemaFragment.show(supportFragmentManager)
            }
        }
    }

    /**
     * Refreshes the state that showMovie and onGoToMovie read. The price is formatted through
     * NB_BO and appended after the price label.
     */
    override fun onLoad(response: JSONMap) {

        bimboLevel = response.getInt("bimboLevel")
        boyfriendId = response.getInt("boyfriendId")

        haveAccessToCinema = response.getBoolean("haveAccess")
        accessType = response.getString("accessType")
        val PriceText = findViewById<View>(R.id.cinema_price) as TextView
        PriceText.text = getString(R.string.MOVIE_PRICE_TEXT) + " " + getString(R.string.NB_BO, response.getString("price"))
    }

    /**
     * process true means the movie counted. The popup's confirm button dismisses it and reloads
     * the page, which refreshes access for the next tap.
     */
    override fun onGoToMovie(response: JSONMap) {
        if (response.getBoolean("process")) {
            val cinemaFragment = SimpleValidFragment.getInstances(R.string.MOVIE_POPUP_TITLE, R.string.MOVIE_POPUP_FINISHED)
            cinemaFragment.setImageTopLeft(R.drawable.cinema_popup_proj_left)
            cinemaFragment.setImageTopRight(R.drawable.cinema_popup_proj_right)
            cinemaFragment.setOnClickListener(object : SimpleValidFragment.OnClickValidListener {
                override fun onClickValid(fragment: SimpleValidFragment) {
                    fragment.dismiss()
                    model.loadPage()
                }
            })
            cinemaFragment.setPadding(true)
            cinemaFragment.show(supportFragmentManager)

            // The seduce request fires right after the popup is shown, only when bimboLevel is 61
            // and boyfriendId is not 61. Its result opens a second dialog through onSeduce.
            if (bimboLevel == 61 && boyfriendId != 61) {
                model.seduce()
            }
        } else {
            val cinemaFragment = SimpleFragment.getInstances(R.string.TOWN_CINEMA, R.string.MOVIE_POPUP_NOT_AVAILABLE)
            cinemaFragment.setPadding(true)
            cinemaFragment.show(supportFragmentManager)
        }
    }

    override fun onSeduce(response: JSONMap) {
        // boyfriendId is written to the shared mBimbo before the outcome is checked.
        mBimbo.boyfriendId = response.getInt("boyfriendId")

        val cinemaFragment = SimpleFragment()
        cinemaFragment.setTitle(getString(R.string.TOWN_CINEMA))

        // A missing or non-boolean seduce value is handled like false and shows the failure
        // message.
        if (!response.isBoolean("seduce")) {
            cinemaFragment.setDescription(getString(R.string.MOVIE_POPUPS_SEDUCE_FAILED))
        } else {
            if (response.getBoolean("seduce")) {
                cinemaFragment.setDescription(getString(R.string.MOVIE_POPUP_SEDUCE_SUCCEDED))
            } else {
                cinemaFragment.setDescription(getString(R.string.MOVIE_POPUPS_SEDUCE_FAILED))
            }
        }

        cinemaFragment.show(supportFragmentManager)
    }


}
