/*
 * An adapter that renders pet slots, each PetInfo being one of four slot types: pet, choice, lock
 * or disabled. Binding first resets the row's listeners and info text, then calls visibleView to
 * toggle the four controls by slot type and set the action text. A second pass fills the image,
 * name and bonus for real pets (id above 0), or the placeholder and lock or disabled message for
 * empty slots. Shared state from the setters steers the output: currentPetId marks the pet
 * currently displayed, while isUnlockSlot and firstSlotLock decide which locked slot offers an
 * unlock or bank info. dataSlot supplies the amounts shown on that slot. The host context must
 * implement OnPetInfoAdapterListener, or holder creation throws.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.PetInfo;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for PetInfo
 */
public class PetInfoAdapter extends RecyclerView.Adapter<PetInfoAdapter.PetInfoHolder> {

    /**
     * Set from the parent in onCreateViewHolder and relied on throughout binding.
     */
    private Context context;
    private List<PetInfo> petinfoList;
    /**
     * Always set once any holder exists, because onCreateViewHolder throws otherwise.
     */
    private OnPetInfoAdapterListener onPetInfoAdapterListener;
    /**
     * Stays 0 until setCurrentPetId is called; a slot whose id equals it is shown as the displayed
     * pet.
     */
    private int currentPetId;
    /**
     * When true, the first locked slot offers an unlock button; otherwise it shows the cost and
     * balance.
     */
    private boolean isUnlockSlot = false;
    /**
     * Index of the first lock slot in the list, or -1 before a list with a lock slot has been set.
     */
    private int firstSlotLock = -1;
    /**
     * Read with the keys "nextUnlockSum" and "balanceSum" when the first locked slot is bound.
     */
    private Map<String, String> dataSlot = new HashMap<>();

    /**
     * The list must be non-null. The scan stops at the first lock slot: types [pet, pet, lock,
     * lock] give firstSlotLock = 2.
     */
    public void setPetInfoList(List<PetInfo> petinfoList) {
        this.petinfoList = petinfoList;

        for (int i = 0; i < petinfoList.size(); i++) {
            if (petinfoList.get(i).getSlotType().equals(PetInfo.Companion.getSLOT_LOCK())) {
                firstSlotLock = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public PetInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        // Set context of parent
        context = parent.getContext();
        // Fails fast with a RuntimeException when the host cannot receive the pet, unlock, bank
        // and shop callbacks.
        if (context instanceof OnPetInfoAdapterListener) {
            onPetInfoAdapterListener = (OnPetInfoAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnPetInfoAdapterListener");
        }

        // Inflater of custom layout
        view = LayoutInflater.from(context).inflate(R.layout.adapter_petinfo, parent, false);

        return new PetInfoHolder(view);
    }

    /**
     * Display of view
     *
     * @param holder         PetInfoHolder rendered
     * @param showIcEmplacement Boolean show or hide pet_info_name view
     * @param showBa         Boolean show or hide pet_info_ba view
     * @param showInfo       Boolean show or hide pet_info_info view
     * @param showAction     Boolean show or hide pet_info_action view
     */
    private void visibleView(final PetInfoHolder holder, boolean showIcEmplacement, boolean showBa, boolean showInfo, boolean showAction) {

        // Set visibility of pet_info_name
        holder.petName.setVisibility(showIcEmplacement ? View.VISIBLE : View.GONE);
        // Set visibility of pet_info_ba
        holder.petBa.setVisibility(showBa ? View.VISIBLE : View.GONE);
        // Set visibility of pet_info_info
        holder.petInfo.setVisibility(showInfo ? View.VISIBLE : View.GONE);
        // Set visibility of pet_info_action
        holder.petAction.setVisibility(showAction ? View.VISIBLE : View.GONE);
        // Three combinations get text and handlers here: name with action gives a display button,
        // name with info gives the "is displayed" label with a check icon, and action without name
        // gives a buy button. Any other combination keeps the reset done in onBindViewHolder.
        if (showIcEmplacement && showAction) {
            holder.petAction.setText(R.string.ANIMAL_POPUP_BUTTON_DISPLAY);
            holder.petAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pet is looked up from the holder's position at click time, not at bind
                    // time.
                    onPetInfoAdapterListener.onChangePet(petinfoList.get(holder.getAdapterPosition()));
                }
            });
        } else if (showIcEmplacement && showInfo) {
            holder.petInfo.setText(R.string.ANIMAL_POPUP_IS_DISPLAY);
            holder.petInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ui_check, 0, 0, 0);
        }// Third case
        else if (showAction && !showIcEmplacement) {
            holder.petAction.setText(R.string.IMMO_BUY_BTN);
            holder.petAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buy button opens the shop; it is reached by choice slots.
                    onPetInfoAdapterListener.onGoToShop();
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(PetInfoHolder holder, int position) {
        // Each branch below re-reads the same entry from the list by position.
        PetInfo info = petinfoList.get(position);

        final PetInfoHolder myHolder = holder;

        // Set size of img layout
        myHolder.petImgLayout.getLayoutParams().width = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4);
        // A square image area whose side is 40% of the screen height: 1920 px tall gives 768 ×
        // 768.
        myHolder.petImgLayout.getLayoutParams().height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4);
        // Clearing these first matters because recycled holders may carry handlers or text from
        // another slot type, and the branches below set only what they need.
        myHolder.petLock.setOnClickListener(null);
        myHolder.petAction.setOnClickListener(null);
        myHolder.petInfo.setText("");

        // Cases for displaying positions of 3 views
        if (petinfoList.get(position).getSlotType().equals(PetInfo.Companion.getSLOT_PET())) {
            // Logs the slot id against the current pet id as "id/currentPetId".
            U.log(petinfoList.get(position).getId()+"/"+currentPetId);
            // The displayed pet shows the "is displayed" info; any other pet shows a button to
            // switch to it.
            if (currentPetId == petinfoList.get(position).getId()) {
                visibleView(myHolder, true, true, true, false);
            } else {
                visibleView(myHolder, true, true, false, true);
            }

        } else if (petinfoList.get(position).getSlotType().equals(PetInfo.Companion.getSLOT_CHOICE())) {
            // A choice slot shows only the action button, which visibleView turns into a shop
            // button.
            visibleView(myHolder, false, false, false, true);
        } else if (petinfoList.get(position).getSlotType().equals(PetInfo.Companion.getSLOT_LOCK())) {
            // A lock slot starts with only info visible; the first locked slot is refined further
            // below.
            visibleView(myHolder, false, false, true, false);
        } else if (petinfoList.get(position).getSlotType().equals(PetInfo.Companion.getSLOT_DISABLED())) {
            // A disabled slot hides all four controls and only shows its message text.
            visibleView(myHolder, false, false, false, false);
        }

        // Case for the specific information of pets
        if (info.getId() > 0) {
            // display img
            Image.with(context).load(Global.URL_API + "modules/pet/img/body/" + petinfoList.get(position).getTypeId() + ".png").into(myHolder.petImg);
            // display pet name
            myHolder.petName.setText(petinfoList.get(position).getName());
            // display bonus attribute ba
            myHolder.petBa.setText(context.getString(R.string.ANIMAL_POPUP_BA, petinfoList.get(position).getBa()));
            // set fonts in pet name
            myHolder.petName.setTypeface(U.getFontPacifico(context));
            // display text petlock
            myHolder.petLock.setText("");
        } else {
            // Ids of 0 or less are empty slots, so the image and name from a recycled pet row are
            // cleared.
            myHolder.petImg.setImageDrawable(null);
            myHolder.petName.setText("");
            if (info.getSlotType().equals(PetInfo.Companion.getSLOT_CHOICE())) {
                // A choice slot shows the no-animal placeholder image.
                myHolder.petLock.setText("");
                myHolder.petImg.setImageResource(R.drawable.sans_animal);
            }
            // case pet is locked
            if (info.getSlotType().equals(PetInfo.Companion.getSLOT_LOCK())) {
                // If the first locked pet slot can be unlocked
                if (isUnlockSlot && position == firstSlotLock) {
                    // This overrides what visibleView set for the lock slot: the action button
                    // appears as unlock and the info label is hidden.
                    myHolder.petLock.setText(R.string.ANIMAL_POPUP_DESCRIPTION_IS_UNLOCK);
                    // Show button unlock
                    myHolder.petAction.setVisibility(View.VISIBLE);
                    myHolder.petAction.setText(R.string.ANIMAL_POPUP_BUTTON_UNLOCK);
                    myHolder.petAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPetInfoAdapterListener.onUnlockSlot();
                        }
                    });
                    // Hide button information
                    myHolder.petInfo.setVisibility(View.GONE);
                } else if (!isUnlockSlot && position == firstSlotLock) {
                    // Show button information
                    myHolder.petInfo.setVisibility(View.VISIBLE);
                    // The first locked slot, when not yet unlockable, shows the unlock cost and
                    // current balance from dataSlot; tapping the text goes to the bank.
                    myHolder.petLock.setText(context.getString(R.string.ANIMAL_POPUP_DESCRIPTION_UNLOCK, dataSlot.get("nextUnlockSum")));
                    myHolder.petInfo.setText(context.getString(R.string.ANIMAL_POPUP_BO, dataSlot.get("balanceSum")));
                    myHolder.petInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voyages_bt_info, 0, 0, 0);
                    myHolder.petLock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPetInfoAdapterListener.onGoToBank();
                        }
                    });
                } else {
                    // Other locked pet slots
                    myHolder.petLock.setText(R.string.ANIMAL_POPUP_LOCK);
                    // Hide button information
                    myHolder.petInfo.setVisibility(View.GONE);
                }
            } else if (info.getSlotType().equals(PetInfo.Companion.getSLOT_DISABLED())) {
                // So the pet slot is disabled, display the message
                myHolder.petLock.setText(R.string.ANIMAL_POPUP_DISABLE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.petinfoList != null ? this.petinfoList.size() : 0;
    }

    /**
     * None of these setters refreshes the rows, so call them before setPetInfoList or notify
     * afterwards.
     */
    public void setCurrentPetId(int currentPetId) {
        this.currentPetId = currentPetId;
    }

    public void setUnlockSlot(boolean unlockSlot) {
        isUnlockSlot = unlockSlot;
    }

    /**
     * Replaces the map by reference; it should hold the "nextUnlockSum" and "balanceSum" keys.
     */
    public void setDataSlot(Map<String, String> dataSlot) {
        this.dataSlot = dataSlot;
    }

    /**
     * Custom Holder of PetInfo
     */
    class PetInfoHolder extends RecyclerView.ViewHolder {
        private RelativeLayout petImgLayout;
        private ImageView      petImg;
        private TextView       petName;
        private TextView       petBa;
        private TextView       petInfo;
        private Button         petAction;
        private TextView       petLock;

        /**
         * Each cast must match the view types in adapter_petinfo.
         */
        private PetInfoHolder(View itemView) {
            super(itemView);

            petImgLayout = (RelativeLayout) itemView.findViewById(R.id.pet_info_img_layout);
            petImg       = (ImageView)      itemView.findViewById(R.id.pet_info_img);
            petName      = (TextView)       itemView.findViewById(R.id.pet_info_name);
            petBa        = (TextView)       itemView.findViewById(R.id.pet_info_ba);
            petInfo      = (TextView)       itemView.findViewById(R.id.pet_info_info);
            petAction    = (Button)         itemView.findViewById(R.id.pet_info_action);
            petLock      = (TextView)       itemView.findViewById(R.id.pet_info_lock);
        }
    }

    /**
     * Listeners for PetInfoAdapter
     */
    public interface OnPetInfoAdapterListener {

        // Listener change pet
        void onChangePet(PetInfo petinfo);

        // Listener unlock slot
        void onUnlockSlot();

        // Listener go to bank
        void onGoToBank();

        // Listener go to shop
        void onGoToShop();

    }

}
