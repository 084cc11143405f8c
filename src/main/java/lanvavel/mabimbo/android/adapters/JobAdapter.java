/*
 * Shows Job cards with name, image, skill, duration, price, salary and level, plus one action
 * button whose meaning depends on the adapter state. currentJobId marks the job the user holds: -1
 * means none, so the button starts training, and any other value turns it into a quit button shown
 * only on that job's row. While on training courses, the button is hidden. The parent's Context
 * must implement OnJobAdapterListener, which receives the job chosen by the button.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Job;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobHolder> {

    private Context context;
    private List<Job> jobList;
    private OnJobAdapterListener onJobAdapterListener;
    /**
     * -1 stands for no current job; any value above -1 makes every button act as quit.
     */
    private int currentJobId = -1;
    private boolean isOnTrainingCourses = false;

    public void setJobList(List<Job> jobList) {
        this.jobList = jobList;
        notifyDataSetChanged();
    }

    @Override
    public JobHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and listener are taken from the parent when rows are created, so a Context
        // without the interface fails here on the first row.
        context = parent.getContext();

        if (context instanceof OnJobAdapterListener) {
            onJobAdapterListener = (OnJobAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnJobAdapterListener");
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_job, parent, false);
        return new JobHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final JobHolder holder, final int position) {
        final Job job = jobList.get(position);
        holder.name.setText(job.getName());
        holder.name.setTypeface(U.getFontPacifico(context));
        holder.iq.setText(context.getString(R.string.ANPE_SKILL, job.getIQ()));
        holder.duration.setText(context.getString(R.string.ANPE_DURATION, job.getDuration()));
        holder.price.setText(context.getString(R.string.NB_BO, job.getPriceNormal()));
        holder.salary.setText(context.getString(R.string.NB_BO, job.getSalary()));
        holder.level.setText(String.valueOf(job.getLevel()));
        // The image is at least 20% of the screen height in both directions: on a 1920 px tall
        // display that is (int)(1920 × 0.2f) = 384 px square.
        holder.img.setMinimumWidth((int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.2f));
        holder.img.setMinimumHeight((int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.2f));
        Image.with(context).load(job.getImg()).into(holder.img);
        holder.action.setText(context.getString(R.string.ANPE_START_BTN));
        // Default text and background are set before the state checks so a recycled row starts
        // from the start-training look.
        holder.itemView.setBackgroundResource(0);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentJobId is read when the tap happens, not when the row was bound.
                if (currentJobId > -1) {
                    onJobAdapterListener.onQuitJob(job);
                } else {
                    onJobAdapterListener.onFormationBegin(job);
                }
            }
        });

        // Training courses take priority over the held-job state; the button is hidden on every
        // row.
        if (isOnTrainingCourses) {
            holder.action.setVisibility(View.GONE);
        } else {
            if (currentJobId > -1) {
                holder.action.setText(context.getString(R.string.ANPE_QUIT_BTN));
                if (job.getId() == currentJobId) {
                    holder.itemView.setBackgroundResource(R.color.pinkAlpha);
                    holder.action.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setBackgroundResource(0);
                    holder.action.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.action.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return jobList != null ? jobList.size() : 0;
    }

    /**
     * Like setOnTrainingCourses, this does not refresh the list; it takes effect on the next bind,
     * for example after setJobList.
     */
    public void setCurrentJobId(int id) {
        this.currentJobId = id;
    }

    public void setOnTrainingCourses(boolean b){
        this.isOnTrainingCourses = b;
    }

    protected class JobHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView img;
        private TextView iq;
        private TextView duration;
        private TextView price;
        private TextView salary;
        private TextView level;
        private Button action;

        public JobHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.job_name);
            this.img = (ImageView) itemView.findViewById(R.id.job_img);
            this.iq = (TextView) itemView.findViewById(R.id.job_iq);
            this.duration = (TextView) itemView.findViewById(R.id.job_duration);
            this.price = (TextView) itemView.findViewById(R.id.job_price);
            this.salary = (TextView) itemView.findViewById(R.id.job_salary);
            this.level = (TextView) itemView.findViewById(R.id.job_level);
            this.action = (Button) itemView.findViewById(R.id.job_action);
        }
    }

    public interface OnJobAdapterListener {
        void onFormationBegin(Job job);

        void onQuitJob(Job job);
    }
}
