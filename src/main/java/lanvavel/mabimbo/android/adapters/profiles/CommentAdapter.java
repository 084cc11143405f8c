/*
 * Lists Comment entities in a RecyclerView. Rows whose comment isEmpty() act as paging controls,
 * and the others show the comment as HTML with avatar, name, date and optional moderation buttons.
 * The hosting Context must implement OnCommentAdapterListener; onCreateViewHolder checks and
 * stores it, and every button click is forwarded to it. Validate, report and delete clicks pass
 * the bound Comment, while next and previous pass nothing. setIsMyBimbo decides whether moderation
 * actions appear, and setCommentList, removeComment and updateComment change the backing list and
 * tell RecyclerView which rows to redraw.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.ViewUtils;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Comment;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder>{

    /**
     * May be null before setCommentList is called; getItemCount then reports zero rows.
     */
    private List<Comment> commentList;
    private Context context;
    private OnCommentAdapterListener onCommentAdapterListener;

    /**
     * When true, bound comment rows show the action bar. Changing it does not notify the adapter,
     * so only rows bound afterwards reflect the new value.
     */
    private boolean isMyBimbo = false;

    protected class CommentHolder extends RecyclerView.ViewHolder {

        public RelativeLayout commentLayout;
        public RelativeLayout commentLeft;
        public RelativeLayout commentRight;
        public RelativeLayout commentAction;
        public ImageButton next;
        public ImageButton previous;

        public ImageView pin;
        public WebView content;
        public ImageView avatar;
        public TextView pseudo;
        public TextView date;
        public Button valid;
        public Button report;
        public Button delete;

        public CommentHolder(View itemView) {
            super(itemView);

            commentLayout = (RelativeLayout) itemView.findViewById(R.id.comment_layout);
            pin = (ImageView) itemView.findViewById(R.id.comment_pin);
            content = (WebView) itemView.findViewById(R.id.comment_text);
            avatar = (ImageView) itemView.findViewById(R.id.comment_image);
            pseudo = (TextView) itemView.findViewById(R.id.comment_name);
            date = (TextView) itemView.findViewById(R.id.comment_date);
            commentLeft = (RelativeLayout) itemView.findViewById(R.id.comment_left);
            commentRight = (RelativeLayout) itemView.findViewById(R.id.comment_right);
            commentAction = (RelativeLayout) itemView.findViewById(R.id.comment_action);
            next = (ImageButton) itemView.findViewById(R.id.comment_next);
            previous = (ImageButton) itemView.findViewById(R.id.comment_previous);

            valid = (Button) itemView.findViewById(R.id.comment_valid);
            report = (Button) itemView.findViewById(R.id.comment_report);
            delete = (Button) itemView.findViewById(R.id.comment_delete);
        }
    }

    public void setCommentList(List<Comment> commentList){
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * Takes the already shortened list from the caller rather than removing the item itself.
     * notifyItemRemoved animates the row out, and notifyItemChanged then asks for the row now at
     * that position to be rebound.
     */
    public void removeComment(int position, List<Comment> commentList){
        this.commentList = commentList;
        notifyItemRemoved(position);
        notifyItemChanged(position);
    }

    /**
     * Replaces the element in place, so the list must be mutable and position must lie in
     * 0..size-1, otherwise List.set throws.
     */
    public void updateComment(int position, Comment comment){
        this.commentList.set(position, comment);
        notifyItemChanged(position);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.context = parent.getContext();

        // The listener is the hosting Context itself. Any other Context fails fast here, when the
        // first row is created, with a message in French.
        if (!(context instanceof OnCommentAdapterListener)) {
            throw new RuntimeException(context.toString()
                    + " doit implémenter OnCommentAdapterListener");
        }

        this.onCommentAdapterListener = (OnCommentAdapterListener) context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_profile_comment, parent, false);
        return new CommentHolder(contentView);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {

        final Comment comment = this.commentList.get(position);

        // Empty comments carry no content. The one at position 0 becomes a previous-page button,
        // and any other becomes a next-page button, with the body and actions hidden. For example,
        // an empty entry at position 10 of an 11-item list shows only next.
        if (comment.isEmpty()){
            U.setBackground(holder.commentLayout, null);
            if (position == 0){
                holder.next.setVisibility(View.GONE);
                holder.commentRight.setVisibility(View.GONE);
                holder.commentLeft.setVisibility(View.GONE);
                holder.previous.setVisibility(View.VISIBLE);
                holder.commentAction.setVisibility(View.GONE);

                ViewUtils.addFilterBackground(holder.previous);
            }
            else{
                holder.next.setVisibility(View.VISIBLE);
                holder.commentRight.setVisibility(View.GONE);
                holder.commentLeft.setVisibility(View.GONE);
                holder.previous.setVisibility(View.GONE);
                holder.commentAction.setVisibility(View.GONE);

                ViewUtils.addFilterBackground(holder.next);
            }
        }
        else{
            // In moderation mode, valid and report are offered only for comments not yet valid,
            // while delete is wired for every comment row.
            if (isMyBimbo){
                holder.commentAction.setVisibility(View.VISIBLE);

                if (comment.isValid()){
                    holder.valid.setVisibility(View.GONE);
                    holder.report.setVisibility(View.GONE);
                }
                else{
                    holder.valid.setVisibility(View.VISIBLE);
                    holder.report.setVisibility(View.VISIBLE);

                    holder.valid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentAdapterListener.onValid(comment);
                        }
                    });

                    holder.report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentAdapterListener.onReport(comment);
                        }
                    });
                }

                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCommentAdapterListener.onDelete(comment);
                    }
                });
            }
            else{
                holder.commentAction.setVisibility(View.GONE);
            }

            // Every visibility is set explicitly in both branches because holders are recycled
            // between empty and non-empty rows.
            holder.commentLayout.setBackgroundResource(R.drawable.popup_products_bg);
            holder.next.setVisibility(View.GONE);
            holder.commentRight.setVisibility(View.VISIBLE);
            holder.commentLeft.setVisibility(View.VISIBLE);
            holder.previous.setVisibility(View.GONE);

            // The content is rendered as HTML in a WebView, with SITE_BASE_URL as the base so
            // relative links and images resolve against the site.
            holder.content.loadDataWithBaseURL(context.getString(R.string.SITE_BASE_URL), comment.getContent(), "text/html", "utf-8", null);
            Image.with(context).load(comment.getAvatar()).into(holder.avatar);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            // The avatar is a square one tenth of the device screen width, e.g. 108 px on a 1080
            // px wide display; system display metrics are used here rather than the Context's.
            params.width = Resources.getSystem().getDisplayMetrics().widthPixels / 10;
            params.height= Resources.getSystem().getDisplayMetrics().widthPixels / 10;

            holder.avatar.setLayoutParams(params);

            // isStatus controls whether the pin icon is shown.
            if (comment.isStatus()){
                holder.pin.setVisibility(View.VISIBLE);
            }
            else{
                holder.pin.setVisibility(View.GONE);
            }

            holder.pseudo.setText(comment.getName());
            holder.date.setText(comment.getDate());
        }

        // Paging listeners are attached on every row, including rows where these buttons are
        // hidden.
        holder.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentAdapterListener.onPrevious();
            }
        });

        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentAdapterListener.onNext();
            }
        });
    }

    @Override
    public int getItemCount() {
        return commentList != null ? commentList.size() : 0;
    }


    public void setIsMyBimbo(boolean isMyBimbo){
        this.isMyBimbo = isMyBimbo;
    }

    /**
     * Implemented by the hosting Context; each call comes from a click on one of the row buttons.
     */
    public interface OnCommentAdapterListener {
        void onNext();
        void onPrevious();
        void onValid(Comment comment);
        void onDelete(Comment comment);
        void onReport(Comment comment);
    }
}
