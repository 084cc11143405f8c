/*
 * Triggers paging for a RecyclerView driven by a LinearLayoutManager. On each scroll it measures
 * how many items are visible, where the first one sits and how many are loaded. It asks the
 * subclass for the next page when the view reaches the end, then blocks further requests until the
 * item count grows. reset starts the page counter and the blocking state over, and spanCount makes
 * the counts work in grid rows.
 */
package lanvavel.mabimbo.android.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = false; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 10; // The minimum number of loaded lines before more can be requested.

    /**
     * Refreshed on every scroll event. They keep only the latest measurement.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Divides the item counts so the checks below work in rows. With 3 columns, 30 items count as
     * 10 rows.
     */
    private int spanCount = 1;
    /**
     * Incremented before each request, so the first page asked for after construction or reset is
     * 1.
     */
    private int current_page = 0;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public abstract void onLoadMore(int current_page);

    public void reset() {
        current_page = 0;
        previousTotal = 0;
        loading = false;
    }

    public void setNbLineLoad(int newTreshold) {
        visibleThreshold = newTreshold;
    }

    public void setSpanCount(int newSpanCount) {
        this.spanCount = newSpanCount;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // True when the last visible position has reached the end of the loaded items.
        boolean envoiRequest = (visibleItemCount + firstVisibleItem >= totalItemCount);

        if (loading) {
            // The pending load ends only once the row count grows. With spanCount 2 and
            // previousTotal 20, a total of 21 still gives 10 rows against 10, so it keeps waiting.
            // A total of 22 gives 11 rows and clears the wait.
            if (Math.floor(totalItemCount / spanCount) > Math.floor(previousTotal / spanCount)) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // No request is made until at least visibleThreshold rows are loaded. With the default 10
        // and spanCount 1, a list of 9 items never asks for more.
        if (!loading && envoiRequest && Math.floor(totalItemCount / spanCount) >= visibleThreshold) {
            current_page++;

            onLoadMore(current_page);
            loading = true;
        }
    }
}
