/*
 * Base popup that shows a title, an info line and a description, with a child view placed in its
 * action_info_content frame. Subclasses set the text fields and messageState, and may call
 * setMinWidth or setView before or after the view exists. Values set early are stored and applied
 * in onViewCreated, while setView and setMinWidth also write straight into the views once they are
 * built. messageState picks the description style: 0 widens it to 80% of screen width in the
 * trip's text colour, 1 adds a green check and 2 a red error icon.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.Trip
import lanvavel.mabimbo.android.old.lib.U

abstract class ActionInfoFragment : PopupFragment() {

    private var infoView: FrameLayout? = null
    private var childView : View? = null
    var title : String? = null
    var info : String? = null
    var desc : String? = null
    var messageState = 0
    /**
     * Zero means no minimum width is applied to the title.
     */
    private var minWidth = 0

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoView = requireView().findViewById<View>(R.id.action_info_content) as FrameLayout
        requireView().findViewById<TextView>(R.id.action_info_title).typeface = U.getFontPacifico(context)
        requireView().findViewById<TextView>(R.id.action_info_title).text = title
        requireView().findViewById<TextView>(R.id.action_info_info).text = info
        requireView().findViewById<TextView>(R.id.action_info_desc).text = desc
        if (minWidth>0) {
            requireView().findViewById<TextView>(R.id.action_info_title).minWidth = minWidth
        }
        when (messageState) {
            0 -> {
                // For example, a 1080-pixel-wide screen gives a minimum width of 864 pixels.
                requireView().findViewById<TextView>(R.id.action_info_desc).minWidth = (resources.displayMetrics.widthPixels*0.8).toInt()
                requireView().findViewById<TextView>(R.id.action_info_desc).setTextColor(Trip.getInstance().textColor)
            }
            1 -> {
                val check = U.getDrawable(activity, R.drawable.ui_check)
                requireView().findViewById<TextView>(R.id.action_info_desc).setCompoundDrawablesWithIntrinsicBounds(check, null, null, null)
                requireView().findViewById<TextView>(R.id.action_info_desc).setTextColor(U.getColor(context, R.color.green))
            }
            2 -> {
                val error = U.getDrawable(activity, R.drawable.ui_wrong)
                requireView().findViewById<TextView>(R.id.action_info_desc).setCompoundDrawablesWithIntrinsicBounds(error, null, null, null)
                requireView().findViewById<TextView>(R.id.action_info_desc).setTextColor(U.getColor(context, R.color.red))
            }
        }
        // A child given through setView before the content view existed is attached now, replacing
        // anything already in the frame.
        if(childView!=null) {
            val infoLayout = requireView().findViewById<View>(R.id.action_info_content) as FrameLayout
            infoLayout.removeAllViews()
            infoLayout.addView(childView)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Padding is turned off before the base class builds its content view.
        setPadding(false)
        super.onCreateView(inflater, container, savedInstanceState)
        addView(R.layout.fragment_action_info, container, false)
        U.log("load view contentView $mContentView")
        return mContentView
    }

    /**
     * Inflates the layout with the fragment's context and hands it to setView, so the same
     * deferral rules apply.
     */
    protected fun setView(resId : Int, container: ViewGroup?, attachToRoot : Boolean) {
        val findViewById = LayoutInflater.from(context).inflate(resId, container, attachToRoot)
        setView(findViewById)
    }

    protected fun setMinWidth(width : Int) {
        minWidth = width
        view?.findViewById<TextView>(R.id.action_info_title)?.minWidth = width
    }

    protected fun setView(view : View) {
        // With no content view yet, the child is only stored, and onViewCreated attaches it later.
        if(mContentView==null) {
            childView = view
        } else {
            U.log("set view $view")
            infoView = mContentView.findViewById(R.id.action_info_content) as FrameLayout
            infoView?.removeAllViews()
            infoView?.addView(view)
        }
    }
}
