/*
 * Small options popup, 30% of the screen width, with one disconnect entry. Tapping it opens an
 * OK/Cancel confirmation. On OK, a guest is sent to the registration popup. Any other user has
 * their saved login data and in-memory trip, history and town state cleared, is disconnected, and
 * lands on the connection screen. In both cases this options popup then closes.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.History;
import lanvavel.mabimbo.android.models.BimboModel;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Town;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;

public class OptionBackFragment extends PopupFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds false when the base class's onCreate
        // runs.
        mHasLoader = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setWidthPercent(.3f);
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_option_back, container, false);

        mContentView.findViewById(R.id.option_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation step: nothing is cleared unless the user presses OK.
                final SimpleOkCancelFragment fragment = SimpleOkCancelFragment.
                        getInstances(getString(R.string.DECONNECTER), getString(R.string.DECONNECTION_VALIDATION));

                fragment.setOnSimpleOkCancelFragmentListener(new SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener() {
                    @Override
                    public void onValidButton(SimpleOkCancelFragment fragment) {
                        fragment.dismiss();

                        // A guest account is not logged out here; the registration popup is
                        // offered instead.
                        if(Bimbo.Companion.getInstance().isGuest()){
                            new RegistrationFragment().setPadding(true).show(getFragmentManager());
                        }else{
                            // Clears stored credentials and tutorial progress in the "bimboMobile"
                            // preferences; the tutorial level is reset to the string "-1", and
                            // apply writes asynchronously.
                            SharedPreferences customSharedPreference = getContext().getSharedPreferences("bimboMobile", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = customSharedPreference.edit();
                            editor.putString("email", "");
                            editor.putString("emailGuest", null);
                            editor.putString("pseudoGuest", null);
                            editor.putString("tutorial", null);
                            editor.putString("tutoLevel", "-1");
                            editor.putString("password", "");
                            editor.putString("uid", "");
                            editor.apply();

                            // Clears trip and history state held in memory, which would otherwise
                            // carry over to the next login.
                            Trip.getInstance().clear();
                            History.getInstance().clear();

                            BimboModel bimboModel = new BimboModel(getContext());
                            bimboModel.disconnect();
                            Town.clear(getContext(), false);

                            Intent intent = new Intent(getContext(), ConnexionActivity.class);
                            // Starting the connection screen and finishing the current activity
                            // leaves nothing of the logged-in session behind it.
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }

                        // Closes this options popup in both branches, after the confirmation has
                        // been dismissed.
                        dismiss();
                    }

                    @Override
                    public void onCancelButton(SimpleOkCancelFragment fragment) {
                        // Cancel closes only the confirmation and leaves the options popup open.
                        fragment.dismiss();
                    }
                });

                // setPadding returns the fragment, so it can be shown in the same statement.
                fragment.setPadding(true).show(getActivity().getSupportFragmentManager());
            }
        });


        return mContentView;
    }
}
