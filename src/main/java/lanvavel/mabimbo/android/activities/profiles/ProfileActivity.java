/*
 * Base screen for viewing one profile. It picks which profile to show, builds the drawer menu, and
 * handles the model callbacks for messaging, adding a contact and challenging. onCreate resolves
 * bimboId and creates both models. setMenu builds menu items whose clicks call the models or open
 * sibling screens with the current bimboId. onLoad then replaces the id and name with those from
 * the server response. Messaging runs in this order: the menu calls getContact, onListContact
 * opens a MessageNewFragment, the fragment's action calls sendMessage, and onSendMessage reports
 * the result and closes the dialog.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.adapters.MessageEditPseudoAdapter;
import lanvavel.mabimbo.android.fragments.dialog.MessageNewFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.ChallengeModel;
import lanvavel.mabimbo.android.models.profiles.ProfileModel;
import lanvavel.mabimbo.android.old.activities.defi.DefiAdapter;
import lanvavel.mabimbo.android.old.lib.CustomMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so each profile screen subclasses it. It is passed as `this` to ProfileModel and
 * serves as the pseudo-picker listener, while challenge callbacks go to the inner
 * ChallengeListener.
 */
public abstract class ProfileActivity extends ApplicationActivity
        implements ProfileModel.OnProfileModelListener, MessageEditPseudoAdapter.OnMessageEditPseudoAdapterListener {
    protected ProfileModel profileModel;
    private ChallengeModel challengeModel;

    /**
     * Profile being shown. isMyBimbo compares it with the signed-in user's id, and every
     * sibling-screen link passes it as the "bimboId" extra.
     */
    protected int bimboId;
    /**
     * Set only in onLoad. The add-friend action and the message dialog's prefilled recipient read
     * it, so both depend on a load having completed.
     */
    protected String bimboName;

    /**
     * Replaced on each contact-list response; onClickPseudoItem and onSendMessage act on whichever
     * instance is current.
     */
    private MessageNewFragment messageNewFragment;

    /**
     * Filled from "otherProfiles" in onLoad; both stay 0 when a response lacks that object.
     */
    protected int previousBimboId;
    protected int nextBimboId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved "bimboId" takes priority over intent extras. Every branch falls back to the
        // signed-in user's id, so a screen opened without an id shows the user's own profile.
        if (savedInstanceState != null && savedInstanceState.containsKey("bimboId")) {
            this.bimboId = savedInstanceState.getInt("bimboId", getMBimbo().getId());
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                this.bimboId = getMBimbo().getId();
            } else {
                // The extra may arrive as a String such as "42" or as an int. A String is parsed,
                // and a non-numeric one throws NumberFormatException.
                if (bundle.get("bimboId") instanceof String) {
                    this.bimboId = Integer.parseInt(bundle.getString("bimboId"));
                } else {
                    this.bimboId = bundle.getInt("bimboId", getMBimbo().getId());
                }
            }

        }

        // The models are created only after bimboId is settled.
        this.profileModel = new ProfileModel(this);

        this.challengeModel = new ChallengeModel(this);
        this.challengeModel.setOnChallengeModelListener(new ChallengeListener());
    }

    /**
     * Rebuilds the drawer from scratch. Actions aimed at another user (message, add friend,
     * challenge) appear only when this is not the user's own profile. Each sibling link is hidden
     * only when the runtime class equals that screen exactly. For example, CommentActivity on the
     * user's own profile shows photos, auctions, home, travels and housing.
     */
    protected void setMenu() {
        clearMenu();

        if (!isMyBimbo()) {
            addMenu(Menu.NONE, R.drawable.picto_message_send, R.string.MENU_SEND_MESSAGE, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileModel.getContact();

                    mDrawerLayout.closeDrawers();
                }
            });

            addMenu(Menu.NONE, R.drawable.picto_contact_add, R.string.MENU_ADD_FRIEND, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileModel.addContact(ProfileActivity.this.bimboName);

                    mDrawerLayout.closeDrawers();
                }
            });

            addMenu(R.drawable.picto_challenge, R.string.DEFI_MISER, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    challengeModel.getChallengerInfo(ProfileActivity.this.bimboId);

                    mDrawerLayout.closeDrawers();
                }
            });
        }

        if (!getClass().equals(PictureActivity.class)) {
            addMenu(Menu.NONE, R.drawable.picto_pictures, R.string.PROFIL_MENU_PICTO_PHOTOS, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bimboId is read when the item is clicked, so the link carries the id as
                    // onLoad last set it.
                    Intent intent = getIntent(PictureActivity.class);
                    intent.putExtra("bimboId", bimboId);

                    goTo(intent);

                    mDrawerLayout.closeDrawers();
                }
            });
        }
        if (!getClass().equals(AuctionActivity.class)) {
            addMenu(Menu.NONE, R.drawable.picto_auction_list, R.string.PROFIL_MENU_PICTO_ENCHERES, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent(AuctionActivity.class);
                    intent.putExtra("bimboId", bimboId);

                    goTo(intent);

                    mDrawerLayout.closeDrawers();
                }
            });
        }
        if (!getClass().equals(CommentActivity.class)) {
            addMenu(Menu.NONE, R.drawable.picto_com, R.string.PROFIL_MENU_PICTO_COMS, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent(CommentActivity.class);
                    intent.putExtra("bimboId", bimboId);

                    goTo(intent);

                    mDrawerLayout.closeDrawers();
                }
            });
        }
        if (!getClass().equals(MyProfileActivity.class)) {
            addMenu(Menu.NONE, R.drawable.picto_contact, R.string.PROFIL_MENU_PICTO_ACCUEIL, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent(MyProfileActivity.class);
                    intent.putExtra("bimboId", bimboId);

                    goTo(intent);

                    mDrawerLayout.closeDrawers();
                }
            });
        }
        // Travels and housing both open HousingActivity and differ only in the "isTrip" extra, so
        // both are hidden together.
        if (!getClass().equals(HousingActivity.class)) {
            addMenu(Menu.NONE, R.drawable.picto_travel, R.string.PROFIL_MENU_PICTO_VOYAGES, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent(HousingActivity.class);
                    intent.putExtra("bimboId", bimboId);
                    intent.putExtra("isTrip", true);

                    goTo(intent);

                    mDrawerLayout.closeDrawers();
                }
            });

            addMenu(Menu.NONE, R.drawable.picto_home, R.string.PROFIL_MENU_PICTO_LOGEMENT, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = getIntent(HousingActivity.class);
                    intent.putExtra("bimboId", bimboId);
                    intent.putExtra("isTrip", false);

                    goTo(intent);

                    mDrawerLayout.closeDrawers();
                }
            });
        }
    }

    /**
     * Stores neighbour ids when "otherProfiles" is present, then takes name and id from the
     * response, overriding the id chosen in onCreate. Both are written back into the current
     * intent so later getIntent() calls see the loaded profile, and addHistory runs only after
     * that.
     */
    protected void onLoad(JSONMap response) {
        MapObject profiles = response.getJsonMapObject("otherProfiles");
        if (profiles != null) {
            this.previousBimboId = profiles.getMapObject("previous").getInt("bimboid");
            this.nextBimboId = profiles.getMapObject("next").getInt("bimboid");
        }

        this.bimboName = response.getString("bimboName");
        this.bimboId = response.getInt("bimboId");

        getIntent().putExtra("bimboId", response.getInt("bimboId"));
        getIntent().putExtra("bimboName", this.bimboName);

        addHistory();
    }

    /**
     * Decided by id alone, so it changes whenever onLoad replaces bimboId.
     */
    protected boolean isMyBimbo() {
        return this.bimboId == getMBimbo().getId();
    }

    @Override
    public void onClickPseudoItem(MapObject map) {
        // getCurrentFocus is null when no view has focus; the keyboard is hidden only otherwise.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Relies on messageNewFragment having been assigned by onListContact.
        String pseudo = map.getString("pseudo");
        this.messageNewFragment.clearList(pseudo);
    }

    @Override
    public void onListContact(@NonNull JSONMap response) {
        // A banned user gets an error and no dialog.
        if (response.getBoolean("isBanned")) {
            error(R.string.MENU_BAN_MESSAGERIE);
        } else {
            ArrayList<MapObject> contactList = new ArrayList<MapObject>();
            // "listContacts" can be a boolean instead of a list; the list then stays empty and the
            // dialog still opens. Names are lowercased, so contactBimboName "Lola" becomes pseudo
            // "lola".
            if (!response.isBoolean("listContacts")) {
                contactList.clear();
                for (MapObject object : response.getListMapObject("listContacts")) {
                    CustomMap map = new CustomMap();
                    map.put("pseudo", object.getString("contactBimboName").toLowerCase());
                    map.put("id", object.getString("contactBimboId"));
                    contactList.add(map.getMapObject());
                }
            }

            // Runs when the dialog's send control is used. It sends the pseudo and content the
            // fragment holds at that moment, which may differ from the prefilled name.
            MessageNewFragment.OnClickMessagerieNewListener action = new MessageNewFragment.OnClickMessagerieNewListener() {
                @Override
                public void onClick(MessageNewFragment messageNewFragment) {
                    profileModel.sendMessage(messageNewFragment.getPseudo(), messageNewFragment.getContent());
                }
            };

            String pseudo = this.bimboName;

            this.messageNewFragment = new MessageNewFragment();
            this.messageNewFragment.setPseudo(pseudo);
            this.messageNewFragment.setAction(action);
            this.messageNewFragment.setPseudoList(contactList);
            this.messageNewFragment.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onSendMessage(@NonNull JSONMap response) {
        // A non-empty "success" string is shown, and the dialog is dismissed only if it is still
        // attached. Otherwise the "error" strings are joined with newlines, so ["a","b"] becomes
        // "a\nb". With neither key usable, nothing is shown.
        MapObject sendMessage = response.getJsonMapObject("sendMessage");

        if (sendMessage.containsKey("success") && !sendMessage.getString("success").isEmpty()) {
            success(sendMessage.getString("success"));

            if (this.messageNewFragment != null && this.messageNewFragment.isAdded()) {
                this.messageNewFragment.dismiss();
            }
        } else if (sendMessage.containsKey("error") && !sendMessage.getListString("error").isEmpty()) {
            String msg = "";
            for (String error : sendMessage.getListString("error")) {
                if (msg.isEmpty()) {
                    msg = "";
                } else {
                    msg = msg.concat("\n");
                }
                msg = msg.concat(error);
            }

            error(msg);
        }
    }

    @Override
    public void onAddContact(@NonNull JSONMap response) {
        // Same success and error handling as onSendMessage, without a dialog to dismiss.
        MapObject map = response.getJsonMapObject("addContact");

        if (map.containsKey("success") && !map.getString("success").isEmpty()) {
            success(map.getString("success"));
        } else if (map.containsKey("error") && !map.getListString("error").isEmpty()) {
            String msg = "";
            for (String error : map.getListString("error")) {
                if (msg.isEmpty()) {
                    msg = "";
                } else {
                    msg = msg.concat("\n");
                }
                msg = msg.concat(error);
            }

            error(msg);
        }
    }

    /**
     * Receives challengeModel's callbacks; only onChallengerInfo and onChallenge act on their
     * responses.
     */
    private class ChallengeListener implements ChallengeModel.OnChallengeModelListener {
        @Override
        public void onLoad(@NonNull JSONMap response) {

        }

        @Override
        public void onChallengerInfo(@NonNull JSONMap response) {
            // The single challenger id goes into a list because showDefiManager takes a list. The
            // max bet, the name and challengeModel are passed along with it.
            MapObject map = response.getJsonMapObject("challengerInfo");

            List<Integer> bimboIds = new ArrayList<>();
            bimboIds.add(map.getInt("bimboId"));

            DefiAdapter.showDefiManager(ProfileActivity.this, map.getInt("maxBet"), bimboIds, map.getString("nom"), challengeModel);
        }

        @Override
        public void onChallengeAccept(@NonNull JSONMap response) {

        }

        @Override
        public void onMyChallenge(@NonNull JSONMap response) {

        }

        @Override
        public void onChallengeReject(@NonNull JSONMap response) {

        }

        @Override
        public void onChallenge(@NonNull JSONMap jsonMap) {
            // The keys are suffixed with the id at index 0 of DefiAdapter.bimboId: id 7 gives
            // "challenge_7", then "messageChallenge_7" or "error_7". That list must be non-empty
            // here.
            if (jsonMap.getBoolean("challenge_" + String.valueOf(DefiAdapter.bimboId.get(0)))) {
                success(jsonMap.getString("messageChallenge_" + String.valueOf(DefiAdapter.bimboId.get(0))));
            } else {
                error(jsonMap.getString("error_" + String.valueOf(DefiAdapter.bimboId.get(0))));
            }
        }
    }
}
