/*
 * Lists Health entries in a RecyclerView, each row showing a description, an image resource, a
 * CircleAnimation and an action button. The CircleAnimation is sized from two drawables and the
 * screen width. The hosting Context must implement OnHealthAdapterListener, which receives the
 * row's Health when the button is clicked, and it must be an ApplicationActivity whenever a
 * tutorial step is shown. Each bind builds a fresh circle, swaps it into the medal container, and
 * may attach a tutorial highlight to one row's action button.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Health;
import lanvavel.mabimbo.android.old.lib.CircleAnimation;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class HealthAdapter extends RecyclerView.Adapter<HealthAdapter.HealthHolder>{

    private List<Health> healthList;
    private Context context;

    private ViewGroup parent;

    private OnHealthAdapterListener onHealthAdapterListener;

    public interface OnHealthAdapterListener {
        void onClickHealth(Health health);
    }

    class HealthHolder extends RecyclerView.ViewHolder {

        public RelativeLayout healthLayout;
        public RelativeLayout medal;
        public ImageView img;
        public TextView desc;
        public Button action;
        public CircleAnimation circle;

        public HealthHolder(View itemView) {
            super(itemView);

            healthLayout = (RelativeLayout) itemView.findViewById(R.id.health_src);
            medal = (RelativeLayout) itemView.findViewById(R.id.health_circle);
            img = (ImageView) itemView.findViewById(R.id.health_img);
            desc = (TextView) itemView.findViewById(R.id.health_desc);
            action = (Button) itemView.findViewById(R.id.health_button);
        }
    }

    public void setHealthList(List<Health> healthList){
        this.healthList = healthList;
        notifyDataSetChanged();
    }

    @Override
    public HealthHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.context = parent.getContext();
        this.parent = parent;

        // Checked when the first holder is created, so a Context that is not a listener throws
        // here rather than on the first click.
        if (!(context instanceof OnHealthAdapterListener)) {
            throw new RuntimeException(context.toString()
                    + " doit implémenter OnHealthAdapterListener");
        }

        this.onHealthAdapterListener = (OnHealthAdapterListener) context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_profile_health, parent, false);
        return new HealthHolder(contentView);
    }

    @Override
    public void onBindViewHolder(HealthHolder holder, int position) {

        final Health health = this.healthList.get(position);

        holder.desc.setText(health.getDesc());
        holder.img.setImageResource(health.getImageSrc());

        // A new circle is made on every bind. The one left by an earlier bind of this recycled
        // holder is removed first, so the medal holds only one, and index 0 places it before the
        // other children.
        CircleAnimation circleAnimation = getCircle();
        if (holder.circle != null) {
            holder.medal.removeView(holder.circle);
        }
        holder.circle = circleAnimation;
        holder.medal.addView(circleAnimation, 0);
        circleAnimation.setValue(health.getValue());

        holder.action.setText(health.getActionTxt());
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.log("open popup");
                onHealthAdapterListener.onClickHealth(health);
            }
        });

        loadTuto(holder);
    }

    @Override
    public int getItemCount() {
        return healthList == null ? 0 : healthList.size();
    }


    /**
     * Sizes the circle from the widths of the profile_icon_bg and profile_icon_circle drawables,
     * capped at a fifth of the screen width. Example: widths 100 and 140 on a 1080 px screen give
     * a cap of 216, so no shrink, a border of (140-100)/2 = 20, a side of 120 and a left margin of
     * 20. On a 480 px screen the cap is 96. Then wc = 100*96/140 = 68, border 14, wc = 68-14/3 =
     * 64, diff 13, side 64+14-13 = 65, left margin 14.
     */
    private CircleAnimation getCircle(){
        Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_icon_bg);
        Bitmap b2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_icon_circle);

        int wc = b1.getWidth();
        int wtc = b2.getWidth();

        int maxWidth = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.2);
        boolean lowScreen = false;
        int diff = 0;

        if (maxWidth < wtc) {
            lowScreen = true;
            wc = wc * maxWidth / wtc;
            wtc = maxWidth;
        }

        int borderWidth = (wtc - wc)/2;

        if (lowScreen){
            wc = wc - borderWidth/3;
            diff = borderWidth -1;
        }

        CircleAnimation circleAnimation = new CircleAnimation(context, wc + borderWidth - diff, wc + borderWidth - diff, 0f, 0f);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(wc + borderWidth - diff, wc + borderWidth - diff);

        p2.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // ALIGN_PARENT_START is only available from API 17
            p2.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        // LEFT is added on all versions so the alignment also holds below API 17, and the left
        // margin offsets the circle by the border width.
        p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p2.leftMargin = borderWidth;
        circleAnimation.setLayoutParams(p2);
        return circleAnimation;
    }

    /**
     * Shows a tutorial step only while a tutorial is active: level 15 targets the first row's
     * button and level 16 the fourth row's (position 3). Both handlers read the position again at
     * click time, so the listener gets the Health now in that row. Showing the step casts the
     * Context to ApplicationActivity for its fragment manager.
     */
    private void loadTuto(final HealthHolder holder) {
        if (Tutorial.hasTuto(context)){
            Tutorial t = Tutorial.getInstance(context);

            int level = t.getLevel();
            if (level == 15 && holder.getAdapterPosition() == 0){
                t.noPopup().setView(holder.action).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHealthAdapterListener.onClickHealth(healthList.get(holder.getAdapterPosition()));
                    }
                }).show(((ApplicationActivity) context).getSupportFragmentManager());
            }
            else if (level == 16 && holder.getAdapterPosition() == 3){
                t.setView(holder.action).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHealthAdapterListener.onClickHealth(healthList.get(holder.getAdapterPosition()));
                    }
                }).show(((ApplicationActivity) context).getSupportFragmentManager());
            }
        }
    }
}
