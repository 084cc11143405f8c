/*
 * Shows a module's help popup as a dialog with a title, a list built from the info map's
 * "textList" and "imgKeyList" entries, and an OK button. setInfos must supply the map before the
 * view is built; without it onCreateView returns no view. On creation, an action delayed by 5000
 * ms reveals the OK button, hides the dot animation and sets canClosePopup. GestureTap checks that
 * flag, so a confirmed single tap on the content or the list closes the popup only after the
 * delay. Two touch listeners pass events to one shared GestureDetector and never consume them.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.InfoModuleAdapter;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.InfoModule;
import lanvavel.mabimbo.android.old.lib.U;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment affichant des informations sur un module de Bimbo
 */

public class InfoModuleFragment extends DialogFragment
{
    /**
     * Stays false until the delayed action in onCreateView sets it; GestureTap reads it before
     * dismissing.
     */
    private boolean canClosePopup = false; // Permet de savoir si la popup peut se fermer
    private MapObject infos; // Les informations du module à afficher
    private DotProgressBar dotProgressBar; // L'animation de point
    private TextView ok; // Le bouton pour fermer la fenêtre
    /**
     * One detector serves both the content view and the list, so taps on either go through
     * GestureTap.
     */
    private GestureDetector detector = new GestureDetector(getContext(), new GestureTap() ); // Gérer les clics sur la fenêtre

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the dialog built for this fragment uses the no-title style
        // and the app dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.app_theme_dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState)
    {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own background, or the
        // Christmas one, visible around the content.
        getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
        getDialog().setCanceledOnTouchOutside( true );
        // The instance survives configuration changes, which keeps infos; it is set only through
        // setInfos and not saved anywhere else here. Not cancelable, so the back key does not
        // close it, leaving the OK button and the tap handling as the ways out shown here.
        setRetainInstance(true);
        setCancelable(false);

        // Without infos there is nothing to show, so no view is returned and nothing below runs.
        if (infos == null)
            return null;

        // Délai d'affichage du bouton
        U.postAction(new Runnable() {
            @Override
            public void run() {
                // ok and dotProgressBar are assigned further down this method; the action reads
                // them only when it fires.
                canClosePopup = true;
                ok.setVisibility(View.VISIBLE);
                dotProgressBar.setVisibility(View.GONE);
            }
        }, 5000L);

        final RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.fragment_info_module, container, false);

        // Only the value "christmas" swaps in the festive background; any other value keeps the
        // layout's own.
        if (infos.getString("backgroundColor").equals("christmas"))
            contentView.setBackgroundResource(R.drawable.popup_christmas_help);

        RecyclerView infoList = (RecyclerView) contentView.findViewById(R.id.info_module_list);
        // The empty listener makes the view clickable, so it claims the touch sequence from the
        // first down event. The touch listener below then sees the whole tap, not just its start.
        contentView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do Nothing
            }
        });

        // Passes each event to the detector and returns false, so the view's own click handling
        // still runs afterwards.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent( motionEvent );
                return false;
            }
        });

        // The same for the list, so taps over the items count too; returning false leaves the
        // list's scrolling intact.
        infoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent( motionEvent );
                return false;
            }
        });

        final RelativeLayout layout = contentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // Once laid out, the popup is sized to 90% of the screen in each direction; a
                // 1080x1920 screen gives 972x1728, and the cast drops any fraction.
                layout.getLayoutParams().width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
                layout.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);

                // Removed after the first pass so later layouts do not resize it again.
                U.removeGlobalLayoutListener(this, layout);
            }
        });

        TextView title = (TextView) contentView.findViewById(R.id.info_module_title);
        title.setText(infos.getString("title"));
        title.setTypeface(U.getFontPacifico(getContext()));
        dotProgressBar = (DotProgressBar) contentView.findViewById(R.id.dot_progress_bar);
        infoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        InfoModuleAdapter adapter = new InfoModuleAdapter();

        // Créé la liste des informations
        final List<String> infoTextList = infos.getListString("textList");
        // Image keys are matched to texts by index.
        final List<String> infoImgList = infos.getListString("imgKeyList");

        // Builds one InfoModule per text, and a text with no image key at its index gets an empty
        // key. With 3 texts and 2 keys, the third entry gets the empty key; keys beyond the text
        // count are ignored.
        adapter.setInfoModuleList(new ArrayList<InfoModule>(){{
            for (int i = 0; i < infoTextList.size(); i++)
                add(new InfoModule(infoTextList.get(i), infoImgList.size() > i ? infoImgList.get(i) : ""));
        }});

        infoList.setAdapter(adapter);

        ok = (TextView) contentView.findViewById(R.id.info_module_ok);
        // INVISIBLE rather than GONE, so the button keeps its space and nothing shifts when the
        // delayed action shows it.
        ok.setVisibility(View.INVISIBLE);
        ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        return contentView;
    }

    /**
     * Modifier les informations de la popup
     * @param infos Les informations à affichées
     */
    public void setInfos(MapObject infos)
    {
        // Must be called before the view is built; onCreateView reads the "backgroundColor",
        // "title", "textList" and "imgKeyList" entries.
        this.infos = infos;
    }

    /**
     * Gérer les clics sur la fenêtre : un clic simple la ferme si c'est permis
     */
    class GestureTap extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Keeps the default result; the detector calls onSingleTapConfirmed only for taps not
            // followed by a second one.
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Closes only once the delay has set canClosePopup; earlier taps are still consumed
            // and do nothing.
            if (canClosePopup)
                dismiss();
            return true;
        }
    }
}
