/*
 * Lists FAQ questions by name and reports a tapped question to the hosting Context, which must
 * implement OnQuestionAdapterListener. The list is fixed at construction and there is no setter,
 * so the adapter shows whatever that list holds. The Context and the listener are both taken from
 * the parent in onCreateViewHolder.
 */
package lanvavel.mabimbo.android.adapters.faq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.faq.Question;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {

    private Context context;
    private OnQuestionAdapterListener onQuestionAdapterListener;
    private List<Question> questions;

    public interface OnQuestionAdapterListener {
        void onClickQuestion(Question question);
    }

    public QuestionAdapter(List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        // Checked each time a holder is created, so a host without the interface fails as soon as
        // the first row is built.
        if (context instanceof OnQuestionAdapterListener) {
            onQuestionAdapterListener = (OnQuestionAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnQuestionAdapterListener");
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_faq_question, parent, false);
        return new QuestionHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final QuestionHolder holder, int position) {
        holder.nameView.setText(questions.get(position).getName());
        // The question is looked up from the holder's current adapter position at click time, not
        // from the bound position, so a row that has moved still reports its own question.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuestionAdapterListener.onClickQuestion(questions.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (questions == null) ? 0 : questions.size();
    }

    class QuestionHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        QuestionHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.faq_question_name);
        }
    }
}
