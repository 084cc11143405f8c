/*
 * Handles the star photo screen: StarModel.load returns star data to onLoad, which shows the star
 * as layered images with a background, records the photo price and the bonus info, and opens a
 * popup with the star's details. If no star is present, a camera image is shown instead. The
 * validate button calls takeAPicture, and onTakeAPhoto handles the result in one of three ways:
 * success, an error code, or a failed shot with its image. onLoad must run before a successful
 * photo, because that path deducts mPrice.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.activities.profiles.PictureActivity
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.StarNewFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.models.Entities.Bimbo
import lanvavel.mabimbo.android.models.Entities.Layer
import lanvavel.mabimbo.android.models.Entities.Layers
import lanvavel.mabimbo.android.models.StarModel
import lanvavel.mabimbo.android.old.lib.CustomToast
import lanvavel.mabimbo.android.old.lib.Global
import lanvavel.mabimbo.android.old.lib.U
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew

import kotlinx.android.synthetic.main.activity_star.*

class StarActivity : ApplicationActivity(), StarModel.OnStarModelListener {

    private val mModel = StarModel(this)

    // Set in onLoad only when a star is present, and zeroed when the free star applies; the
    // success path of onTakeAPhoto deducts it from mBimbo.bo.
    private var mPrice: Int? = null
    // Bonus details from the last load or photo response, shown by onInfoAction; they are not
    // cleared when a later response has no bonus.
    private var mInfoBonus: MapObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_star)
        addHistory()

        setBackground(R.drawable.star_bg)

        mHelpKey = "star"

        mModel.load()
    }

    fun showStar(response: JSONMap) {
        // A girl is scaled so that BIMBO_HEIGHT maps to the full screen width, and anyone else so
        // that BOYFRIEND_HEIGHT maps to 53% of it; on a 1080 px screen that is 1080/BIMBO_HEIGHT
        // or 572.4/BOYFRIEND_HEIGHT.
        var ratio: Float
        if (response.getJsonMapObject("nfo").getMap("star").getBoolean("isGirl")) {
            ratio = resources.displayMetrics.widthPixels.toFloat() * 1.0f / Bimbo.BIMBO_HEIGHT
        } else {
            ratio = resources.displayMetrics.widthPixels.toFloat() * 0.53f / Bimbo.BOYFRIEND_HEIGHT
        }

        // Clears earlier layers so that a reload does not stack a second star over the first.
        star_layers.removeAllViews()

        val layers: Layers = Layers(response.getJsonMapObject("nfo").getMap("layers"))

        // Views are added in sorted order, and later children draw over earlier ones, so this
        // order decides which layer overlaps which.
        layers.sortByZIndex()

        for (layer: Layer in layers) {
            // Layer coordinates are scaled by the same ratio as the images and truncated, then
            // used as top-left margins inside the layer container.
            val x: Int = (layer.x * ratio).toInt()
            val y: Int = (layer.y * ratio).toInt()

            val imgView = ImageView(this)

            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

            params.setMargins(x, y, 0, 0)
            imgView.layoutParams = params

            star_layers.addView(imgView)

            if (layer.hasPicture()) {
                var url: String = layer.picture;

                // Relative game paths are served from the web host
                if (url.regionMatches(0, "/game/", 0, 5)) {
                    url = Global.URL_WEB + layer.picture
                }

                mImage.load(url).ratio(ratio).into(imgView)
            }
        }
    }

    override fun onLoad(response: JSONMap) {
        if (response.getBoolean("haveBonus")) {
            showInfoButton()
            mInfoBonus = response.getJsonMapObject("infoBonus")
        } else {
            hideInfoButton()
        }

        // A non-empty star map means a star is present; an empty map takes the camera-only branch.
        if (!response.getJsonMapObject("nfo").getMap("star").isEmpty()) {
            val info = response.getJsonMapObject("info")
            star_people.visibility = View.VISIBLE
            star_camera.visibility = View.GONE
            star_no_star.visibility = View.GONE
            star_loader.visibility = View.VISIBLE
            showValidButton(R.drawable.picto_camera)

            val star = response.getJsonMapObject("nfo").getMapObject("star")

            mImage.load(star.getString("background")).loader(star_loader)
                    .resize((0.61f * resources.displayMetrics.widthPixels).toInt(), 0)
                    .into(star_background)

            showStar(response)

            val ba = star.getInt("ba")
            val name = star.getString("name")
            val msgType = if (star.getBoolean("isGirl")) getString(R.string.BVD_GIRL_TYPE) else getString(R.string.BVD_BOY_TYPE)

            mPrice = response.getInt("price")

            // The star is free only when info reports success and its star_free_is_here string
            // equals that exact text; otherwise the server price stands.
            if (info.getBoolean("success") && info.getString("star_free_is_here") == "star_free_is_here") {
                mPrice = 0
            }

            var fragment = StarNewFragment()
            // Shows the star's name, gender label, ba value and the price that will be charged.
            fragment.setDesc(getString(R.string.BVD_STAR_HERE, name, msgType, ba, mPrice.toString()))
            fragment.show(supportFragmentManager)
        } else {
            star_people.visibility = View.GONE
            star_camera.visibility = View.VISIBLE
            hideValidButton()
        }

        EventEasterNew.getInstance(this).setEggAtPosition(mRootView as ViewGroup, 5, 0f, 0f, Gravity.NO_GRAVITY)
    }

    override fun onTakeAPhoto(response: JSONMap) {
        if (response.getBoolean("haveBonus")) {
            showInfoButton()
            mInfoBonus = response.getJsonMapObject("infoBonus")
        } else {
            hideInfoButton()
        }

        val take = response.getJsonMapObject("takeAPicture")

        U.log(take)
        // Three outcomes: success, a non-empty error message code, or a failed shot whose image is
        // still shown and still charged.
        if (take.getBoolean("success")) {
            hideValidButton()

            // Deducts the price from onLoad and then refreshes the toolbar so the balance shown
            // matches.
            mBimbo.bo = mBimbo.bo - (mPrice as Int)
            updateToolbar()

            star_camera.visibility = View.GONE
            star_result.visibility = View.GONE

            val fragment = StarNewFragment()
            fragment.setDesc(getString(R.string.BVD_PHOTO_SUCCESS, take.getInt("ba")))
            fragment.setImageSource(R.drawable.boulevard_photo_success)
            fragment.setActionText(getString(R.string.BVD_ALBUM_BTN))
            fragment.setPaddingLeftRight(true)
            // The popup button closes itself and opens the picture album.
            fragment.setOnClickListener(View.OnClickListener {
                fragment.dismiss()
                goTo(PictureActivity::class.java)
            })
            fragment.show(supportFragmentManager)
        } else if (take.getString("message").isNotEmpty()) {
            errorManager(take.getString("message"))
        } else {
            // On a failed shot the charge comes from this response's price, not from mPrice.
            val price = response.getInt("price")
            mBimbo.bo = mBimbo.bo - price

            updateToolbar()

            U.log("price = " + price)

            // The failed image is sized to 80% of screen height, and the camera then shows the
            // fail picture.
            mImage.load(take.getString("img") as String)
                    .resize((0.8f * resources.displayMetrics.heightPixels).toInt(), 0)
                    .loader().into(star_result)

            star_camera.setImageResource(R.drawable.boulevard_photo_fail)
            star_camera.visibility = View.VISIBLE
        }
    }

    override fun onInfoAction(view: View) {
        super.onInfoAction(view)

        // The button does nothing until a response with a bonus has set mInfoBonus. The text is
        // the module message, a blank line, then the level.
        if (mInfoBonus != null) {
            val title = mInfoBonus!!.getString("type-title")
            val desc: String = mInfoBonus!!.getString("module-message") +
                    "\n\n" + mInfoBonus!!.getString("type-level")
            SimpleFragment.getInstances(title, desc).show(supportFragmentManager)
        }
    }

    override fun onValidAction(view: View?) {
        super.onValidAction(view)

        // The result comes back through onTakeAPhoto.
        mModel.takeAPicture()
    }

    private fun errorManager(error: String) {
        // Codes that are not listed here show nothing. error_already_take shows the generic
        // unknown-error toast.
        when (error) {
            "error_bo" -> noMoney(R.string.BVD_TAB_BAR_CAPTURE)
            "error_already_take" -> CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false)
            "error_level_access" -> CustomToast.show(this, getString(R.string.BVD_NEED_LEVEL), false)
            "no_star_am" -> CustomToast.show(this, getString(R.string.BVD_STAR_NOT_HERE_AM), false)
            "no_star_pm" -> CustomToast.show(this, getString(R.string.BVD_STAR_NOT_HERE_PM), false)
        }
    }
}
