/*
 * An adapter that renders Housing entries as cards in a RecyclerView, each with a title,
 * description and image. Each title gets a background drawable chosen from the housing key. The
 * isMyBimbo flag picks between owner controls (deco, action and favourite buttons) and visitor
 * star voting; hasFavorite and isTrip further gate the favourite column. Set these flags before
 * the list is bound, because the setters do not refresh rows. The host context supplies the
 * listener when it implements OnHousingAdapterListener, and clicks report the holder's current
 * adapter position. On tutorial level 44, row 1 opens a tutorial step on its deco button once its
 * image has loaded.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.ViewUtils;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.image.ImageLoad;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Housing;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

/**
 * Housing Adapter
 */
public class HousingAdapter extends RecyclerView.Adapter<HousingAdapter.HousingHolder> {

    /**
     * The artwork's native size, used only as a ratio for the row's minimum height: on a 1080 px
     * wide screen, 1080 / 3.5 ≈ 308.6, times 510 / 755 ≈ 208, plus twice the margin_5 dimension.
     */
    private static final int ORIGINAL_IMAGE_WIDTH  = 755;
    private static final int ORIGINAL_IMAGE_HEIGHT = 510;

    /**
     * Held by reference; when it is null, getItemCount reports zero rows.
     */
    private List<Housing> housingList;

    /**
     * Captured in onCreateViewHolder and reused while binding, so binding depends on at least one
     * holder having been created.
     */
    private Context                 context;
    /**
     * Stays null unless the parent's context implements the interface; the deco, action, image and
     * favourite click handlers are attached only when it is set.
     */
    private OnHousingAdapterListener onHousingAdapterListener;

    /**
     * True selects owner mode (deco, action and favourite controls); false selects visitor mode
     * (star voting).
     */
    private boolean isMyBimbo    = false;
    /**
     * Only consulted when deciding whether the favourite column is shown.
     */
    private boolean isTrip       = false;
    private boolean hasFavorite  = false;

    /**
     * Takes effect at the next bind; no notify is issued here.
     */
    public void setMyBimbo(boolean myBimbo) {
        isMyBimbo = myBimbo;
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setHousingList(List<Housing> housingList) {
        this.housingList = housingList;
        notifyDataSetChanged();;
    }

    /**
     * Like the other flag setters, this only changes state for later binds.
     */
    public void setHasFavorite(boolean hasFavorite) { this.hasFavorite = hasFavorite; }

    /**
     * Rebinds only the row at position, so the caller must pass a list whose other rows are
     * unchanged from the previous one.
     */
    public void updateHousingList(List<Housing> housingList, int position) {
        this.housingList = housingList;
        notifyItemChanged(position);
    }

    /**
     * Maps a housing key to a header drawable, and "-2" variants share their base drawable.
     * Unmatched keys ask Trip, and the result stays transparent when Trip returns 0: "plage" gives
     * header_7_0, and an unknown key that Trip doesn't know gives transparent. The key must be
     * non-null, since equals is called on it.
     */
    private int getTitleBackground(String housingKey) {
        int res = android.R.color.transparent;

        if (housingKey.equals("bureau") || housingKey.equals("bureau-2")) {
            res = R.drawable.profil_logement_header_1;
        } else if (housingKey.equals("salle-de-bain") || housingKey.equals("salle-de-bain-2")) {
            res = R.drawable.profil_logement_header_2;
        } else if (housingKey.equals("salon") || housingKey.equals("salon-2")) {
            res = R.drawable.profil_logement_header_3;
        } else if (housingKey.equals("jardin") || housingKey.equals("jardin-2")) {
            res = R.drawable.profil_logement_header_4;
        } else if (housingKey.equals("campagne") ) {
            res = R.drawable.profil_logement_header_6_0;
        } else if (housingKey.equals("plage")) {
            res = R.drawable.profil_logement_header_7_0;
        } else if (housingKey.equals("station-ski")) {
            res = R.drawable.profil_logement_header_8_0;
        } else if (housingKey.equals("cuisine")) {
            res = R.drawable.profil_logement_header_10;
        } else if (housingKey.equals("chambre")) {
            res = R.drawable.profil_logement_header_11;
        } else if (housingKey.equals("chambre-2")) {
            res = R.drawable.profil_logement_header_11;
        } else {
            // Trip supplies headers for keys not listed above.
            int r = Trip.getInstance().getHeaderLogement(housingKey);

            // Zero is not a valid resource id, so it means no header was found.
            if (r != 0) {
                res = r;
            }

        }

        return res;

    }

    /**
     * Runs once per new holder and refreshes both context and listener from the parent each time;
     * every row uses the same layout.
     */
    @Override
    public HousingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        context = parent.getContext();

        if (context instanceof OnHousingAdapterListener) {
            onHousingAdapterListener = (OnHousingAdapterListener) context;
        }

        view = LayoutInflater.from(context).inflate(R.layout.adapter_profile_housing, parent, false);

        return new HousingHolder(view);
    }

    /**
     * Every view property set in the owner or visitor branch is set again on each bind, because
     * recycled holders keep the previous row's visibility and listeners.
     */
    @Override
    public void onBindViewHolder(HousingHolder holder, int position) {

        // The Housing is captured final so the favourite click handler can pass this exact object.
        final Housing housing = housingList.get(position);

        final HousingHolder myHolder = holder;

        // Set title
        myHolder.title.setText(housing.getTitle());
        //get title bg by housing key
        myHolder.title.setBackgroundResource(getTitleBackground(housing.getKey()));
        // Set text style of title
        myHolder.title.setTypeface(U.getFontPacifico(context));
        // Set description
        myHolder.description.setText(housing.getDescription());

        // The tutorial branch and the plain branch both load the same image; the tutorial branch
        // only adds a load callback.
        if (Tutorial.hasTuto(context)) {
            final Tutorial tutorial = Tutorial.getInstance(context);

            // The tutorial step targets only the second row at level 44 and is shown from
            // imageLoad, after the image has arrived.
            if (tutorial.getLevel() == 44 && position == 1) {
                Image.with(context).load(housing.getImageUrl()).setImageLoadCallback(new ImageLoad.ImageLoadCallback() {
                    @Override
                    public void loadFinish() {

                    }

                    @Override
                    public void imageLoad() {
                        // Highlights decoLayout without a popup; tapping opens the deco flow for
                        // the row's current position and then closes the tutorial. Showing it
                        // requires the context to be an ApplicationActivity for its fragment
                        // manager.
                        tutorial.noPopup().setView(myHolder.decoLayout).setOnActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onHousingAdapterListener.onDeco(myHolder.getAdapterPosition());
                                tutorial.close();
                            }
                        }).show(((ApplicationActivity) context).getSupportFragmentManager());
                    }

                    @Override
                    public void onError() {

                    }
                }).into(myHolder.image);
            } else {
                // Not on the tutorial row or level, so the image loads with no callback.
                Image.with(context).load(housing.getImageUrl()).into(myHolder.image);
            }

        } else {
            // Set image
            Image.with(context).load(housing.getImageUrl()).into(myHolder.image);
        }

        // Set image height
        myHolder.itemContent.setMinimumHeight((int) (((context.getResources().getDisplayMetrics().widthPixels / 3.5f) * ORIGINAL_IMAGE_HEIGHT / (float)ORIGINAL_IMAGE_WIDTH) + (int)context.getResources().getDimension(R.dimen.margin_5) * 2));

        // Visibility of parts of elements
        // Display & Hide : Favourite, Deco & action buttons
        if (isMyBimbo) {
            // Owner mode starts by hiding deco and action, then reshows each only when the housing
            // has that feature, so stale state from a recycled row cannot leak through.
            myHolder.stars.setVisibility(View.GONE);
            myHolder.actions.setVisibility(View.VISIBLE);
            myHolder.decoLayout.setVisibility(View.GONE);
            myHolder.actionLayout.setVisibility(View.GONE);
            // set button style
            Trip.getInstance().setButtonStyle(myHolder.favouriteButton);
            Trip.getInstance().setButtonStyle(myHolder.action);
            Trip.getInstance().setButtonStyle(myHolder.deco);
            // show deco button
            if (housing.hasDecoration()) {
                myHolder.decoLayout.setVisibility(View.VISIBLE);
            }
            // set favourite button
            if (hasFavorite) {
                // The favourite column appears only for a decorated housing with destId 0 outside
                // a trip, taking a third of the weight. For example, destId 0, decorated and not a
                // trip gives weight 3 and a visible column; destId 5 gives weight 2 and an
                // invisible column that still reserves its space.
                if (housing.getDestId() == 0 && housing.hasDecoration() && !isTrip) {
                    myHolder.actions.setWeightSum(3.f);
                    myHolder.favouriteLayout.setVisibility(View.VISIBLE);
                } else {
                    myHolder.actions.setWeightSum(2.f);
                    myHolder.favouriteLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without hasFavorite, the favourite column is removed from layout entirely (GONE)
                // rather than kept as blank space.
                myHolder.actions.setWeightSum(2.f);
                myHolder.favouriteLayout.setVisibility(View.GONE);
            }

            // set action
            if (housing.hasAction()) {
                myHolder.actionLayout.setVisibility(View.VISIBLE);
            }

            // Runs after the decoration check so it wins: a housing whose destId differs from the
            // current Bimbo's keeps the deco slot's space but hides the button.
            if (housing.getDestId() != Bimbo.Companion.getInstance().getDestId()) {
                myHolder.decoLayout.setVisibility(View.INVISIBLE);
            }

        } else {
            // Display & Hide : Stars list
            if (housing.canVote()) {
                // Visitor mode shows the star row only when the housing allows votes.
                myHolder.stars.setVisibility(View.VISIBLE);
            } else {
                myHolder.stars.setVisibility(View.GONE);
            }
            // Set visibility
            myHolder.actions.setVisibility(View.GONE);
            // Owner-only controls are always hidden to visitors.
            myHolder.favouriteLayout.setVisibility(View.GONE);

            // Allow voting only while no note is set
            if (housing.getNote() > -1) {
                // A note above -1 means a vote is already recorded, so click and touch handlers
                // from a previously bound row are cleared to stop re-voting.
                myHolder.star0.setOnClickListener(null);
                myHolder.star1.setOnClickListener(null);
                myHolder.star2.setOnClickListener(null);
                myHolder.star0.setOnTouchListener(null);
                myHolder.star1.setOnTouchListener(null);
                myHolder.star2.setOnTouchListener(null);
            } else {
                // The three stars send the values 0, 1 and 3, matching the note cases in the
                // switch below; the position is read at click time.
                myHolder.star0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHousingAdapterListener.onVote(myHolder.getAdapterPosition(), 0);
                    }
                });

                myHolder.star1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHousingAdapterListener.onVote(myHolder.getAdapterPosition(), 1);
                    }
                });

                myHolder.star2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHousingAdapterListener.onVote(myHolder.getAdapterPosition(), 3);
                    }
                });
            }
            // Set images of stars
            switch (housing.getNote()) {
                // Notes 0, 1 and 3 each light a single star: a note of 3, for instance, lights
                // only star2.
                case 0:
                    myHolder.star0.setImageResource(R.drawable.vote_stars_on_0);
                    myHolder.star1.setImageResource(R.drawable.vote_stars_off_1);
                    myHolder.star2.setImageResource(R.drawable.vote_stars_off_2);
                    break;

                case 1:
                    myHolder.star0.setImageResource(R.drawable.vote_stars_off_0);
                    myHolder.star1.setImageResource(R.drawable.vote_stars_on_1);
                    myHolder.star2.setImageResource(R.drawable.vote_stars_off_2);
                    break;

                case 3:
                    myHolder.star2.setImageResource(R.drawable.vote_stars_on_2);
                    myHolder.star0.setImageResource(R.drawable.vote_stars_off_0);
                    myHolder.star1.setImageResource(R.drawable.vote_stars_off_1);
                    break;

                // Any other note, including -1 for no vote yet, shows all three stars lit with a
                // filter background from ViewUtils.
                default:
                    myHolder.star0.setImageResource(R.drawable.vote_stars_on_0);
                    myHolder.star1.setImageResource(R.drawable.vote_stars_on_1);
                    myHolder.star2.setImageResource(R.drawable.vote_stars_on_2);

                    ViewUtils.addFilterBackground(myHolder.star0);
                    ViewUtils.addFilterBackground(myHolder.star1);
                    ViewUtils.addFilterBackground(myHolder.star2);

                    break;
            }
        }

        // These four handlers are attached only when a listener was found in onCreateViewHolder.
        if (onHousingAdapterListener != null) {
            // Button for deco
            myHolder.deco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHousingAdapterListener.onDeco(myHolder.getAdapterPosition());
                }
            });

            // Button for action
            myHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHousingAdapterListener.onAction(myHolder.getAdapterPosition());
                }
            });

            // Image click listener
            myHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHousingAdapterListener.onImageFull(myHolder.getAdapterPosition());
                }
            });

            myHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the Housing captured at bind time, not a position, unlike the other
                    // callbacks.
                    onHousingAdapterListener.onFavourite(housing);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.housingList == null ? 0 : this.housingList.size();
    }

    /**
     * Changes only the favourite rule at the next bind; no refresh is issued here.
     */
    public void setIsTrip(boolean isTrip) { this.isTrip = isTrip; }

    /**
     * Holder for Housing
     */
    class HousingHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        TextView       title;
        TextView       description;
        ImageView      image;
        ImageButton    deco;
        ImageButton    action;
        LinearLayout   actions;
        LinearLayout   actionLayout;
        LinearLayout   favouriteLayout;
        LinearLayout   decoLayout;
        LinearLayout   stars;
        ImageButton    star0;
        ImageButton    star1;
        ImageButton    star2;
        LinearLayout   itemContent;
        ImageButton    favouriteButton;

        /**
         * Looks up every child view once per holder; each cast must match the view type in
         * adapter_profile_housing.
         */
        HousingHolder(View itemView) {
            super(itemView);

            item            = (RelativeLayout)itemView.findViewById(R.id.housing_item);
            title           = (TextView)      itemView.findViewById(R.id.housing_title);
            description     = (TextView)      itemView.findViewById(R.id.housing_description);
            image           = (ImageView)     itemView.findViewById(R.id.housing_image);
            deco            = (ImageButton)   itemView.findViewById(R.id.housing_deco);
            action          = (ImageButton)   itemView.findViewById(R.id.housing_action);
            actions         = (LinearLayout)  itemView.findViewById(R.id.housing_actions);
            actionLayout    = (LinearLayout)  itemView.findViewById(R.id.housing_action_action);
            favouriteLayout = (LinearLayout)  itemView.findViewById(R.id.housing_action_favourite);
            decoLayout      = (LinearLayout)  itemView.findViewById(R.id.housing_action_deco);
            stars           = (LinearLayout)  itemView.findViewById(R.id.housing_stars);
            star0           = (ImageButton)   itemView.findViewById(R.id.housing_star_0);
            star1           = (ImageButton)   itemView.findViewById(R.id.housing_star_1);
            star2           = (ImageButton)   itemView.findViewById(R.id.housing_star_2);
            itemContent     = (LinearLayout)  itemView.findViewById(R.id.housing_item_content);
            favouriteButton = (ImageButton)   itemView.findViewById(R.id.housing_action_favourite_img);
        }
    }

    /**
     * Interface Listener of HousingAdapter
     */
    public interface OnHousingAdapterListener {
        void onDeco (int position);
        /**
         * The stars value is 0, 1 or 3, as sent by the star click handlers.
         */
        void onVote (int position, int stars);
        void onAction(int position);
        void onImageFull(int position);
        void onFavourite(Housing housing);
    }

}
