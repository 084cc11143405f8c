/*
 * Popup asking for one line of text, under a title, with a confirm button. newInstance puts the
 * title and button label in the fragment arguments. onCreate reads them back and falls back to
 * R.string.OK when the label is missing or empty. Tapping the button hands the fragment itself to
 * the OnClickListener, which reads the text through getMessage.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;

public class EditTextFragment extends PopupFragment {
    private static final String TITLE = "title";
    private static final String BUTTON_NAME = "buttonName";

    private String title, buttonName;
    private OnClickListener onClickListener;
    private EditText editView;

    public static EditTextFragment newInstance(String title, String buttonName) {
        EditTextFragment fragment = new EditTextFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(BUTTON_NAME, buttonName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when built with the constructor instead of newInstance,
        // title and buttonName stay null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            buttonName = getArguments().getString(BUTTON_NAME);

            if(buttonName == null || buttonName.isEmpty()){
                buttonName = getString(R.string.OK);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPaddingLeftRight(true);

        // Views are looked up in the view returned by super.onCreateView, which is also what this
        // method returns.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_edit_text, container, false);
        TextView titleView = (TextView) contentView.findViewById(R.id.fragment_edit_text_title);
        editView = (EditText) contentView.findViewById(R.id.fragment_edit_text_edit);
        Button validView = (Button) contentView.findViewById(R.id.fragment_edit_text_valid);

        titleView.setText(title);
        validView.setText(buttonName);

        validView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClickListener must be set before the first tap, because it is called without a
                // null check.
                onClickListener.onClick(EditTextFragment.this);
            }
        });

        return contentView;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Valid only after onCreateView has bound editView. The text is returned as typed, possibly
     * empty.
     */
    public String getMessage(){
        return editView.getText().toString();
    }

    public interface OnClickListener{
        void onClick(EditTextFragment editTextFragment);
    }
}
