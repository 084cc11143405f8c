/*
 * Popup that lists shop basket entries in a vertical RecyclerView, with a total price line below.
 * The caller sets the entries and the total text before the view is built, since both are read
 * only in onCreateView.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.ShopBasketAdapter;
import lanvavel.mabimbo.android.models.Entities.ShopBasket;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ShopBasketFragment extends PopupFragment
{
    private RecyclerView mBasketList;
    private List<ShopBasket> mShopBaskets;
    private ShopBasketAdapter mAdapter;

    private String mPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setPadding(true);

        // When U.inch returns less than 15, the popup is set to 80% width and the list is sized to
        // match. Otherwise the list uses 50%.
        boolean smallScreen = false;
        if (U.inch(getContext()) < 15)
        {
            setWidthPercent(0.8f);
            smallScreen = true;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        addView(inflater.inflate(R.layout.fragment_shop_basket, container, false));

        if (mContentView != null)
        {
            mBasketList = mContentView.findViewById(R.id.fragment_shop_basket_products);
            mBasketList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            // The list width is the chosen fraction of the screen width minus six times
            // U.DPToPixel(10). On a 1000-pixel-wide screen, the small case gives 800 minus that
            // amount.
            mBasketList.getLayoutParams().width = (int)((smallScreen ? 0.8f : 0.5f) * getResources().getDisplayMetrics().widthPixels - (6.0f * U.DPToPixel(10)));

            mAdapter = new ShopBasketAdapter();
            mBasketList.setAdapter(mAdapter);
            mAdapter.setShopBasket(mShopBaskets);

            TextView total = mContentView.findViewById(R.id.fragment_shop_basker_total_value);
            // The stored total text is the argument of the NB_BO format string.
            total.setText(getString(R.string.NB_BO, mPrice));
        }

        return mContentView;
    }

    public void setShopBaskets(List<ShopBasket> shopBaskets)
    {
        this.mShopBaskets = shopBaskets;
    }

    public void setTotal(String price)
    {
        mPrice = price;
    }
}
