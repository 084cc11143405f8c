/*
 * Base BaseAdapter that subclasses fill by overriding getViewAux, along with getCount and getItem,
 * which here report an empty list. getView wraps getViewAux so that the first exception is
 * reported through the activity's reportBug. For the rest of the adapter's lifetime, every later
 * row becomes an empty View instead of being rendered.
 */
package lanvavel.mabimbo.android.old.lib.view;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class CustomAdapter extends BaseAdapter
{
    protected LayoutInflater inflater;
    protected AppCompatActivity activity;
    /**
     * ignoreDisabled defaults to true, so every row is enabled. After setIgnoreDisabled(false),
     * isEnabled returns false for every position alike, not per row.
     */
    protected Boolean ignoreDisabled = true, errorOccured = false;

    public CustomAdapter()
    {
        super();
    }

    public CustomAdapter(Context context, AppCompatActivity activity)
    {
        super();
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        errorOccured = false;
    }

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return ignoreDisabled;
    }

    public boolean isEnabled(int position) {
        return areAllItemsEnabled();
    }

    public void setIgnoreDisabled(Boolean ignoreDisabled) {
        this.ignoreDisabled = ignoreDisabled;
    }

    public View getViewAux(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View object = null;

        // The activity passed to the constructor must be a CustomFragmentActivity for the cast in
        // the catch. With the no-argument constructor, activity and inflater stay null.
        if (!errorOccured) {
            try {
                object = getViewAux(position, convertView, parent);
            } catch (Exception e) {
                errorOccured = true;
                ((CustomFragmentActivity) activity).reportBug(e, null);
                object = new View(activity);
            }
        } else {
            object = new View(activity);
        }

        return object;
    }
}
