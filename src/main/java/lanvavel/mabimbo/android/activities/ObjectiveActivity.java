/*
 * Shows the current mission's objectives in a list and lets the player validate the mission once
 * every objective is met. ObjectiveModel loads the data and calls back onLoad. onLoad rebuilds the
 * Objective list for ObjectiveAdapter, sets the info text and the valid button, and re-adds the
 * toolbar menu entries. onValidAction asks the model to level up, and onLevelUp reports the result
 * and reloads. During a trip, one menu entry flips isTripNormal and reloads the other objective
 * set, another preloads reward images before opening ObjectiveWinFragment, and loadTuto runs at
 * the end of every load to mark rows and buttons for the current tutorial level.
 */
package lanvavel.mabimbo.android.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.ObjectiveAdapter;
import lanvavel.mabimbo.android.fragments.dialog.ObjectiveWinFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Objective;
import lanvavel.mabimbo.android.models.ObjectiveModel;
import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveActivity extends ApplicationActivity implements ObjectiveModel.OnObjectiveModelListener, ObjectiveAdapter.OnObjectiveAdapterListener {
    /**
     * Number of reward-image fetches that have ended, in success or in error. It is reset to zero
     * on each press of the reward entry and compared with the image count to know when to open the
     * dialog.
     */
    private int mNbLoadImage = 0;
    private ObjectiveModel model;
    private ObjectiveAdapter adapter;
    private List<Objective> objectiveList;
    private RecyclerView objectiveView;
    private TextView objectiveInfo;
    /**
     * True while a trip player is viewing the normal objectives instead of the trip ones. The
     * toggle passes its negation to the model, so false means the trip set is loaded.
     */
    private boolean isTripNormal = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objective);

        // Définition de l'adapter
        objectiveView = (RecyclerView) findViewById(R.id.objective_list);
        objectiveView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        objectiveView.addItemDecoration(itemDecoration);
        adapter = new ObjectiveAdapter();
        objectiveView.setAdapter(adapter);

        objectiveInfo = (TextView) findViewById(R.id.objective_info);

        // Chargement des données
        this.model = new ObjectiveModel(this);
        // The first load follows whether the player is on a trip, and the result arrives through
        // onLoad.
        this.model.load(getMBimbo().isTrip());

        // The button is shown but kept disabled until onLoad finds every objective done.
        showValidButton();
        disableValidButton();

        addHistory();
    }

    @Override
    public void onLoad(final JSONMap response) {
        // Menu entries are added again on every load, so the previous ones are removed first to
        // avoid duplicates.
        clearMenu();

        // A null missions entry means there is nothing to show. It opens a dialog whose button
        // goes back, and it empties the adapter list.
        if( response.isNull("missions") ) {
            // Il y a pas de mission (messages generique)
            SimpleValidFragment fragment = SimpleValidFragment.getInstances(getString(R.string.MENU_MISSIONS), getString(R.string.OBJECTIFS_NO_MISSION), getString(R.string.RETOUR));
            fragment.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {
                @Override
                public void onClickValid(SimpleValidFragment fragment) {
                    goBack();
                    fragment.dismiss();
                }
            });
            fragment.show(getSupportFragmentManager());

            // Vider la liste
            objectiveList = new ArrayList<>();
            adapter.setObjectiveList(objectiveList);
        }
        else {
            objectiveList = new ArrayList<>();
            // The four lists are parallel, one entry per objective. The loop is sized by pictos,
            // so texts, isOK and counter need at least as many entries.
            List<String> pictos = response.getListString("picto");
            List<String> texts = response.getListString("text");
            List<Boolean> oks = response.getListBool("isOK");
            List<String> counters = response.getListString("counter");

            // Starts true and is cleared by any objective that is not OK, while missionValid
            // counts the OK ones.
            boolean isMissionFinish = true;
            int missionValid = 0;
            for(int i=0; i<pictos.size(); i++) {
                if(!oks.get(i)) {
                    isMissionFinish = false;
                }

                Objective objective = new Objective();
                objective.setCounter(counters.get(i));
                objective.setDesc(texts.get(i));
                objective.setOK(oks.get(i));
                missionValid += (oks.get(i)) ? 1 : 0;
                objective.setPicto(pictos.get(i));
                // Titles are numbered from 1, so the first objective's title is formatted with
                // "1".
                objective.setTitle(getString(R.string.OBJECTIFS_TITLE, String.valueOf(i+1)));
                objectiveList.add(objective);
            }

            if(isMissionFinish) {
                enableValidButton();
                objectiveInfo.setText(R.string.OBJECTIFS_COMPLETE_TEXT);
            }
            else {
                // Shows how many objectives remain and the next level number. For example, 5
                // objectives with 2 OK at level 3 format the string with 3 and 4.
                objectiveInfo.setText(getString(getMBimbo().isTrip() ? R.string.OBJECTIFS_LABEL_INFO_IN_TRIP : R.string.OBJECTIFS_LABEL_INFO, pictos.size()-missionValid, getMBimbo().getLevel()+1));
                disableValidButton();
            }

            // Add button for win if trip
            if( getMBimbo().isTrip() && response.hasKey("win") ) {
                addMenu(R.drawable.game_noel_catch1, R.string.OBJECTIFS_TITLE_GAIN, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Loading images for present

                        onLoad();
                        final MapObject map = response.getJsonMapObject("win");
                        final JSONMap imgs = map.getJSONMap("img");
                        final ArrayList<String> imgList = new ArrayList<>();

                        mNbLoadImage = 0;
                        // With no images there is nothing to wait for, so the dialog opens at once
                        // with an empty URL list.
                        if( imgs.length() == 0 ) {
                            onLoadFinish();
                            ObjectiveWinFragment fragment = ObjectiveWinFragment.getInstance(R.string.OBJECTIFS_TITLE_GAIN, map.getString("string"), imgList);
                            fragment.show(getSupportFragmentManager());
                            return;
                        }
                        for( int i=0; i<imgs.length(); i++) {
                            // imgList keeps the same order as the img entries. Each URL is also
                            // fetched ahead, and its callback counts toward the total.
                            imgList.add(imgs.getMapObjectAt(i).getString("url"));

                            getMImage().load(imgs.getMapObjectAt(i).getString("url")).fetch(new Callback() {
                                @Override
                                public void onSuccess() {
                                    mNbLoadImage++;
                                    // Only the callback that brings the count up to the image
                                    // total opens the dialog. With 3 images, the third callback to
                                    // arrive does it, whichever image it belongs to.
                                    if( mNbLoadImage >= imgs.length() ) {
                                        ObjectiveActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLoadFinish();

                                                ObjectiveWinFragment fragment = ObjectiveWinFragment.getInstance(R.string.OBJECTIFS_TITLE_GAIN, map.getString("string"), imgList);
                                                fragment.show(getSupportFragmentManager());
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A failed fetch counts as finished too, so one broken image
                                    // does not keep the dialog from opening.
                                    mNbLoadImage++;
                                    if( mNbLoadImage >= imgs.length() ) {
                                        ObjectiveActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLoadFinish();

                                                ObjectiveWinFragment fragment = ObjectiveWinFragment.getInstance(R.string.OBJECTIFS_TITLE_GAIN, map.getString("string"), imgList);
                                                fragment.show(getSupportFragmentManager());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // updating list
            adapter.setObjectiveList(objectiveList);
        }

        // During a trip, the menu offers switching between normal and trip objectives, and
        // validation stays disabled while the normal set is shown. The label names the set the
        // next click switches to.
        if( getMBimbo().isTrip() ) {
            if( isTripNormal ) {
                disableValidButton();
            }
            addMenu(R.drawable.picto_objective, getString(!isTripNormal ? R.string.OBJECTIFS_TITLE_NORMAL : R.string.OBJECTIFS_TITLE_VOYAGE), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isTripNormal = !isTripNormal;
                    // The reload runs onLoad again, which clears this menu and adds the entry back
                    // with the new label.
                    model.load(!isTripNormal);
                }
            });
        }
        loadTuto();
    }

    @Override
    public void onLevelUp(final JSONMap response) {
        // An integer levelUp is an error code: 0 and 1 show different errors, and any other
        // integer shows nothing. Otherwise levelUp is an object, and the first entry of its txt
        // list is shown.
        if( response.isInt("levelUp") ) {
            int levelUp = response.getInt("levelUp");

            if( levelUp == 0 ) {
                error(R.string.OBJECTIFS_NO_EXIST);
            }
            else if( levelUp == 1 ) {
                error(R.string.OBJECTIFS_NO_VALID);
            }
        }
        else {
            message(response.getJsonMapObject("levelUp").getListString("txt").get(0));
            // The button stays disabled until the reload decides again whether all objectives are
            // done.
            disableValidButton();

            // Recharger la liste
            this.model.load(getMBimbo().isTrip());
        }
    }

    @Override
    public void onValidAction(View view) {
        // The outcome comes back through onLevelUp.
        model.levelUp();
    }


    /**
     * Drives this screen's tutorial step by level number. Most levels mark one adapter row with
     * setTutoPosition and point at a toolbar or valid button whose tutorial action performs the
     * real click. Levels not listed here, or a screen without a tutorial, do nothing.
     */
    private void loadTuto() {
        if( getMHasTuto() ) {
            int level = getMTutorial().getLevel(this);
            final ImageView homeView = (ImageView) findViewById(R.id.toolbar_home);
            final View.OnClickListener goHome = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToHome();
                }
            };

            if( level == 2 ) {
                adapter.setTutoPosition(0);
                setMTutorial(Tutorial.getInstance(this));
                getMTutorial().noBackground().noPopup().setView(homeView).setOnActionClickListener(goHome).show(getSupportFragmentManager());
            }
            else if( level == 4 ) {
                adapter.setTutoPosition(1);
                setMTutorial(Tutorial.getInstance(this));
                getMTutorial().noBackground().noPopup().setView(homeView).setOnActionClickListener(goHome).show(getSupportFragmentManager());
            }
            else if( level == 9 || level == 17 || level == 24 || level == 30 || level == 38 || level == 46 ) {
                setMTutorial(Tutorial.getInstance());
                enableValidButton();
                ImageButton valid = (ImageButton) findViewById(R.id.validButton);
                getMTutorial().noPopup().setView(valid).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMTutorial().next(ObjectiveActivity.this);
                        getMTutorial().close(ObjectiveActivity.this);
                        getMTutorial().close();
                        model.levelUp();
                    }
                }).show(getSupportFragmentManager());
            }
            else if( level == 10 || level == 11 || level == 25 ) {
                adapter.setTutoPosition(0);
                adapter.notifyDataSetChanged();
                enableMenuButton();
                setMTutorial(Tutorial.getInstance());
                getMTutorial().noPopup().noBackground().setView(findViewById(R.id.toolbar_menu)).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMenu(v);
                    }
                }).show(getSupportFragmentManager());
            }
            else if( level == 13 || level == 20 || level == 26 || level == 33 ) {
                adapter.setTutoPosition(1);
                setMTutorial(Tutorial.getInstance(this));
                getMTutorial().setView(homeView).noPopup().noBackground().setOnActionClickListener(goHome).show(getSupportFragmentManager());
            }
            else if( level == 6 || level == 7 || level == 15 || level == 22 || level == 28 || level == 36 || level == 43 ) {
                setMTutorial(Tutorial.getInstance(this));
                // Scrolls to the third row, the one marked for these levels, so it is on screen
                // when the tutorial shows.
                objectiveView.getLayoutManager().scrollToPosition(2);
                adapter.setTutoPosition(2);
                getMTutorial().setView(homeView).noPopup().noBackground().setOnActionClickListener(goHome).show(getSupportFragmentManager());
            }
            else if( level == 18 || level == 31 || level == 39 ) {

                adapter.setTutoPosition(0);
                adapter.notifyDataSetChanged();

                setMTutorial(Tutorial.getInstance());
                getMTutorial().noPopup().noBackground().setView(homeView).setOnActionClickListener(goHome).show(getSupportFragmentManager());
            }
            else if( level == 41 ) {
                adapter.setTutoPosition(1);
                adapter.notifyDataSetChanged();
                enableMenuButton();
                setMTutorial(Tutorial.getInstance());
                getMTutorial().noPopup().noBackground().setView(findViewById(R.id.toolbar_menu)).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMenu(v);
                    }
                }).show(getSupportFragmentManager());
            }
            else if( level == 47 ) {
                // Shows the tutorial without a target view, then turns the menu, back button and
                // toolbar back on.
                setMTutorial(Tutorial.getInstance(this));
                getMTutorial().show(getSupportFragmentManager());
                enableMenuButton();
                enableBackButton();
                enableToolbar();
            }
        }
    }
}
