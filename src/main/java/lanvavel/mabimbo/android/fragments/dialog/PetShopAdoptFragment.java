/*
 * Popup where the user names a newly adopted pet, showing its price and bonus in the description.
 * setPrice and setBA must be called before the view is created, because the description is
 * formatted once in onCreateView. The caller reads the typed name with getPetName and calls
 * setError to show an empty-name message. On screen-size type 1 the popup is shown full screen.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.U;

public class PetShopAdoptFragment extends PopupFragment {

    /**
     * Both default to 0 if not set before onCreateView.
     */
    private int bonus;
    private int price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPadding(true);
        super.onCreateView(inflater, container, savedInstanceState);
        addView(inflater.inflate(R.layout.fragment_pet_shop_adopt, container, false));
        if (mContentView != null) {
            //we adjust the popup design
            TextView title = mContentView.findViewById(R.id.fragment_pet_shop_adopt_title);
            title.setTypeface(U.getFontPacifico(getActivity()));

            TextView description = mContentView.findViewById(R.id.fragment_pet_shop_adopt_description);
            // The format string takes the price first and the bonus second.
            description.setText(getString(R.string.OUAOUA_POPUP_NAMING, price, bonus));
        }
        if (U.screenSizeType() == 1)
            setFullScreen(true);
        return mContentView;
    }

    /**
     * Reads the field directly from the view, so it works only after onCreateView and returns an
     * empty string if nothing was typed.
     */
    public String getPetName() {
        EditText name = mContentView.findViewById(R.id.fragment_pet_shop_adopt_name);
        return name.getText().toString();
    }

    /**
     * Reveals the hidden error line with the empty-name message; it needs the view to exist.
     */
    public void setError() {
        TextView error = mContentView.findViewById(R.id.fragment_pet_shop_adopt_error);
        error.setVisibility(View.VISIBLE);
        error.setText(getString(R.string.OUAOUA_POPUP_EMPTY_NAME));
    }

    public void setBA(int bonus) {
        this.bonus = bonus;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
