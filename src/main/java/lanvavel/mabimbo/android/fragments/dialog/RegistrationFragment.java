/*
 * Popup form that collects an email and a password, hands them to the hosting context when the
 * registration button is pressed, then closes itself. The listener is taken from the context in
 * onAttach, which runs before onCreateView, so the click handler can call it directly.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import lanvavel.mabimbo.android.R;

public class RegistrationFragment extends PopupFragment {

    private OnRegistrationFragmentListener onRegistrationFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_registration, container, false);

        final EditText email = mContentView.findViewById(R.id.registration_email);
        final EditText password = mContentView.findViewById(R.id.registration_password);
        Button registration = mContentView.findViewById(R.id.registration_button);

        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is passed exactly as typed, with no trimming or checks, so empty
                // fields yield empty strings.
                onRegistrationFragmentListener.onRegistration(email.getText().toString(), password.getText().toString());
                dismiss();
            }
        });

        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException, instead of later on click.
        if (context instanceof OnRegistrationFragmentListener) {
            onRegistrationFragmentListener = (OnRegistrationFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " doit implémenter OnRegistrationFragmentListener");
        }
    }

    public interface OnRegistrationFragmentListener {
        void onRegistration(String email, String password);
    }
}
