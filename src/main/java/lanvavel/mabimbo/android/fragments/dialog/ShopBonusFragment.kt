/*
 * Shows a bonus-choice popup built from a MapObject given through setNfo, with one radio button
 * per entry, and reports the choice to the hosting context. onAttach requires the host to
 * implement OnShopBonusFragmentListener. onViewCreated fills in the labels, builds the radio list
 * and keeps mCurrentBonusSelected matched to the last clicked button. Cancel and validate go
 * straight to the host, and validate passes the selected key. After layout, the scrolling choice
 * area is shrunk when the button bar would otherwise be pushed off screen or squeezed.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.old.lib.U

class ShopBonusFragment : PopupFragment() {
    private var mNfo: MapObject? = null
    /**
     * Holds the key of the chosen bonus; it stays 0 when the bonus list is empty.
     */
    private var mCurrentBonusSelected = 0
    private var mOnShopBonusFragmentListener: OnShopBonusFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        noClose()
        setPaddingLeftRight(true)
        super.onCreateView(inflater, container, savedInstanceState)
        addView(R.layout.fragment_shop_bonus, container, false)
        return mContentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setNfo must run before the view is created for these texts to show; with mNfo null the
        // title and description are empty.
        requireView().findViewById<TextView>(R.id.shop_bonus_title).text = mNfo?.getString("title") ?: ""
        requireView().findViewById<TextView>(R.id.shop_bonus_desc).text = mNfo?.getString("desc") ?: ""
        // With mNfo null the button labels fall back to the ANNULER and OK string resources.
        requireView().findViewById<Button>(R.id.shop_bonus_close).text = mNfo?.getString("btnQuit") ?: getString(R.string.ANNULER)
        requireView().findViewById<Button>(R.id.shop_bonus_validate).text = mNfo?.getString("btnActive") ?: getString(R.string.OK)


        requireView().findViewById<TextView>(R.id.shop_bonus_title).typeface = U.getFontPacifico(context)
        requireView().findViewById<Button>(R.id.shop_bonus_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mOnShopBonusFragmentListener?.onBonusCancel()
                }
            })
        requireView().findViewById<Button>(R.id.shop_bonus_validate)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mOnShopBonusFragmentListener?.onBonusActivate(mCurrentBonusSelected)
                }
            })

        // Each key must parse as an Int, because toInt throws NumberFormatException otherwise; the
        // first entry in iteration order is checked and selected by default.
        val bonusList = mNfo?.getMapObject("bonusListText") ?: MapObject()
        if (!bonusList.isEmpty()) {
            var i = 0
            for ((key, _) in bonusList.entries) {
                val radio = RadioButton(context)
                // String concatenation calls toString on the Spanned from Html.fromHtml, so the
                // label keeps the text of "type-more" but not its formatting.
                radio.text = bonusList.getMap(key).getString("type-title") +
                        Html.fromHtml(bonusList.getMap(key).getString("type-more"))
                requireView().findViewById<RadioGroup>(R.id.shop_bonus_choice).addView(radio)
                if (i == 0) {
                    radio.isChecked = true
                    mCurrentBonusSelected = key.toInt()
                }

                radio.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mCurrentBonusSelected = key.toInt()
                    }
                })
                i++
            }
        }
            // Runs on a global layout of the scroll area, when measured heights and screen
            // positions are available.
            U.addOnGlobalLayoutListener(
                requireView().findViewById<ScrollView>(R.id.shop_bonus_choice_scroll),
                object : Runnable {
                    override fun run() {
                        val location = Rect()
                        requireView().findViewById<RelativeLayout>(R.id.shop_bonus_button)
                            .getGlobalVisibleRect(location)
                        val buttonHeight: Int = U.DPToPixel(48).toInt()
                        // The scroll area is shrunk when the button bar's visible top is at or
                        // above the screen top, or when the bar is shorter than 48 dp.
                        if (location.top <= 0 || requireView().findViewById<View>(R.id.shop_bonus_button).height
                            < buttonHeight
                        ) {
                            val layoutParams =
                                requireView().findViewById<View>(R.id.shop_bonus_choice_scroll)
                                    .layoutParams
                            // For example, if the content is 1000 px, U.DPToPixel(48) gives 96,
                            // the description is 200 px, the title is 100 px and margin_5 is 10
                            // px, then the height is 1000 - (96 + 200 + 100 + 80) = 524 px.
                            layoutParams.height = mContentView.height - (
                                    buttonHeight
                                            + requireView().findViewById<View>(R.id.shop_bonus_desc).height
                                            + requireView().findViewById<View>(R.id.shop_bonus_title).height
                                            + resources.getDimensionPixelSize(R.dimen.margin_5) * 8)
                        }
                    }
                })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Fails at attach time when the context does not implement the listener, so the button
        // callbacks always have a host to call.
        if (context !is OnShopBonusFragmentListener) {
            throw RuntimeException("$context doit implémenter OnShopBonusFragmentListener")
        }
        mOnShopBonusFragmentListener = context
    }

    fun setNfo(nfo: MapObject) {
        mNfo = nfo
    }

    interface OnShopBonusFragmentListener {
        fun onBonusCancel()
        fun onBonusActivate(bonusId: Int)
    }
}
