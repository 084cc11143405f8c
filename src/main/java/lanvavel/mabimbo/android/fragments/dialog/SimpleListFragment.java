/*
 * Shows a popup with an optional title above a vertical list of SimpleMessage items. The title and
 * the list are plain fields read only in onCreateView, so setTitle and setMessages must be called
 * before the view is created.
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
import lanvavel.mabimbo.android.adapters.SimpleListAdapter;
import lanvavel.mabimbo.android.models.Entities.SimpleMessage;

import java.util.List;

public class SimpleListFragment extends PopupFragment {

    private List<SimpleMessage> mMessages;
    private String mTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_simple_list, container, false);

        TextView title = (TextView) mContentView.findViewById(R.id.simple_list_title);
        // An empty title, the default, hides the title view. Passing null to setTitle would make
        // this isEmpty call throw.
        if(mTitle.isEmpty()){
            title.setVisibility(View.GONE);
        }else {
            title.setText(mTitle);
        }

        RecyclerView recyclerView = (RecyclerView) mContentView.findViewById(R.id.simple_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SimpleListAdapter simpleListAdapter = new SimpleListAdapter();
        recyclerView.setAdapter(simpleListAdapter);
        // A new adapter is made on each view creation and gets the current list, which is null if
        // setMessages was never called.
        simpleListAdapter.setSimpleListList(mMessages);


        return mContentView;
    }

    public void setMessages(List<SimpleMessage> messages){
        mMessages = messages;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
