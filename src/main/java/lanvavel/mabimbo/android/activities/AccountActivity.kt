/*
 * Shows the user's account settings, lets the user edit them and saves them through an
 * AccountModel whose callbacks this activity implements. onCreate inflates the form template 100
 * ms later and starts a load. onLoad(response) fills the views and keeps a baseline copy of the
 * account. Toggle, radio, spinner and date listeners write straight into mAccount, while text
 * fields are read only at save time by changeEditData. onValidAction saves: a changed email first
 * goes through checkEmail and onCheckEmail, then the password check and update run, and onUpdate
 * reloads on success. The reset, close, vacation and sponsor actions open dialogs, and their
 * callbacks report the server's answer.
 */
package lanvavel.mabimbo.android.activities

import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.ToggleButton

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.AccountVacationFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.models.AccountModel
import lanvavel.mabimbo.android.models.Entities.Account
import lanvavel.mabimbo.android.old.lib.Global

class AccountActivity: ApplicationActivity(), AccountModel.OnAccountModelListener {

	/**
	 * The edited account, set only in onLoad(response) and then changed by the view listeners and
	 * changeEditData. Code that reads it assumes a load has already completed.
	 */
	private lateinit var mAccount: Account
	/**
	 * Baseline from the last load, rebuilt on every reload. It is never edited, so comparing
	 * against it shows what the user changed.
	 */
	private lateinit var mAccountDefault: Account
	/**
	 * Taken from the nested "canSponsor" object. When it is false, mSponsorError holds that
	 * object's "error" code, which onSponsorFriend compares with the companion constants.
	 */
	private var mCanSponsor = false
	var mModel: AccountModel = AccountModel(this)

	/**
	 * Parallel to the country spinner's rows. Row 0 is a blank entry with id 0, so row i maps to
	 * mCountriesId[i].
	 */
	private val mCountriesId: MutableList<Int> = mutableListOf()
	private var mSponsorError: String = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_account)

		addHistory()
		// mCanFinishLoad is cleared before onLoad() and set back to true by the callbacks just
		// before they call onLoadFinish().
		mCanFinishLoad = false
		onLoad()

		val scrollView: ScrollView = findViewById(R.id.account_scroll)
		val handler = Handler()
		// The template is added to the scroll view inside this delayed block, and the model load
		// starts only after that, so onLoad(response) finds the template's views.
		handler.postDelayed({
			val inflater: LayoutInflater = layoutInflater
			scrollView.addView(inflater.inflate(R.layout.template_account, mRootView as ViewGroup, false))

			findViewById<EditText>(R.id.account_birthday).setOnClickListener {
				// DatePickerDialog months are zero-based, so the stored 1–12 month is lowered by
				// one here and raised again in pDateSetListener.
				val datePickerDialog = DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, pDateSetListener, mAccount.birthyear, mAccount.birthmonth - 1, mAccount.birthday)
				datePickerDialog.show()
			}

			mModel = AccountModel(this)
			// The answer arrives in onLoad(response).
			mModel.load()
		}, 100)

		showValidButton()
	}

	override fun onLoad(response: JSONMap) {
		mAccount = Account(response)
		// This copy is the baseline. onValidAction compares the email against it, and
		// mModel.update receives it next to the edited account. copy() leaves out the birth date
		// (see Account), so it is copied too.
		mAccountDefault = mAccount.copy().also { it.birthday = mAccount.birthday; it.birthmonth = mAccount.birthmonth; it.birthyear = mAccount.birthyear }
		mCanSponsor = response.getJsonMapObject("canSponsor").getBoolean("canSponsor")
		if (!mCanSponsor){
			mSponsorError = response.getJsonMapObject("canSponsor").getString("error")
		}

		// Builds the names and mCountriesId together, after the blank first row. For example,
		// countries with ids 5 and 9 give ids [0, 5, 9]. An account country of 9 then selects row
		// 2, and an unknown country stays on row 0.
		val countries: MutableList<MapObject> = response.getListMapObject("countries").toMutableList()
		val countriesName: MutableList<String> = mutableListOf()
		var i = 1
		var curCountry = 0
		countriesName.add("")
		mCountriesId.clear()
		mCountriesId.add(0)
		for (jsonCountry: MapObject in countries){
			mCountriesId.add(jsonCountry.getInt("id_pays"))
			countriesName.add(jsonCountry.getString("nom"))

			if (jsonCountry.getInt("id_pays") == mAccount.country){
				curCountry = i
			}

			i++
		}

		val spinnerAdapter: ArrayAdapter<String> = ArrayAdapter(this, R.layout.spinner_list_item_center, countriesName)
		findViewById<AppCompatSpinner>(R.id.account_country).adapter = spinnerAdapter
		findViewById<AppCompatSpinner>(R.id.account_country).setSelection(curCountry)

		// The sex radio group's first child stands for male and its second for female.
		if (mAccount.isMale) {
			(findViewById<RadioGroup>(R.id.account_sex).getChildAt(0) as? RadioButton)?.isChecked = true
		} else {
			(findViewById<RadioGroup>(R.id.account_sex).getChildAt(1) as? RadioButton)?.isChecked = true
		}

		findViewById<EditText>(R.id.account_first_name).setText(mAccount.firstname)
		findViewById<EditText>(R.id.account_last_name).setText(mAccount.lastname)
		// A cp of -1 means no postal code and shows as an empty field. changeEditData turns a
		// blank field back into -1.
		findViewById<EditText>(R.id.account_cp).setText(if (mAccount.cp == -1) "" else mAccount.cp.toString())
		findViewById<EditText>(R.id.account_city).setText(mAccount.city)
		findViewById<EditText>(R.id.account_address).setText(mAccount.address)
		findViewById<EditText>(R.id.account_forum_sign).setText(mAccount.sign)
		findViewById<EditText>(R.id.account_forum_site).setText(mAccount.webSite)
		findViewById<EditText>(R.id.account_id_email).setText(mAccount.email)

		// The privacy toggles are checked when the matching permission is denied
		findViewById<ToggleButton>(R.id.account_email).isChecked = mAccount.canReceiveMpAlert
		findViewById<ToggleButton>(R.id.account_partner).isChecked = mAccount.canReceivePartnerAd
		findViewById<ToggleButton>(R.id.account_private_message).isChecked = !mAccount.allowMp
		findViewById<ToggleButton>(R.id.account_coms).isChecked = !mAccount.allowCom
		findViewById<ToggleButton>(R.id.account_age).isChecked = !mAccount.allowAge
		findViewById<ToggleButton>(R.id.account_show_sex).isChecked = !mAccount.allowSex
		findViewById<ToggleButton>(R.id.account_parade).isChecked = mAccount.canGoToFinalParade
		findViewById<ToggleButton>(R.id.account_auto).isChecked = mAccount.isAutoConnect
		displayDate()

		// Listeners are attached after the views hold the loaded values. On a reload they are
		// already attached, but every mapping is its own inverse (for example allowMp = !isChecked
		// with isChecked = !allowMp), so they write the same values back.
		changeAccount()

		mCanFinishLoad = true
		onLoadFinish()
	}

	/**
	 * Any one of the five update flags counts as success. Success reloads, which resets the
	 * baseline to what the server now holds.
	 */
	override fun onUpdate(response: JSONMap) {
		mCanFinishLoad = true
		onLoadFinish()

		if (response.getBoolean("updateProfil") ||
				response.getBoolean("updateForum") ||
				response.getBoolean("updateParade") ||
				response.getBoolean("updateEmail") ||
				response.getBoolean("updatePassword")){
			success(R.string.COMPTE_UPDATE_SUCCESS)

			if (response.getBoolean("updateEmail")){
				// The new email is stored under "email" in the private "bimboMobile" preferences.
				val sharedPref: SharedPreferences = getSharedPreferences("bimboMobile", Context.MODE_PRIVATE)
				val editor: SharedPreferences.Editor = sharedPref.edit()
				editor.putString("email", mAccount.email).apply()
			}

			mModel.load()
		} else {
			error(R.string.COMPTE_UPDATE_FAIL)
		}
	}

	/**
	 * Continues the save that onValidAction started when the email changed. The form is read
	 * again, then the same password check and update run as on the unchanged-email path. On
	 * failure, only the MAIL_USED and MAIL_INVALID codes show a message.
	 */
	override fun onCheckEmail(response: JSONMap) {
		if (response.getBoolean("checkEmail")) {
			changeEditData()
			if (checkPassword()){
				// A false result from update is reported as there being nothing to update.
				if (!mModel.update(mAccount, mAccountDefault)){
					error(R.string.COMPTE_UPDATE_NOTHING)
				}
			} else {
				mCanFinishLoad = true
				onLoadFinish()
			}
		} else {
			mCanFinishLoad = true
			onLoadFinish()

			if (response.getString("errorEmail") == AccountModel.MAIL_USED){
				error(R.string.COMPTE_ERROR_EMAIL_USED)
			} else if (response.getString("errorEmail") == AccountModel.MAIL_INVALID){
				error(R.string.COMPTE_ERROR_EMAIL_INVALID)
			}
		}
	}

	override fun onCloseAccount(response: JSONMap) {
		if (response.getBoolean("close")) {
			success(R.string.COMPTE_POPUP_CLOSE_SUCCESS)
		} else {
			error(R.string.COMPTE_POPUP_CLOSE_FAIL)
		}
	}

	/**
	 * On success, clears the cached images at the three Global URLs, clears mBimbo and resets the
	 * tutorial. Closing the dialog then leaves through goBack(). On failure, shows the server's
	 * "errorReset" text.
	 */
	override fun onResetAccount(response: JSONMap) {
		if (response.getBoolean("reset")){
			mImage.invalidate(Global.getUrlBimbo())
			mImage.invalidate(Global.getUrlBoyfriend())
			mImage.invalidate(Global.getUrlPet())
			mBimbo.clear()

			Tutorial.getInstance(this).reset()

			SimpleFragment.getInstances("", getString(R.string.COMPTE_POPUP_RESET_SUCCESS)).apply {
				hasSuccess()
				setPadding(true)
				setOnClickCloseListener {
					it?.dismiss()
					goBack()
				}
			}.show(supportFragmentManager)

		} else {
			error(response.getString("errorReset"))
		}
	}

	override fun onGoToVacation(response: JSONMap) {
		// "vacation" is the tag that onGoToVacation(view) uses when it shows this dialog.
		val vacationFragment: AccountVacationFragment? = supportFragmentManager.findFragmentByTag("vacation") as? AccountVacationFragment
		vacationFragment?.dismiss()

		if (response.getBoolean("goToVacation")){
			SimpleFragment.getInstances("", getString(R.string.COMPTE_POPUP_VACATION_SUCCESS)).apply {
				hasSuccess()
				setPadding(true)
				setOnClickCloseListener {
					goToHome()
				}
			}.show(supportFragmentManager)
		} else {
			error(R.string.COMPTE_POPUP_VACATION_FAIL)
		}
	}

	/**
	 * Reads the text fields into mAccount first, so the email comparison sees what the user typed.
	 */
	override fun onValidAction(view: View?) {
		changeEditData()

		// A changed email must be checked by the server first, and saving resumes in onCheckEmail.
		// Otherwise the password is checked and update is sent at once.
		if (mAccount.email != mAccountDefault.email){
			mCanFinishLoad = false
			onLoad()
			mModel.checkEmail(mAccount)
		} else {
			if (checkPassword()){
				if (!mModel.update(mAccount, mAccountDefault)){
					error(R.string.COMPTE_UPDATE_NOTHING)
				}
			}
		}
	}

	/**
	 * The sponsor error codes are checked in order, and an unknown code leaves the description
	 * empty.
	 */
	fun onSponsorFriend(view: View){
		val desc: String = if (mCanSponsor){
			// Uses mBimbo.userId as the format argument of the first info string.
			getString(R.string.COMPTE_POPUP_SPONSOR_INFO1, mBimbo.userId) + "\n\n" + getString(R.string.COMPTE_POPUP_SPONSOR_INFO2)
		} else if (mSponsorError == SPONSOR_EMAIL_VALID){
			getString(R.string.COMPTE_POPUP_SPONSOR_MAIL)
		} else if (mSponsorError == SPONSOR_LIMIT){
			getString(R.string.COMPTE_POPUP_SPONSOR_LIMIT)
		} else if (mSponsorError == SPONSOR_LEVEL_LIMIT){
			getString(R.string.COMPTE_POPUP_SPONSOR_LEVEL)
		} else {
			""
		}

		SimpleValidFragment.getInstances(getString(R.string.COMPTE_ACTION_SPONSOR), desc).apply {
			setDescriptionSelectable(true)
		}.show(supportFragmentManager)
	}

	fun onGoToVacation(view: View){
		AccountVacationFragment().show(supportFragmentManager, "vacation")
	}

	fun onGoToVacationValidate(view: View){
		// The result arrives in onGoToVacation(response), which also dismisses the vacation
		// dialog.
		mModel.goToVacation()
	}

	fun onResetAccount(view: View){
		// Asks for confirmation, and only the OK button calls resetAccount. Both buttons dismiss
		// the dialog.
		SimpleOkCancelFragment.getInstances(
				getString(R.string.COMPTE_POPUP_RESET_TITLE),
				getString(R.string.COMPTE_POPUP_RESET_INFO),
				getString(R.string.COMPTE_POPUP_RESET_BUTTON),
				getString(R.string.ANNULER)
		).apply {
			setOnSimpleOkCancelFragmentListener(object : SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener {
                override fun onValidButton(fragment: SimpleOkCancelFragment) {
                    mModel.resetAccount()
                    fragment.dismiss()
                }

                override fun onCancelButton(fragment: SimpleOkCancelFragment) {
                    fragment.dismiss()
                }
            })
		}.show(supportFragmentManager)
	}

	fun onCloseAccount(view: View){
		// Asks for confirmation, and only the OK button calls closeAccount. The answer comes back
		// in onCloseAccount(response).
		SimpleOkCancelFragment.getInstances(
				getString(R.string.COMPTE_POPUP_CLOSE_TITLE),
				getString(R.string.COMPTE_POPUP_CLOSE_INFO),
				getString(R.string.COMPTE_POPUP_CLOSE_BUTTON),
				getString(R.string.ANNULER)
		).apply {
			setOnSimpleOkCancelFragmentListener(object : SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener {
                override fun onValidButton(fragment: SimpleOkCancelFragment) {
                    mModel.closeAccount()
                    fragment.dismiss()
                }

                override fun onCancelButton(fragment: SimpleOkCancelFragment) {
                    fragment.dismiss()
                }
            })
		}.show(supportFragmentManager)

	}

	/**
	 * Converts the picker's zero-based month back to 1–12. For example, picking 5 March 1990 gives
	 * monthOfYear 2, which is stored as 3.
	 */
	val pDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
		mAccount.birthyear = year
		mAccount.birthmonth = monthOfYear + 1
		mAccount.birthday = dayOfMonth
		displayDate()
	}

	/**
	 * Pads day and month to two digits, puts them into the DATE_FORMAT string's dd, MM and yyyy
	 * slots, and turns '-' into '/'. For example, with a format of dd-MM-yyyy, day 5, month 3 and
	 * year 1990 show as 05/03/1990.
	 */
	private fun displayDate(){
		val day: String = if (mAccount.birthday < 10) {
			"0" + mAccount.birthday
		} else {
			mAccount.birthday.toString()
		}
		val month: String = if (mAccount.birthmonth < 10) {
			"0" + mAccount.birthmonth
		} else {
			mAccount.birthmonth.toString()
		}
		val year: String = mAccount.birthyear.toString()

		findViewById<EditText>(R.id.account_birthday).setText(
				getString(R.string.DATE_FORMAT).replace("dd", day).replace("MM", month).replace("yyyy", year).replace("-", "/")
		)
	}

	/**
	 * Wires the non-text controls to mAccount so each change is stored at once. Text fields are
	 * read only by changeEditData.
	 */
	private fun changeAccount(){
		// COUNTRY
		findViewById<AppCompatSpinner>(R.id.account_country).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
				// Position i indexes mCountriesId, so the blank row sets the country to 0.
				mAccount.country = mCountriesId[i]
			}

			override fun onNothingSelected(adapterView: AdapterView<*>?) {
				mAccount.country = 0
			}
		}

		// GENDER
		findViewById<RadioGroup>(R.id.account_sex).setOnCheckedChangeListener { _, _ ->
			mAccount.isMale = findViewById<RadioGroup>(R.id.account_sex).findViewById<RadioButton>(R.id.account_sex_m).isChecked
		}

		// NOTIF
		findViewById<ToggleButton>(R.id.account_email).setOnCheckedChangeListener { _, isChecked ->
			mAccount.canReceiveMpAlert = isChecked
		}

		// SEND AD
		findViewById<ToggleButton>(R.id.account_partner).setOnCheckedChangeListener { _, isChecked ->
			mAccount.canReceivePartnerAd = isChecked
		}

		// ALLOW MP
		findViewById<ToggleButton>(R.id.account_private_message).setOnCheckedChangeListener { _, isChecked ->
			mAccount.allowMp = !isChecked
		}

		// ALLOW COM
		findViewById<ToggleButton>(R.id.account_coms).setOnCheckedChangeListener { _, isChecked ->
			mAccount.allowCom = !isChecked
		}

		// ALLOW AGE
		findViewById<ToggleButton>(R.id.account_age).setOnCheckedChangeListener { _, isChecked ->
			mAccount.allowAge = !isChecked
		}

		// ALLOW SEX
		findViewById<ToggleButton>(R.id.account_show_sex).setOnCheckedChangeListener { _, isChecked ->
			mAccount.allowSex = !isChecked
		}

		// PARADE
		findViewById<ToggleButton>(R.id.account_parade).setOnCheckedChangeListener { _, isChecked ->
			mAccount.canGoToFinalParade = isChecked
		}

		// AUTO CONNECT
		findViewById<ToggleButton>(R.id.account_auto).setOnCheckedChangeListener { _, isChecked ->
			mAccount.isAutoConnect = isChecked
		}
	}

	/**
	 * trim { it <= ' ' } strips spaces and control characters from both ends of every field,
	 * including the three password fields.
	 */
	private fun changeEditData(){
		mAccount.firstname = findViewById<EditText>(R.id.account_first_name).text.toString().trim { it <= ' ' }
		mAccount.lastname = findViewById<EditText>(R.id.account_last_name).text.toString().trim { it <= ' ' }
        // A blank postal code becomes -1, the same value that onLoad shows as an empty field.
        mAccount.cp = findViewById<EditText>(R.id.account_cp).text.toString().trim { it <= ' ' }.run { if (this.isNotBlank()) this.toInt() else -1 }
		mAccount.city = findViewById<EditText>(R.id.account_city).text.toString().trim { it <= ' ' }
		mAccount.address = findViewById<EditText>(R.id.account_address).text.toString().trim { it <= ' ' }
		mAccount.sign = findViewById<EditText>(R.id.account_forum_sign).text.toString().trim { it <= ' ' }
		mAccount.webSite = findViewById<EditText>(R.id.account_forum_site).text.toString().trim { it <= ' ' }
		mAccount.email = findViewById<EditText>(R.id.account_id_email).text.toString().trim { it <= ' ' }
		mAccount.pwdOld = findViewById<EditText>(R.id.account_id_password_old).text.toString().trim { it <= ' ' }
		mAccount.pwdNew = findViewById<EditText>(R.id.account_id_password_new).text.toString().trim { it <= ' ' }
		mAccount.pwdConfirm = findViewById<EditText>(R.id.account_id_password_confirm).text.toString().trim { it <= ' ' }
	}

	/**
	 * Shows the error message for a failing password code from Account.hasUpdatePassword and
	 * returns whether saving may go on. PWD_VALID and PWD_NO_UPDATE pass, and any code not listed
	 * fails without a message.
	 */
	private fun checkPassword(): Boolean {
		return when (val hasUpdatePassword: Int = mAccount.hasUpdatePassword()){
			Account.PWD_VALID, Account.PWD_NO_UPDATE -> true
			Account.PWD_INVALID -> {
				error(R.string.COMPTE_UPDATE_PWD_FAIL)
				false
			}
			Account.PWD_NO_EQUALS -> {
				error(R.string.COMPTE_ERROR_PWD_DIFFERENT_CONFIRM)
				false
			}
			Account.PWD_OLD_EQUALS_NEW -> {
				error(R.string.COMPTE_ERROR_PWD_SAME_OLD)
				false
			}
			Account.PWD_SPACE -> {
				error(R.string.COMPTE_ERROR_PWD_SPACE)
				false
			}
			Account.PWD_TOO_SHORT -> {
				error(R.string.COMPTE_ERROR_PWD_SHORT)
				false
			}
			else -> {
				false
			}
		}
	}

	/**
	 * Sponsor error codes from the server, matched against mSponsorError in onSponsorFriend.
	 */
	companion object {
		private val SPONSOR_EMAIL_VALID = "EMAIL_VALIDE"
		private val SPONSOR_LIMIT = "SPONSOR_LIMIT"
		private val SPONSOR_LEVEL_LIMIT = "NIVEAU_4"
	}
}
