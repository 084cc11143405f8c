/*
 * Shows a job training offer in a popup, with the job's name and salary and two options, fast and
 * normal. Each option lists a skill requirement, a duration and a price. setJob, and
 * setFastDoneText for a job whose fast course is done, must be called before the view is built,
 * since onCreateView reads them directly. The job's picture is fetched on a worker thread, then
 * mirrored, cropped and set on the UI thread behind a medallion frame. The host activity must
 * implement OnJobFormationFragementListener; onAttach stores it, and the fast and normal buttons
 * pass the job to it.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Job;
import lanvavel.mabimbo.android.old.lib.U;

/**
 * Fenetre qui popup lorsqu'on demande d'effectuer une formation dans l'ANPE
 */
public class JobFormationFragment extends PopupFragment
{
    private Job     job; // Le métier en formation
    private String  fastDoneText; // Le texte si la formation rapide a été effectué
    /**
     * Taken from the host activity in onAttach, which throws when the host lacks the interface, so
     * the buttons find it set.
     */
    private OnJobFormationFragementListener onJobFormationFragementListener; // Listener d'evenement

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        setBackgroundId(R.drawable.ui_popup_white);
        super.onCreateView(inflater, container, savedInstanceState);

        // addView fills mContentView, which every lookup below searches.
        addView(R.layout.fragment_job_formation, container, false);

        TextView name = (TextView) mContentView.findViewById(R.id.job_popup_name);
        name.setText( job.getName() );
        name.setTypeface( U.getFontPacifico(getContext()) );

        TextView salary = (TextView) mContentView.findViewById(R.id.job_popup_salary);
        salary.setText( getString(R.string.ANPE_SALARY, job.getSalary()) );

        TextView iqFast = (TextView) mContentView.findViewById(R.id.job_popup_fast_iq);
        TextView iqNormal = (TextView) mContentView.findViewById(R.id.job_popup_normal_iq);
        // Both options require the same skill level; only duration and price differ between them.
        iqFast.setText(getString(R.string.ANPE_SKILL, job.getIQ()));
        iqNormal.setText(getString(R.string.ANPE_SKILL, job.getIQ()));

        TextView durationFast = (TextView) mContentView.findViewById(R.id.job_popup_fast_duration);
        TextView durationNormal = (TextView) mContentView.findViewById(R.id.job_popup_normal_duration);
        // The fast course shows a duration of "0", while the normal one shows the job's own
        // duration.
        durationFast.setText(getString(R.string.ANPE_DURATION, "0"));
        durationNormal.setText(getString(R.string.ANPE_DURATION, job.getDuration()));

        TextView priceFast = (TextView) mContentView.findViewById(R.id.job_popup_fast_price);
        TextView priceNormal = (TextView) mContentView.findViewById(R.id.job_popup_normal_price);
        priceFast.setText(getString(R.string.NB_BO, job.getPriceFast()));
        priceNormal.setText(getString(R.string.NB_BO, job.getPriceNormal()));

        ImageView gift = (ImageView) mContentView.findViewById(R.id.job_popup_fast_gift);
        // Gift picture for the fast option, found by job id: id 7 loads
        // "/modules/job/img/gift/7.png".
        Image.with(getContext()).load("/modules/job/img/gift/"+job.getId()+".png").into(gift);

        final ImageView headImg = (ImageView) mContentView.findViewById(R.id.job_popup_img);
        // Image avec le dégradé dessus
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Fetched on this worker thread, off the main thread, and used only inside the
                // UI-thread runnable below.
                final Bitmap bitmap = Image.with(getContext())
                        .load("/modules/job/img/small-holding/" + job.getId() + ".png")
                        .loader()
                        .get();

                // The fragment may have been detached during the load, and then there is no
                // activity to post to. It may also be detached before the post runs, so the
                // picture takes its resources from the view.
                final Activity activity = getActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Matrix mx = new Matrix();
                            // A scale of -1 on x mirrors the picture horizontally.
                            mx.postScale(-1F, 1F);
                            Bitmap bitmapAux = null;
                            if (bitmap != null) {
                                // Cuts a 70x70 square starting 22 pixels from the left and 5 from
                                // the top, and applies the mirror. Bitmap.createBitmap throws if
                                // the source is narrower than 92 or shorter than 75 pixels.
                                bitmapAux = Bitmap.createBitmap(bitmap, 22, 5, 70, 70, mx, true);
                            }
                            // When the load failed, bitmapAux is still null and this drawable
                            // draws nothing.
                            Drawable d = new BitmapDrawable(headImg.getResources(), bitmapAux);
                            U.setBackground(headImg, d);

                            // The medallion is the foreground image, framing the job picture set
                            // as the background just above.
                            headImg.setImageResource(R.drawable.anpe_medaillon);
                        }
                    });
                }
            }
        }).start();

        TextView doneText = (TextView) mContentView.findViewById(R.id.job_popup_fast_done);
        Button actionFast = (Button) mContentView.findViewById(R.id.job_popup_fast_action);

        // Once the fast course is done, its button gives way to fastDoneText, so it cannot be
        // started again from here. The normal button stays active in both cases.
        if (job.isHasDoneFast())
        {
            doneText.setText(fastDoneText);
            doneText.setVisibility( View.VISIBLE );

            actionFast.setVisibility(View.GONE);
        }
        else
        {
            doneText.setVisibility( View.GONE );

            actionFast.setVisibility( View.VISIBLE );
            actionFast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host receives the same Job object that was given to setJob.
                    onJobFormationFragementListener.onFormationFast(job);
                }
            });
        }

        Button actionNormal = (Button) mContentView.findViewById(R.id.job_popup_normal_action);
        actionNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJobFormationFragementListener.onFormationNormal(job);
            }
        });

        final LinearLayout right = (LinearLayout) mContentView.findViewById(R.id.job_popup_right);
        final LinearLayout left = (LinearLayout) mContentView.findViewById(R.id.job_popup_left);
        final ScrollView leftScrollview = (ScrollView) mContentView.findViewById(R.id.job_popup_left_scrollview);

        // Waits for a layout pass in which the right side has a height, then keeps the left side
        // at least that tall. Passes with a zero height leave the listener in place to try again.
        right.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                if (right.getHeight() > 0)
                {
                    // Equal heights mean the left content fits its scroll view. The scrollbar is
                    // then hidden and every touch is swallowed by returning true, which stops any
                    // scrolling.
                    if (leftScrollview.getHeight() == left.getHeight()) {
                        leftScrollview.setVerticalScrollBarEnabled(false);
                        leftScrollview.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }

                    left.setMinimumHeight(right.getHeight());
                    // Removing the listener here matches the heights once; later size changes are
                    // not followed.
                    U.removeGlobalLayoutListener(this, right);
                }
            }
        });

        return mContentView;
    }

    /**
     * Mettre à jour les informations du métier associé à l'affichage de cette fenêtre
     * @param job Le métier
     */
    public void setJob(Job job)
    {
        // Must be set before the view is built; onCreateView and both button callbacks use it.
        this.job = job;
    }

    /**
     * Modéfier le texte affiché si la formation rapide a été effectué
     * @param fastDoneText Le nouveau texte
     */
    public void setFastDoneText(String fastDoneText)
    {
        // Shown only when the job reports its fast course as done.
        this.fastDoneText = fastDoneText;
    }

    /*
     * Etablir le listener associé au l'objet
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host without the interface makes the attach itself throw, instead of a button press
        // failing later.
        if (context instanceof OnJobFormationFragementListener)
            onJobFormationFragementListener = (OnJobFormationFragementListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " doit implémenter OnJobFormationFragementListener");
    }


    /**
     * Les evenements associés à cette fenêtre
     */
    public interface OnJobFormationFragementListener
    {
        void onFormationFast(Job job); // Effectuer la formation rapide
        void onFormationNormal(Job job); // Effectuer la formation normale
    }
}
