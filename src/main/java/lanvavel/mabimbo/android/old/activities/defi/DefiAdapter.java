/*
 * Backs a RecyclerView of challenge rows, each a CustomMap from the caller's list, and draws them
 * in one of several ways chosen by the activity's page field. On pages other than waiting and
 * accepted, rows carry checkboxes whose flags are folded into the static bimboId list and the
 * lowest maxBet, and the activity's challenge button follows how many rows are ticked. A row's bet
 * button opens, through the public static showDefiManager, a wheel popup built on SpeedAdapter
 * that hands the chosen bet to ChallengeModel. A successful reply removes that row. Waiting and
 * accepted rows instead open action popups or DefiStageActivity.
 */
package lanvavel.mabimbo.android.old.activities.defi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.ChallengeModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Row views come from ViewHolder, an inner class because it sizes its views from the outer
 * adapter's activity width. Every page check reads the activity's page field on each bind, so rows
 * follow whatever value that field holds when they are bound.
 */
public class DefiAdapter extends RecyclerView.Adapter<DefiAdapter.ViewHolder> {
    /**
     * Set from the constructor's DefiActivity argument; the many casts to DefiActivity below rely
     * on it staying one.
     */
    CustomFragmentActivity activity;
    private Context context;
    /**
     * The caller's list itself, not a copy: removeItem deletes from it, and its indexes must stay
     * aligned with mBoxSelected.
     */
    ArrayList<CustomMap> response;

    // Challenge
    public static List<Integer> bimboId = new ArrayList<>();
    /**
     * Static together with bimboId, so both outlive any one adapter and are reset by the
     * constructor. A value of -1 means no row is selected; otherwise it holds the smallest maxBet
     * among selected rows.
     */
    public static int maxBet = 0;
    /**
     * Holds the popup most recently built by showDefiManager; its bet button dismisses whatever
     * this field points to when clicked.
     */
    private static SimpleFragment popupChallenge;

    // List
    private int mCountBoxSelected = 0;
    /**
     * One flag per row, in the same order as response. mCountBoxSelected counts the true ones and
     * decides whether a tap on a name or avatar toggles selection or opens a profile.
     */
    private List<Boolean> mBoxSelected;

    private ImageButton mChallengerButton;

    /**
     * Starts fresh selection state for a new list: static bimboId emptied, maxBet set to -1, every
     * flag false, the activity's challenge button disabled and its stark SparseArray replaced, so
     * per-position stark values from an earlier list are dropped.
     */
    public DefiAdapter(Context context, ArrayList<CustomMap> data, DefiActivity a) {
        response = data;
        activity = a;
        this.context = context;

        bimboId = new ArrayList<>();
        maxBet = -1;

        mBoxSelected = new ArrayList<>();
        ((DefiActivity) activity).setChallengeButton(false);

        // Exactly one flag per row is needed, because onBindViewHolder reads
        // mBoxSelected.get(position) and would throw if this list were shorter than data.
        for (int i = 0; i < data.size(); i++) {
            mBoxSelected.add(false);
        }
        // Bid
        ((DefiActivity) a).stark = new SparseArray<>();
    }

    /**
     * Gives the same value as getItemCount.
     */
    public int getCount() {
        return response.size();
    }

    /**
     * Returns the row map at index i; an index outside the list throws from ArrayList.get.
     */
    public Object getItem(int i) {
        return response.get(i);
    }

    /**
     * Builds and shows the bet popup. ba bounds the wheel, bimbo becomes the static bimboId list,
     * pseudo fills the description and model receives the challenge when the button is pressed.
     * The popup is shown through the activity's support fragment manager.
     */
    public static void showDefiManager(final AppCompatActivity context, int ba, List<Integer> bimbo, String pseudo, final ChallengeModel model) {
        // Pixel size of text
        int textSize = (int) U.SPToPixel(context.getResources(), (int) context.getResources().getDimension(R.dimen.text_normal));

        // Declare elements in popup
        bimboId = bimbo;
        // The wheel holds bet indexes; its current item times 10 is what the button shows and
        // sends.
        final WheelView speed = new WheelView(context);

        /**
         * Tutorial level 41: no bet, single-unit steps
         */
        int step = 10;
        // With ba forced to 0, SpeedAdapter gets a range of 0 to 0 / 1 = 0, so the wheel offers
        // the single value 0.
        if (Tutorial.hasTuto(context) && Tutorial.getInstance(context).getLevel() == 41) {
            step = 1;
            ba = 0;
        }

        // Example: ba 55 with step 10 gives items 0 to 5 (integer division 55 / 10), labelled 0,
        // 10, 20, 30, 40, 50.
        SpeedAdapter speedAdapter = new SpeedAdapter(context, ba, step, textSize);
        speed.setViewAdapter(speedAdapter);

        // Sizes below are fractions of the screen width; on a 1080 px screen the wheel is 216 px
        // wide.
        final int width = context.getResources().getDisplayMetrics().widthPixels;

        // Add Atribute to element
        LinearLayout.LayoutParams speedAttribute = new LinearLayout.LayoutParams((20 * width) / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        speedAttribute.gravity = Gravity.CENTER_HORIZONTAL;
        speed.setLayoutParams(speedAttribute);

        LinearLayout linearVertical = new LinearLayout(context);
        linearVertical.setOrientation(LinearLayout.VERTICAL);
        linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);

        // Margin on all four sides of the image, wheel, image row: 21 px on a 1080 px screen.
        final int padding = (2 * width) / 100;

        LinearLayout linearHorizontal = new LinearLayout(context);
        linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearHorizontal.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(padding, padding, padding, padding);
        linearHorizontal.setLayoutParams(linearParams);

        // Each side image is width / 3.3 px, about 327 px at 1080, so the two images and the 20%
        // wheel together take about 81% of the width, close to the popup's 80%.
        ImageView imageViewDefi = new ImageView(context);
        imageViewDefi.setImageResource(R.drawable.defi_popup_boxe);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (width / 3.3), LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        imageViewDefi.setLayoutParams(imageParams);

        ImageView imageViewStar = new ImageView(context);
        imageViewStar.setImageResource(R.drawable.defi_popup_stars);
        LinearLayout.LayoutParams imageParams2 = new LinearLayout.LayoutParams((int) (width / 3.3), LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        imageViewStar.setLayoutParams(imageParams2);

        TextView description = new TextView(context);
        description.setText(context.getString(R.string.DEFI_POPUP_INFOS));
        // getDimension returns pixels; dividing by density turns that back into a
        // density-independent number, which is then applied as sp.
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getDimension(R.dimen.text_normal) / context.getResources().getDisplayMetrics().density);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setTextColor(U.getColor(context, R.color.darkGray));

        final Button button = new Button(context);
        // Starts at 0 to match the wheel's first item before any change event fires.
        button.setText(context.getString(R.string.DEFI_POPUP_BTN, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(params);
        button.setPadding((int) (2 * width / 100f), 0, (int) (2 * width / 100f), 0);
        button.setGravity(Gravity.CENTER);
        // Text size in raw pixels at 3.5% of the screen width, about 37.8 px at 1080.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((3.5f * width) / 100));
        button.setTextColor(Color.WHITE);

        // The vertical stack is the description, then the image, wheel, image row, then the
        // button.
        linearVertical.addView(description);
        linearVertical.addView(linearHorizontal);
        linearVertical.addView(button);

        linearHorizontal.addView(imageViewDefi);
        linearHorizontal.addView(speed);
        linearHorizontal.addView(imageViewStar);

        // Animation
        CustomFragmentActivity.buttonEffect(button);

        // Click event
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the static bimboId at click time, and the bet is always the wheel index
                // times 10: item 3 sends 30.
                model.challenge(bimboId, speed.getCurrentItem() * 10);
                // Dismisses the popup held in the static field, which is the one most recently
                // shown.
                popupChallenge.dismiss();
            }
        });

        /**
         * Update the button text with the chosen bet
         */
        speed.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Uses the same index times 10 formula as the click handler, so the label and the
                // sent bet agree.
                button.setText(context.getString(R.string.DEFI_POPUP_BTN, speed.getCurrentItem() * 10));
            }
        });

        // Keeps the content at least 80% of the screen width, the same share passed to
        // setWidthPercent.
        linearVertical.setMinimumWidth((int) (width * 0.8f));

        // Show popup
        popupChallenge = SimpleFragment.getInstances(
                context.getString(R.string.DEFI_POPUP_TITLE),
                (pseudo.isEmpty() ? "" : context.getString(R.string.DEFI_POPUP_DESCRIPTION, pseudo))
        );
        // An empty pseudo gives an empty description instead of formatting the description string
        // with an empty name.
        popupChallenge.setView(linearVertical);
        popupChallenge.setWidthPercent(0.8f);
        // The popup stays referenced by the static field until the next call replaces it.
        popupChallenge.show(context.getSupportFragmentManager());
    }

    /**
     * Removes the same index from both parallel lists so flags stay aligned with rows, then
     * animates the removal. The count, bimboId and maxBet are not recomputed here; updateBimbo
     * rebuilds them from the flags.
     */
    public void removeItem(int position) {
        mBoxSelected.remove(position);
        response.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Rebuilds the whole selection from mBoxSelected rather than adjusting it. Selected rows with
     * maxBet 50 and 30 give a count of 2, both ids in bimboId and maxBet 30; with none selected,
     * maxBet stays -1 and the challenge button is disabled.
     */
    public void updateBimbo() {
        mCountBoxSelected = 0;
        maxBet = -1;
        bimboId.clear();

        for (int i = 0; i < mBoxSelected.size(); i++) {
            if (mBoxSelected.get(i)) {
                mCountBoxSelected++;
                bimboId.add(response.get(i).getInteger("bimboId"));
                int bet = response.get(i).getInteger("maxBet");
                // maxBet < 0 catches the first selected row; after that only a lower bet replaces
                // it.
                if (maxBet < 0 || maxBet > bet) {
                    maxBet = bet;
                }
            }
        }

        ((DefiActivity) activity).setChallengeButton(mCountBoxSelected > 0);

        // Rebinds every row so the checkboxes show the recomputed flags.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View v = LayoutInflater
                .from(context)
                .inflate(R.layout.defi_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // TYPE_NULL keeps the bet view from opening a soft keyboard; it is clicked, not typed
        // into.
        holder.stark.setInputType(InputType.TYPE_NULL);
        final DefiActivity theActivity = (DefiActivity) activity;

        // Text color
        holder.other.setTextColor(U.getColor(activity, R.color.black));
        // Go to profile when nothing is selected, else toggle the selection of this bimbo
        if (theActivity.page.equals(DefiActivity.PAGE_DEFI_WAITING) || theActivity.page.equals(DefiActivity.PAGE_DEFI_LIST)) {
            // Only the list and waiting pages wire name and avatar taps. The profile to open comes
            // from bimboId on the list page and from idOpponent on the waiting page.
            final String key = (theActivity.page.equals(DefiActivity.PAGE_DEFI_LIST)) ? "bimboId" : "idOpponent";

            // While any row is selected, a tap on the name toggles this row like the checkbox
            // does; with none selected it opens MyProfileActivity. The adapter position is read at
            // click time, so the right row is used after inserts or removals.
            holder.pseudo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCountBoxSelected > 0) {
                        // The checkbox is set to the inverse of the old flag just before the flag
                        // itself flips, so both end in the same state.
                        holder.box.setChecked(!mBoxSelected.get(holder.getAdapterPosition()));
                        mBoxSelected.set(holder.getAdapterPosition(), !mBoxSelected.get(holder.getAdapterPosition()));
                        if (mBoxSelected.get(holder.getAdapterPosition())) {
                            mCountBoxSelected++;
                        } else if (mCountBoxSelected > 0) {
                            mCountBoxSelected--;
                        }

                        // Same recomputation as updateBimbo, without the rebind. Ids always come
                        // from the bimboId key, whichever page is shown.
                        bimboId.clear();
                        maxBet = -1;

                        for (int i = 0; i < mBoxSelected.size(); i++) {
                            if (mBoxSelected.get(i)) {
                                bimboId.add(response.get(i).getInteger("bimboId"));
                                int bet = response.get(i).getInteger("maxBet");
                                if (maxBet < 0 || maxBet > bet) {
                                    maxBet = bet;
                                }
                            }
                        }

                        ((DefiActivity) theActivity).setChallengeButton(mCountBoxSelected > 0);
                    } else {
                        // The id is passed under the key bimboId even when it was read from
                        // idOpponent.
                        CustomMap data = new CustomMap();
                        data.put("bimboId", response.get(holder.getAdapterPosition()).getInteger(key));
                        activity.goToActivity(activity, MyProfileActivity.class, data, true);
                    }
                }
            });

            // Same behaviour as the name tap, for the avatar.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCountBoxSelected > 0) {
                        holder.box.setChecked(!mBoxSelected.get(holder.getAdapterPosition()));
                        mBoxSelected.set(holder.getAdapterPosition(), !mBoxSelected.get(holder.getAdapterPosition()));
                        if (mBoxSelected.get(holder.getAdapterPosition())) {
                            mCountBoxSelected++;
                        } else if (mCountBoxSelected > 0) {
                            mCountBoxSelected--;
                        }

                        bimboId.clear();
                        maxBet = -1;

                        for (int i = 0; i < mBoxSelected.size(); i++) {
                            if (mBoxSelected.get(i)) {
                                bimboId.add(response.get(i).getInteger("bimboId"));
                                int bet = response.get(i).getInteger("maxBet");
                                if (maxBet < 0 || maxBet > bet) {
                                    maxBet = bet;
                                }
                            }
                        }

                        ((DefiActivity) theActivity).setChallengeButton(mCountBoxSelected > 0);
                    } else {
                        CustomMap data = new CustomMap();
                        data.put("bimboId", response.get(holder.getAdapterPosition()).getInteger(key));
                        activity.goToActivity(activity, MyProfileActivity.class, data, true);
                    }
                }
            });
        }

        // A row is open for betting only when no stark value is stored for its position and the
        // page is neither accepted nor waiting. Otherwise the stored value is shown on a disabled
        // button and the row gets the item background. On waiting and accepted rows this text is
        // replaced further down whenever stakeBimbo is present.
        if (((DefiActivity) activity).stark.get(position) == null
                && !theActivity.page.equals(DefiActivity.PAGE_DEFI_ACCEPTED) && !theActivity.page.equals(DefiActivity.PAGE_DEFI_WAITING)) {
            holder.itemView.setBackgroundResource(android.R.color.transparent);
            // Text button
            holder.stark.setText(activity.getString(R.string.DEFI_MISER));
            // Enable button
            holder.stark.setEnabled(true);
            holder.stark.setClickable(true);

            // Background Button
            holder.stark.setBackgroundResource(R.drawable.button_bg);

            //  Set normal font
            holder.stark.setTypeface(null, Typeface.NORMAL);
        } else {
            // Text button
            holder.stark.setText(activity.getString(R.string.NB_BO, ((DefiActivity) activity).stark.get(position)));
            // Disable button
            holder.stark.setEnabled(false);
            holder.stark.setClickable(false);

            // Background Button
            holder.stark.setBackgroundResource(R.drawable.button_bg);

            holder.itemView.setBackgroundResource(R.drawable.background_item_button);
        }

        // Selectable list: show the checkbox
        if (!theActivity.page.equals(DefiActivity.PAGE_DEFI_ACCEPTED) && !theActivity.page.equals(DefiActivity.PAGE_DEFI_WAITING)) {
            // The row indicator and checkbox swap visibility between the selectable layout and the
            // waiting or accepted one.
            holder.rowIndicator.setVisibility(View.GONE);
            holder.box.setVisibility(View.VISIBLE);

            // Holders are recycled, so the checked state is set from the flag on every bind.
            holder.box.setChecked(mBoxSelected.get(position).booleanValue());

            // A CheckBox toggles its own checked state on click, so only the flag and the count
            // change here, followed by the same recomputation as the name tap.
            holder.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBoxSelected.set(holder.getAdapterPosition(), !mBoxSelected.get(holder.getAdapterPosition()));
                    if (mBoxSelected.get(holder.getAdapterPosition())) {
                        mCountBoxSelected++;
                    } else if (mCountBoxSelected > 0) {
                        mCountBoxSelected--;
                    }

                    bimboId.clear();
                    maxBet = -1;

                    for (int i = 0; i < mBoxSelected.size(); i++) {
                        if (mBoxSelected.get(i)) {
                            bimboId.add(response.get(i).getInteger("bimboId"));
                            int bet = response.get(i).getInteger("maxBet");
                            if (maxBet < 0 || maxBet > bet) {
                                maxBet = bet;
                            }
                        }
                    }

                    ((DefiActivity) theActivity).setChallengeButton(mCountBoxSelected > 0);
                }
            });

            // Pseudo
            holder.pseudo.setText(response.get(position).getString("nom"));
            // Level
            holder.level.setText(activity.getString(R.string.NB_LEVEL, response.get(position).getString("niveau")));
            // Ba
            if (response.get(position).get("ba") != null) {
                // ba is written only when present; when absent the view keeps whatever text it
                // already had.
                holder.ba.setText(activity.getString(R.string.NB_BA, U.stringForPricing(response.get(position).getString("ba"))));
            }

            // Avatar
            activity.image
                    .load(response.get(position).getString("avatar"))
                    .loader()
                    .into(holder.image);

            // Challenge listeners
            holder.stark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row map is captured when the bet button is pressed, for the identity
                    // search in onChallenge.
                    final CustomMap challengedRow = response.get(holder.getAdapterPosition());
                    // Set current BimboId
                    ((DefiActivity) activity).currentChallengeBimboId = response.get(holder.getAdapterPosition()).getInteger("bimboId");
                    ((DefiActivity) activity).currentPosition = holder.getAdapterPosition();

                    // Declare challenge model
                    ChallengeModel model = new ChallengeModel(activity);
                    // Only onChallenge and onLoad act; the other callbacks are empty.
                    model.setOnChallengeModelListener(new ChallengeModel.OnChallengeModelListener() {
                        @Override
                        public void onChallengerInfo(@NonNull JSONMap data) {
                        }

                        @Override
                        public void onChallenge(@NonNull JSONMap data) {
                            // Reply keys carry the first id in the static bimboId list: with
                            // bimboId [17] it reads challenge_17, then messageChallenge_17 or
                            // error_17.
                            if (data.getBoolean("challenge_" + bimboId.get(0))) {
                                CustomToast.show(activity, data.getString("messageChallenge_" + bimboId.get(0)), true);
                                // The row is found again by its item, not by the holder, so the
                                // right row is removed even if rows shifted or the holder was
                                // recycled while the request ran.
                                int challengedIndex = -1;
                                for (int i = 0; i < response.size(); i++) {
                                    // Compares references, so another map with equal contents is
                                    // never matched.
                                    if (response.get(i) == challengedRow) {
                                        challengedIndex = i;
                                        break;
                                    }
                                }
                                // An index of -1 means the row is already gone, and nothing is
                                // removed.
                                if (challengedIndex >= 0) {
                                    removeItem(challengedIndex);
                                }
                                // In tutorial level 41 a successful challenge clears
                                // notifications, advances the tutorial and shows its stop step
                                // over the activity_objective layout. Its action button advances
                                // again and opens ObjectiveActivity.
                                if (Tutorial.hasTuto(activity)) {
                                    final Tutorial tutorial = Tutorial.getInstance(activity);
                                    /*Tutorial*/
                                    if (tutorial.getLevel() == 41) {
                                        CustomNotification.clear();
                                        tutorial
                                                .next();

                                        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.activity_objective); // Element container of button
                                        tutorial.setStopTuto()
                                                .setView(layout)
                                                .setOnActionClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        tutorial
                                                                .next(activity);
                                                        activity.goToActivity(activity, ObjectiveActivity.class);
                                                    }
                                                })
                                                .show(activity.getSupportFragmentManager());
                                    }
                                }
                            } else {
                                CustomToast.show(activity, data.getString("error_" + String.valueOf(bimboId.get(0))), false);
                            }
                        }

                        @Override
                        public void onChallengeAccept(@NonNull JSONMap data) {
                        }

                        @Override
                        public void onChallengeReject(@NonNull JSONMap data) {
                        }

                        @Override
                        public void onMyChallenge(@NonNull JSONMap data) {
                        }

                        @Override
                        public void onLoad(@NonNull JSONMap data) {
                            // onLoad reads the plain challenge and error keys, without the id
                            // suffix that onChallenge uses.
                            if (data.getBoolean("challenge")) {
                                CustomToast.show(activity, activity.getString(R.string.DEFI_SUCCESS, ((DefiActivity) activity).stark), true);
                            } else {
                                CustomToast.show(activity, data.getString("error"), false);
                            }
                        }
                    });

                    // Challenge only this bimbo
                    bimboId.clear();
                    // The list now holds this row alone, so the popup challenges only this row
                    // even if checkboxes are ticked. Their flags and the count are left unchanged.
                    bimboId.add(response.get(holder.getAdapterPosition()).getInteger("bimboId"));

                    // The row's maxBet bounds the wheel and its nom fills the popup description.
                    showDefiManager(activity, response.get(holder.getAdapterPosition()).getInteger("maxBet"), bimboId, response.get(holder.getAdapterPosition()).getString("nom"), model);
                }
            });
        } else {
            // Waiting and accepted rows have no checkbox; agressorBimbo picks which side's fields
            // fill the row.
            holder.rowIndicator.setVisibility(View.VISIBLE);
            holder.box.setVisibility(View.GONE);

            // Without agressorBimbo the texts are blanked and the row click is removed, since a
            // recycled holder can still carry a listener bound for another row.
            if (response.get(position).get("agressorBimbo") == null) {
                holder.ba.setText("");
                holder.level.setText("");
                holder.pseudo.setText("");
                holder.other.setText("");
                holder.itemView.setOnClickListener(null);
            } else if (response.get(position).getString("agressorBimbo").equals("true")) {
                // agressorBimbo equal to the string true shows the opponent's ba, level, name and
                // avatar. Any other value falls to the last branch, which shows the Bimbo fields.
                holder.ba.setText(activity.getString(R.string.NB_BA, U.stringForPricing(response.get(position).getString("baOpponent"))));
                holder.level.setText(activity.getString(R.string.NB_LEVEL, response.get(position).getString("levelOpponent")));
                holder.pseudo.setText(response.get(position).getString("nameOpponent"));
                // Avatar
                activity.image
                        .load(response.get(position).getString("avatarOpponent"))
                        .loader()
                        .into(holder.image);

                // On the waiting page the click stores idDefi on the activity and opens a popup
                // with a single delete button, action code 5.
                if (((DefiActivity) activity).page.equals(DefiActivity.PAGE_DEFI_WAITING)) {
                    holder.other.setText(activity.getString(R.string.DEFI_WAITING));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((DefiActivity) activity).currentDefiId = response.get(holder.getAdapterPosition()).getString("idDefi");
                            ((DefiActivity) activity).popup = new CustomPopup(activity, "", activity.getString(R.string.DEFI_ACTION_INFOS));
                            ((DefiActivity) activity).popup.addButton(activity.getString(R.string.SUPPRIMER), 5);
                            ((DefiActivity) activity).popup.show();
                        }
                    });
                } else {
                    // listViewBimbo true gives a transparent row coloured green or red by
                    // bimboWin. Otherwise the row is greyed, with the not-seen text and white
                    // stake text.
                    if (response.get(position).getString("listViewBimbo").equals("true")) {
                        holder.itemView.setBackgroundResource(android.R.color.transparent);

                        if (response.get(position).getString("bimboWin").equals("true")) {
                            holder.other.setText(activity.getString(R.string.DEFI_SEE_WIN));
                            holder.stark.setTextColor(U.getColor(activity, R.color.green_800));
                            holder.other.setTextColor(U.getColor(activity, R.color.green_800));
                        } else {
                            holder.other.setText(activity.getString(R.string.DEFI_SEE_LOOSE));
                            holder.stark.setTextColor(U.getColor(activity, R.color.red));
                            holder.other.setTextColor(U.getColor(activity, R.color.red));
                        }
                    } else {
                        holder.itemView.setBackgroundResource(R.color.lightGrayAlpha);
                        holder.other.setText(activity.getString(R.string.DEFI_NOT_SEE));
                        holder.stark.setTextColor(U.getColor(activity, R.color.white));
                    }

                    if (response.get(position).getString("listViewBimbo").equals("true")) {
                        holder.itemView.setBackgroundResource(android.R.color.transparent);

                        if (response.get(position).getString("bimboWin").equals("true")) {
                            holder.other.setText(activity.getString(R.string.DEFI_SEE_WIN));
                            holder.stark.setTextColor(U.getColor(activity, R.color.green_800));
                            holder.other.setTextColor(U.getColor(activity, R.color.green_800));
                        } else {
                            holder.other.setText(activity.getString(R.string.DEFI_SEE_LOOSE));
                            holder.stark.setTextColor(U.getColor(activity, R.color.red));
                            holder.other.setTextColor(U.getColor(activity, R.color.red));
                        }
                    } else {
                        holder.itemView.setBackgroundResource(R.color.lightGrayAlpha);
                        holder.other.setText(activity.getString(R.string.DEFI_NOT_SEE));
                        holder.stark.setTextColor(U.getColor(activity, R.color.white));
                    }

                    // A stake of the string 0 gets white stake text, overriding the win or loss
                    // colour set above.
                    if (response.get(holder.getAdapterPosition()).getString("stakeBimbo").equals("0")) {
                        holder.stark.setTextColor(U.getColor(activity, R.color.white));
                    }

                    // The click marks the row purple and passes both players' points, ids and
                    // names to DefiStageActivity. This row's Bimbo fields become my and the
                    // opponent's become her, along with the current page.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.itemView.setBackgroundResource(R.color.purple);

                            CustomMap data = new CustomMap();
                            data.put("myPoints", response.get(holder.getAdapterPosition()).getString("pointsBimbo"));
                            data.put("herPoints", response.get(holder.getAdapterPosition()).getString("pointsOpponent"));
                            data.put("myId", response.get(holder.getAdapterPosition()).getString("idBimbo"));
                            data.put("herId", response.get(holder.getAdapterPosition()).getString("idOpponent"));
                            data.put("myPseudo", response.get(holder.getAdapterPosition()).getString("pseudoBimbo"));
                            data.put("herPseudo", response.get(holder.getAdapterPosition()).getString("nameOpponent"));
                            data.put("bo", response.get(holder.getAdapterPosition()).getString("stakeBimbo"));
                            data.put("defiId", response.get(holder.getAdapterPosition()).getString("idDefi"));
                            data.put("page", ((DefiActivity) activity).page);

                            // Save state before change activity
                            CustomFragmentActivity.state.put(DefiActivity.class.getName(), theActivity.manager.onSaveInstanceState());

                            activity.goToActivity(activity, DefiStageActivity.class, data, true);
                        }
                    });
                }
            } else {
                // In this branch the Bimbo fields fill the row.
                holder.ba.setText(activity.getString(R.string.NB_BA, U.stringForPricing(response.get(position).getString("baBimbo"))));
                holder.level.setText(activity.getString(R.string.NB_LEVEL, response.get(position).getString("levelBimbo")));
                holder.pseudo.setText(response.get(position).getString("pseudoBimbo"));
                // Avatar
                activity.image
                        .load(response.get(position).getString("avatarBimbo"))
                        .loader()
                        .into(holder.image);

                // On the waiting page this side gets a popup with yes and no buttons, action codes
                // 4 and 5, and no status text.
                if (((DefiActivity) activity).page.equals(DefiActivity.PAGE_DEFI_WAITING)) {
                    holder.other.setText("");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((DefiActivity) activity).currentDefiId = response.get(holder.getAdapterPosition()).getString("idDefi");
                            ((DefiActivity) activity).popup = new CustomPopup(activity, "", activity.getString(R.string.DEFI_ACTION_INFOS));
                            ((DefiActivity) activity).popup.addButton(activity.getString(R.string.DEFI_ACTION_YES), 4);
                            ((DefiActivity) activity).popup.addButton(activity.getString(R.string.DEFI_ACTION_NO), 5);
                            ((DefiActivity) activity).popup.show();
                        }
                    });
                } else {
                    if (response.get(position).getString("listViewBimbo").equals("true")) {
                        holder.itemView.setBackgroundResource(android.R.color.transparent);

                        if (response.get(position).getString("bimboWin").equals("true")) {
                            holder.other.setText(activity.getString(R.string.DEFI_SEE_WIN));
                            holder.other.setTextColor(U.getColor(activity, R.color.green_800));
                            holder.stark.setTextColor(U.getColor(activity, R.color.green_800));
                        } else {
                            holder.other.setText(activity.getString(R.string.DEFI_SEE_LOOSE));
                            holder.other.setTextColor(U.getColor(activity, R.color.red));
                            holder.stark.setTextColor(U.getColor(activity, R.color.red));
                        }
                    } else {
                        holder.itemView.setBackgroundResource(R.color.lightGrayAlpha);
                        holder.other.setText(activity.getString(R.string.DEFI_NOT_SEE));
                        // This branch also resets the status text to black for unseen rows.
                        holder.other.setTextColor(U.getColor(activity, R.color.black));
                        holder.stark.setTextColor(U.getColor(activity, R.color.white));
                    }

                    if (response.get(holder.getAdapterPosition()).getString("stakeBimbo").equals("0")) {
                        holder.stark.setTextColor(U.getColor(activity, R.color.white));
                    }

                    // Same navigation as the other side with the roles swapped: the opponent
                    // fields become my and the Bimbo fields her, and no page entry is added.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.itemView.setBackgroundResource(R.color.purple);

                            CustomMap data = new CustomMap();
                            data.put("myPoints", response.get(holder.getAdapterPosition()).getString("pointsOpponent"));
                            data.put("herPoints", response.get(holder.getAdapterPosition()).getString("pointsBimbo"));
                            data.put("myId", response.get(holder.getAdapterPosition()).getString("idOpponent"));
                            data.put("herId", response.get(holder.getAdapterPosition()).getString("idBimbo"));
                            data.put("myPseudo", response.get(holder.getAdapterPosition()).getString("nameOpponent"));
                            data.put("herPseudo", response.get(holder.getAdapterPosition()).getString("pseudoBimbo"));
                            data.put("bo", response.get(holder.getAdapterPosition()).getString("stakeBimbo"));
                            data.put("defiId", response.get(holder.getAdapterPosition()).getString("idDefi"));

                            // Save state before change activity
                            CustomFragmentActivity.state.put(DefiActivity.class.getName(), theActivity.manager.onSaveInstanceState());

                            activity.goToActivity(activity, DefiStageActivity.class, data, true);
                        }
                    });
                }
            }

            // Bet text
            if (response.get(position).getString("stakeBimbo") != null) {
                // When stakeBimbo is present, it replaces the stake text set earlier from the
                // stark SparseArray.
                holder.stark.setText(activity.getString(R.string.NB_BO, U.stringForPricing(response.get(position).getString("stakeBimbo"))));
            }
        }
    }

    @Override
    public int getItemCount() {
        return response.size();
    }

    /**
     * Looks up the row views once and sizes them from the activity width.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox box;
        TextView pseudo;
        TextView level;
        TextView ba;
        TextView other;
        ImageView image;
        TextView stark;
        ImageView rowIndicator;

        public ViewHolder(View v) {
            super(v);
            box = (CheckBox) v.findViewById(R.id.defi_box);

            pseudo = (TextView) v.findViewById(R.id.defi_textViewPseudo);
            level = (TextView) v.findViewById(R.id.defi_textViewLevel);
            ba = (TextView) v.findViewById(R.id.defi_textViewBa);
            other = (TextView) v.findViewById(R.id.defi_textViewOther);
            image = (ImageView) v.findViewById(R.id.defi_imageViewIcone);

            stark = (TextView) v.findViewById(R.id.defi_editTextBid);

            rowIndicator = (ImageView) v.findViewById(R.id.defi_rowIndicator);

            // Each text is 3.5% of activityWidth in pixels: 37.8 px for a width of 1080.
            pseudo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DefiActivity) activity).activityWidth * 3.5f) / 100);
            ba.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DefiActivity) activity).activityWidth * 3.5f) / 100);
            other.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DefiActivity) activity).activityWidth * 3.5f) / 100);
            level.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DefiActivity) activity).activityWidth * 3.5f) / 100);
            stark.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((DefiActivity) activity).activityWidth * 3.5f) / 100);

            // The cast applies to activityWidth before the multiply, so the rest is truncating int
            // arithmetic: a width of 1080 gives p = 21 and p2 = 10.
            int p = (int) ((DefiActivity) activity).activityWidth * 2 / 100;
            int p2 = (int) ((DefiActivity) activity).activityWidth / 100;

            // A square avatar at 15% of the width, 162 px at 1080.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) ((DefiActivity) activity).activityWidth * 15 / 100, (int) ((DefiActivity) activity).activityWidth * 15 / 100);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            linearParams.setMargins(p, p, p, p);
            image.setLayoutParams(linearParams);

            // The indicator is 5% wide, 54 px at 1080.
            LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams((int) ((DefiActivity) activity).activityWidth * 5 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams2.gravity = Gravity.CENTER_VERTICAL;
            linearParams2.setMargins(p, p, p, p);
            rowIndicator.setLayoutParams(linearParams2);

            LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams3.gravity = Gravity.CENTER_VERTICAL;
            linearParams3.setMargins(p, p, p, p);
            // A minimum width of 25%, 270 px at 1080, is set through both View.setMinimumWidth and
            // TextView.setMinWidth, which are separate limits.
            stark.setMinimumWidth((int) ((DefiActivity) activity).activityWidth * 25 / 100);
            stark.setMinWidth((int) ((DefiActivity) activity).activityWidth * 25 / 100);
            stark.setLayoutParams(linearParams3);
            stark.setPadding(p2, p2, p2, p2);
            // Lets long stake text wrap onto more lines.
            stark.setSingleLine(false);
        }
    }

    /**
     * Speed adapter in popup
     */
    private static class SpeedAdapter extends NumericWheelAdapter {
        /**
         * Gap between the values of two wheel items; each label is index * step.
         */
        private int step;

        /**
         * Constructor
         */
        public SpeedAdapter(Context context, int speedMax, int step, int textSize) {
            // The wheel range is 0 to speedMax / step in integer division, so step must not be
            // zero. With speedMax 25 and step 10 the items are 0, 1 and 2.
            super(context, 0, speedMax / step);

            // Set step
            this.step = step;

            // Set adapter view
            setItemResource(R.layout.wheel_text_item);
            setItemTextResource(R.id.text);

            // Set text size
            setTextSize(textSize);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Indexes out of range give null; valid ones map back to bet values, so index 4 with
            // step 10 gives "40".
            if (index >= 0 && index < getItemsCount()) {
                int value = index * step;
                return Integer.toString(value);
            }
            return null;
        }
    }
}
