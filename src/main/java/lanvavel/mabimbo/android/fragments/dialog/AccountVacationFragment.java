/*
 * Popup that inflates the vacation layout into its content and gives the title the typeface from
 * U.getFontPacifico, with no other behaviour.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.U;

/**
 * Fragment des Vacances
 */

public class AccountVacationFragment extends PopupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_account_vacation, container, false);

        TextView title = (TextView) mContentView.findViewById(R.id.account_fragment_title);
        title.setTypeface(U.getFontPacifico(getActivity()));

        return mContentView;
    }
}
