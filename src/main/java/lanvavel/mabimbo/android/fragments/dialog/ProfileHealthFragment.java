/*
 * Shows a list of Health entries in a vertical RecyclerView inside a popup. Callers create it with
 * getInstance and pass the data through the chainable setHealthList. The list is handed to a new
 * HealthAdapter each time the view is built, so it must be set before the popup is shown.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.profiles.HealthAdapter;
import lanvavel.mabimbo.android.models.Entities.Health;

import java.util.List;

public class ProfileHealthFragment extends PopupFragment
{
    private List<Health> healthList;

    private RecyclerView healthView;
    private HealthAdapter adapter;

    public static ProfileHealthFragment getInstance()
    {
        return new ProfileHealthFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_profile_health, container, false);

        healthView = mContentView.findViewById(R.id.profile_health_list);
        healthView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new HealthAdapter();
        healthView.setAdapter(adapter);
        // The adapter receives whatever list was last set. If setHealthList was never called, this
        // passes null.
        adapter.setHealthList(healthList);

        return mContentView;
    }

    public ProfileHealthFragment setHealthList(List<Health> healthList){
        this.healthList = healthList;
        return this;
    }
}
