/*
 * Lists properties the player can rent or buy, and lets them sell or leave the one they hold,
 * showing each server answer in a dialog. onCreate asks ImmoModel for the page, and onRefreshPage
 * rebuilds the immos list from the response and hands it to ImmoAdapter. Tapping an item opens a
 * dialog chosen from house, isOwner and isRenter, and its buttons call rent, buy, sell or leave on
 * the model. The model's callbacks show a success dialog, whose close refreshes the page again, or
 * pass the error code to onError. Taps index into immos, so they depend on onRefreshPage having
 * filled it.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.ImmoAdapter
import lanvavel.mabimbo.android.adapters.ImmoAdapter.OnImmoAdapterListener
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment.OnSimpleValidFragmentListener
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.models.Entities.Immo
import lanvavel.mabimbo.android.models.ImmoModel
import lanvavel.mabimbo.android.models.ImmoModel.OnImmoModelListener

import kotlin.math.abs

class ImmoActivity : ApplicationActivity(), OnImmoModelListener, OnImmoAdapterListener, OnSimpleOkCancelFragmentListener, OnSimpleValidFragmentListener {

    /**
     * Id of the held property, set by onRefreshPage and made non-negative there; onClickImmoItem
     * treats 0 as holding none.
     */
    private var house: Int = 0
    private var isOwner: Boolean = false
    private var isRenter: Boolean = false
    private val model: ImmoModel
    private val adapter: ImmoAdapter
    private val immos: MutableList<Immo>
    /**
     * Index into immos of the last tapped item. It stays -1 until a tap, and the dialog callbacks
     * check for that before calling the model.
     */
    private var positionItemSelected: Int = -1

    /**
     * Model and adapter are built with this activity as their listener. immos is one list that is
     * cleared and refilled on every refresh, never replaced.
     */
    init {
        this.model = ImmoModel(this)
        this.adapter = ImmoAdapter(this)
        this.immos = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_immo)

        // The answer comes back through onRefreshPage, which fills the adapter that is attached to
        // the RecyclerView below.
        model.refreshPage()

        val immoListView = findViewById<RecyclerView>(R.id.immo_list)
        immoListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        immoListView.adapter = adapter
        mHelpKey = "estate-agent"
        addHistory()
    }

    override fun onRefreshPage(response: JSONMap) {
        // These are parallel lists read with the same index. The loop runs to title.size, so each
        // list must be at least that long.
        val ids = response.getListInt("id")
        val bas = response.getListInt("getBa")
        val level = response.getListInt("level")
        val priceLoc = response.getListInt("location")
        val priceBuy = response.getListInt("price")
        val priceSell = response.getListInt("sellingPrice")
        val title = response.getListString("type")
        this.isRenter = response.getBoolean("isRenter")
        this.isOwner = response.getBoolean("isOwner")
        house = response.getInt("house")
        // A negative id is flipped to positive, for example -12 becomes 12, so the id compares
        // equal to an immo id in onClickImmoItem.
        house = if (house < 0) abs(house) else house

        adapter.setHouseId(house)
        adapter.setOwner(isOwner)
        adapter.setRenter(isRenter)

        // Cleared so that a refresh after an action replaces the entries instead of adding
        // duplicates.
        immos.clear()

        val size = title.size
        for (i in 0 until size) {
            val id = ids[i]
            // Id 3 looks up drawable/immo_appart_3. getIdentifier returns 0 when no such drawable
            // exists.
            val imageId = this.resources.getIdentifier("drawable/immo_appart_$id", null, packageName)
            val immo = Immo()
            immo.title = title[i]
            immo.id = id
            immo.level = level[i]
            immo.priceBuy = priceBuy[i]
            immo.priceLoc = priceLoc[i]
            immo.priceSell = priceSell[i]
            immo.winBA = bas[i]
            immo.imageResId = imageId
            immos.add(immo)
        }

        adapter.setImmos(immos)

        if (Tutorial.hasTuto(this)) {
            val tutorial = Tutorial.getInstance(this)
            // At tutorial level 40 the end button is highlighted, and its click advances the
            // tutorial and opens ObjectiveActivity.
            if (tutorial.level == 40) {
                val objective = findViewById<RelativeLayout>(R.id.immo_end_button)
                tutorial.setStopTuto().setView(objective).setOnActionClickListener(View.OnClickListener {
                    tutorial.next(this@ImmoActivity)
                    goTo(ObjectiveActivity::class.java)
                }).show(supportFragmentManager)
            }
        }
    }

    /**
     * A success advances the tutorial from level 39, the step in onClickImmoItem that offers
     * renting only. The success dialog's close listener then reloads the page.
     */
    override fun onRent(response: JSONMap) {
        if (response.getBoolean("rent")) {

            if (Tutorial.hasTuto(this)) {
                val tutorial = Tutorial.getInstance(this)
                if (tutorial.level == 39) {
                    tutorial.next()
                }
            }

            // OnClickCloseListener refreshes the page before dismissing, so the list and house
            // status reflect the completed rent.
            SimpleFragment.getInstances(getString(R.string.INFORMATION), response.getString("successTxt"))
                    .setPaddingLeftRight(true)
                    .setOnClickCloseListener(OnClickCloseListener())
                    .show(supportFragmentManager)
        } else {
            val errorCode = response.getInt("error")
            val errorMessage = response.getString("errorTxt")
            onError(errorCode, errorMessage)
        }
    }

    /**
     * Follows the same success and error path as onRent, but with no tutorial step and with
     * setPadding instead of setPaddingLeftRight.
     */
    override fun onBuy(response: JSONMap) {
        if (response.getBoolean("buy")) {
            SimpleFragment.getInstances(getString(R.string.INFORMATION), response.getString("successTxt"))
                    .setPadding(true)
                    .setOnClickCloseListener(OnClickCloseListener())
                    .show(supportFragmentManager)
        } else {
            val errorCode = response.getInt("error")
            val errorMessage = response.getString("errorTxt")
            onError(errorCode, errorMessage)
        }
    }

    override fun onSell(response: JSONMap) {
        if (response.getBoolean("sell")) {
            SimpleFragment.getInstances(getString(R.string.INFORMATION), response.getString("successTxt"))
                    .setPaddingLeftRight(true)
                    .setOnClickCloseListener(OnClickCloseListener())
                    .show(supportFragmentManager)
        } else {
            onError(response.getInt("error"), response.getString("errorTxt"))
        }
    }

    override fun onLeave(response: JSONMap) {
        if (response.getBoolean("leave")) {
            SimpleFragment.getInstances(getString(R.string.INFORMATION), response.getString("successTxt"))
                    .setPaddingLeftRight(true)
                    .setOnClickCloseListener(OnClickCloseListener())
                    .show(supportFragmentManager)
        } else {
            onError(response.getInt("error"), response.getString("errorTxt"))
        }
    }

    /**
     * A lack of money goes to noMoney with the buy button label. Three other known codes show the
     * server's errorTxt, and any other code shows nothing. These dialogs set no close listener, so
     * closing them does not refresh the page.
     */
    private fun onError(errorCode: Int, errorMessage: String) {
        if (errorCode == ImmoModel.ERROR_NOT_MONEY) {
            noMoney(getString(R.string.IMMO_BUY_BTN))
        } else if (errorCode == ImmoModel.ERROR_NOT_LEVEL) {
            SimpleFragment.getInstances(getString(R.string.INFORMATION), errorMessage).setPaddingLeftRight(true).show(supportFragmentManager)
        } else if (errorCode == ImmoModel.ERROR_NOT_BUY) {
            SimpleFragment.getInstances(getString(R.string.INFORMATION), errorMessage).setPaddingLeftRight(true).show(supportFragmentManager)
        } else if (errorCode == ImmoModel.ERROR_ALREADY_DAY) {
            SimpleFragment.getInstances(getString(R.string.INFORMATION), errorMessage).setPaddingLeftRight(true).show(supportFragmentManager)
        }
    }

    /**
     * With no house, the rent or buy dialog opens. Tapping the held property opens a sell or leave
     * confirmation, and tapping any other property says one is already held. If the held id
     * matches but neither isOwner nor isRenter is set, nothing is shown.
     */
    override fun onClickImmoItem(position: Int) {
        positionItemSelected = position

        if (house == 0) {
            var immoFragment: SimpleOkCancelFragment? = null
            if (Tutorial.hasTuto(this)) {

                val tutorial = Tutorial.getInstance(this)
                // At tutorial step 39, noCancel is applied to the buy choice, which sits on the
                // cancel button.
                if (tutorial.level == 39) {
                    // The rent label goes on the OK button, which leads to onValidButton, and the
                    // buy label on the cancel button, which leads to onCancelButton.
                    immoFragment = SimpleOkCancelFragment.getInstances(immos[position].title, "", getString(R.string.IMMO_RENT_BTN), getString(R.string.IMMO_BUY_BTN))
                    immoFragment!!.noCancel().setPaddingLeftRight(true)
                } else {
                    immoFragment = SimpleOkCancelFragment.getInstances(immos[position].title, "", getString(R.string.IMMO_RENT_BTN), getString(R.string.IMMO_BUY_BTN))
                    immoFragment!!.setPaddingLeftRight(true)
                }

            } else {
                immoFragment = SimpleOkCancelFragment.getInstances(immos[position].title, "", getString(R.string.IMMO_RENT_BTN), getString(R.string.IMMO_BUY_BTN))
                immoFragment!!.setPaddingLeftRight(true)
            }

            // The tag lets onValidButton and onCancelButton find this dialog and dismiss it.
            immoFragment?.show(supportFragmentManager, "immoFragment")

        } else if (immos[position].id == house) {

            if (isOwner) {
                // The owner gets the sell text and the renter the leave text. Confirming reaches
                // onSimpleValidFragmentClickButton.
                val simpleValidFragment = SimpleValidFragment.getInstances(getString(R.string.IMMO_LEAVE_TITLE), getString(R.string.IMMO_SELL_INFOS), getString(R.string.OUI))
                simpleValidFragment.setPaddingLeftRight(true).show(supportFragmentManager)
            } else if (isRenter) {
                val simpleValidFragment = SimpleValidFragment.getInstances(getString(R.string.IMMO_LEAVE_TITLE), getString(R.string.IMMO_LEAVE_INFOS), getString(R.string.OUI))
                simpleValidFragment.setPaddingLeftRight(true).show(supportFragmentManager)
            }
        } else {
            SimpleFragment.getInstances(getString(R.string.IMMO_CHOOSE_APPART), getString(R.string.IMMO_ALREADY_APPART))
                    .setPaddingLeftRight(true).show(supportFragmentManager)
        }
    }

    /**
     * The OK button is the rent action. The guard skips the model call if no item has been tapped
     * yet, but the dialog is still dismissed by its tag.
     */
    override fun onValidButton(fragment: SimpleOkCancelFragment) {
        if (positionItemSelected > -1) {
            model.rent(immos[positionItemSelected].id)
        }

        val immoFragment = supportFragmentManager.findFragmentByTag("immoFragment")
        if (immoFragment is PopupFragment) {
            immoFragment.dismiss()
        }
    }

    /**
     * The cancel button is the buy action, with the same guard and dismissal as onValidButton.
     */
    override fun onCancelButton(fragment: SimpleOkCancelFragment) {
        if (positionItemSelected > -1) {
            model.buy(immos[positionItemSelected].id)
        }

        val immoFragment = supportFragmentManager.findFragmentByTag("immoFragment")
        if (immoFragment is PopupFragment) {
            immoFragment.dismiss()
        }
    }

    /**
     * isOwner is checked before isRenter, the same order used in onClickImmoItem, so the action
     * matches the text the dialog showed.
     */
    override fun onSimpleValidFragmentClickButton() {
        if (isOwner) {
            model.sell()
        } else if (isRenter) {
            model.leave()
        }
    }

    /**
     * Declared inner so it can reach the model. It is attached only to the success dialogs of
     * rent, buy, sell and leave.
     */
    inner class OnClickCloseListener : PopupFragment.OnClickCloseListener {

        override fun onClickClose(popupFragment: PopupFragment) {
            model.refreshPage()
            popupFragment.dismiss()
        }
    }
}
