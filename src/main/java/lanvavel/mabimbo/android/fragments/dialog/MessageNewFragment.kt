/*
 * Shows a popup for writing a new message, with a recipient field that suggests matching names
 * from a list supplied by the caller. The caller sets the name list, any preset recipient and the
 * listener before the view is built. onViewCreated then attaches a text watcher that filters the
 * list by prefix into a RecyclerView. The send button copies both fields into pseudo and content,
 * then hands the fragment itself to the listener. clearList can put a chosen name into the field
 * and hide the suggestions.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.content.res.Resources
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.adapters.MessageEditPseudoAdapter
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.old.lib.U

class MessageNewFragment : PopupFragment() {
    /**
     * The full set of candidates, each matched through its "pseudo" key; until setPseudoList is
     * called it stays null and typing finds no suggestions.
     */
    private var pseudoList: List<MapObject>? = null
    private var pseudoView: EditText? = null
    private var pseudoListView: RecyclerView? = null
    var pseudo = ""
    var content = ""
    /**
     * A reused buffer of current matches, cleared on every filtering pass and then given to the
     * adapter.
     */
    private val pseudoSearch = ArrayList<MapObject>()
    private var action: OnClickMessagerieNewListener? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        setPadding(true)

        super.onCreateView(inflater, container, savedInstanceState)
        addView(R.layout.fragment_message_new, container, false)
        return  mContentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pseudoView = requireView().findViewById(R.id.fragment_message_new_from)
        val messageView = requireView().findViewById<EditText>(R.id.fragment_message_new_message)
        pseudoListView = requireView().findViewById(R.id.fragment_message_new_list)

        val adapter = MessageEditPseudoAdapter(context)
        pseudoListView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        pseudoListView?.adapter = adapter

        // The suggestion list is half the screen width in pixels, for example 540 on a
        // 1080-pixel-wide display, and as tall as its rows.
        pseudoListView?.layoutParams = RelativeLayout.LayoutParams(Resources.getSystem().displayMetrics.widthPixels / 2, RelativeLayout.LayoutParams.WRAP_CONTENT)

        if (pseudo.isNotEmpty())
            pseudoView?.setText(pseudo)

        pseudoView?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // count is the number of characters just inserted, so a deletion alone hides the
                // suggestions instead of filtering again.
                if (count>0)
                {
                    pseudoSearch.clear()
                    val stringSearch = pseudoView?.text.toString()
                    U.log(pseudoList)
                    pseudoList?.let { pseudoList ->
                        for (map: MapObject in (pseudoList))
                        {
                            // This is a case-sensitive prefix match: typing "Al" keeps "Alice" but
                            // not "alice" or "Sal".
                            if (map.getString("pseudo").startsWith(stringSearch))
                                pseudoSearch.add(map)
                        }
                    }
                    if (pseudoSearch.size>0)
                    {
                        pseudoListView?.visibility = View.VISIBLE
                        adapter.setPseudoList(pseudoSearch)
                    }
                    else
                        pseudoListView?.visibility = View.INVISIBLE
                }
                else
                    pseudoListView?.visibility = View.INVISIBLE
            }
        })
        // The button gets a listener only if setAction ran before the view was created; calling
        // setAction later attaches nothing to the button.
        if (action != null) {
            requireView().findViewById<Button>(R.id.fragment_message_new_action).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    pseudo = pseudoView?.text.toString()
                    content =  messageView.text.toString()
                    action?.onClick(this@MessageNewFragment)
                }
            })
        }
    }

    fun setPseudoList(pseudoList: List<MapObject>) {
        this.pseudoList = pseudoList
    }

    fun clearList(pseudo: String?) {
        if (pseudo != null)
            // setText fires the text watcher, which may show matches again, so the list is cleared
            // and hidden after it.
            pseudoView?.setText(pseudo)
        pseudoSearch.clear()
        pseudoListView?.visibility = View.INVISIBLE
    }

    fun setAction(action : OnClickMessagerieNewListener)
    {
        this.action = action
    }

    interface OnClickMessagerieNewListener {
        fun onClick(fragment: MessageNewFragment)
    }
}
