/*
 * Shows a popup with a title, a description and a single button. The factories store the title and
 * description under the same keys, either as strings or as string resource ids. onCreateView tells
 * the two apart by the stored type and resolves ids to text. The button runs a custom handler if
 * one was set through setOnClickListener. Otherwise it calls the listener and then dismisses the
 * popup.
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
import lanvavel.mabimbo.android.old.lib.U;

public class SimpleValidFragment extends PopupFragment {

    private String button;
    private String title;
    private String desciption;

    private OnSimpleValidFragmentListener onSimpleValidFragmentListener;
    private boolean mDescriptionSelectable = false;
    private View.OnClickListener onClickListener;

    /**
     * A null title or description becomes an empty string. button must not be null. An empty
     * button label leaves its key out, so the layout's label stays.
     */
    public static SimpleValidFragment getInstances(String title, String description, String button){
        SimpleValidFragment simpleFragment = new SimpleValidFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title == null ? "" : title);
        bundle.putString("description", description == null ? "" : description);
        if(!button.isEmpty()){
            bundle.putString("button", button);
        }
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    /**
     * Stores resource ids as ints under the same keys, and onCreateView resolves them with
     * getString.
     */
    public static SimpleValidFragment getInstances(int title, int description, String button){
        SimpleValidFragment simpleFragment = new SimpleValidFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("description", description);
        if(!button.isEmpty()){
            bundle.putString("button", button);
        }
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    /**
     * Passes an empty label, so the layout's button text is kept.
     */
    public static SimpleValidFragment getInstances(String title, String description){
        return getInstances(title == null ? "" : title, description == null ? "" : description, "");
    }

    public static SimpleValidFragment getInstances(int title, int description){
        return getInstances(title, description, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        addView(inflater.inflate(R.layout.fragment_simple_valid, container, false));
        if(getArguments() != null && v != null) {

            // A String under the key comes from a string factory. Anything else is read as an int
            // resource id and resolved to text.
            if(getArguments().get("title") instanceof  String) {
                title = getArguments().getString("title");
            }else {
                title = getString(getArguments().getInt("title"));
            }

            if(getArguments().get("description") instanceof  String){
                desciption = getArguments().getString("description");
            }else {
                desciption = getString(getArguments().getInt("description"));
            }
            // Line-break tags become newlines. For example, "Hello<br />World" shows on two lines.
            desciption = desciption.replaceAll("<br />", "\n");
            button = getArguments().getString("button");


            TextView titleTV = (TextView) v.findViewById(R.id.fragment_simple_valid_title);
            TextView descriptionTV = (TextView) v.findViewById(R.id.fragment_simple_valid_description);
            Button ok = (Button) v.findViewById(R.id.fragment_simple_valid_button);

            // An empty title hides the title view entirely instead of leaving a blank line.
            if (title.isEmpty()) {
                titleTV.setVisibility(View.GONE);
            } else {
                titleTV.setText(title);
                titleTV.setTypeface(U.getFontPacifico(getContext()));
            }

            descriptionTV.setText(desciption);
            // setDescriptionSelectable must be called before the view is built to have any effect.
            descriptionTV.setTextIsSelectable(mDescriptionSelectable);

            if (button != null && !button.isEmpty()) {
                ok.setText(button);
            }
            // A custom handler from setOnClickListener takes priority and does not dismiss on its
            // own. Without one, the listener is called and then the popup is dismissed. With
            // neither, the button gets no handler here.
            if (onClickListener == null) {
                if (onSimpleValidFragmentListener != null) {
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSimpleValidFragmentListener.onSimpleValidFragmentClickButton();
                            dismiss();
                        }
                    });
                }
            } else {
                ok.setOnClickListener(onClickListener);
            }
        }

        return v;
    }

    public void setOnSimpleValidFragmentListener(OnSimpleValidFragmentListener onSimpleValidFragmentListener) {
        this.onSimpleValidFragmentListener = onSimpleValidFragmentListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements the listener replaces one set earlier by the setter.
        if (context instanceof OnSimpleValidFragmentListener) {
            this.onSimpleValidFragmentListener = (OnSimpleValidFragmentListener) context;
        }
    }

    public void setDescriptionSelectable(boolean descriptionSelectable) {
        mDescriptionSelectable = descriptionSelectable;
    }

    /**
     * Wraps the callback so that it receives this fragment. It is attached only in onCreateView,
     * so it must be set before the view is created.
     */
    public SimpleValidFragment setOnClickListener(final OnClickValidListener onClickValidListener) {
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickValidListener.onClickValid(SimpleValidFragment.this);
            }
        };
        return this;
    }

    public interface OnSimpleValidFragmentListener {
        void onSimpleValidFragmentClickButton();
    }

    public interface OnClickValidListener{
        void onClickValid(SimpleValidFragment fragment);
    }
}
