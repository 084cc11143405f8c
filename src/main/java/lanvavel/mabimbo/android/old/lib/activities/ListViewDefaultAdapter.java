/*
 * Turns each map in the actions list into its own section of a flattened list: a header row
 * showing the map's "title", then one item row. The item row comes from a SimpleAdapter over a
 * one-element subList, which binds "description". getCount, getItemViewType and getViewAux walk
 * the sections in insertion order and subtract each section's size (its items plus one header)
 * until the position falls inside one. getViewAux then styles the row from the actions map at the
 * same section index. Sizes are percentages of the host's activityWidth and activityHeight, so the
 * activity must be a CustomFragmentActivity or the casts throw ClassCastException.
 */
package lanvavel.mabimbo.android.old.lib.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sections are keyed by title, so a repeated title replaces the map entry but still adds a second
 * header; header indexes and section order then no longer line up.
 */
public class ListViewDefaultAdapter extends CustomAdapter {

    /**
     * Titles kept in add order; getViewAux uses the running section number as the index into this
     * adapter.
     */
    public ArrayAdapter<String> headers;
    /**
     * Header rows always report type 0, so item types are offset to start at 1.
     */
    public static int TYPE_SECTION_HEADER = 0;
    public Map<String, Adapter> sections;
    public Activity activity;
    /**
     * Read by section index; besides title and description, each map may hold img, bo, ba,
     * isAvailable and selectCell.
     */
    public List<Map<String, Object>> actions;

    public ListViewDefaultAdapter(AppCompatActivity activity, List<Map<String, Object>> actions) {
        super(activity.getBaseContext(), activity);
        // Header rows inflate this layout, and getViewAux casts the resulting view straight to
        // TextView.
        this.headers = new ArrayAdapter<>(activity.getBaseContext(), R.layout.ui_listview_section_header);
        this.sections = new LinkedHashMap<>();
        this.activity = activity;
        this.actions = actions;
        for (int i = 0; i < this.actions.size(); i++) {
            // For example, three actions give three single-row sections and a getCount of 6. A
            // missing title throws NullPointerException at toString.
            this.addSection(actions.get(i).get("title").toString(), new SimpleAdapter(activity.getBaseContext(), actions.subList(i, i + 1), R.layout.ui_listview_default_items, new String[]{"description"}, new int[]{R.id.default_item_textViewDescription}));
        }
    }

    public void addSection(String section, Adapter adapter) {
        this.headers.add(section);
        this.sections.put(section, adapter);
    }

    public void removeSection(String section) {
        // The index is taken before removal; it is -1 for an unknown title, and the guard below
        // then leaves actions untouched.
        int index = this.headers.getPosition(section);
        this.headers.remove(section);
        this.sections.remove(section);
        if (index >= 0 && index < this.actions.size()) {
            // A new list keeps the remaining sections' subList views over the old one valid.
            this.actions = new ArrayList<>(this.actions);
            // Removing by index shifts later maps down, so actions stays aligned with the
            // remaining section numbers.
            this.actions.remove(index);
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Each section adds its item count plus its header row; with no sections this is 0.
        int total = 0;

        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;

        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;

        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;

        // ListView rejects a view-type count below 1, so the empty case is clamped. The sum always
        // covers every type getItemViewType can return: with n single-type sections it gives 2n
        // against types 0 to n.
        return Math.max(total, 1);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so they cannot be clicked or selected.
        return (this.getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public int getItemViewType(int position) {

        // Running offset: each section's child types are shifted past the type counts of earlier
        // sections, so types never collide. With two SimpleAdapter sections, the headers are 0 and
        // the items are 1 and 2.
        int type = 1;
        // Stays -1 when the position lies beyond every section.
        int result = -1;

        for (Object section : this.sections.keySet()) {
            Adapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                result = TYPE_SECTION_HEADER;
                break;
            } else if (position < size) {
                // The pre-decrement skips the header, turning the flat offset into the child
                // adapter's index.
                result = type + adapter.getItemViewType(--position);
                break;
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return result;
    }

    @Override
    public View getViewAux(int position, View convertView, ViewGroup parent) {
        // Counts the sections passed; it indexes both headers and actions.
        int sectionnum = 0;
        View view = null;

        for (Object object : this.sections.keySet()) {
            Adapter adapter = this.sections.get(object);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                view = this.headers.getView(sectionnum, convertView, parent);

                TextView textHeader = (TextView) view;

                Typeface tf = U.getFontPacifico((CustomFragmentActivity) this.activity);

                textHeader.setTypeface(tf);
                // Text is 4.5% of the width: 1080 px gives 48.6 px. The header height below is
                // 14%, or 151 px.
                textHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity) this.activity).activityWidth * 4.5f / 100);
                textHeader.setTransformationMethod(null);
                textHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((CustomFragmentActivity) this.activity).activityWidth * 14.0f / 100)));
                textHeader.setBackgroundResource(R.drawable.ui_header_pink);
                break;
            } else if (position < size) {
                // The index is shifted by one because row 0 of each section is its header.
                view = adapter.getView(position - 1, convertView, parent);
                // 20% of the height: 1920 px gives a minimum of 384 px.
                view.setMinimumHeight((int) (((CustomFragmentActivity) this.activity).activityHeight * 20.0f / 100));
                ImageView imageView = (ImageView) view.findViewById(R.id.default_item_imageViewIcon);
                // Greys the row only when isAvailable is present and false; an absent key leaves
                // it transparent.
                if (this.actions.get(sectionnum).get("isAvailable") != null && !((CustomMap) this.actions.get(sectionnum)).getBoolean("isAvailable"))
                    view.setBackgroundResource(R.color.lightGrayAlpha);
                else
                    view.setBackgroundResource(android.R.color.transparent);
                RelativeLayout relativeLayoutImage = (RelativeLayout) view.findViewById(R.id.default_item_relativeLayoutImage);
                // Zero width with weight 0.2 lets the image column take its share of the row's
                // free width relative to its siblings.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 0.2f;
                relativeLayoutImage.setLayoutParams(params);
                relativeLayoutImage.setMinimumHeight((int) (((CustomFragmentActivity) this.activity).activityHeight * 20.0f / 100));
                imageView.setMinimumHeight((int) (((CustomFragmentActivity) this.activity).activityHeight * 20.0f / 100));
                // img must hold a drawable id whose text form is an integer; otherwise parseInt
                // throws NumberFormatException.
                if (this.actions.get(sectionnum).get("img") != null)
                    imageView.setImageResource(Integer.parseInt(this.actions.get(sectionnum).get("img").toString()));
                TextView textViewDesc = (TextView) view.findViewById(R.id.default_item_textViewDescription);
                textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity) this.activity).activityWidth * 3.5f / 100);
                // The parameter row is made visible only when bo or ba is present.
                if (this.actions.get(sectionnum).get("bo") != null || this.actions.get(sectionnum).get("ba") != null) {
                    LinearLayout layoutParam = (LinearLayout) view.findViewById(R.id.default_item_layoutParam);
                    layoutParam.setVisibility(View.VISIBLE);
                    V layoutBuilder = new V();
                    if (this.actions.get(sectionnum).get("bo") != null) {
                        TextView textViewBO = (TextView) view.findViewById(R.id.default_item_textViewBO);
                        textViewBO.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity) this.activity).activityWidth * 3.5f / 100);
                        // Each label is bold black and its value is pink, each built from a string
                        // resource formatted with the map value.
                        textViewBO.setText(Html.fromHtml("<font color=#000000><b>" + this.activity.getString(R.string.MOVIE_PRICE_TEXT) + "</b></font> <font color=#c54e78>" + this.activity.getString(R.string.NB_BO, this.actions.get(sectionnum).get("bo").toString()) + "</font>"));
                        layoutBuilder.setMarginRight(((CustomFragmentActivity) this.activity).activityWidth * 3.0f / 100);
                        layoutBuilder.set(textViewBO);
                    }
                    if (this.actions.get(sectionnum).get("ba") != null) {
                        TextView textViewBA = (TextView) view.findViewById(R.id.default_item_textViewBA);
                        textViewBA.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity) this.activity).activityWidth * 3.5f / 100);
                        textViewBA.setText(Html.fromHtml("<font color=#000000><b>" + this.activity.getString(R.string.MOVIE_WINNINGS_TEXT) + "</b></font> <font color=#c54e78>" + this.activity.getString(R.string.NB_BA, this.actions.get(sectionnum).get("ba").toString()) + "</font>"));
                        layoutBuilder.setMarginLeft(((CustomFragmentActivity) this.activity).activityWidth * 3.0f / 100);
                        layoutBuilder.set(textViewBA);
                    }
                }
                // A true selectCell shows the cell image and clears the background, overriding the
                // availability colour set above.
                if (this.actions.get(sectionnum).get("selectCell") != null && (Boolean) this.actions.get(sectionnum).get("selectCell")) {
                    ImageView viewCell = (ImageView) view.findViewById(R.id.defaultItem_cell);
                    viewCell.setImageResource(R.drawable.tuto_cell);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    viewCell.setVisibility(View.VISIBLE);

                } else if (this.actions.get(sectionnum).get("selectCell") != null && !(Boolean) this.actions.get(sectionnum).get("selectCell")) {
                    // Dropping the listener and greying the row marks it as not selectable.
                    view.setOnClickListener(null);
                    view.setBackgroundColor(Color.parseColor("#55555555"));
                } else if (this.actions.get(sectionnum).get("selectCell") != null) {
                    view.setOnClickListener(null);
                    view.setBackgroundColor(Color.parseColor("#55555555"));
                }
                break;
            }

            position -= size;
            ++sectionnum;
        }
        // Null when the position lies past the last section.
        return view;
    }
}
