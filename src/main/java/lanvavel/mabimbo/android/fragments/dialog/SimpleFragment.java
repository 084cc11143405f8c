/*
 * Generic message popup with a title, a description, an optional success or error marker and an
 * optional extra view. Text comes either from arguments stored by getInstances, as strings or
 * string resource ids, or from the setters. When arguments exist, they replace the setter values
 * on every onCreateView. The marker flag is applied once and then reset, so it must be set again
 * before each rebuild.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.U;

/**
 * Fragments Simple - Object Fragment Custom
 */
public class SimpleFragment extends PopupFragment
{
    /**
     * This extra view is placed into fragment_simple_view, and it is removed from any previous
     * parent first.
     */
    private View customView;
    private String title;
    private String description;

    /**
     * The builder methods hasSuccess and hasError keep at most one of these flags true.
     */
    private boolean hasError = false;
    private boolean hasSuccess = false;

    public static SimpleFragment getInstances(String title, String description)
    {
        SimpleFragment simpleFragment = new SimpleFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        simpleFragment.setArguments(bundle);

        return simpleFragment;
    }

    public static SimpleFragment getInstances(int title, int description)
    {
        SimpleFragment simpleFragment = new SimpleFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("description", description);
        simpleFragment.setArguments(bundle);

        return simpleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Padding is requested only for the success or error look, and it is set before
        // super.onCreateView runs.
        if (hasError || hasSuccess)
            setPadding(true);

        super.onCreateView(inflater, container, savedInstanceState);

        addView(inflater.inflate(R.layout.fragment_simple, container, false));
        if (getArguments() != null && mContentView != null)
        {

            // Each key holds either a String or a string resource id, depending on which
            // getInstances was used. A missing or null key is read as null.
            if (!(getArguments().get("title") instanceof Integer))
                title = getArguments().getString("title");
            else
                title = getString(getArguments().getInt("title"));

            if (!(getArguments().get("description") instanceof Integer))
                description = getArguments().getString("description");
            else
                description = getString(getArguments().getInt("description"));
        }

        // Title and description share the text colour from Trip. A success or error marker then
        // replaces the description colour with green or red.
        int textColor = Trip.getInstance().getTextColor();

        TextView titleView = mContentView.findViewById(R.id.fragment_simple_title);
        TextView descriptionView = mContentView.findViewById(R.id.fragment_simple_description);

        titleView.setTypeface(U.getFontPacifico(getContext()));
        titleView.setTextColor(textColor);
        titleView.setText(title);

        // An empty title hides the title view, while a null title leaves it visible and blank.
        if (title != null && title.isEmpty())
            titleView.setVisibility(View.GONE);

        descriptionView.setText(description);
        descriptionView.setTextColor(textColor);

        if (hasSuccess)
        {
            descriptionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_check, 0, 0, 0);
            descriptionView.setGravity(Gravity.CENTER_VERTICAL);

            descriptionView.setTextColor(U.getColor(getContext(), R.color.green));
        }
        else if (hasError)
        {
            descriptionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_wrong, 0, 0, 0);
            descriptionView.setGravity(Gravity.CENTER_VERTICAL);

            descriptionView.setTextColor(U.getColor(getContext(), R.color.red));
        }

        // Resetting the flags makes the marker one-shot. Any later rebuild of the view shows plain
        // text unless hasSuccess or hasError is called again.
        hasSuccess = false;
        hasError = false;

        if (customView != null)
        {
            ViewGroup simpleView = mContentView.findViewById(R.id.fragment_simple_view);

            // A view can have only one parent, so addView would throw IllegalStateException if the
            // custom view were still attached to the layout of an earlier build.
            if (customView.getParent() != null)
                ((ViewGroup)customView.getParent()).removeView(customView);

            simpleView.addView(customView);
        }

        return mContentView;
    }

    public void setView(View view)
    {
        this.customView = view;
    }

    // SETTER

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setDescription(String desciption)
    {
        this.description = desciption;
    }

    /**
     * This overload resolves the text at call time through getString, so the fragment must already
     * be attached to a context.
     */
    public void setTitle(int resId)
    {
        this.title = getString(resId);
    }

    public void setDescription(int resId)
    {
        this.description = getString(resId);
    }

    // BUILDER

    public SimpleFragment hasSuccess()
    {
        // Returns this so the marker can be chained, as in getInstances(title,
        // description).hasSuccess().
        hasSuccess = true;
        hasError = false;

        return this;
    }

    public SimpleFragment hasError()
    {
        hasSuccess = false;
        hasError = true;

        return this;
    }
}
