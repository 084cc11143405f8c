/*
 * Popup for contesting a ban: it shows a description, collects an email and a contest text, and
 * reports Send or Quit to a listener. The listener comes from the host context in onAttach when
 * that context implements the interface, or from setListener. setDescription and setListener
 * return this so they can be chained, and both work before or after the view exists.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;

public class BanContestableFragment extends PopupFragment {
    private OnBanContestableFragmentListener onBanContestableFragmentListener;
    private String description;
    private TextView descriptionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_ban_contestable, container, false);

        descriptionView = (TextView) mContentView.findViewById(R.id.ban_contestable_description);
        // A description set before the view existed is applied here.
        if(description != null){
            descriptionView.setText(description);
        }

        final EditText email = (EditText) mContentView.findViewById(R.id.ban_contestable_email);
        final EditText contest = (EditText) mContentView.findViewById(R.id.ban_contestable_contest);
        Button send = (Button) mContentView.findViewById(R.id.ban_contestable_send);
        Button quit = (Button) mContentView.findViewById(R.id.ban_contestable_quit);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored. Both texts are passed exactly as typed,
                // even when empty, since nothing here validates them.
                if(onBanContestableFragmentListener != null){
                    onBanContestableFragmentListener.onSend(email.getText().toString(), contest.getText().toString());
                }
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBanContestableFragmentListener != null){
                    onBanContestableFragmentListener.onQuit();
                }
            }
        });

        return mContentView;
    }

    public BanContestableFragment setDescription(String description){
        this.description = description;

        // descriptionView exists only after onCreateView. Earlier calls just store the text for
        // onCreateView.
        if(descriptionView != null){
            descriptionView.setText(description);
        }

        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach usually runs after setters called on a fresh fragment, so a host context
        // implementing the interface replaces a listener given earlier through setListener.
        if(context instanceof OnBanContestableFragmentListener){
            onBanContestableFragmentListener = (OnBanContestableFragmentListener) context;
        }
    }

    public BanContestableFragment setListener(OnBanContestableFragmentListener listener){
        this.onBanContestableFragmentListener = listener;
        return this;
    }

    public interface OnBanContestableFragmentListener{
        void onSend(String email, String contest);
        void onQuit();
    }
}
