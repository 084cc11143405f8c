/*
 * Shows the shared Training instance in a popup. onCreateView fills a title, an optional info
 * line, a description, a minutes:seconds countdown and a progress bar from that instance.
 * updateView later refreshes only the countdown and the bar, so it must run after onCreateView has
 * set timeView and progressBar. The host context has to implement OnTrainingFragmentListener or
 * attaching throws. Detaching clears the listener and also clears the static _instance reference
 * when it still points at this fragment.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Training;
import lanvavel.mabimbo.android.old.lib.U;

public class TrainingFragment extends PopupFragment {


    private ProgressBar progressBar;
    private TextView timeView;
    private Training training;

    private OnTrainingFragmentListener onTrainingFragmentListener;

    /**
     * Holds the fragment from the latest getInstance call; each call replaces it with a brand-new
     * fragment.
     */
    private static TrainingFragment _instance;
    public static TrainingFragment getInstance() {
        _instance = new TrainingFragment();
        return _instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.setPadding(false);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.addView(R.layout.fragment_training,container);

        training = Training.Companion.getInstance();

        if (view != null) {

            // An empty title leaves the layout's own title view untouched, while an empty info
            // line below is hidden outright.
            if (!training.getTitle().isEmpty()) {
                TextView title = view.findViewById(R.id.fragment_training_title);
                title.setTypeface(U.getFontPacifico(getContext()));
                title.setText(training.getTitle());
            }

            TextView info = view.findViewById(R.id.fragment_training_info);
            if (training.getInfo().isEmpty()) {
                info.setVisibility(View.GONE);
            } else {
                info.setVisibility(View.VISIBLE);
                info.setText(training.getInfo());
            }

            TextView description = view.findViewById(R.id.fragment_training_description);
            description.setText(training.getDescription());

            timeView = view.findViewById(R.id.fragment_training_time);
            // The time is split into minutes and seconds for TIMER_FORMAT, so 125 gives 2 and 5.
            timeView.setText(getString(R.string.TIMER_FORMAT,training.getTime() / 60, training.getTime() % 60));

            progressBar = view.findViewById(R.id.fragment_training_progress);
            // The bar fills as time runs down: with duration 300 and time 120, progress is 180 of
            // 300.
            progressBar.setMax(training.getDuration());
            progressBar.setProgress(training.getDuration() - training.getTime());

        }

        return view;
    }

    public void updateView() {
        // isShown is false while this view or any ancestor is hidden or detached, so calls made
        // then change nothing.
        if (timeView.isShown()) {
            timeView.setText(getString(R.string.TIMER_FORMAT,training.getTime() / 60, training.getTime() % 60));
            progressBar.setProgress(training.getDuration() - training.getTime());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts implementing the interface can attach this fragment; any other context makes
        // onAttach throw.
        if (context instanceof OnTrainingFragmentListener) {
            onTrainingFragmentListener = (OnTrainingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit impl\u00e9menter OnTrainingFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onTrainingFragmentListener = null;
        if (_instance == this) {
            _instance = null;
        }
    }

    public interface OnTrainingFragmentListener {

    }
}
