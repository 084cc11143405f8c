package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.MenuListAdapter;
import lanvavel.mabimbo.android.models.Entities.Town;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment utilisé pour proposer de visiter la ville voisine dans une popup qui pop lors du clic sur une porte
 */
public class MenuCityFragment extends PopupFragment
{
    /**
     * Methode statique qui prend une arraylist passer en arguments
     * @param menuListTown ArrayList d'objet ville
     * @return le fragment de la popup proposant une liste de lieux à visiter
     */
    public static MenuCityFragment getInstance(ArrayList<Town> menuListTown)
    {
        // Create the popup through this method. onCreateView reads the towns from these arguments,
        // which are kept when the fragment is recreated.
        MenuCityFragment menuCityFragment = new MenuCityFragment();
        Bundle bundle = new Bundle();
        // The key "town" must match the one read in onCreateView.
        bundle.putParcelableArrayList("town", menuListTown);

        menuCityFragment.setArguments(bundle);

        return menuCityFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_menu_city, container, false);

        RecyclerView menuList = (RecyclerView) mContentView.findViewById(R.id.menu_city_list);
        // Requires arguments set by getInstance; getArguments() is used without a null check.
        List<Town> menuListTown = getArguments().getParcelableArrayList("town");

        MenuListAdapter adapter = new MenuListAdapter();
        adapter.setMenuListList(menuListTown);

        menuList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        menuList.setAdapter(adapter);

        return mContentView;
    }
}
