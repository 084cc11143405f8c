/*
 * Turns a map of room posters into pager pages. The constructor copies the map's values into a
 * list ordered by key, so a page position is just an index into that list and getCount is its
 * size. instantiateItem builds a new frame with one image view per page, starts loading that
 * position's URL, and returns the frame itself as the page object. isViewFromObject and
 * destroyItem rely on that returned frame.
 */
package lanvavel.mabimbo.android.old.activities.ville.voyage.choiceRoom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.lib.CustomMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pager of the posters of a trip's rooms, one poster per page, in room order ("1", "2", ...).
 * Each poster is width x height, centred in its page.
 */
public class ChoiceRoomAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> posterUrls = new ArrayList<>();
    private final float width;
    private final int height;

    public ChoiceRoomAdapter(Context context, CustomMap posters, float width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        List<String> keys = new ArrayList<>(posters.keySet());
        // Numeric keys sort by length first, so "10" comes after "9".
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Example: keys "10", "2", "9" sort to "2", "9", "10", whereas plain compareTo
                // would give "10", "2", "9". Keys of equal length compare as strings.
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        for (String key : keys) {
            posterUrls.add(posters.getString(key));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The float width is cut to an int, so 300.7 becomes 300.
        page.addView(poster, new FrameLayout.LayoutParams((int) width, height, Gravity.CENTER));
        Image.with(context).load(posterUrls.get(position)).into(poster);

        container.addView(page);
        // The returned frame is both the view and the key the pager later passes to
        // isViewFromObject and destroyItem.
        return page;
    }

    @Override
    public int getCount() {
        return posterUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
