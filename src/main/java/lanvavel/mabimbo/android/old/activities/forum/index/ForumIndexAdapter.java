/*
 * Turns the category list from the forum index response into one flat, sectioned list. Each
 * category adds one header row and then one row per forum. The sections map keeps insertion order,
 * so the header index, the section index and the index into response stay in step. getCount and
 * getViewAux both treat each section as its adapter's count plus one row. getViewAux walks the
 * sections, subtracting their sizes, to find which row a position is, and builds forum rows
 * directly from response.
 */
package lanvavel.mabimbo.android.old.activities.forum.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.forum.topic.ForumTopicActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ForumIndexAdapter extends CustomAdapter {

    /**
     * Keyed by category name; each adapter here serves for its row count, while getViewAux reads
     * row content from response.
     */
    public Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public ArrayAdapter<String> headers;

    public CustomMap map;
    public ArrayList<CustomMap> response;
    public Context context;
    public Activity currentActivity;


    public ForumIndexAdapter(Context context, CustomMap response, ForumIndexActivity activity) {
        super(context, activity);

        this.map = response;
        this.response = response.getMap("listCategory").getArrayOfCustomMap("array");

        headers = new ArrayAdapter<>(context, R.layout.ui_listview_section_header);
        this.context = context;
        this.currentActivity = activity;

        for (CustomMap map : this.response) {
            ArrayList<CustomMap> forums = map.getMap("forums").getArrayOfCustomMap("array");
            // A category with no forums array gets an empty list, so its adapter counts zero rows
            // and the section is just its header.
            addSection(map.getString("nameCat"), new SimpleAdapter(context, forums != null ? forums : new ArrayList<CustomMap>(), R.layout.forum_forums_list_item,
                    new String[]{"lastDateString", "name", "resume"},
                    new int[]{R.id.forum_textViewForumsDate, R.id.forum_textViewForumsTitle, R.id.forum_textViewForumsDescription})
            );
        }
    }

    /**
     * A repeated section name replaces the earlier adapter in sections but adds a second header,
     * so the two no longer match one to one.
     */
    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * The header position is read before removal, because that index is what selects the matching
     * category in response.
     */
    public void removeSection(String section) {
        int index = headers.getPosition(section);
        headers.remove(section);
        sections.remove(section);
        if (index >= 0 && index < response.size())
            response.remove(index);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Example: two categories with 3 and 2 forums give (3+1) + (2+1) = 7 rows.
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        // Reports as many view types as rows, with a floor of 1 so an empty list still reports one
        // type.
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class ViewHolder {
        TextView textViewTitle;
        TextView textViewDate;
        TextView textViewDescription;
        TextView textViewDescriptionGrey;
        ImageView imageViewTitle;
    }

    @SuppressLint({"DefaultLocale", "InflateParams"})
    @Override
    public View getViewAux(int position, View convertView, ViewGroup parent) {
        // Example with sizes 4 and 3: position 5 is not below 4, so it becomes 1 in section 1,
        // which is that category's first forum.
        int sectionnum = 0;

        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // Offset 0 within a section is always its header row.
            if (position == 0) {
                TextView view = (TextView) headers.getView(sectionnum, convertView, parent);

                Typeface tf = U.getFontPacifico((CustomFragmentActivity) activity);
                view.setTypeface(tf);
                // Header text is 4.5% of the activity width, so a width of 1080 px gives 48.6 px.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ForumIndexActivity) activity).activityWidth * 4.5f / 100);

                // Only the first five sections get a header background from here; from the sixth
                // on, none is set.
                if (sectionnum == 0) {
                    view.setBackgroundResource(R.drawable.forum_header_1);
                }
                else if (sectionnum == 1) {
                    view.setBackgroundResource(R.drawable.forum_header_2);
                }
                else if (sectionnum == 2) {
                    view.setBackgroundResource(R.drawable.forum_header_3);
                }
                else if (sectionnum == 3) {
                    view.setBackgroundResource(R.drawable.forum_header_4);
                }
                else if (sectionnum == 4) {
                    view.setBackgroundResource(R.drawable.forum_header_5);
                }

                // Header height is 14% of the width, so 1080 px gives 151 px.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((CustomFragmentActivity) activity).activityWidth * 14.0f / 100)));
                view.setTransformationMethod(null);

                return view;
            } else if (position < size) {
                // Offsets 1 to size-1 are forum rows, and forum index is offset minus one.
                final CustomFragmentActivity ac = ((ForumIndexActivity) activity);

                ViewHolder holder;

                // Sizes, margins and the click handler are set only when a row is first inflated;
                // recycled rows reuse them through the ViewHolder tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.forum_forums_list_item, null);

                    holder.imageViewTitle = (ImageView) convertView.findViewById(R.id.forum_imageViewTitle);
                    holder.textViewTitle = (TextView) convertView.findViewById(R.id.forum_textViewForumsTitle);
                    holder.textViewDate = (TextView) convertView.findViewById(R.id.forum_textViewForumsDate);
                    holder.textViewDescription = (TextView) convertView.findViewById(R.id.forum_textViewForumsDescription);
                    holder.textViewDescriptionGrey = (TextView) convertView.findViewById(R.id.forum_textViewForumsGrey);

                    holder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ac.activityWidth * 4.5f / 100);
                    holder.textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ac.activityWidth * 3.2f / 100);
                    holder.textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, ac.activityWidth * 3.5f / 100);
                    holder.textViewDescriptionGrey.setTextSize(TypedValue.COMPLEX_UNIT_PX, ac.activityWidth * 3.2f / 100);

                    V layoutBuilder = new V();
                    // The cast applies before the integer maths, so a width of 1080 gives 2160 /
                    // 100 = 21 px, and the icon width below is 54 px.
                    int margin = (int) ac.activityWidth * 2 / 100;

                    layoutBuilder.setMargin(margin, margin, margin / 2, 0);
                    layoutBuilder.setWidth((int) ac.activityWidth * 5 / 100);
                    layoutBuilder.set(holder.imageViewTitle);

                    layoutBuilder.setMargin(0, margin, margin, margin / 4);
                    layoutBuilder.set(holder.textViewTitle);

                    layoutBuilder.setMargin(margin, 0, 0, 0);
                    layoutBuilder.set(holder.textViewDescription);

                    layoutBuilder.setMargin(margin, 0, margin, 0);
                    layoutBuilder.set(holder.textViewDescriptionGrey);

                    layoutBuilder.setMargin(margin, margin / 2, margin, margin);
                    layoutBuilder.set(holder.textViewDate);

                    convertView.setTag(holder);

                    final Integer finalSectionum = sectionnum;
                    final Integer finalPosition = position;
                    final View convertAux = convertView;

                    convertView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            convertAux.setBackgroundResource(R.color.purple);
                            CustomMap data = new CustomMap();
                            // The section and offset captured at inflation pick the forum whose id
                            // and name are passed to ForumTopicActivity.
                            data.put("idForum", ((CustomMap) response.get(finalSectionum).getMap("forums").getArrayOfCustomMap("array").get(finalPosition - 1)).getString("id"));
                            data.put("title", ((CustomMap) response.get(finalSectionum).getMap("forums").getArrayOfCustomMap("array").get(finalPosition - 1)).getString("name"));
                            ac.goToActivity(ac, ForumTopicActivity.class, data, true);
                        }
                    });

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // When the section has no forums list, or the offset is past its end, an empty
                // cell layout is returned instead.
                if (response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array") != null && position - 1 < response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").size()) {

                    if (response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").get(position - 1).get("lastDate") != null) {

                        // The heart is new when the user's last visit is earlier than the forum's
                        // last post date; without lastDate the icon is left as it was.
                        if (map.getInteger("lastDateVisit") < ((CustomMap) response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").get(position - 1)).getInteger("lastDate")) {
                            holder.imageViewTitle.setImageResource(R.drawable.forum_heart_is_new);
                        } else {
                            holder.imageViewTitle.setImageResource(R.drawable.forum_heart_is_old);
                        }

                    }

                    String title = ((CustomMap) response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").get(position - 1)).getString("name");
                    String date = ((CustomMap) response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").get(position - 1)).getString("lastDateString");
                    String auteur = ((CustomMap) response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").get(position - 1)).getString("lastAuthor");
                    String description = ((CustomMap) response.get(sectionnum).getMap("forums").getArrayOfCustomMap("array").get(position - 1)).getString("resume");

                    holder.textViewTitle.setText(title);
                    // The date is lowercased with the default locale, which is why DefaultLocale
                    // is suppressed.
                    holder.textViewDate.setText(ac.getString(R.string.FORUM_LAST_AUTHOR, date.toLowerCase(), auteur));

                    if (description != null) {
                        // Example: "A\n\nB\nC" splits into four parts; "A" goes to the main
                        // description, the empty part is skipped, and the grey text becomes
                        // "B\nC".
                        String[] descriptions = description.split("\n");
                        String d = "";

                        for (int i = 0; i < descriptions.length; i++) {

                            if (i == 0) {
                                holder.textViewDescription.setText(descriptions[i]);
                            } else {
                                if (descriptions[i].equals("") == false) {

                                    d += descriptions[i];

                                    // No newline follows the last part, so the grey text has no
                                    // trailing line break.
                                    if (i < descriptions.length - 1) {
                                        d += "\n";
                                    }

                                }
                            }
                        }

                        if (d.equals("") == false) {
                            holder.textViewDescriptionGrey.setText(d);
                            holder.textViewDescriptionGrey.setVisibility(View.VISIBLE);
                        } else {
                            // With no extra lines the grey view is removed from the layout; a null
                            // description leaves both fields untouched.
                            holder.textViewDescriptionGrey.setVisibility(View.GONE);
                        }
                    }
                }

                else {
                    convertView = inflater.inflate(R.layout.ui_cell_void, null);
                }

                return convertView;
            } else {
                position -= size;
                sectionnum++;
            }
        }
        // Reached only when the position lies past every section.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
