/*
 * Shows a list of clinic operations loaded through the model and lets the user run one of them.
 * onCreate sets up the list and requests data, and onGetData turns the response into Clinical
 * items for the adapter. A tap on an available item stores its index in positionValid, then either
 * opens a confirmation dialog or asks the model for the psy data. Confirming runs the operation
 * for that index, and onValidOperation reports the outcome. positionValid is the state shared by
 * these steps, so the tap must happen before the confirmation and result callbacks.
 */
package lanvavel.mabimbo.android.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.ClinicalAdapter
import lanvavel.mabimbo.android.fragments.dialog.PsyFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ClinicalModel
import lanvavel.mabimbo.android.models.Entities.Clinical

class ClinicalActivity : ApplicationActivity(), ClinicalModel.OnClinicalModelListener,
ClinicalAdapter.OnClinicalAdapterListener, SimpleValidFragment.OnSimpleValidFragmentListener {

    /**
     * The activity passes itself to the model, and it implements the model's listener interface.
     */
    private val model: ClinicalModel = ClinicalModel(this)
    private val clinicalDataList: MutableList<Clinical> = ArrayList()
    /**
     * Index of the last available item tapped. The confirmation and result callbacks read it, and
     * it starts at 0.
     */
    private var positionValid = 0
    private var adapter: ClinicalAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinical)
        mHelpKey = "hospital"

        val clinicalList = findViewById<View>(R.id.clinical_list) as RecyclerView
        clinicalList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // let attaches the new adapter to the RecyclerView and returns it, so the field and the
        // view hold the same instance.
        this.adapter = ClinicalAdapter().let {
            clinicalList.adapter = it
            it
        }

        this.addHistory()
        if (this.mBimbo.isSick) {
            this.sick()
        }

        // Get donnée sur la clinique
        this.model.getData()
    }


    override fun onGetData(response: JSONMap) {
        with(response) {
            val names = getListString("name")
            val informations = getListString("information")
            val descriptions = getListString("description")
            val images = getListString("picture")
            // The lists are parallel and matched by index, and names decides the count. With 3
            // names but only 2 prices, building the item at index 2 throws.
            val ids = getListInt("id")
            val bas = getListInt("ba")
            val prices = getListInt("price")
            val availables = getListBool("isAvailable")

            // Clearing first makes a repeated response replace the items instead of appending
            // them.
            this@ClinicalActivity.clinicalDataList.clear()
            this@ClinicalActivity.clinicalDataList.addAll(object : ArrayList<Clinical>() {
                init {
                    names.indices.map { index ->
                        Clinical(ids[index], names[index], images[index], informations[index], descriptions[index], bas[index], prices[index], availables[index])
                    }.forEach {add(it)}
                }
            })
            // The adapter gets the activity's own list, so the isAvailable change made later in
            // onValidOperation is made on objects the adapter holds.
            this@ClinicalActivity.adapter?.setClinicalList(this@ClinicalActivity.clinicalDataList)
        }
    }

    override fun onValidOperation(response: JSONMap) {
        // Traitement de la fin d'une opération

        var msg = R.string.CLINIQUE_PSY_SUCCESS
        // On success the position picks the message: 0 gives the face text, 1 the boobs text, and
        // any other position the psy text.
        if (response.getBoolean("valid")) {
            this.clinicalDataList[this.positionValid].isAvailable = false
            msg = if (this.positionValid == 0) R.string.CLINIQUE_FACE_SUCCESS else if (this.positionValid == 1) R.string.CLINIQUE_BOOBS_SUCCESS else R.string.CLINIQUE_PSY_SUCCESS
        } else if (response.getString("valid") == "error_no_money") {
            msg = R.string.ERROR_NO_BO
        } else if (response.getString("valid") == "error_not_available") {
            msg = R.string.CLINIQUE_NOT_AVAILABLE
        } else {
            msg = R.string.CLINIQUE_NOT_AVAILABLE
        }

        // Afficher l'information
        SimpleFragment.getInstances(this.clinicalDataList[this.positionValid].name, this.getString(msg)).show(this.supportFragmentManager)
    }

    override fun onClickItem(position: Int) {
        //Clic sur un item de la liste

        // Si pas dispo
        if (!this.clinicalDataList[position].isAvailable) {
            SimpleFragment.getInstances(this.getString(R.string.INFORMATION), this.getString(R.string.CLINIQUE_NOT_AVAILABLE)).show(this.supportFragmentManager)
            return
        }

        this.positionValid = position
        //Si ce n'est pas psy
        if (position != 2) {
            // Ouvrir une fenetre supplemental
            SimpleValidFragment.getInstances(this.clinicalDataList[position].name, this.clinicalDataList[position].information, this.getString(R.string.EFFECTUER))
                    .setPadding(true).show(this.supportFragmentManager)
        } else {
            // Ouvrir la fenetre pour psy
            this.model.getPsy()
        }

    }

    override fun onPsy(response: JSONMap) {
        // Fenetre de psy

        val psyFragment = PsyFragment()
        this.updateToolbar()
        psyFragment.title = this.getString(R.string.CLINIQUE_PSY_TITLE) + " "
        psyFragment.info = this.getString(R.string.CLINIQUE_PSY_HEADER, response.getInt("psy"))

        // 3 cas
        if (response.hasKey("valid")) {
            if (response.getBoolean("valid")) {
                psyFragment.messageState = 1
                psyFragment.desc = this.getString(R.string.CLINIQUE_PSY_SUCCESS)
            } else {
                // A lack of money returns before the fragment is shown, so noMoney replaces the
                // psy dialog.
                if (response.getString("valid") == "error_no_money") {
                    this.noMoney(R.string.CLINIQUE_PSY_BUTTON_TITLE)
                    return
                }
                psyFragment.messageState = 2
                psyFragment.desc = this.getString(R.string.CLINIQUE_PSY_ENABLED_AVAILABLE)
            }
        } else {
            // The literal 50 in the description text is replaced by the price from the response,
            // and messageState keeps its default.
            psyFragment.desc = this.getString(R.string.CLINIQUE_PSY_DESCRIPTION)
                    .replace("50", response.getString("price"), false)
        }

        // goToPsy finds this dialog by the psyFragment tag.
        psyFragment.show(this.supportFragmentManager, "psyFragment")
    }

    @Suppress("UNUSED_PARAMETER")
    fun goToPsy(view: View) {
        // Fermer la fenetre
        val psyFragment = this.supportFragmentManager.findFragmentByTag("psyFragment") as? PsyFragment
        // With as? and ?., the dismiss does nothing when no fragment with that tag is attached.
        psyFragment?.dismiss()
        // Reserve in PSY
        this.model.goToPsy()
    }

    /**
     * TYPES is indexed by the position stored in onClickItem. Only positions other than 2 reach
     * this dialog.
     */
    override fun onSimpleValidFragmentClickButton() {
        // clic sur le bouton d'une fenetre supplemental
        this.model.runOperation(ClinicalModel.TYPES[this.positionValid])
    }
}
