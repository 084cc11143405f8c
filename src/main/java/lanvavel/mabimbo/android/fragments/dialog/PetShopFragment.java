/*
 * Shows a list of pets in a four-column grid inside the shared popup frame, and can size that
 * frame to fit the grid. onCreateView builds the base frame first, then places the shop layout in
 * it with addView. It hands the list stored by setPets to a PetShopListAdapter, so setPets has to
 * run before the view is created. resize waits for the grid's first laid-out items, then sets the
 * popup height from the row count plus the title and description heights.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.PetShopListAdapter;
import lanvavel.mabimbo.android.models.Entities.Pet;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class PetShopFragment extends PopupFragment {

    private RecyclerView petList;
    private List<Pet> pets;
    private GridLayoutManager gridLayoutManager;
    private PetShopListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base call comes first because it inflates the frame and sets mContentView, so the
        // following addView nests the shop layout at once instead of storing it.
        final View contentView = super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_pet_shop, container, false);
        addView(view);

        if(contentView != null)
        {
            TextView title = (TextView)contentView.findViewById(R.id.fragment_pet_shop_title);
            title.setTypeface(U.getFontPacifico(getActivity()));
        }

        petList = (RecyclerView) view.findViewById(R.id.fragment_pet_shop_list);
        // Four columns; resize divides the pet count by the same 4 to get the row count.
        gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        petList.setLayoutManager(gridLayoutManager);
        adapter = new PetShopListAdapter(getContext(), pets);
        petList.setAdapter(adapter);

        return contentView;
    }

    /**
     * Call only after onCreateView, since it uses petList and the frame's mContentView.
     */
    public void resize() {

        petList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can finish before the adapter has produced any item views, so the
                // listener stays registered until a pass that has children, and only then removes
                // itself.
                if(petList.getChildCount() > 0) {

                    gridLayoutManager.generateLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    petList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    final RelativeLayout layout = (RelativeLayout) mContentView.findViewById(R.id.popup_container);
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    // Rows are ceil(count / 4d); the double keeps a partial last row. Example: 9
                    // pets give 3 rows, so with text_small at 30 px the height is 30*3*2 = 180,
                    // plus 3 times the U.DPToPixel(120) value, plus the title and description
                    // heights.
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.text_small) * (int) Math.ceil(pets.size() / 4d) * 2 +
                            (int) U.DPToPixel(120) * (int) Math.ceil(pets.size() / 4d) +
                            mContentView.findViewById(R.id.fragment_pet_shop_title).getHeight() +
                            mContentView.findViewById(R.id.fragment_pet_shop_description).getHeight();
                    layout.setLayoutParams(layoutParams);

                    U.removeGlobalLayoutListener(this, petList);
                }
            }
        });
    }

    public void setPets(List<Pet> pets) {
        this.pets = pets;
    }
}
