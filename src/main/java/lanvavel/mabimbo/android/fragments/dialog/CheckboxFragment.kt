/*
 * Popup that lists SettingBox entries as checkboxes and hands the edited entries back to its host
 * on save. setSettings must fill mSettings before the view is created, because onViewCreated
 * builds one CheckBox per entry only at that point. Each toggle writes into the matching entry by
 * id. The save button passes the whole list to the host, which onAttach requires to implement
 * OnCheckboxFragmentListener.
 */
package lanvavel.mabimbo.android.fragments.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.SettingBox

class CheckboxFragment : PopupFragment() {

    private var mOnCheckboxFragmentListener : OnCheckboxFragmentListener? = null
    val mSettings : MutableList<SettingBox> = ArrayList()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (setting in mSettings) {
            val box = CheckBox(context)
            box.text = setting.title
            box.isChecked = setting.value
            // The id is captured instead of the loop variable, and the entry is looked up again on
            // each change; if ids are duplicated, only the first match is updated.
            val id = setting.id
            box.setOnCheckedChangeListener { _, isChecked ->
                val setting = mSettings.firstOrNull { other -> other.id == id }
                setting?.let {
                    it.value = isChecked
                }
            }
            requireView().findViewById<LinearLayout>(R.id.checkbox_content).addView(box)
        }
        requireView().findViewById<Button>(R.id.checkbox_save).setOnClickListener {
            mOnCheckboxFragmentListener?.onCheckboxesValid(mSettings)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnCheckboxFragmentListener) {
            mOnCheckboxFragmentListener = context
        } else {
            throw RuntimeException("$context doit implément OnCheckboxFragmentListener")
        }
    }

    /**
     * The contents are replaced rather than the list itself, so any reference to mSettings held
     * elsewhere stays valid.
     */
    fun setSettings(settings : List<SettingBox>) {
        mSettings.clear()
        mSettings.addAll(settings)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        addView(R.layout.fragment_checkbox, container, false)
        return mContentView
    }


    interface OnCheckboxFragmentListener {
        fun onCheckboxesValid(settings: List<SettingBox>)
    }
}
