/*
 * Popup that shows shop list items and passes a tapped item to an optional listener. The caller
 * sets the items and the listener. Each onCreateView makes a new ShopListAdapter with the stored
 * items, and a tap with no listener set does nothing.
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
import lanvavel.mabimbo.android.adapters.ShopListAdapter;
import lanvavel.mabimbo.android.models.Entities.ShopListItem;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ShopListPopupFragment extends PopupFragment
{
    /**
     * This listener is optional. Unlike the sibling popups, no check of the host context is made,
     * so it stays null unless set.
     */
    private OnShoListPopupFragmentListener onShoListPopupFragmentListener;
    private List<ShopListItem> shopListItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setPadding(false);
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_shop_list_popup, container, false);

        ShopListAdapter adapter = new ShopListAdapter();
        adapter.setShopListList(shopListItems);
        // The adapter's click is wrapped rather than passed straight through, so the fragment's
        // listener is read at tap time. Setting or replacing it after the view exists still takes
        // effect.
        adapter.setOnShopListAdapterListener(new ShopListAdapter.OnShopListAdapterListener()
        {
            @Override
            public void onClickItem(ShopListItem shopListItem)
            {
                if (onShoListPopupFragmentListener != null)
                    onShoListPopupFragmentListener.onClickItem(shopListItem);
            }
        });

        RecyclerView shopListView = mContentView.findViewById(R.id.fragment_shop_list);
        shopListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        shopListView.setAdapter(adapter);

        TextView title = mContentView.findViewById(R.id.fragment_shop_title);
        title.setTypeface(U.getFontPacifico(getContext()));

        return mContentView;
    }

    public void setShopListItems(List<ShopListItem> shopListItems){
        this.shopListItems = shopListItems;
    }

    public void setOnShoListPopupFragmentListener(OnShoListPopupFragmentListener onShoListPopupFragmentListener)
    {
        this.onShoListPopupFragmentListener = onShoListPopupFragmentListener;
    }

    public interface OnShoListPopupFragmentListener
    {
        void onClickItem(ShopListItem shopListItem);
    }
}
