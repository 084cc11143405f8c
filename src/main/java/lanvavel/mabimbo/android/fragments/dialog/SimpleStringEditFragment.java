/*
 * Shows a popup that asks for one line of text, with a title and a hint set beforehand. Pressing
 * the valid button passes the field's current text to the listener. The listener comes either from
 * the setter or from a host that implements the interface, and it is cleared when the fragment is
 * destroyed.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;

public class SimpleStringEditFragment extends PopupFragment {

    private OnSimpleStringEditFragmentListener mOnSimpleStringEditFragmentListener;
    private String mTitle = "";
    private String mHint = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_simple_string_edit, container, false);
        TextView title = (TextView) mContentView.findViewById(R.id.string_title);
        TextInputLayout inputLayout = (TextInputLayout) mContentView.findViewById(R.id.string_text_layout);
        // Declared final so the click handler can read the field's text at the moment of the
        // click.
        final EditText input = (EditText) mContentView.findViewById(R.id.string_text);

        Button valid = (Button) mContentView.findViewById(R.id.string_valid);
        valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener does nothing, including after onDestroy has cleared it.
                if (mOnSimpleStringEditFragmentListener != null) {
                    mOnSimpleStringEditFragmentListener.onValid(input.getText().toString());
                }
            }
        });
        // The title and hint are read only here, so setTitle and setHint must be called before the
        // view is created.
        title.setText(mTitle);
        inputLayout.setHint(mHint);

        return mContentView;
    }

    public void setOnSimpleStringEditFragmentListener(OnSimpleStringEditFragmentListener onSimpleStringEditFragmentListener) {
        mOnSimpleStringEditFragmentListener = onSimpleStringEditFragmentListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host implements the interface, it replaces a listener set earlier by the
        // setter.
        if (context instanceof OnSimpleStringEditFragmentListener) {
            this.mOnSimpleStringEditFragmentListener = (OnSimpleStringEditFragmentListener) context;
        }
    }

    @Override
    public void onDestroy() {
        mOnSimpleStringEditFragmentListener = null;
        super.onDestroy();
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public interface OnSimpleStringEditFragmentListener {
        void onValid(String text);
    }
}
