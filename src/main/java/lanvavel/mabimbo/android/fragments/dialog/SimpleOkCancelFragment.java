/*
 * Shows a popup with a title, a description and OK and Cancel buttons, with both texts drawn in
 * the text color taken from the Trip singleton. The factory stores the texts and labels in the
 * arguments bundle. onCreateView reads them back, fills the widgets and routes clicks to the
 * listener. Each callback receives this fragment, so the listener can tell which dialog was
 * answered or close it. The listener and the hide flags live only in fields, so they count only if
 * set before the view is built.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.U;

public class SimpleOkCancelFragment extends PopupFragment {

    private String mButtonOk;
    private String mButtonCancel;
    private String mTitle;
    private String mDesciption;

    private boolean mNoCancel = false;
    private boolean mNoValid = false;

    private OnSimpleOkCancelFragmentListener mOnSimpleOkCancelFragmentListener;

    /**
     * buttonOk and buttonCancel must not be null, since isEmpty is called on them directly. An
     * empty label leaves its key out, so the layout's default text is used.
     */
    public static SimpleOkCancelFragment getInstances(String title, String description, String buttonOk, String buttonCancel){
        SimpleOkCancelFragment simpleOkCancelFragment = new SimpleOkCancelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        if(!buttonOk.isEmpty()){
            bundle.putString("buttonOk", buttonOk);
        }
        if(!buttonCancel.isEmpty()){
            bundle.putString("buttonCancel", buttonCancel);
        }
        simpleOkCancelFragment.setArguments(bundle);
        return simpleOkCancelFragment;
    }

    /**
     * Passes empty labels, so both buttons keep their layout text.
     */
    public static SimpleOkCancelFragment getInstances(String title, String description){
        return getInstances(title, description, "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        addView(inflater.inflate(R.layout.fragment_simple_ok_cancel, container, false));
        // Nothing is filled in when there are no arguments or the parent returned no view. v is
        // then returned unchanged.
        if(getArguments() != null && v != null) {
            mTitle = getArguments().getString("title");
            mDesciption = getArguments().getString("description");
            mButtonOk = getArguments().getString("buttonOk");
            mButtonCancel = getArguments().getString("buttonCancel");

            // The single color read from Trip is applied to both the title and the description.
            int couleurNb = Trip.getInstance().getTextColor();

            TextView titleTV = (TextView) v.findViewById(R.id.fragment_simple_ok_cancel_title);
            TextView descriptionTV = (TextView) v.findViewById(R.id.fragment_simple_ok_cancel_description);
            Button ok = (Button) v.findViewById(R.id.fragment_simple_ok_cancel_button_ok);
            Button cancel = (Button) v.findViewById(R.id.fragment_simple_ok_cancel_button_cancel);

            titleTV.setText(mTitle);
            titleTV.setTextColor(couleurNb);
            titleTV.setTypeface(U.getFontPacifico(getContext()));

            descriptionTV.setText(mDesciption);
            descriptionTV.setTextColor(couleurNb);

            if (mButtonOk != null && !mButtonOk.isEmpty()) {
                ok.setText(mButtonOk);
            }

            if (mButtonCancel != null && !mButtonCancel.isEmpty()) {
                cancel.setText(mButtonCancel);
            }

            // Buttons are wired only if a listener is already known here. A listener set later
            // does not reach these buttons.
            if (mOnSimpleOkCancelFragmentListener != null) {
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSimpleOkCancelFragmentListener.onValidButton(SimpleOkCancelFragment.this);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSimpleOkCancelFragmentListener.onCancelButton(SimpleOkCancelFragment.this);
                    }
                });
            }

            // Visibility is set in both directions, so the flags decide it each time the view is
            // built.
            if (mNoCancel) {
                cancel.setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
            }

            if (mNoValid) {
                ok.setVisibility(View.GONE);
            } else {
                ok.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because onAttach runs when the fragment is attached, an implementing host replaces any
        // listener given earlier through the setter.
        if (context instanceof OnSimpleOkCancelFragmentListener) {
            this.mOnSimpleOkCancelFragmentListener = (OnSimpleOkCancelFragmentListener) context;
        }
    }

    public SimpleOkCancelFragment setOnSimpleOkCancelFragmentListener(OnSimpleOkCancelFragmentListener onSimpleOkCancelFragmentListener) {
        this.mOnSimpleOkCancelFragmentListener = onSimpleOkCancelFragmentListener;
        return this;
    }

    /**
     * Hides Cancel right away if the content view exists and records the choice for the next view
     * creation. Returns this for chaining.
     */
    public SimpleOkCancelFragment noCancel() {
        mNoCancel = true;
        if(mContentView != null){
            mContentView.findViewById(R.id.fragment_simple_ok_cancel_button_cancel).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Same as noCancel, applied to the OK button.
     */
    public SimpleOkCancelFragment noValid() {
        mNoValid = true;
        if(mContentView != null){
            mContentView.findViewById(R.id.fragment_simple_ok_cancel_button_ok).setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * Both callbacks receive the fragment that raised them.
     */
    public interface OnSimpleOkCancelFragmentListener {
        void onValidButton(SimpleOkCancelFragment fragment);

        void onCancelButton(SimpleOkCancelFragment fragment);
    }
}
