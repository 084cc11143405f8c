/*
 * Shows one bimbo's profile screen: her picture with boyfriend and pet, her stats, trophies,
 * medals and like count, plus next/previous navigation between neighbouring profiles. onCreate
 * sizes the three pictures from a screen ratio and wires the full-screen preview and navigation
 * buttons. It then asks MyProfileModel to load bimboId, and the model answers through onLoad or
 * onLike. onLoad fills the text, resets the haveBoyfriend, havePet and isLesbian flags, and calls
 * loadPeople again so the images match the new response. The next/previous buttons and the swipe
 * handlers share one rule: copy nextBimboId or previousBimboId (inherited, like bimboId and
 * bimboName) into bimboId when it is positive, then reload.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.NightclubActivity;
import lanvavel.mabimbo.android.activities.PetShopActivity;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.profiles.MyProfileModel;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;

import java.util.Locale;
import java.util.Map;

public class MyProfileActivity extends ProfileActivity implements MyProfileModel.OnMyProfileModelListener {

    private MyProfileModel model;
    private LinearLayout mTrophies;
    private TextView pseudo, bimboBo, bimboBa, bimboIQ, waouhView, level;
    private RelativeLayout waouhButton, dataLayout;
    private ImageView bimboView, boyfriendView, petView, boyfriendInfo, petInfo;
    private ProgressBar petLoader, boyfriendLoader, bimboLoader;
    private ImageButton fabHealth;

    /**
     * Defaults to 1 until onCreate computes it; every size, padding and translation below is
     * multiplied by it.
     */
    private float ratio = 1;
    /**
     * Both flags start true, so the first loadPeople call in onCreate, which runs before any
     * response, requests both the boyfriend and the pet image; onLoad overwrites all three flags.
     */
    private boolean haveBoyfriend = true, havePet = true, isLesbian = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_profile);

        // The ratio is screen height over the boyfriend height, so a scaled boyfriend view fills
        // the screen height; for example a 1920 px screen and a boyfriend height of 960 give ratio
        // 2.0, doubling every base dimension.
        int bimboHeight = Bimbo.Companion.getBOYFRIEND_HEIGHT();
        int heightNew = this.getResources().getDisplayMetrics().heightPixels;
        ratio = ((float) heightNew / bimboHeight);

        final RelativeLayout layoutFullScreen = findViewById(R.id.profile_fullescreen);
        final ImageView imageFullScreen = findViewById(R.id.profile_fullescreen_img);
        // Closing the overlay clears its image and shows the fab buttons again, undoing what each
        // picture's click handler did when it opened the overlay.
        layoutFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageFullScreen.setImageResource(0);
                layoutFullScreen.setVisibility(View.GONE);
                fabShow();
            }
        });

        bimboView = findViewById(R.id.my_profile_bimbo);
        boyfriendView = findViewById(R.id.my_profile_boyfriend);
        petView = findViewById(R.id.my_profile_pet);
        petView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pet the view shows the ghost placeholder, so the tap is ignored; the
                // bimbo handler below has no such guard.
                if (havePet) {
                    layoutFullScreen.setVisibility(View.VISIBLE);
                    fabHide();
                    imageFullScreen.setImageDrawable(petView.getDrawable());
                    // X and Y get the same factor, so the preview keeps the drawable's aspect
                    // ratio.
                    imageFullScreen.setScaleX(getScale());
                    imageFullScreen.setScaleY(getScale());
                }
            }
        });
        bimboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutFullScreen.setVisibility(View.VISIBLE);
                fabHide();
                imageFullScreen.setImageDrawable(bimboView.getDrawable());
                imageFullScreen.setScaleX(getScale());
                imageFullScreen.setScaleY(getScale());
            }
        });
        boyfriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveBoyfriend) {
                    layoutFullScreen.setVisibility(View.VISIBLE);
                    fabHide();
                    imageFullScreen.setImageDrawable(boyfriendView.getDrawable());
                    imageFullScreen.setScaleX(getScale());
                    imageFullScreen.setScaleY(getScale());
                }
            }
        });
        // The sizes are written straight into the existing layout params, which still works
        // because onCreate runs before the first layout pass.
        bimboView.getLayoutParams().height = (int) (Bimbo.Companion.getBIMBO_HEIGHT() * ratio);
        bimboView.getLayoutParams().width = (int) (Bimbo.Companion.getBIMBO_WIDTH() * ratio);
        boyfriendView.getLayoutParams().height = (int) (Bimbo.Companion.getBOYFRIEND_HEIGHT() * ratio);
        boyfriendView.getLayoutParams().width = (int) (Bimbo.Companion.getBOYFRIEND_WIDTH() * ratio);
        petView.getLayoutParams().height = (int) (Bimbo.Companion.getPET_HEIGHT() * ratio);
        petView.getLayoutParams().width = (int) (Bimbo.Companion.getPET_WIDTH() * ratio);

        // A negative left padding of 17% of the scaled pet width shifts the drawable left; for
        // example a width of 300 at ratio 2 gives -102 px.
        petView.setPadding(-(int) (Bimbo.Companion.getPET_WIDTH() * ratio * 0.17f), 0, 0, 0);

        boyfriendInfo = findViewById(R.id.profile_info_boyfriend);
        // The boyfriend loader gets the same 40% leftward shift, so the spinner lines up with this
        // info icon.
        ViewHelper.setTranslationX(boyfriendInfo, -(Bimbo.Companion.getBOYFRIEND_WIDTH() * ratio * 0.4f));

        petInfo = findViewById(R.id.profile_info_pet);
        // The cast happens before dividing by 4, so the integer division truncates; for example a
        // scaled height of 403 gives 100 px.
        petInfo.setPadding((int) (Bimbo.Companion.getPET_HEIGHT() * ratio) / 4, 0, 0, 0);

        petLoader = findViewById(R.id.profile_pet_loader);
        ViewHelper.setTranslationX(petLoader, (int) (Bimbo.Companion.getPET_HEIGHT() * ratio) / 4);
        // The pet loader moves right by a quarter and up by a third of the scaled pet height.
        ViewHelper.setTranslationY(petLoader, -(int) (Bimbo.Companion.getPET_HEIGHT() * ratio) / 3);

        boyfriendLoader = findViewById(R.id.profile_boyfriend_loader);
        ViewHelper.setTranslationX(boyfriendLoader, -(Bimbo.Companion.getBOYFRIEND_WIDTH() * ratio * 0.4f));

        bimboLoader = findViewById(R.id.profile_bimbo_loader);

        mTrophies = findViewById(R.id.profile_trophies);

        // This first call uses the inherited bimboId and the default true flags; onLoad repeats it
        // once the real flags are known.
        loadPeople();

        pseudo = findViewById(R.id.my_profile_pseudo);
        // bimboName can still be null here, before any response, so the field falls back to empty
        // text.
        if (bimboName != null) {
            pseudo.setText(bimboName.concat(" "));
        } else {
            pseudo.setText("");
        }
        pseudo.setTypeface(U.getFontPacifico(this));
        level = findViewById(R.id.profile_level);
        bimboBo = findViewById(R.id.profile_bo);
        bimboBa = findViewById(R.id.profile_ba);
        bimboIQ = findViewById(R.id.profile_iq);

        waouhView = findViewById(R.id.profile_waouh_count);

        // Swipe gestures are enabled here; the swipe overrides below reload the neighbouring
        // profiles.
        setMHasSwipeEvent(true);

        dataLayout = findViewById(R.id.profile_data);

        model = new MyProfileModel(this);
        // The model takes this activity as its listener, so the results come back through onLoad
        // and onLike.
        model.load(bimboId);

        waouhButton = findViewById(R.id.profile_waouh_button);

        ImageButton next = addFabButton(R.drawable.ui_profile_next);
        ImageButton previous = addFabButton(R.drawable.ui_profile_previous);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 or less means there is no neighbour in that direction, so the button
                // does nothing.
                if (nextBimboId > 0) {
                    bimboId = nextBimboId;
                    model.load(bimboId);
                }
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousBimboId > 0) {
                    bimboId = previousBimboId;
                    model.load(bimboId);
                }
            }
        });
    }

    @Override
    public void onLoad(JSONMap response) {
        // The parent processes the response first; everything below reads inherited state such as
        // isMyBimbo and bimboName after it.
        super.onLoad(response);

        setMenu();

        // For the user's own bimbo: the level is hidden, the raw pop values are shown, the waouh
        // button background is removed and an easter egg is placed. For anyone else: the level and
        // the Bo/Ba counts are shown, formatted through stringForPricing.
        if (isMyBimbo()) {
            dataLayout.setVisibility(View.VISIBLE);
            // Pop
            Map<String, String> pops = response.getMap("pops");
            level.setVisibility(View.GONE);
            bimboBo.setText(pops.get("popMiss"));
            bimboBa.setText(pops.get("popLogement"));
            // The IQ is formatted to two decimals in the default locale, so the decimal separator
            // follows the device; 12.5 shows as "12.50" or "12,50".
            bimboIQ.setText(getString(R.string.PROFIL_NIV_QI, String.format(Locale.getDefault(), "%.2f", response.getDouble("bimboIQ"))));

            waouhButton.setBackgroundResource(0);

            // The egg's offsets are fractions of the screen size (6% of the width, 1% of the
            // height), anchored bottom-start.
            EventEasterNew.getInstance(this).setEggAtPosition((ViewGroup) getMRootView(), 6, getMScreenWidth() * 0.06f, 0, 0, getMScreenHeight() * 0.01f, Gravity.START | Gravity.BOTTOM);
        } else {
            waouhButton.setBackgroundResource(R.drawable.button_waouh_bg);

            dataLayout.setVisibility(View.VISIBLE);
            level.setVisibility(View.VISIBLE);
            bimboIQ.setVisibility(View.VISIBLE);

            // Level
            level.setText(getString(R.string.PROFIL_NIV_BIMBO, response.getInt("bimboLevel")));

            // Pop
            bimboBo.setText(getString(R.string.NB_BO, U.stringForPricing(response.getInt("bimboBo"))));
            bimboBa.setText(getString(R.string.NB_BA, U.stringForPricing(response.getInt("bimboBa"))));
            bimboIQ.setText(getString(R.string.PROFIL_NIV_QI, String.format(Locale.getDefault(), "%.2f", response.getDouble("bimboIQ"))));
        }
        waouhView.setText(response.getString("nbLike"));
        // Have boyfriend
        haveBoyfriend = response.getBoolean("haveBoyfriend");
        // A pet counts as present only when the "havePet" entry is not a boolean value.
        havePet = !response.isBoolean("havePet");
        // isLesbian only selects the larger bottom padding that loadPeople gives the boyfriend
        // image.
        isLesbian = response.getInt("boyfriendId") == 37;
        // All three spinners are shown again before reloading; loadPeople hides each one on
        // success, on error, or when nothing needs loading.
        petLoader.setVisibility(View.VISIBLE);
        boyfriendLoader.setVisibility(View.VISIBLE);
        bimboLoader.setVisibility(View.VISIBLE);
        loadPeople();
        pseudo.setText(bimboName.concat(" "));

        // When "trophies" is a boolean, a single placeholder is shown. Otherwise one ImageView is
        // added per entry. The container is cleared in both branches, so repeated loads never pile
        // up views.
        if (response.isBoolean("trophies")) {
            ImageView trophyImg = new ImageView(this);
            trophyImg.setImageResource(R.drawable.profile_none_trophy);
            mTrophies.removeAllViews();
            mTrophies.addView(trophyImg);
        } else {
            mTrophies.removeAllViews();
            JSONMap tropies = response.getJSONMap("trophies");
            for (int i = 0; i < tropies.length(); i++) {
                MapObject trophy = tropies.getMapObjectAt(i);
                ImageView trophyImg = new ImageView(this);
                getMImage().load(trophy.getString("image")).into(trophyImg);
                mTrophies.addView(trophyImg);
            }
        }

        // The listener is set again on every load; liking only works on other bimbos, and the
        // server result arrives in onLike.
        RelativeLayout waouhLayout = getMRootView().findViewById(R.id.profile_waouh);
        if (waouhLayout != null) {
            waouhLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isMyBimbo()) {
                        model.setLike(bimboId);
                    }
                }
            });
        }

        // The medals row is always replaced by one placeholder image, whatever the response holds.
        ImageView medalImg = new ImageView(this);
        medalImg.setImageResource(R.drawable.profile_none_medal);
        LinearLayout medals = getMRootView().findViewById(R.id.profile_medals);
        if (medals != null) {
            medals.removeAllViews();
            medals.addView(medalImg);
        }

        // The health fab is only for the user's own bimbo when she is not on a trip. The old fab
        // is removed first, so repeated loads don't stack buttons. The boolean passed depends on
        // status.bimbo.have.
        if (isMyBimbo() && !getMBimbo().isTrip()) {
            removeFabButton(fabHealth);
            if (response.getJsonMapObject("status").getMap("bimbo").getBoolean("have")) {
                fabHealth = addFabButton(R.drawable.picto_medal, true);
            } else {
                fabHealth = addFabButton(R.drawable.picto_medal, false);
            }
            fabHealth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTo(HealthActivity.class);
                }
            });
        } else if (fabHealth != null) {
            removeFabButton(fabHealth);
        }

        if (Tutorial.hasTuto(this)) {
            loadTuto();
        }
    }

    @Override
    public void onLike(JSONMap response) {
        // When "like" is not a boolean, the like succeeded: the toast uses the true flag and the
        // count is updated. Otherwise only the message is shown, with the false flag.
        if (!response.isBoolean("like")) {
            CustomToast.show(this, response.getString("likeMessage"), true);
            waouhView.setText(response.getString("likeCount"));
        } else {
            CustomToast.show(this, response.getString("likeMessage"), false);
        }
    }

    /**
     * Loads the bimbo image every time, and the boyfriend and pet images only when their flags
     * allow it, otherwise using ghost drawables. Each spinner is hidden on success and on error,
     * so it never stays visible. Finally it prefetches both neighbours' images.
     */
    private void loadPeople() {
        // Load bimbo

        getMImage().load(Global.getUrlBimboById(Integer.valueOf(bimboId))).into(bimboView,new Callback() {
            @Override
            public void onSuccess() {
                bimboLoader.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                bimboLoader.setVisibility(View.GONE);
            }
        });

        // Loader boyfriend
        if (haveBoyfriend) {
            Image.with(this).placeholder(R.drawable.boyfriend_ghost)
                    .load(Global.getUrlBoyfriendById(Integer.valueOf(bimboId))).into(boyfriendView,new Callback() {
                @Override
                public void onSuccess() {
                    boyfriendLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    boyfriendLoader.setVisibility(View.GONE);
                    // The error path uses the smaller 2% ghost padding. It normally fires after
                    // the padding set just below the request, so it overrides that value.
                    boyfriendView.setImageResource(R.drawable.boyfriend_ghost);
                    boyfriendView.setPadding(0, 0, 0, -(int) (Bimbo.Companion.getBOYFRIEND_HEIGHT() * ratio * 0.02f));
                }
            });
            // The negative bottom padding is 20% of the scaled boyfriend height when isLesbian and
            // 7% otherwise; at a scaled height of 1920 that is -384 or -134 px.
            boyfriendView.setPadding(0, 0, 0, -(int) ((Bimbo.Companion.getBOYFRIEND_HEIGHT() * ratio) * (isLesbian ? 0.2 : 0.07f)));
        } else {
            boyfriendLoader.setVisibility(View.GONE);
            boyfriendView.setImageResource(R.drawable.boyfriend_ghost);
            boyfriendView.setPadding(0, 0, 0, -(int) (Bimbo.Companion.getBOYFRIEND_HEIGHT() * ratio * 0.02f));
        }

        // The info icons show only on the user's own profile.
        if (isMyBimbo()) {
            boyfriendInfo.setVisibility(View.VISIBLE);
            petInfo.setVisibility(View.VISIBLE);
        } else {
            boyfriendInfo.setVisibility(View.GONE);
            petInfo.setVisibility(View.GONE);
        }

        // Loader pet
        if (havePet) {
            getMImage().placeholder(R.drawable.pet_ghost)
                    .load(Global.getUrlPetById(Integer.valueOf(bimboId))).into(petView,new Callback() {
                @Override
                public void onSuccess() {
                    petLoader.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    petLoader.setVisibility(View.GONE);
                    petView.setImageResource(R.drawable.pet_ghost);
                }
            });

        } else {
            petLoader.setVisibility(View.GONE);
            petView.setImageResource(R.drawable.pet_ghost);
        }

        // Pre-cache bimbos
        getMImage().load(Global.getUrlBimboById(Integer.valueOf(nextBimboId))).fetch();
        getMImage().load(Global.getUrlBoyfriendById(Integer.valueOf(nextBimboId))).fetch();
        getMImage().load(Global.getUrlPetById(Integer.valueOf(nextBimboId))).fetch();
        getMImage().load(Global.getUrlBimboById(Integer.valueOf(previousBimboId))).fetch();
        getMImage().load(Global.getUrlBoyfriendById(Integer.valueOf(previousBimboId))).fetch();
        getMImage().load(Global.getUrlPetById(Integer.valueOf(previousBimboId))).fetch();
    }

    public void onShowBoyfriend(View view) {
        // Without a boyfriend this opens the nightclub instead; onShowPet below likewise falls
        // back to the pet shop.
        if (haveBoyfriend) {
            goTo(BoyfriendActivity.class);
        } else {
            goTo(NightclubActivity.class);
        }
    }

    public void onShowPet(View view) {
        if (havePet) {
            goTo(PetActivity.class);
        } else {
            goTo(PetShopActivity.class);
        }
    }

    @Override
    protected void onSwipeLeftEvent() {
        super.onSwipeLeftEvent();
        // Behaves the same as the next button.
        if (nextBimboId > 0) {
            bimboId = nextBimboId;
            model.load(bimboId);
        }
    }

    @Override
    protected void onSwipeRightEvent() {
        super.onSwipeRightEvent();
        if (previousBimboId > 0) {
            bimboId = previousBimboId;
            model.load(bimboId);
        }
    }

    /**
     * Runs only at tutorial levels 15 and 16. It points the tutorial at the first fab child, and
     * its action opens HealthActivity and closes the tutorial. Level 16 skips the popup.
     */
    private void loadTuto() {
        final Tutorial tutorial = Tutorial.getInstance();
        int level = tutorial.getLevel(this);
        if (level == 15 || level == 16) {
            tutorial
                    .setView(getMFab().getChildAt(0))
                    .setOnActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goTo(HealthActivity.class);
                            tutorial.close();
                        }
                    });
            if (level == 16) {
                tutorial.noPopup();
            }
            tutorial.show(getSupportFragmentManager());
        }
    }

    /**
     * 0 means not yet computed; getScale fills it on first use and reuses it afterwards.
     */
    private float scale = 0;

    // Scale of the full-screen image, computed once from the space left beside the toolbar
    private float getScale() {
        // For example a 1920 px wide screen with a 168 px toolbar and a height of 1080 gives (1920
        // - 168) / 1080 ≈ 1.62.
        if (scale <= 0) {
            float availableSpace = (float) this.getResources().getDisplayMetrics().widthPixels - this.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            scale = availableSpace / this.getResources().getDisplayMetrics().heightPixels;
        }
        return scale;
    }
}
