/*
 * Popup that announces a completed objective, with a title, a description and a horizontal row of
 * images. getInstance packs a string resource id for the title, the description and the image list
 * into the fragment arguments. onCreate reads them back and resolves the title to text.
 * onCreateView fills the views from them. Without arguments the three fields stay null.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.ImageListAdapter;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveWinFragment extends PopupFragment {

    private List<String> imgList;
    private String desc, title;

    private ImageListAdapter adapter;

    /**
     * Storing values as arguments rather than fields lets them survive when the system recreates
     * the fragment.
     */
    public static ObjectiveWinFragment getInstance(int title, String desc, ArrayList<String> imgList) {
        ObjectiveWinFragment f = new ObjectiveWinFragment();
        Bundle b = new Bundle();
        b.putInt("title", title);
        b.putString("desc", desc);
        b.putStringArrayList("img", imgList);
        f.setArguments(b);
        return f;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            imgList = getArguments().getStringArrayList("img");
            desc = getArguments().getString("desc");
            // The title arrives as a string resource id and is turned into text here, so it must
            // be a valid string id.
            title = getString(getArguments().getInt("title"));
        }

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_objective_win, container, false);

        TextView t = mContentView.findViewById(R.id.objective_win_title);
        t.setTypeface(U.getFontPacifico(getContext()));
        TextView d = mContentView.findViewById(R.id.objective_win_desc);
        RecyclerView l = mContentView.findViewById(R.id.objective_win_img_list);

        U.log( title + " / " + desc + " / " +imgList);

        t.setText(title);
        d.setText(desc);

        // Images scroll sideways in one row, supplied by the adapter from the URL list.
        l.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageListAdapter(imgList);
        l.setAdapter(adapter);

        return mContentView;
    }

}
