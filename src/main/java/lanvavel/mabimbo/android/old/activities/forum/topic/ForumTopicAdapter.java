/*
 * Binds each topic map in the response list to a reusable row of the forum topic list. getViewAux
 * inflates a row only when no recycled view is offered. It then sizes that row's text and margins
 * from the activity width once and caches its views in a ViewHolder stored as the view's tag. Each
 * bind fills author, last post, title and counters, and picks the new or old heart by comparing
 * the topic's lastDate with lastDateVisit from the shared map. It also shows the pin for pinned
 * topics, greys closed titles, and makes a tap open ForumPostActivity for that topic.
 */
package lanvavel.mabimbo.android.old.activities.forum.topic;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.forum.post.ForumPostActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;

public class ForumTopicAdapter extends CustomAdapter {

    /**
     * Held by reference, not copied, so getCount and getItem read the list's current contents each
     * time they run.
     */
    ArrayList<CustomMap> response;
    /**
     * Supplies lastDateVisit, the threshold that decides which topics get the new marker.
     */
    CustomMap map;
    Activity currentActivity;

    public ForumTopicAdapter(Context pContext,ArrayList<CustomMap> pResponse,ForumTopicActivity pActivity,CustomMap pMap) {

        super(pContext,pActivity);
        this.response = pResponse;
        this.currentActivity=pActivity;
        this.map=pMap;

    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public Object getItem(int position) {
        return response.get(position);
    }

    @Override
    public View getViewAux(final int position, View convertView, ViewGroup parent) {

        // The constructor accepts only a ForumTopicActivity, which is why this cast of the base
        // class's activity holds; its activityWidth drives every size below.
        final ForumTopicActivity activity=(ForumTopicActivity)this.activity;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.forum_topic_list_item , null);
            holder.imageViewTitle=(ImageView)convertView.findViewById(R.id.forum_imageViewTitle);
            holder.author=(TextView)convertView.findViewById(R.id.forum_textViewTopicsAuthor);
            holder.title=(TextView)convertView.findViewById(R.id.forum_textViewTopicsTitle);
            holder.date=(TextView)convertView.findViewById(R.id.forum_textViewTopicsDate);
            holder.view=(TextView)convertView.findViewById(R.id.forum_textViewTopicsView);
            holder.response=(TextView)convertView.findViewById(R.id.forum_textViewTopicsResponse);
            holder.pined=(ImageView)convertView.findViewById(R.id.forum_imageViewPined);
            // Saved before any color change, so a recycled row that last showed a closed topic can
            // get the layout's own title colors back.
            holder.titleColors=holder.title.getTextColors();

            // Text sizes are percentages of the activity width in pixels: a width of 1080 gives
            // 34.56 px here and 48.6 px for the title.
            holder.author.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activity.activityWidth*(float)3.2) / 100));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activity.activityWidth*(float)4.5) / 100));
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activity.activityWidth*(float)3.2) / 100));
            holder.view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activity.activityWidth*(float)3.2) / 100));
            holder.response.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activity.activityWidth*(float)3.2) / 100));

            V builder=new V();

            // The cast binds to activityWidth before the multiply, so the division is integer:
            // width 1080 gives 2160/100 = 21, and below edge/2 = 10, edge/4 = 5 and edge*4 = 84,
            // while the title image width is 5400/100 = 54.
            int edge=(int)activity.activityWidth*2/100;
            builder.setMargin(edge, edge, edge/2, 0);
            builder.setWidth((int)activity.activityWidth*5/100);
            builder.set(holder.imageViewTitle);
            builder.setMargin(0, edge, edge, edge/4);
            builder.set(holder.title);
            builder.setMargin(edge, edge/2, edge, edge);
            builder.set(holder.date);
            builder.setMarginLeft(edge);
            builder.set(holder.author);
            builder.setSize(edge*4, -2);
            builder.setMargin(edge/2);
            builder.set(holder.pined);
            builder.setMarginLeft(edge);
            builder.set(holder.response);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Everything from here runs on every bind, new or recycled, so each field must be set in
        // both branches or a reused row would keep the previous topic's values.
        holder.author.setText(activity.getString(R.string.FORUM_TOPIC_FROM, response.get(position).getString("author")));
        holder.date.setText(activity.getString(R.string.FORUM_LAST_AUTHOR,response.get(position).getString("lastDateString").toLowerCase(),response.get(position).getString("lastAuthor")) );
        holder.title.setText(response.get(position).getString("name"));
        holder.view.setText(activity.getString(R.string.FORUM_TOPIC_NB_VIEW, response.get(position).getString("nbView")));
        holder.response.setText(activity.getString(R.string.FORUM_TOPIC_NB_RESPONSE, response.get(position).getString("nbAnswer")));
        // The null check skips getInteger when lastDate is absent, and such a topic is shown as
        // old; with lastDateVisit 1000 and lastDate 1200 the heart is new.
        if (response.get(position).get("lastDate")!=null && map.getInteger("lastDateVisit")<response.get(position).getInteger("lastDate")){
            holder.imageViewTitle.setImageResource(R.drawable.forum_heart_is_new);
        }else{
            holder.imageViewTitle.setImageResource(R.drawable.forum_heart_is_old);
        }

        if (response.get(position).getBoolean("pinned")){
            holder.pined.setVisibility(ImageView.VISIBLE);
        }else{
            // INVISIBLE keeps the pin's space, so rows line up whether or not a topic is pinned.
            holder.pined.setVisibility(ImageView.INVISIBLE);
        }

        if (response.get(position).getBoolean("closed")){
            holder.title.setTextColor(U.getColor(activity,R.color.darkGray));
        }else{
            holder.title.setTextColor(holder.titleColors);
        }

        // The anonymous listener needs a final local, and convertView itself was reassigned above.
        final View convertAux=convertView;
        // The listener is replaced on every bind, so the captured position matches the topic now
        // shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                convertAux.setBackgroundResource(R.color.purple);
                CustomMap map=new CustomMap();
                map.put("topicId",response.get(position).getString("id"));
                map.put("title",response.get(position).getString("name"));
                activity.goToActivity(activity, ForumPostActivity.class, map, true);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views and the original title colors so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {

        TextView author;
        TextView date;
        TextView title;
        TextView view;
        TextView response;
        ImageView pined;
        ColorStateList titleColors;

        ImageView imageViewTitle;
    }
}
