/*
 * Popup that fills each TextView child of the popup_scrap_value row with a label built from its
 * position. The hosting context must implement OnScrapFragmentListener. The reference is set on
 * attach and cleared on detach.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;

public class ScrapFragment extends PopupFragment
{
    private OnScrapFragmentListener mListener;

    public static ScrapFragment newInstance()
    {
        ScrapFragment fragment = new ScrapFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // This layout is inflated here and handed to addView, but the method returns the view from
        // the superclass rather than this one.
        View view = inflater.inflate(R.layout.popup_scrap, container, false);

        LinearLayout values = view.findViewById(R.id.popup_scrap_value);

        for (int i = 0; i < values.getChildCount(); i++)
        {
            // Every child of the container is cast to TextView, so a child of any other type would
            // throw ClassCastException.
            TextView value = (TextView)values.getChildAt(i);

            // The child at index 2, for example, reads X3 = 30 followed by a space and the BO
            // string.
            value.setText("X" + String.valueOf(i + 1) + " = " + String.valueOf((i + 1) * 10) + " " + getString(R.string.BO));
        }

        addView(view);

        return contentView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnScrapFragmentListener)
        {
            mListener = (OnScrapFragmentListener)context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public interface OnScrapFragmentListener
    {
        void onScrapFragmentInteraction();
    }
}
