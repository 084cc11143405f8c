package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.profiles.HousingProductAdapter;
import lanvavel.mabimbo.android.models.Entities.Product;

import java.util.List;

/**
 * Fragement affichant la liste des produits de maison
 */
public class HousingProductFragment extends PopupFragment
{
    /**
     * Read only in onCreateView, so setTitle must come before the view is created to be shown.
     */
    private String          title; // Le titre
    private List<Product>   products; // Liste des produits
    private HousingProductAdapter   adapter; // L'adapter de la liste des produits

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The parent call must run before addView, which fills mContentView used below.
        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_housing_product, container, false);

        TextView titleView = (TextView) mContentView.findViewById(R.id.housing_product_title_popup);
        titleView.setText(title);

        RecyclerView productListView = (RecyclerView) mContentView.findViewById(R.id.housing_product_list);
        productListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new HousingProductAdapter();

        // A list set before the view existed is applied here; with null, the adapter starts
        // without products.
        if (products != null)
            adapter.setProducts(products);
        productListView.setAdapter(adapter);

        return mContentView;
    }


    /**
     * Modifier le titre de la fenêtre
     * @param title Le nouveau titre
     */
    public void setTitle(String title)
    {
        // Only read in onCreateView, so calling this afterwards does not change a title already
        // shown.
        this.title = title;
    }

    /**
     * Modifier la liste des produits
     * @param products La nouvelle liste
     */
    public void setProducts(List<Product> products)
    {
        this.products = products;

        // Before the view exists, the list is only stored and is handed to the new adapter in
        // onCreateView.
        if (adapter != null)
            adapter.setProducts(products);
    }
}
