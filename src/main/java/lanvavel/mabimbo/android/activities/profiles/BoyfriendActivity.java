/*
 * Shows the current bimbo's boyfriend: his image scaled to the screen, his name, job and daily bo
 * and ba counts, and an optional action. onCreate leaves at once through goBack when there is no
 * boyfriend id. Otherwise it lays out the views and starts BoyfriendModel.load. The model's answer
 * goes to onLoad(JSONMap), which fills the texts and stores the action data and its validity.
 * onShowAction later reads that stored data to build a BoyfriendActionFragment. Validating the
 * action goes back through the model, and onValidAction(JSONMap) reports the result and clears the
 * stored action on success.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.activities.DressingActivity;
import lanvavel.mabimbo.android.activities.NightclubActivity;
import lanvavel.mabimbo.android.fragments.dialog.BoyfriendActionFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.DressingModel;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.profiles.BoyfriendModel;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class BoyfriendActivity extends ApplicationActivity implements BoyfriendModel.OnBoyfriendModelListener, BoyfriendActionFragment.OnBoyfriendActionFragmentListener {

    private BoyfriendModel model;
    private BoyfriendActionFragment actionFragment;

    private TextView actionPicto, boyfriendBa, boyfriendBo, job, pseudo;

    /**
     * Both fields are filled by onLoad(JSONMap) and read by onShowAction. A null or empty action
     * makes onShowAction show the "no action" popup instead of the fragment.
     */
    private MapObject action;
    private boolean isValidAction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boyfriend);

        // An id of zero or less means no boyfriend, so the screen leaves without loading anything.
        if (this.getMBimbo().getBoyfriendId() <= 0) {
            goBack();
        } else {
            addHistory();

            ImageView boyfriend = (ImageView)findViewById(R.id.boyfriend_img);
            int height = Bimbo.Companion.getBOYFRIEND_HEIGHT();
            int heightNew = getResources().getDisplayMetrics().heightPixels;
            // The image is scaled so its height fills the screen height, and the width gets the
            // same factor to keep the proportions. For example, a 1920 px screen and a base height
            // of 960 give a ratio of 2, so both dimensions double.
            float ratio = (float) heightNew / height;
            boyfriend.getLayoutParams().height = (int) (height * ratio);
            boyfriend.getLayoutParams().width = (int) (Bimbo.Companion.getBOYFRIEND_WIDTH() * ratio);
            getMImage().load(Global.getUrlBoyfriend()).into(boyfriend);

            /* Declare view element */
            this.pseudo = (TextView) findViewById(R.id.boyfriend_name);
            this.job = (TextView) findViewById(R.id.boyfriend_job);
            this.boyfriendBo = (TextView) findViewById(R.id.boyfriend_bo);
            this.boyfriendBa = (TextView) findViewById(R.id.boyfriend_ba);

            Bitmap buttonBtm = BitmapFactory.decodeResource(getResources(), R.drawable.boyfriend_bouton_action);

            // The right-hand side is computed in int arithmetic, so the remainder is dropped
            // before the float is stored. For example, a width of 1080 and a fab width of 120 give
            // 960 / 5 = 192.
            float portionWidth = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.fab_width))/5;
            float portionHeight = getResources().getDisplayMetrics().heightPixels / 3;
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.fab_width);

            this.actionPicto = (TextView)findViewById(R.id.boyfriend_action_picto);
            int pictoWidth = (int)((float)buttonBtm.getWidth() / 2.5);
            ViewHelper.setTranslationX(this.actionPicto, (portionWidth-buttonBtm.getWidth())/2 - pictoWidth/2);
            // The icon is placed from the button bitmap's width and the screen thirds. For
            // example, a 100 px bitmap gives pictoWidth 40, and X = (192 - 100) / 2 - 20 = 26. A
            // height of 1920 gives a portion of 640, so Y = 1600 - 120 - 13 = 1467, where 40 / 3
            // is an int division.
            ViewHelper.setTranslationY(this.actionPicto, portionHeight*2.5f - toolbarHeight - pictoWidth/3);

            // check bf for have action
            if (this.getMBimbo().getBoyfriendId() == 37 || this.getMBimbo().getBoyfriendId() == 41) {
                // For boyfriend ids 37 and 41 the action layout is removed. onLoad also keeps the
                // icon hidden for these ids, whatever haveAction says.
                findViewById(R.id.boyfriend_action_layout).setVisibility(View.GONE);
                if ( this.getMBimbo().getBoyfriendId() == 37 ) {
                    // Id 37 alone shifts the image down by 10% of the scaled bimbo height.
                    ViewHelper.setTranslationY(boyfriend, Bimbo.Companion.getBIMBO_HEIGHT() * ratio * 0.10f);
                }
            }

            this.pseudo.setTypeface(U.getFontPacifico(this));

            /* Fetch data */
            this.model = new BoyfriendModel(this);
            this.model.load();
        }
    }

    public void goToDisco(View v){
        Intent intent = getIntent(NightclubActivity.class);
        intent.putExtra("divorce", true);
        this.goTo(intent);
    }

    public void goToDressing(View v){
        Intent intent = getIntent(DressingActivity.class);
        intent.putExtra("dressingType", DressingModel.Companion.getDRESSING_BOYFRIEND());
        this.goTo(intent);
    }

    public void onShowAction(View v) {
        if (this.action == null || this.action.isEmpty()) {
            SimpleFragment.getInstances(R.string.ACCUEIL_BTN_ACTION, R.string.HUSBAND_POPUP_FAILED_NO_ACTION)
                    .setPadding(true).show(getSupportFragmentManager());
        } else {
            // The fragment is shown only in the callback, after the images listed under "url" have
            // been fetched. It does not appear before the fetch finishes.
            this.onLoad();
            this.actionFragment = new BoyfriendActionFragment();
            this.actionFragment.setPadding(true);
            this.actionFragment.setAction(this.action);
            this.actionFragment.setValid(this.isValidAction);

            List<String> img = this.action.getListString("url");
            this.getMImage().loadImageFetchPopup(img, new Runnable() {
                @Override
                public void run() {
                    actionFragment.show(getSupportFragmentManager());
                }
            });
        }
    }

    @Override
    public void onLoad(JSONMap response) {
        // The icon needs both a "haveAction" flag and a boyfriend other than ids 37 and 41.
        if (response.getBoolean("haveAction") && this.getMBimbo().getBoyfriendId() != 37 && this.getMBimbo().getBoyfriendId() != 41) {
            this.actionPicto.setVisibility(View.VISIBLE);
            U.circleView(this.actionPicto);
        } else {
            this.actionPicto.setVisibility(View.GONE);
        }
        this.pseudo.setText(String.format("%s ", response.getString("name")));
        this.job.setText(response.getString("job"));
        this.getMTrip().setIsWhiteTravel(false);
        this.getMTrip().setIsWhiteTravel(true);
        this.boyfriendBo.setText(getString(R.string.NB_BO_BY_DAY, response.getInt("bo")));
        this.boyfriendBa.setText(getString(R.string.NB_BA_BY_DAY, response.getInt("ba")));
        // The action data is kept here and read only when the user opens the action, so it
        // reflects the most recent load.
        this.action = response.getJsonMapObject("actionTxt");
        this.isValidAction = response.getBoolean("isValidAction");
    }

    @Override
    public void onValidAction(JSONMap response) {
        // The fragment is dismissed only when it exists and is showing. A null field means the
        // action was never opened.
        if (this.actionFragment != null && this.actionFragment.isVisible()) {
            this.actionFragment.dismiss();
        }
        if (response.getBoolean("validAction")) {
            this.actionPicto.setVisibility(View.GONE);
            // Clearing the action makes a later tap on onShowAction fall into the "no action"
            // popup, until a new load supplies one.
            this.action = null;
            success(R.string.HUSBAND_POPUP_SUCCESS_ACTION);
        } else {
            error(R.string.HUSBAND_POPUP_FAILED_ACTION);
        }
    }

    @Override
    public void onValidAction() {
        // This only asks the model to validate. The outcome is handled by the overload above that
        // takes the response.
        this.model.validAction();
    }
}
