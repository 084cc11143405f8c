/*
 * Lets the user pair each scenery with a dress through two spinners in a popup, then hands the
 * pairs back to the host. The caller fills sceneries, dresses and dressByScenery (scenery id to
 * dress id) before the view is built. Picking a scenery moves the dress spinner to that scenery's
 * stored dress, or to position 0 when none is stored. Picking a dress writes its id under the
 * currently selected scenery's id. Lookups go by id and by name through the private helpers, and
 * the validate button passes the whole map to the host, which onAttach requires to implement
 * OnDressingDressBySceneryFragmentListener.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatSpinner
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.DressingDress
import lanvavel.mabimbo.android.models.Entities.Scenery

class DressingDressBySceneryFragment : PopupFragment()
{
	/* ---------------------------------------------------- Variables ---------------------------------------------------- */

	private var mOnDressingDressBySceneryFragmentListener: OnDressingDressBySceneryFragmentListener? = null

	// ---------------------------------------------------- Donnees

	var sceneries: List<Scenery> = ArrayList()
	/**
	 * Dress spinner positions index this list directly, so its order decides what each position
	 * means.
	 */
	var dresses: List<DressingDress> = ArrayList()
	/**
	 * Keyed by scenery id, valued by dress id; the dress spinner edits it in place and the same
	 * object goes to the host on validation. Being linked, it iterates in insertion order.
	 */
	var dressByScenery = linkedMapOf<Int, Int>()

	/* ======================================================================================================================
	 *                                                      Overrides
	 * ====================================================================================================================== */

	/* ---------------------------------------------------- Lifecycle ---------------------------------------------------- */

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		setWidthPercent(0.8f)
		super.onCreateView(inflater, container, savedInstanceState)

		addView(R.layout.fragment_dressing_dress_by_scenery, container, false)

		return mContentView
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		// Disposition des elements de la vue ...

		// Deroulant avec les lieux
		val sceneryNames = sceneries.map { sceneries -> sceneries.name }

		// Positions in this adapter match indexes in sceneries, which the scenery listener relies
		// on through sceneryNames[position].
		val sceneryAdapter = ArrayAdapter(context, R.layout.spinner_list_item_center, sceneryNames)

		sceneryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

		getView().findViewById<AppCompatSpinner>(R.id.dressing_scenery_list)?.adapter = sceneryAdapter

		// Deroulant avec les tenues
		val dressNames = dresses.map { dress -> if (dress.id == -1) "-" else dress.name }

		// The dress with id -1 is shown as "-". Picking it stores that dress's own id, since a
		// spinner position is also the index into dresses.
		val dressAdapter = ArrayAdapter(context, R.layout.spinner_list_item_center, dressNames)

		dressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

		getView().findViewById<AppCompatSpinner>(R.id.dressing_dress_list)?.adapter = dressAdapter

		// Chargement de la tenue associee au premier lieu de la liste
		val sceneryItem = getView().findViewById<AppCompatSpinner>(R.id.dressing_scenery_list)?.selectedItem.toString()

		// Initial sync for the scenery selected by default: stored entries are matched by scenery
		// name rather than id, and if several entries match, the last one's setSelection wins.
		// Without a match the dress spinner keeps its default position.
		for (tmpDressByScenery in dressByScenery)
		{
			val tmpScenery = getSceneryById(tmpDressByScenery.key)

			if (tmpScenery.name == sceneryItem) {

				val tmpDress = getDressById(tmpDressByScenery.value)

				// indexOfFirst compares by reference, so only a dress object that is actually an
				// element of dresses yields a real position.
				getView().findViewById<AppCompatSpinner>(R.id.dressing_dress_list)?.setSelection(dresses.indexOfFirst { it === tmpDress })
			}
		}

		// Evenements
		getView().findViewById<AppCompatSpinner>(R.id.dressing_scenery_list)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
			// Example: sceneries A(id 1) and B(id 2), dresses [id -1, id 5], map {2=5}. Choosing B
			// finds key 2, whose scenery name equals B; dress 5 sits at index 1, so the dress
			// spinner moves to 1. Choosing A finds no entry and falls back to position 0.
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

				val tmpSceneryItem = sceneryNames[position]

				var hasItemSelected = false;

				for (tmpDressByScenery in dressByScenery)
				{
					val tmpScenery = getSceneryById(tmpDressByScenery.key)

					if (tmpScenery.name == tmpSceneryItem) {

						hasItemSelected = true;

						val tmpDress = getDressById(tmpDressByScenery.value)

						getView().findViewById<AppCompatSpinner>(R.id.dressing_dress_list).setSelection(dresses.indexOfFirst { it === tmpDress })
					}
				}

				// Position 0 is the fallback; if the dress selection changes as a result, the
				// dress listener records dresses[0].id for this scenery.
				if (!hasItemSelected) {
					getView().findViewById<AppCompatSpinner>(R.id.dressing_dress_list).setSelection(0)
				}
			}
		}

		getView().findViewById<AppCompatSpinner>(R.id.dressing_dress_list)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

				val sceneryItem = getView().findViewById<AppCompatSpinner>(R.id.dressing_scenery_list).selectedItem.toString()

				// Also runs for selection changes made by the scenery listener's setSelection, so
				// the map can gain an entry without the user touching the dress spinner; the key
				// is the id of the first scenery carrying the selected name.
				dressByScenery[getSceneryByName(sceneryItem).id] = dresses[position].id
			}
		}

		// Validation des associations entre lieux et tenues
		getView().findViewById<Button>(R.id.dressing_validate_association)?.setOnClickListener {
			// Hands over the live map rather than a copy, so the host holds the same object the
			// spinners go on editing.
			mOnDressingDressBySceneryFragmentListener?.onValidateAssociation(dressByScenery)
		}
	}

	override fun onAttach(context: Context?)
	{
		super.onAttach(context)

		// A host that does not implement the interface fails here with a RuntimeException, so the
		// validate click always reaches the attaching context.
		if (context is OnDressingDressBySceneryFragmentListener)
		{
			mOnDressingDressBySceneryFragmentListener = context
		}
		else
		{
			throw RuntimeException(context.toString() + " doit implémenter " + "OnDressingDressBySceneryFragmentListener")
		}
	}

	/* ======================================================================================================================
	 *                                                      Methodes
	 * ====================================================================================================================== */

	/* ---------------------------------------------------- Methodes ---------------------------------------------------- */

	private fun getSceneryById(id: Int): Scenery {
		// Falls back to a new Scenery() when no id matches, so callers never receive null.
		val result = sceneries.firstOrNull {
			scenery -> scenery.id == id;
		}

		return result ?: Scenery();
	}

	/**
	 * Same fallback with a new DressingDress(); that object is not an element of dresses, so a
	 * reference search for it finds nothing.
	 */
	private fun getDressById(id: Int): DressingDress {
		val result = dresses.firstOrNull {
			dressing -> dressing.id == id;
		}

		return result ?: DressingDress();
	}

	/**
	 * Returns the first scenery with that name, so any later scenery sharing the name is never
	 * chosen.
	 */
	private fun getSceneryByName(name: String): Scenery {
		val result = sceneries.firstOrNull {
			scenery -> scenery.name == name;
		}

		return result ?: Scenery();
	}

	private fun getDressByName(name: String): DressingDress {
		val result = dresses.firstOrNull {
			dressing -> dressing.name == name;
		}

		return result ?: DressingDress();
	}

	/* ---------------------------------------------------- Callbacks ---------------------------------------------------- */

	interface OnDressingDressBySceneryFragmentListener
	{
		// Receives the fragment's own map, holding the pairs passed in plus every pairing made in
		// this popup.
		fun onValidateAssociation(dressByScenery: LinkedHashMap<Int, Int>)
	}
}
