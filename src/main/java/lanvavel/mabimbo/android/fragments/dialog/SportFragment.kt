/*
 * Shows the sport panel on top of ActionInfoFragment, inflating fragment_sport through setView,
 * and hides its button, description and both side images whenever messageState is above zero.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import lanvavel.mabimbo.android.R

class SportFragment : ActionInfoFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setView(R.layout.fragment_sport, container, false)

        return mContentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With messageState at 0 or below, all four views stay visible; any positive value, such
        // as 1, hides them and leaves only the rest of the layout shown.
        if (messageState > 0) {
            requireView().findViewById<Button>(R.id.sport_button).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.sport_desc).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.sport_img_left).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.sport_img_right).visibility = View.GONE
        }
    }
}
