/*
 * Popup showing one action held in a MapObject: its text under "string", a horizontal strip of
 * images from the "url" list, and an optional confirm button. setAction and setValid must be
 * called before the view is built, because onCreateView reads them only once. The host context
 * must implement OnBoyfriendActionFragmentListener, otherwise onAttach throws.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.ImageListAdapter;
import lanvavel.mabimbo.android.helpers.MapObject;

import java.util.List;

public class BoyfriendActionFragment extends PopupFragment {
    private MapObject action;
    private TextView actionView;
    private RecyclerView actionList;
    private Button actionButton;
    private boolean isValid;
    private OnBoyfriendActionFragmentListener onBoyfriendActionFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_boyfriend_action, container, false);

        actionView = (TextView) mContentView.findViewById(R.id.boyfriend_action_text);
        actionList = (RecyclerView) mContentView.findViewById(R.id.boyfriend_action_list);
        actionButton = (Button) mContentView.findViewById(R.id.boyfriend_action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check is needed here because onAttach, which runs before onCreateView,
                // either sets the listener or throws.
                onBoyfriendActionFragmentListener.onValidAction();
            }
        });

        // GONE also frees the button's space when the action cannot be confirmed.
        if(isValid){
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // action must have been set with setAction by now, because it is read without a null
        // check.
        actionView.setText(action.getString("string"));
        List<String> img = action.getListString("url");
        // The images are laid out in a single horizontal row.
        actionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ImageListAdapter adapter = new ImageListAdapter(img);
        actionList.setAdapter(adapter);


        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(!(context instanceof OnBoyfriendActionFragmentListener)){
            // The message states that the context must implement the listener interface.
            throw new RuntimeException(context.toString() + " doit implémenter OnBoyfriendActionFragmentListener");
        }
        onBoyfriendActionFragmentListener = (OnBoyfriendActionFragmentListener) context;
    }

    public void setAction(MapObject action) {
        this.action = action;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public interface OnBoyfriendActionFragmentListener{
        void onValidAction();
    }
}
