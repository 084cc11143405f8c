/*
 * Shows a three-place podium of parade entries, either for a themed trip (Halloween, Christmas or
 * Steampunk, picked by the destination id) or for the default podium, which has two pages switched
 * by a floating button. onCreate reads the destination id and page from the intent, passes them to
 * a ParadePodiumModel that calls back into this activity, and starts a load. onLoad then fills
 * each slot with a name, a profile link and an image from the response. Every size and offset is
 * derived from podiumView. The second and third places are laid out only after the first place has
 * a measured height. currentPage and podiumDestId are shared by the callbacks and are written back
 * into the intent.
 */
package lanvavel.mabimbo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.models.ParadePodiumModel;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;

/**
 * Registered with the model as its listener in onCreate, so each completed model load arrives in
 * onLoad and redraws the whole podium.
 */
public class ParadePodiumActivity extends ApplicationActivity implements ParadePodiumModel.OnDefilePodiumModelListener {

    private ParadePodiumModel model;
    /**
     * Only 0 or 1 is ever assigned by the toggle. Page 0 loads portraits through
     * Global.getUrlBimboById, while page 1 uses each entry's "img" and allows a full-size view.
     */
    private int currentPage = 0;
    /**
     * 0 selects the default podium with its page toggle. Any other value disables the toggle and,
     * if it matches a Trip constant, picks themed artwork.
     */
    private int podiumDestId = 0;

    /**
     * Reference view for all podium geometry: slot widths, margins and translations are fractions
     * of its measured width and height.
     */
    private ImageView podiumView;
    /**
     * Overlay that shows fullImg enlarged. Every reload and every page switch hides it and clears
     * fullImg.
     */
    private RelativeLayout fullLayout;
    private ImageView fullImg;
    private ImageView firstPlaceImage;
    private ImageView secondPlaceImage;
    private ImageView thirdPlaceImage;
    private TextView firstPlaceName;
    private TextView secondPlaceName;
    private TextView thirdPlaceName;
    private ProgressBar firstPlaceLoader;
    private ProgressBar secondPlaceLoader;
    private ProgressBar thirdPlaceLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_defile_podium);

        // Initial value only. It is overwritten below when the extras carry podiumDestId 0 and
        // podiumPage.
        currentPage = getIntent().getIntExtra("currentPage", 0);

        if (getIntent().getExtras() != null) {

            // The id may arrive as an Integer or as a String extra. A String is parsed with
            // Integer.valueOf, which throws NumberFormatException if the text is not numeric. Any
            // other case falls back to the default podium (0).
            if (getIntent().getExtras().get("podiumDestId") instanceof Integer)
                podiumDestId = getIntent().getIntExtra("podiumDestId", 0);
            else if (getIntent().getStringExtra("podiumDestId") != null)
                podiumDestId = Integer.valueOf(getIntent().getStringExtra("podiumDestId"));
            else
                podiumDestId = 0;

            // Only the default podium has pages. podiumPage is the key onLoad writes into this
            // intent. It is read the same two ways, so a String "1" gives page 1, and it falls
            // back to the "currentPage" extra.
            if (podiumDestId == 0) {
                if (getIntent().getExtras().get("podiumPage") instanceof Integer)
                    currentPage = getIntent().getIntExtra("podiumPage", 0);
                else if (getIntent().getStringExtra("podiumPage") != null)
                    currentPage = Integer.valueOf(getIntent().getStringExtra("podiumPage"));
                else
                    currentPage = getIntent().getIntExtra("currentPage", 0);
            }

        }

        // The model gets the destination id before its first load. The load starts here, before
        // the view fields below are assigned, and those fields are what onLoad uses.
        model = new ParadePodiumModel(this);
        model.setClassName(podiumDestId);
        model.load(currentPage);

        podiumView = (ImageView) findViewById(R.id.defile_podium_img);
        // Unknown ids take the default branch, the same artwork as the default podium. For the
        // default podium onLoad may later replace this background.
        switch (podiumDestId) {
            case Trip.TRIP_HALLOWEEN:
                podiumView.setImageResource(R.drawable.parade_podium_halloween);
                setBackground(R.drawable.parade_halloween_bg);
                break;

            case Trip.TRIP_CHRISTMAS:
                podiumView.setImageResource(R.drawable.parade_podium_christmas);
                setBackground(R.drawable.parade_christmas_bg);
                break;

            case Trip.TRIP_STEAMPUNK:
                podiumView.setImageResource(R.drawable.parade_podium_steampunk);
                setBackground(R.drawable.parade_steampunk_bg);
                break;

            default:
                setBackground(R.drawable.defile_classic_bg);
                podiumView.setImageResource(R.drawable.defile_podium);
                break;
        }

        // The podium takes the screen width divided by 1.4, so a 1080-pixel-wide screen gives 1080
        // / 1.4 = 771 pixels after truncation.
        podiumView.getLayoutParams().width = (int) (getResources().getDisplayMetrics().widthPixels / 1.4f);

        firstPlaceImage = (ImageView) findViewById(R.id.defile_podium_1);
        secondPlaceImage = (ImageView) findViewById(R.id.defile_podium_2);
        thirdPlaceImage = (ImageView) findViewById(R.id.defile_podium_3);

        firstPlaceName = (TextView) findViewById(R.id.defile_podium_name_1);
        secondPlaceName = (TextView) findViewById(R.id.defile_podium_name_2);
        thirdPlaceName = (TextView) findViewById(R.id.defile_podium_name_3);

        firstPlaceLoader = (ProgressBar) findViewById(R.id.defile_podium_loader_1);
        secondPlaceLoader = (ProgressBar) findViewById(R.id.defile_podium_loader_2);
        thirdPlaceLoader = (ProgressBar) findViewById(R.id.defile_podium_loader_3);

        fullLayout = (RelativeLayout) findViewById(R.id.defile_podium_full_layout);
        fullImg = (ImageView) findViewById(R.id.defile_podium_full_img);

        // Menu entry back to the parade list. It passes the destination under the key
        // "defileDestId" and the current page, so the list opens on the same trip and page.
        addMenu(R.drawable.picto_parade, R.string.DEFILE_TAB_BAR_DEFILE, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent(ParadeActivity.class);
                intent.putExtra("defileDestId", podiumDestId);
                intent.putExtra("currentPage", currentPage);
                goTo(intent);
            }
        });

        // The page toggle exists only on the default podium. Its icon is chosen from the page at
        // creation and flipped on each click.
        if (podiumDestId == 0) {
            final ImageButton podiumChoice = addFabButton(currentPage == 0 ? R.drawable.picto_parade_deco : R.drawable.picto_parade_parade);
            podiumChoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay is closed before reloading, so an enlarged image from the old
                    // page never stays over the new one.
                    fullLayout.setVisibility(View.GONE);
                    fullImg.setImageResource(0);
                    if (currentPage == 0) {
                        currentPage = 1;
                        podiumChoice.setImageResource(R.drawable.picto_parade_parade);
                        model.load(currentPage);
                    }
                    else {
                        currentPage = 0;
                        podiumChoice.setImageResource(R.drawable.picto_parade_deco);
                        model.load(currentPage);
                    }

                    // Keeps the "currentPage" extra in step, so the fallback read in onCreate and
                    // the extra sent by the menu entry reflect the page last chosen.
                    getIntent().putExtra("currentPage", currentPage);
                }
            });
        }

    }

    /**
     * Rebuilds all three slots from a model response. Views are reused between loads, so every
     * listener, padding and overlay state that a previous load may have set is reset or replaced
     * here.
     */
    @Override
    public void onLoad(final JSONMap response) {
        // Stores the page that produced this response under "podiumPage", the key onCreate reads
        // first for the default podium.
        getIntent().putExtra("podiumPage", currentPage);

        addHistory();

        // Places the event egg in the root view, aligned bottom-centre, with a value of 3% of the
        // screen height passed as the last offset.
        EventEasterNew.getInstance(ParadePodiumActivity.this).setEggAtPosition((ViewGroup) getMRootView(), 14, 0, 0,0, getMScreenHeight() * 0.03f, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Each loader is hidden at the start of every load, shown again when its slot starts an
        // image load, and hidden by that slot's image callback on success or error.
        firstPlaceLoader.setVisibility(View.GONE);
        secondPlaceLoader.setVisibility(View.GONE);
        thirdPlaceLoader.setVisibility(View.GONE);

        // Hidden again here because a page toggle and a reload can both leave it open.
        fullLayout.setVisibility(View.GONE);
        fullImg.setImageResource(0);

        // Cleared so that a slot whose entry is now excluded, or missing from this response, does
        // not keep the profile link from an earlier load. goToProfile sets it again where allowed.
        firstPlaceName.setOnClickListener(null);
        secondPlaceName.setOnClickListener(null);
        thirdPlaceName.setOnClickListener(null);

        // Only the default podium, or an unknown id, switches between the final and classic
        // backgrounds from "idFinal". Themed podiums keep the background set in onCreate.
        if (podiumDestId != Trip.TRIP_HALLOWEEN && podiumDestId != Trip.TRIP_CHRISTMAS && podiumDestId != Trip.TRIP_STEAMPUNK) {
            if (response.getBoolean("idFinal"))
                setBackground(R.drawable.defile_final_bg);
            else
                setBackground(R.drawable.defile_classic_bg);
        }

        JSONMap podium = response.getJSONMap("podium");

        // With no entries the loaders stay hidden. Names and images from an earlier load are not
        // cleared.
        if (podium.length() == 0) {
            firstPlaceLoader.setVisibility(View.GONE);
            secondPlaceLoader.setVisibility(View.GONE);
            thirdPlaceLoader.setVisibility(View.GONE);
        }

        // Each entry is routed by its "position" field. Positions other than 1, 2 and 3 are
        // ignored, and a repeated position overwrites the slot filled by the earlier entry.
        for (int i = 0; i < podium.length(); i++) {
            final MapObject bimbo = podium.getMapObjectAt(i);

            if (bimbo.getInt("position") == 1) {
                // Excluded entries show "-" instead of their name. goToProfile relies on this text
                // to decide whether to add a profile link.
                firstPlaceName.setText(bimbo.getBoolean("excluded") ? "-" : bimbo.getString("bimboName"));
                goToProfile(bimbo, firstPlaceName);
                firstPlaceLoader.setVisibility(View.VISIBLE);
                // The first place is sized straight from the podium. For example, a 771×400 podium
                // on a 1920-pixel-high screen gives a bottom margin of -52, a height of 1520 and a
                // width of 257. The negative margin makes the image overlap the top of the podium.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstPlaceImage.getLayoutParams();
                params.bottomMargin = (int)(-podiumView.getHeight() * 0.13f);
                params.height = getResources().getDisplayMetrics().heightPixels - podiumView.getHeight();
                params.width = podiumView.getWidth() / 3;
                firstPlaceImage.setLayoutParams(params);

                // Names are a quarter of the podium width, and a larger negative margin (18%) puts
                // the name below the image, on the podium step.
                params = (RelativeLayout.LayoutParams) firstPlaceName.getLayoutParams();
                params.width = podiumView.getWidth() / 4;
                params.bottomMargin = (int)(-podiumView.getHeight() * 0.18f);
                firstPlaceName.setLayoutParams(params);

                // On page 0, padding and the click handler are reset because page 1 may have set
                // them on this same view. Non-excluded entries get their portrait URL from their
                // bimboId, and excluded entries use "img".
                if (currentPage == 0) {
                    firstPlaceImage.setPadding(0, 0, 0, 0);
                    firstPlaceImage.setOnClickListener(null);
                    getMImage().load(bimbo.getBoolean("excluded") ? bimbo.getString("img") : Global.getUrlBimboById(bimbo.getInt("bimboId"))).loader(firstPlaceLoader).into(firstPlaceImage, new Callback() {
                        @Override public void onSuccess() {
                            firstPlaceLoader.setVisibility(View.GONE);
                        }

                        @Override public void onError() {
                            firstPlaceLoader.setVisibility(View.GONE);
                        }
                    });
                }
                else {
                    // Page 1 always shows the entry's "img", excluded or not. Only the full-size
                    // click below depends on exclusion.
                    getMImage().load(bimbo.getString("img")).loader(firstPlaceLoader).into(firstPlaceImage, new Callback() {
                        @Override public void onSuccess() {
                            firstPlaceLoader.setVisibility(View.GONE);
                        }

                        @Override public void onError() {
                            firstPlaceLoader.setVisibility(View.GONE);
                        }
                    });
                    // Enlarging is offered only for entries that are not excluded and whose name
                    // is not the literal "-".
                    if (!bimbo.getBoolean("excluded") && !bimbo.getString("bimboName").equals("-")) {
                        // The margin_10 dimension in pixels is divided by the screen density
                        // before being used as pixels. A value resolving to 30px at density 3.0
                        // therefore gives a 10px bottom padding.
                        firstPlaceImage.setPadding(0, 0, 0, (int) (getResources().getDimension(R.dimen.margin_10) / getResources().getDisplayMetrics().density));
                        firstPlaceImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same tap toggles the overlay. Closing it also clears
                                // fullImg, so the next open loads the current entry's "img"
                                // afresh.
                                if (fullLayout.getVisibility() == View.VISIBLE) {
                                    fullImg.setImageResource(0);
                                    fullLayout.setVisibility(View.GONE);
                                }
                                else {
                                    getMImage().load(bimbo.getString("img")).into(fullImg);
                                    fullLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }

                // Once the first place is laid out, size and place the second and third places after it
                firstPlaceImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Runs on layout passes until the first place has a real height, then removes
                    // itself. A new listener is added on each load that contains a first place.
                    @Override
                    public void onGlobalLayout() {
                        // Before the first measured layout the height is 0. Copying it would
                        // collapse the other two slots, so those passes do nothing.
                        if (firstPlaceImage.getHeight() > 0) {
                            RelativeLayout.LayoutParams params;

                            // All three images share the first place's measured height, so the
                            // podium steps alone set the visual difference.
                            secondPlaceImage.getLayoutParams().height = firstPlaceImage.getHeight();
                            thirdPlaceImage.getLayoutParams().height = firstPlaceImage.getHeight();

                            params = (RelativeLayout.LayoutParams) secondPlaceImage.getLayoutParams();
                            // Deeper negative margins sit the lower places on lower steps. With a
                            // 400-pixel podium, second goes to -172 and third to -200, against -52
                            // for first.
                            params.bottomMargin = (int)(-podiumView.getHeight() * 0.43f);
                            params.width = podiumView.getWidth() / 3;
                            secondPlaceImage.setLayoutParams(params);

                            params = (RelativeLayout.LayoutParams) secondPlaceName.getLayoutParams();
                            params.bottomMargin = (int)(-podiumView.getHeight() * 0.48f);
                            params.width = podiumView.getWidth() / 4;
                            secondPlaceName.setLayoutParams(params);

                            params = (RelativeLayout.LayoutParams) thirdPlaceImage.getLayoutParams();
                            params.bottomMargin = (int)(-podiumView.getHeight() * 0.50f);
                            params.width = podiumView.getWidth() / 3;
                            thirdPlaceImage.setLayoutParams(params);

                            params = (RelativeLayout.LayoutParams) thirdPlaceName.getLayoutParams();
                            params.bottomMargin = (int)(-podiumView.getHeight() * 0.55f);
                            params.width = podiumView.getWidth() / 4;
                            thirdPlaceName.setLayoutParams(params);

                            // Horizontal offsets differ by page, as the portraits of page 0 and
                            // the images of page 1 are placed with different fractions. On page 1
                            // the first place is reset to 0 because page 0 shifts it.
                            if (currentPage == 0) {
                                ViewHelper.setTranslationX(firstPlaceImage, -podiumView.getWidth() * 0.03f);
                                ViewHelper.setTranslationX(secondPlaceImage, podiumView.getX() + podiumView.getWidth() * 0.04f);
                                ViewHelper.setTranslationX(thirdPlaceImage, podiumView.getX() + podiumView.getWidth() - podiumView.getWidth() * 0.325f - podiumView.getWidth() * 0.1f);
                            }
                            else {
                                ViewHelper.setTranslationX(firstPlaceImage, 0);
                                ViewHelper.setTranslationX(secondPlaceImage, podiumView.getX() + podiumView.getWidth() * 0.08f);
                                ViewHelper.setTranslationX(thirdPlaceImage, podiumView.getX() + podiumView.getWidth() - podiumView.getWidth() * 0.3f - podiumView.getWidth() * 0.1f);
                            }

                            // Name offsets do not depend on the page. For a 771-pixel podium at x
                            // = 0, the third name goes to 771 - 231 - 46 = 494 after float
                            // rounding.
                            ViewHelper.setTranslationX(secondPlaceName, podiumView.getX() + podiumView.getWidth() * 0.11f);
                            ViewHelper.setTranslationX(thirdPlaceName, podiumView.getX() + podiumView.getWidth() - podiumView.getWidth() * 0.3f - podiumView.getWidth() * 0.06f);

                            // Loaders are moved sideways by a quarter of the podium width and up
                            // by half an image. The lower places are then pushed back down by 48%
                            // of the podium height to reach their steps.
                            ViewHelper.setTranslationX(secondPlaceLoader, -podiumView.getWidth() * 0.25f);
                            ViewHelper.setTranslationX(thirdPlaceLoader, podiumView.getWidth() * 0.25f);
                            ViewHelper.setTranslationY(firstPlaceLoader, -firstPlaceImage.getHeight() / 2f);

                            ViewHelper.setTranslationY(secondPlaceLoader, -firstPlaceImage.getHeight() / 2f + podiumView.getHeight() * 0.48f);
                            ViewHelper.setTranslationY(thirdPlaceLoader, -firstPlaceImage.getHeight() / 2f + podiumView.getHeight() * 0.48f);

                            // Removing the listener keeps later layout passes, such as the overlay
                            // opening, from shifting the slots again.
                            U.removeGlobalLayoutListener(this, firstPlaceImage);
                        }
                    }
                });

            }
            else if (bimbo.getInt("position") == 2) {
                secondPlaceName.setText(bimbo.getBoolean("excluded") ? "-" : bimbo.getString("bimboName"));
                goToProfile(bimbo, secondPlaceName);
                secondPlaceLoader.setVisibility(View.VISIBLE);
                // Same page rules as the first place: page 0 clears padding and clicks and picks
                // the portrait URL by exclusion, and page 1 always uses "img".
                if (currentPage == 0) {
                    secondPlaceImage.setPadding(0, 0, 0, 0);
                    secondPlaceImage.setOnClickListener(null);
                    getMImage().load(bimbo.getBoolean("excluded") ? bimbo.getString("img") : Global.getUrlBimboById(bimbo.getInt("bimboId"))).loader(secondPlaceLoader).into(secondPlaceImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            secondPlaceLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            secondPlaceLoader.setVisibility(View.GONE);
                        }
                    });
                }
                else {
                    getMImage().load(bimbo.getString("img")).loader(secondPlaceLoader).into(secondPlaceImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            secondPlaceLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            secondPlaceLoader.setVisibility(View.GONE);
                        }
                    });
                    // Full-size toggling for the second place follows the same rule and overlay
                    // behaviour as the first place.
                    if (!bimbo.getBoolean("excluded") && !bimbo.getString("bimboName").equals("-")) {
                        secondPlaceImage.setPadding(0, 0, 0, (int) (getResources().getDimension(R.dimen.margin_10) / getResources().getDisplayMetrics().density));
                        secondPlaceImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fullLayout.getVisibility() == View.VISIBLE) {
                                    fullImg.setImageResource(0);
                                    fullLayout.setVisibility(View.GONE);
                                }
                                else {
                                    getMImage().load(bimbo.getString("img")).into(fullImg);
                                    fullLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
            else if (bimbo.getInt("position") == 3) {
                thirdPlaceName.setText(bimbo.getBoolean("excluded") ? "-" : bimbo.getString("bimboName"));
                goToProfile(bimbo, thirdPlaceName);
                thirdPlaceLoader.setVisibility(View.VISIBLE);
                if (currentPage == 0) {
                    thirdPlaceImage.setPadding(0, 0, 0, 0);
                    thirdPlaceImage.setOnClickListener(null);
                    getMImage().load(bimbo.getBoolean("excluded") ? bimbo.getString("img") : Global.getUrlBimboById(bimbo.getInt("bimboId"))).loader(thirdPlaceLoader).into(thirdPlaceImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            thirdPlaceLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            thirdPlaceLoader.setVisibility(View.GONE);
                        }
                    });
                }
                else {
                    getMImage().load(bimbo.getString("img")).loader(thirdPlaceLoader).into(thirdPlaceImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            thirdPlaceLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            thirdPlaceLoader.setVisibility(View.GONE);
                        }
                    });
                    // Full-size toggling for the third place uses the same exclusion and "-" name
                    // check as the other two slots.
                    if (!bimbo.getBoolean("excluded") && !bimbo.getString("bimboName").equals("-")) {
                        thirdPlaceImage.setPadding(0, 0, 0, (int) (getResources().getDimension(R.dimen.margin_10) / getResources().getDisplayMetrics().density));
                        thirdPlaceImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fullLayout.getVisibility() == View.VISIBLE) {
                                    fullImg.setImageResource(0);
                                    fullLayout.setVisibility(View.GONE);
                                }
                                else {
                                    getMImage().load(bimbo.getString("img")).into(fullImg);
                                    fullLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Adds a profile link to a name only when the entry is not excluded and the displayed text is
     * not "-". It must run after the name's text is set. When it adds nothing, the listener stays
     * cleared by onLoad.
     */
    private void goToProfile(final MapObject bimbo, final TextView name) {
        if (!bimbo.getBoolean("excluded") && !name.getText().toString().equals("-")) {
            name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent(MyProfileActivity.class);
                    // The profile is opened by the entry's bimboId, read when the name is tapped
                    // from the entry captured for this slot.
                    intent.putExtra("bimboId", bimbo.getInt("bimboId"));
                    goTo(intent);
                }
            });
        }
    }

}
