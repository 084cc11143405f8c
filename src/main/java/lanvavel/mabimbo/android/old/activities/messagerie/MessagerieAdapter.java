/*
 * Draws one row per message thread: avatar, name, send time, a one-line preview, and either an
 * arrow or a trash depending on the activity's page. A freshly inflated row gets its sizes as
 * percentages of the activity width and keeps its views in a ViewHolder, which recycled rows
 * reuse. Tapping the trash stores the row view, its position and its id on the activity and starts
 * the delete call. Read rows are drawn in grey, unread rows in purple and dark grey with a pink
 * border.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;

public class MessagerieAdapter extends CustomAdapter {
    ArrayList<CustomMap> response;
    public MessagerieAdapter(Context context, ArrayList<CustomMap> response, MessagerieActivity activity) {
        super(context, activity);
        this.response = response;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return response == null ? 0 : response.size();
    }

    @Override
    public Object getItem(int position) {
        return response.get(position);
    }
    @Override
    public View getViewAux(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        final View convertViewAux;

        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.messagerie_list_item, null);

            holder.pseudo = (TextView) convertView.findViewById(R.id.messagerie_textViewPseudo);
            holder.image = (ImageView) convertView.findViewById(R.id.messagerie_imageViewIcone);
            holder.content = (TextView) convertView.findViewById(R.id.messagerie_textViewContent);
            holder.date = (TextView) convertView.findViewById(R.id.messagerie_textViewDate);
            holder.trash = (ImageView) convertView.findViewById(R.id.messagerie_imageViewDelete);
            holder.arrow = (ImageView) convertView.findViewById(R.id.messagerie_imageViewArrow);
            // Sizes scale with activity width: at 1000 px the name is 45 px, the preview and date
            // 35 px, the avatar 140 by 140, the arrow and trash 80 wide.
            holder.pseudo.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity)activity).activityWidth * 4.5F / 100);
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity)activity).activityWidth * 3.5F / 100);
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity)activity).activityWidth * 3.5F / 100);

            // The cast applies to activityWidth alone, so the rest is integer arithmetic that
            // truncates: 1080 gives 21, not 21.6.
            int margin = (int) ((CustomFragmentActivity)activity).activityWidth*2/100;
            RelativeLayout.LayoutParams letterParams = new RelativeLayout.LayoutParams((int) ((CustomFragmentActivity)activity).activityWidth*14/100, (int) ((CustomFragmentActivity)activity).activityWidth*14/100);
            letterParams.addRule(RelativeLayout.CENTER_VERTICAL);
            letterParams.setMargins(0, margin, margin, margin);
            holder.image.setLayoutParams(letterParams);

            holder.arrow.getLayoutParams().width = (int) ((CustomFragmentActivity)activity).activityWidth*8/100;
            holder.trash.getLayoutParams().width = (int) ((CustomFragmentActivity)activity).activityWidth*8/100;
            holder.arrow.setImageResource(R.drawable.arrow_pink);
            holder.trash.setImageResource(R.drawable.messagerie_delete);


            V layoutBuilder = new V();
            layoutBuilder.setSize(((CustomFragmentActivity)activity).activityWidth * 72f / 100, ViewGroup.LayoutParams.WRAP_CONTENT);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // A final copy of the row so the trash listener can hand it to the activity.
        convertViewAux = convertView;
        // removeListItem hides a row with GONE, so a recycled row has to be made visible again.
        convertView.setVisibility(View.VISIBLE);
        holder.message = response.get(position);
        ((CustomFragmentActivity)activity).image.load(holder.message.getString("correspondentBimboAvatar")).loader().into(holder.image);
        holder.pseudo.setText(holder.message.getString("correspondentBimboName"));
        holder.date.setText(holder.message.getString("sendTime"));

        // A missing preview shows as empty text, and line breaks are removed from a preview that
        // is present.
        if(holder.message.getString("extractContent") == null)
        {
            holder.content.setText("");
        }
        else
        {
            holder.content.setText(holder.message.getString("extractContent").replace("\n", ""));
        }

        // In delete mode a new trash listener is set on every bind, so it always carries the
        // current position.
        if(((MessagerieActivity)activity).page.equals(MessagerieActivity.PAGE_DELETE))
        {
            holder.arrow.setVisibility(View.GONE);
            holder.trash.setVisibility(View.VISIBLE);
            holder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ((MessagerieActivity)activity).cellToDelete = convertViewAux;
                    ((MessagerieActivity)activity).positionToDelete = position;
                    ((MessagerieActivity)activity).listMessagesToDelete = response.get(position).getString("id")+",";
                    ((CustomFragmentActivity)activity).model.runThread(MessagerieModel.CALL_DELETE_MESSAGE);

                }
            });
        }
        else
        {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.trash.setVisibility(View.GONE);
        }
        // Unread rows get purple content, dark grey name and date, and a pink avatar border; read
        // rows turn all three texts light grey with a grey border.
        if(!holder.message.getBoolean("haveRead"))
        {
            holder.content.setTextColor(U.getColor(activity, R.color.purple));
            holder.pseudo.setTextColor(U.getColor(activity, R.color.darkGray));
            holder.date.setTextColor(U.getColor(activity, R.color.darkGray));
            holder.image.setBackgroundResource(R.drawable.ui_background_white_border_pink_bis);
        }
        else
        {
            holder.content.setTextColor(U.getColor(activity, R.color.lightGray));
            holder.pseudo.setTextColor(U.getColor(activity, R.color.lightGray));
            holder.date.setTextColor(U.getColor(activity, R.color.lightGray));
            holder.image.setBackgroundResource(R.drawable.ui_background_white_border_grey_bis);
        }
        return convertView;
    }
    /**
     * Views found once at inflation and reused on recycled rows; message is the row's current
     * data.
     */
    private class ViewHolder {
        CustomMap message;
        TextView pseudo;
        ImageView image;
        TextView content;
        TextView date;
        ImageView trash;
        ImageView arrow;
    }
}
