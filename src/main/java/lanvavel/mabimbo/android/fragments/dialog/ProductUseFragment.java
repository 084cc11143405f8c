/*
 * Shows the user's products in a five-column grid popup, or an empty-state message and button when
 * there are none. onCreateView sets the width options, builds the base view, adds the product
 * layout and gives the product list to a ProductUseAdapter. setProducts can run before or after
 * that. showProducts switches between the grid and the empty state, but only once the view exists.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.ProductUseAdapter;
import lanvavel.mabimbo.android.models.Entities.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductUseFragment extends ActionInfoFragment {

    private List<Product> products;
    private ProductUseAdapter adapter;
    private RecyclerView productView;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The width options are set before super.onCreateView builds the view. Example: on a 1080
        // px screen the popup is 918 px wide and the minimum width passed on is 864 px.
        setWidthPercent(.85f);
        setMinWidth((int) (getResources().getDisplayMetrics().widthPixels * .8));

        contentView = super.onCreateView(inflater, container, savedInstanceState);
        setView(R.layout.fragment_product_use, container, false);
        productView = (RecyclerView) contentView.findViewById(R.id.product_use_list);
        productView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        adapter = new ProductUseAdapter();
        // With no earlier setProducts the list starts empty, so showProducts shows the empty state
        // instead of failing on null.
        if(products == null)
            products = new ArrayList<>();
        adapter.setProducts(products);
        productView.setAdapter(adapter);
        showProducts();

        return contentView;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        // Before onCreateView the adapter is null and only the field is kept; onCreateView hands
        // the list to the adapter later.
        if(adapter != null)
            adapter.setProducts(products);

        showProducts();
    }

    private void showProducts() {

        // Does nothing before the view exists; onCreateView calls it again afterwards.
        if(contentView != null) {
            final TextView eatDesc = (TextView) contentView.findViewById(R.id.product_use_empty);
            final Button eatBtn = (Button) contentView.findViewById(R.id.product_use_button);

            if(!products.isEmpty()) {
                eatDesc.setVisibility(View.GONE);
                eatBtn.setVisibility(View.GONE);
                productView.setVisibility(View.VISIBLE);
            }
            else {
                // When getMessageState() is 0, the current description is moved into the
                // empty-state text and then cleared with setDesc(""). The button is shown either
                // way.
                if(getMessageState() == 0) {
                    eatDesc.setText(getDesc());
                    setDesc("");
                    eatDesc.setVisibility(View.VISIBLE);
                }
                eatBtn.setVisibility(View.VISIBLE);
                productView.setVisibility(View.GONE);
            }
        }
    }
}
