/*
 * Shows a confirmation popup for a job training step, with its colors, message and button action
 * chosen by jobValidType. Types 0 and 1 ask to start the normal or the fast course, and 2 offers
 * to cancel a course in progress, with a progress bar. Types 3 and 4 suggest a job to accept,
 * while 5 and 6 only show the text given through setMessage, with the button hidden. setJob and
 * the setters that match the type must be called before the view is built. The job's picture is
 * fetched on a worker thread and framed on the UI thread; the host activity must implement
 * OnJobFormationValidFragmentListener, which the button calls.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Job;
import lanvavel.mabimbo.android.old.lib.U;

/**
 * Fenetre qui affiche une demande de validation à l'utilisateur lorsqu'il va débuter une formation
 */
public class JobFormationValidFragment extends PopupFragment
{
    private Job    job; // Le métier en formation
    /**
     * Selects the variant, 0 to 6. Any other value keeps the layout's defaults and the default
     * message, and its button then calls nothing.
     */
    private int    jobValidType; // Le type de popup
    /**
     * Read only for type 2, in the same unit as job.getDuration(), since it is subtracted from it.
     */
    private int    timeRemaining; // Le temps restant
    /**
     * Read only for types 5 and 6.
     */
    private String message; // Le message à afficher
    /**
     * Taken from the host activity in onAttach.
     */
    private OnJobFormationValidFragmentListener onJobFormationValidFragmentListener; // Listener d'evenement

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        setBackgroundId(R.drawable.ui_popup_white);
        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_job_formation_valid, container, false);

        TextView name = (TextView) mContentView.findViewById(R.id.job_popup_valid_name);
        name.setText( job.getName() );
        name.setTypeface( U.getFontPacifico(getContext()) );

        TextView salary = (TextView) mContentView.findViewById(R.id.job_popup_valid_salary);
        salary.setText( getString(R.string.ANPE_SALARY, job.getSalary()) );

        TextView msg = (TextView) mContentView.findViewById(R.id.job_popup_valid_msg);
        // Default text, kept by type 0 and replaced by every other type from 1 to 6.
        msg.setText( getString(R.string.ANPE_ASK_START_FORMATION) );
        Button action = (Button) mContentView.findViewById(R.id.job_popup_valid_action);

        RelativeLayout popupConfirm = (RelativeLayout) mContentView.findViewById(R.id.job_popup_confirm);

        if (jobValidType == 0) // Formation normale
        {
            // Pink marks types 0, 2, 3 and 5, and green marks types 1, 4 and 6.
            popupConfirm.setBackgroundResource(R.drawable.anpe_background_pink_corners);
        }
        else if (jobValidType == 1) // Formation rapide
        {
            popupConfirm.setBackgroundResource(R.drawable.anpe_background_green_corners);
            // The fast start names its price in the message, drawn in pink on the green
            // background.
            msg.setText( getString(R.string.ANPE_ASK_START_FORMATION_FAST, job.getPriceFast()) );
            msg.setTextColor(U.getColor(getContext(), R.color.pink));
        }
        else if (jobValidType == 2) // Annulation de la formation
        {
            popupConfirm.setBackgroundResource(R.drawable.anpe_background_pink_corners);

            ProgressBar duration = (ProgressBar) mContentView.findViewById(R.id.job_popup_valid_progressbar);
            duration.setVisibility(View.VISIBLE);
            duration.setMax(job.getDuration());
            // The bar shows the time already spent: a duration of 60 with 15 remaining puts it at
            // 45 out of 60.
            duration.setProgress(job.getDuration() - timeRemaining);

            // The button becomes a cancel button, and the message states the time remaining.
            action.setText( getString(R.string.ANPE_BUTTON_CANCEL_FORMATION) );
            msg.setText( getString(R.string.ANPE_END_FORMATION, timeRemaining) );
        }
        else if (jobValidType == 3 || jobValidType == 4) // Affichage d'un métier possible
        {
            // Both suggestion types share the text and the button label; only the colors differ.
            msg.setText( getString(R.string.ANPE_SUGGEST_JOB, job.getName()) );
            action.setText( getString(R.string.ANPE_ACCEPT_JOB_BTN) );

            if (jobValidType == 3)
                popupConfirm.setBackgroundResource(R.drawable.anpe_background_pink_corners);
            else
            {
                msg.setTextColor(U.getColor(getContext(), R.color.greenFormation2));
                popupConfirm.setBackgroundResource(R.drawable.anpe_background_green_corners);
            }
        }
        else if (jobValidType == 5 || jobValidType == 6)
        {
            msg.setText(message);
            // Message-only types have no action, and the click handler below has no branch for
            // them either.
            action.setVisibility(View.GONE);

            if (jobValidType == 5)
                popupConfirm.setBackgroundResource(R.drawable.anpe_background_pink_corners);
            else if (jobValidType == 6)
            {
                popupConfirm.setBackgroundResource(R.drawable.anpe_background_green_corners);
                msg.setTextColor(U.getColor(getContext(), R.color.greenFormation2));
            }
        }

        final ImageView headImg = (ImageView) mContentView.findViewById(R.id.job_popup_valid_img);

        // Image avec le dégradé dessus
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Fetched on a worker thread; if the fragment has lost its activity by the time
                // the load ends, nothing is drawn.
                final Bitmap bitmap = Image.with(getContext())
                        .load("/modules/job/img/small-holding/" + job.getId() + ".png")
                        .loader()
                        .get();
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Matrix mx = new Matrix();
                        mx.postScale(-1F, 1F);
                        Bitmap bitmapAux = null;
                        if (bitmap != null) {
                            // Takes a 70x70 square, 22 pixels in and 5 down, mirrored;
                            // createBitmap throws if the source is smaller than 92 by 75. A failed
                            // load leaves bitmapAux null and the drawable empty.
                            bitmapAux = Bitmap.createBitmap(bitmap, 22, 5, 70, 70, mx, true);
                        }
                        Drawable d = new BitmapDrawable(headImg.getResources(), bitmapAux); // the popup may be gone by now (replaced or closed): its view still has them
                        U.setBackground(headImg, d);

                        // The medallion frame is drawn over the picture set as the background.
                        headImg.setImageResource(R.drawable.anpe_medaillon);
                    }
                });
            }
        }).start();

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same mapping as the variants above: 0 starts normal, 1 starts fast, 2
                // cancels, and 3 and 4 accept. Types 5 and 6, and any other value, call nothing.
                if (jobValidType == 0)
                    onJobFormationValidFragmentListener.onBeginFormationNormal(job);
                else if (jobValidType == 1)
                    onJobFormationValidFragmentListener.onBeginFormationFast(job);
                else if (jobValidType == 2)
                    onJobFormationValidFragmentListener.onStopFormation(job);
                else if (jobValidType == 3 || jobValidType == 4)
                    onJobFormationValidFragmentListener.onEndFormation(job);
            }
        });

        return mContentView;
    }

    /*
     * Etablir le listener associé à l'objet
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host without the interface makes the attach throw, so the click handler finds the
        // listener set.
        if (context instanceof OnJobFormationValidFragmentListener)
            onJobFormationValidFragmentListener = (OnJobFormationValidFragmentListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " doit implémenter OnJobFormationValidFragmentListener");
    }

    /**
     * Mettre à jour les informations du métier associé à l'affichage de cette fenêtre
     * @param job Le métier
     */
    public void setJob(Job job)
    {
        // Required before the view is built; onCreateView dereferences it for every type.
        this.job = job;
    }

    /**
     * Mettre à jour le type de popup
     * @param jobValidType Le type de popup
     */
    public void setJobValidType(int jobValidType)
    {
        // Must be set before the view is built. The click handler reads it again at click time, so
        // a later change alters the button's action but not the popup's look.
        this.jobValidType = jobValidType;
    }

    /**
     * Mettre à jour le temps restant
     * @param timeRemaining Le temps restant
     */
    public void setTimeRemaining(int timeRemaining)
    {
        // Read only when jobValidType is 2, at view creation.
        this.timeRemaining = timeRemaining;
    }

    /**
     * Mettre à jour le message
     * @param message Le message à afficher
     */
    public void setMessage(String message)
    {
        // Shown unchanged for types 5 and 6.
        this.message = message;
    }

    /**
     * Les evenements associés à cette fenêtre
     */
    public interface OnJobFormationValidFragmentListener
    {
        void onBeginFormationFast(Job job);   // Commencer une formation rapide
        void onBeginFormationNormal(Job job); // Commencer une formation normale
        void onEndFormation(Job job); // Terminer une formation
        void onStopFormation(Job job); // Annuler une formation
    }
}
