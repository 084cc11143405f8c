/*
 * Robolectric tests that lay out two custom views in a set-up activity and check where they place
 * things. For DividerItemDecoration, dividedRows fills a RecyclerView with seven 10-pixel rows,
 * lays it out at 100 by 500, and spells out as a digit string the adapter positions of rows that
 * got a bottom inset. For FlowLayout, three fixed-size words with their spacings are laid out 100
 * pixels wide inside a vertical LinearLayout, and the test checks their positions and the layout's
 * height.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration;
import lanvavel.mabimbo.android.old.lib.view.FlowLayout;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theDividerGoesUnderEveryRowOrOnlyUnderTheRowsOfItsInterval() {
        assertEquals("0123456", dividedRows(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)));

        DividerItemDecoration budget = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        budget.setInterval(2, 3);
        // With setInterval(2, 3), the test expects only positions 2, 3 and 4 to get an inset.
        assertEquals("234", dividedRows(budget));
    }

    @Test
    public void wordsFlowInRowsWithTheirSpacingAndWrapWhenTheNextDoesNotFit() {
        FlowLayout line = new FlowLayout(activity);
        TextView first = word(40, 10), second = word(50, 20), third = word(30, 10);
        line.addView(first, new FlowLayout.LayoutParams(10, 0));
        line.addView(second, new FlowLayout.LayoutParams(10, 5));
        line.addView(third, new FlowLayout.LayoutParams(0, 0));
        LinearLayout text = new LinearLayout(activity);
        text.setOrientation(LinearLayout.VERTICAL);
        text.addView(line);

        // The exact width of 100 decides where words wrap, and the unspecified height lets the
        // layout take whatever its rows need.
        text.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 100, text.getMeasuredHeight());

        // 50 is the first word's width of 40 plus its horizontal spacing of 10.
        assertEquals(50, second.getLeft());
        assertEquals(0, second.getTop());
        // The third word would start at 50 + 50 + 10 = 110, past the width of 100, so it wraps to
        // a new row at the left.
        assertEquals(0, third.getLeft());
        // 25 is the first row's tallest word (20) plus that word's vertical spacing (5); the
        // height of 35 below adds the third word's 10.
        assertEquals(25, third.getTop());
        assertEquals(35, line.getHeight());
    }

    private TextView word(int width, int height) {
        TextView word = new TextView(activity);
        word.setWidth(width);
        word.setHeight(height);
        return word;
    }

    /** Adapter positions of the rows of a 7-row list that get a divider below them. */
    private String dividedRows(DividerItemDecoration decoration) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(activity);
                // Seven 10-pixel rows fit in 500 pixels, so every row is laid out as a child and
                // counted.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() { return 7; }
        });
        list.addItemDecoration(decoration);
        list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // This is the bottom inset the decoration gave the row; positions are single digits,
            // so each appended digit stands for one row.
            if (list.getLayoutManager().getBottomDecorationHeight(row) > 0) {
                rows.append(list.getChildAdapterPosition(row));
            }
        }
        return rows.toString();
    }
}
