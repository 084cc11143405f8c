/*
 * Shows one contact in a popup: avatar, name, level, playing days and a formatted ba value, then a
 * row of action icons whose visibility depends on the contact's state. The caller sets contact
 * before the view is built, and onViewCreated reads it once to fill the layout and wires each icon
 * to the matching method of OnContactInfoFragmentListener. onAttach requires the host context to
 * implement that interface. After attach, every click is forwarded to the host along with the
 * contact.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.models.Entities.Contact
import lanvavel.mabimbo.android.old.lib.U

class ContactInfoFragment : PopupFragment()
{
	/* ---------------------------------------------------- Variables ---------------------------------------------------- */

	private var mOnContactInfoFragmentListener: OnContactInfoFragmentListener? = null

	/**
	 * Read by onViewCreated, so it must be assigned before the view is created; later changes do
	 * not refresh the shown fields, though the click lambdas read this property at click time and
	 * pass whatever it holds then.
	 */
	var contact = Contact()

	/* ======================================================================================================================
	 *                                                      Overrides
	 * ====================================================================================================================== */

	/* ---------------------------------------------------- Lifecycle ---------------------------------------------------- */

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		super.onCreateView(inflater, container, savedInstanceState)

		// Places the contact layout in the popup; the method then returns the base class's
		// mContentView rather than anything returned from this call.
		addView(R.layout.fragment_contact_info, container, false)

		return mContentView
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// Disposition des elements de la vue ...

		Image.with(context)
			.load(contact.avatar)
			.into(getView().findViewById<ImageView>(R.id.contact_avatar))

		getView().findViewById<TextView>(R.id.contact_name).text = contact.name

		// Level and playing days go through format string resources with the number as the
		// argument; ba is first turned into text by U.stringForPricing.
		getView().findViewById<TextView>(R.id.contact_level).text = getString(R.string.NB_LEVEL, contact.level)

		getView().findViewById<TextView>(R.id.contact_day).text = getString(R.string.NB_JDJ, contact.playingDays)

		getView().findViewById<TextView>(R.id.contact_ba).text = getString(R.string.NB_BA, U.stringForPricing(contact.ba))

		// Titres

		val typeface = U.getFontPacifico(context)

		// The one Pacifico typeface object is applied to all four text fields.
		getView().findViewById<TextView>(R.id.contact_name).typeface = typeface

		getView().findViewById<TextView>(R.id.contact_level).typeface = typeface

		getView().findViewById<TextView>(R.id.contact_day).typeface = typeface

		getView().findViewById<TextView>(R.id.contact_ba).typeface = typeface

		// Gestion des actions

		if (contact.hasChallenge)
		{
			// A pending challenge takes priority over the blacklist flag: blacklist, whitelist and
			// challenge are shown while write and delete are hidden. Only this branch touches
			// write and delete; the other two branches leave them as the layout set them.
			getView().findViewById<ImageView>(R.id.contact_action_blacklist).visibility = View.VISIBLE

			getView().findViewById<ImageView>(R.id.contact_action_whitelist).visibility = View.VISIBLE

			getView().findViewById<ImageView>(R.id.contact_action_challenge).visibility = View.VISIBLE

			getView().findViewById<ImageView>(R.id.contact_action_write).visibility = View.GONE

			getView().findViewById<ImageView>(R.id.contact_action_delete).visibility = View.GONE
		}
		else if (contact.isBlackList)
		{
			// Blacklisted and no challenge: of these three icons only whitelist is shown.
			getView().findViewById<ImageView>(R.id.contact_action_challenge).visibility = View.GONE

			getView().findViewById<ImageView>(R.id.contact_action_blacklist).visibility = View.GONE

			getView().findViewById<ImageView>(R.id.contact_action_whitelist).visibility = View.VISIBLE
		}
		else
		{
			// Neither flag set: of these three icons only blacklist is shown.
			getView().findViewById<ImageView>(R.id.contact_action_challenge).visibility = View.GONE

			getView().findViewById<ImageView>(R.id.contact_action_blacklist).visibility = View.VISIBLE

			getView().findViewById<ImageView>(R.id.contact_action_whitelist).visibility = View.GONE
		}

		// Handlers are attached to all six icons whatever their visibility; the info icon is never
		// hidden by this method.
		getView().findViewById<ImageView>(R.id.contact_action_info).setOnClickListener {
			mOnContactInfoFragmentListener?.onGetInfo(contact)
		}

		getView().findViewById<ImageView>(R.id.contact_action_whitelist).setOnClickListener {
			mOnContactInfoFragmentListener?.onAddWhitelist(contact)
		}

		getView().findViewById<ImageView>(R.id.contact_action_blacklist).setOnClickListener {
			mOnContactInfoFragmentListener?.onAddBlacklist(contact)
		}

		getView().findViewById<ImageView>(R.id.contact_action_delete).setOnClickListener {
			mOnContactInfoFragmentListener?.onDelete(contact)
		}

		getView().findViewById<ImageView>(R.id.contact_action_write).setOnClickListener {
			mOnContactInfoFragmentListener?.onWrite(contact)
		}

		getView().findViewById<ImageView>(R.id.contact_action_challenge).setOnClickListener {
			mOnContactInfoFragmentListener?.onChallenge(contact)
		}
	}

	override fun onAttach(context: Context?)
	{
		super.onAttach(context)

		// A host that does not implement the interface fails here with a RuntimeException, so once
		// attached the listener is never null.
		if (context is OnContactInfoFragmentListener)
		{
			mOnContactInfoFragmentListener = context
		}
		else
		{
			throw RuntimeException(context.toString() + " doit implément " + "OnContactInfoFragmentListener")
		}
	}

	/* ======================================================================================================================
	 *                                                      Methodes
	 * ====================================================================================================================== */

	/* ---------------------------------------------------- Callbacks ---------------------------------------------------- */

	interface OnContactInfoFragmentListener
	{
		// Each callback receives the fragment's contact; the handlers in this class only forward
		// and do nothing else with it.
		fun onGetInfo(contact: Contact)
		fun onAddWhitelist(contact: Contact)
		fun onAddBlacklist(contact: Contact)
		fun onDelete(contact: Contact)
		fun onWrite(contact: Contact)
		fun onChallenge(contact: Contact)
	}
}
