/*
 * Shows the user's contact list or blocked list as rows grouped under letter headers, and offers
 * search, add, block, unblock, delete and message actions on them. Each action calls ContactModel,
 * and its answer comes back through one of the listener callbacks here. Load answers set mPage and
 * mCurrentContacts, then rebuild the rows through updateContacts. Row actions first store their
 * target in mLastContact, so that updateContact can remove that contact from every list once the
 * server reports success. The search box filters mCurrentContacts by name prefix and rebuilds the
 * rows without touching that source list.
 */
package lanvavel.mabimbo.android.activities

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity
import lanvavel.mabimbo.android.adapters.ContactAdapter
import lanvavel.mabimbo.android.adapters.MessageEditPseudoAdapter
import lanvavel.mabimbo.android.fragments.dialog.ContactInfoFragment
import lanvavel.mabimbo.android.fragments.dialog.MessageNewFragment
import lanvavel.mabimbo.android.fragments.dialog.SimpleStringEditFragment
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.models.ContactModel
import lanvavel.mabimbo.android.models.Entities.Contact
import lanvavel.mabimbo.android.models.profiles.ProfileModel
import lanvavel.mabimbo.android.old.lib.CustomMap
import lanvavel.mabimbo.android.old.lib.CustomToast
import lanvavel.mabimbo.android.old.lib.U

import java.util.Locale

class ContactActivity : ApplicationActivity(), ContactModel.OnContactModelListener, ContactAdapter.OnContactAdapterListener, ContactInfoFragment.OnContactInfoFragmentListener, MessageEditPseudoAdapter.OnMessageEditPseudoAdapterListener {
    /**
     * Built with this activity, which implements ContactModel.OnContactModelListener, so the
     * model's onLoad, onBlackList and other answers arrive in the overrides below.
     */
    private val mModel = ContactModel(this);
    private var mAdapter : ContactAdapter? = null;
    /**
     * Chooses whether updateContacts marks the rows it builds as blacklisted, through the last
     * Contact constructor argument; onLoad and a successful onAddContact set the white page,
     * onBlackList sets the black one.
     */
    private var mPage = PAGE_WHITE_LIST;
    /**
     * Unfiltered list from the last server response, less contacts removed since; the search box always filters against this,
     * never against the shown rows.
     */
    private var mCurrentContacts : List<MapObject> = listOf();
    /**
     * Contacts behind the rows last built, without headers. Each updateContacts call replaces it,
     * so after a search it holds only the matches; onWrite turns it into the message composer's
     * name suggestions.
     */
    private var mContactList : MutableList<Contact> = mutableListOf();
    /**
     * Contact targeted by the pending block, unblock or delete request; on success updateContact
     * removes it from mContactList, mCurrentContacts and the adapter.
     */
    private var mLastContact : Contact? = null;
    /**
     * Taken from the latest list response; while true, onWrite shows an error instead of opening
     * the composer.
     */
    private var mIsBanned : Boolean = false;
    companion object {
        private var PAGE_WHITE_LIST : Int = 1;
        private var PAGE_BLACK_LIST : Int = 2;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        var text : String = getString(R.string.CONTACTS_TAB_BAR_LIST);
        addMenu(R.drawable.picto_contact, text , View.OnClickListener {
            mDrawerLayout.closeDrawers();
            mModel.load();
        });
        text = getString(R.string.CONTACTS_TAB_BAR_BLACKLIST);
        addMenu(R.drawable.picto_blacklist, text, View.OnClickListener {
            mDrawerLayout.closeDrawers();
            mModel.blackList();
        });

        text = getString(R.string.CONTACTS_TAB_BAR_ADD);
        addMenu(R.drawable.picto_contact_add, text, View.OnClickListener {
            mDrawerLayout.closeDrawers();
            val editFragment = SimpleStringEditFragment();
            editFragment.setPaddingLeftRight(true);
            editFragment.setTitle(getString(R.string.CONTACTS_TAB_BAR_ADD));
            editFragment.setHint(getString(R.string.CONTACTS_POPUP_NICKNAME));
            editFragment.setOnSimpleStringEditFragmentListener(object: SimpleStringEditFragment.OnSimpleStringEditFragmentListener {
                override fun onValid(message: String) {
                    // Cleared so that the updateContact call inside onAddContact cannot remove a
                    // contact left over from an earlier row action.
                    mLastContact = null;
                    mModel.addContact(message);
                }
            });
            editFragment.show(supportFragmentManager);
        });
        addHistory();

        findViewById<RecyclerView>(R.id.contact_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = ContactAdapter();
        findViewById<RecyclerView>(R.id.contact_list).adapter = mAdapter;

        findViewById<SearchView>(R.id.contact_search).setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false;
            }

            override fun onQueryTextChange(newText: String): Boolean {
                val newContacts : List<MapObject>;
                // An empty query restores the full list with all 27 letter headers, including
                // empty ones.
                if (newText.isEmpty()) {
                    newContacts = mCurrentContacts;
                    updateContacts(newContacts, true);
                } else {
                    // Case-insensitive prefix match: "ma" keeps "Marco" and drops "Emma". The
                    // match only ever runs against the unfiltered list, so deleting characters
                    // widens the results again.
                    newContacts = mCurrentContacts.filter { map -> map.getString("contactBimboName")!!.lowercase(Locale.getDefault()).startsWith(newText.lowercase(Locale.getDefault())); };
                    updateContacts(newContacts, false);
                }
                return false;
            }
        });

        findViewById<TextView>(R.id.contact_title).typeface = U.getFontPacifico(this);

        mModel.load();
    }

    @Suppress("DEPRECATION")
    private fun updateContacts(data : List<MapObject>, allLetter : Boolean) {
        this.mContactList = mutableListOf();
        for (contact in data.map { map -> Contact(
            map.getInt("contactBimboId"),
            map.getInt("contactUserId"),
            map.getString("contactBimboName"),
            map.getString("contactBimboSex"),
            map.getString("contactBimboAvatar"),
            map.getInt("contactBimboLevel"),
            map.getInt("contactBimboBo"),
            map.getInt("contactBimboBa"),
            map.getInt("contactBimboPlayingDays"),
            mPage == PAGE_BLACK_LIST)
        }) this.mContactList.add(contact);

        // Group contacts under letter headers; "#" holds names not starting with A-Z
        val list : MutableList<Contact> = mutableListOf();
        val alphabet : Array<String> = arrayOf("#", "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z");
        for (letter in alphabet) {
            val title = Contact();
            title.name = letter;
            if (allLetter) {
                list.add(title)
            }

            var isAddLetter : Boolean = false;
            for (contact in mContactList) {
                var isTrue : Boolean = false;
                if (letter == "#") {
                    // Any uppercased name whose first character lies outside A-Z lands under "#",
                    // which covers digits, symbols and accented letters. An empty name matches
                    // neither this pattern nor a letter, so it gets no row.
                    val re = """^[^A-Z].*""".toRegex();
                    isTrue = contact.name!!.uppercase(Locale.getDefault()).matches(re);
                } else {
                    isTrue = contact.name!!.uppercase(Locale.getDefault()).startsWith(letter);
                }
                if (isTrue) {
                    if (!isAddLetter && !allLetter) {
                        list.add(title);
                        isAddLetter = true;
                    }
                    list.add(contact);
                }
            }
        }

        // Headers and contacts go to the adapter together as one flat list.
        mAdapter?.setContactList(list);
    }

    /**
     * Replaces the search source and the shown rows with the full white list. A query still typed
     * in the search box is not applied again.
     */
    override fun onLoad(response : JSONMap) {
        mPage = PAGE_WHITE_LIST;
        mCurrentContacts = response.getListMapObject("contacts");
        updateContacts(response.getListMapObject("contacts"), true);
        mIsBanned = response.getBoolean("isBanned");
    }

    override fun onBlackList(response: JSONMap) {
        mPage = PAGE_BLACK_LIST;
        mCurrentContacts = response.getListMapObject("contacts");
        updateContacts(response.getListMapObject("contacts"), true);
        mIsBanned = response.getBoolean("isBanned");
    }

    /**
     * Each block, unblock or delete answer is nested under its own key, and updateContact handles
     * every one of them.
     */
    override fun onAddBlackList(response : JSONMap) {
        updateContact(response.getJsonMapObject("block"));
    }

    override fun onAddWhiteList(response : JSONMap) {
        updateContact(response.getJsonMapObject("unblock"));
    }

    override fun onDeleteContact(response : JSONMap) {
        updateContact(response.getJsonMapObject("delete"));
    }

    /**
     * mLastContact is null here, so updateContact only shows the toast. On success the response's
     * full contact list replaces the current one and the white page is shown.
     */
    override fun onAddContact(response : JSONMap) {
        val map = response.getJsonMapObject("contact");
        updateContact(map);
        if (map.getString("success").isNotEmpty()) {
            closeAllPopup();
            mPage = PAGE_WHITE_LIST;
            mCurrentContacts = response.getListMapObject("contacts");
            updateContacts(mCurrentContacts, true);
        }
    }

    /**
     * The avatar is fetched before the info dialog opens. onLoad() and onLoadFinish() bracket the
     * wait, and the dialog opens whether the fetch succeeds or fails.
     */
    override fun onClickContact(contact: Contact) {
        onLoad();
        mImage.load(contact.avatar).fetch(object: com.squareup.picasso.Callback {
            override fun onSuccess() {
                onLoadFinish();
                val infoFragment = ContactInfoFragment();
                infoFragment.contact = contact;
                infoFragment.show(supportFragmentManager);
            }

            override fun onError() {
                onLoadFinish();
                val infoFragment = ContactInfoFragment();
                infoFragment.contact = contact;
                infoFragment.show(supportFragmentManager);
            }
        })
    }

    override fun onGetInfo(contact: Contact) {
        val intent = getIntent(MyProfileActivity::class.java);
        intent.putExtra("bimboId", contact.bimboId);
        goTo(intent);
    }

    /**
     * Each of these three handlers records its target before sending the request, because the
     * answer callbacks receive only the server response.
     */
    override fun onAddWhitelist(contact: Contact) {
        mLastContact = contact;
        mModel.setInWhiteList(contact);
    }

    override fun onAddBlacklist(contact: Contact) {
        mLastContact = contact;
        mModel.setInBlacklist(contact);
    }

    override fun onDelete(contact: Contact) {
        mLastContact = contact;
        mModel.deleteContact(contact);
    }

    /**
     * Suggestions pair each lowercased name from mContactList with its bimboId, so they follow the
     * current search filter. The composer is prefilled with this contact's name.
     */
    override fun onWrite(contact: Contact) {
        mLastContact = contact;
        if (mIsBanned) {
            error(R.string.MENU_BAN_MESSAGERIE);
            return;
        }
        val contactList : MutableList<MapObject> = mutableListOf();
        if (!mContactList.isEmpty()) {
            contactList.clear();
            for (contact in mContactList) {
                val map = CustomMap();
                map.put("pseudo", contact.name!!.lowercase(Locale.getDefault()));
                map.put("id", contact.bimboId);
                contactList.add(map.getMapObject());
            }
        }
        val action : MessageNewFragment.OnClickMessagerieNewListener = object: MessageNewFragment.OnClickMessagerieNewListener {
            override fun onClick(messageNewFragment : MessageNewFragment) {
                // A new ProfileModel is created for each send, and it reports back only to the
                // listener set on it here.
                val profileModel = ProfileModel(this@ContactActivity);
                profileModel.setOnProfileModelListener(object: ProfileModel.OnProfileModelListener {
                    override fun onListContact(response: JSONMap) { }
                    override fun onSendMessage(response: JSONMap) {
                        val sendMessage = response.getJsonMapObject("sendMessage");
                        if (sendMessage.containsKey("success") && sendMessage.getString("success").isNotEmpty()) {
                            success(sendMessage.getString("success"));
                            closeAllPopup();
                        } else if (sendMessage.containsKey("error") && sendMessage.getListString("error").isNotEmpty()) {
                            // Joins the errors with newlines and no trailing separator: ["a","b"]
                            // becomes "a\nb".
                            var msg = "";
                            for (error in sendMessage.getListString("error")) {
                                msg += if (msg.isEmpty()) {
                                    ""
                                } else {
                                    "\n"
                                };
                                msg += error;

                            }
                            error(msg);
                        }
                    }

                    override fun onAddContact(response: JSONMap) { }
                })
                profileModel.sendMessage(messageNewFragment.pseudo, messageNewFragment.content);
            };
        };
        val pseudo = contact.name;
        val messageNewFragment = MessageNewFragment()
        messageNewFragment.pseudo = pseudo
        messageNewFragment.setAction(action);
        messageNewFragment.setPseudoList(contactList)
        // onClickPseudoItem finds the composer by this tag, so the two must stay the same.
        messageNewFragment.show(supportFragmentManager, "contact_message")
    }

    override fun onChallenge(contact: Contact) {
    }

    /**
     * An empty "success" string counts as failure. In that case each error is followed by "\n" and
     * the final newline is then cut off, so ["a","b"] shows "a\nb".
     */
    private fun updateContact(map: MapObject) {
        if (map.getString("success").isEmpty()) {
            val errors = map.getListString("error");
            var message : String = "";
            for (error in errors) {
                message += error + "\n";
            }
            CustomToast.show(this, message.substring(0, message.length - 1), false);
        } else {
            closeAllPopup();
            CustomToast.show(this, map.getString("success"), true);
            if (mLastContact != null) {
                mContactList.remove(mLastContact!!);
                // The source maps are filtered by bimboId because they are MapObjects rather than
                // Contact instances, so a later empty search still leaves the removed contact out.
                mCurrentContacts = mCurrentContacts.filter { m -> m.getInt("contactBimboId") != mLastContact!!.bimboId };
                mAdapter?.removeContact(mLastContact);
            }
        }
    }

    /**
     * Hides the soft keyboard before handing the chosen name to the open composer.
     */
    override fun onClickPseudoItem(map: MapObject) {
        val view = currentFocus;
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
            imm.hideSoftInputFromWindow(view.windowToken, 0);
        }
        val pseudo = map.getString("pseudo");
        val messageNewFragment = supportFragmentManager.findFragmentByTag("contact_message") as MessageNewFragment;
        messageNewFragment.clearList(pseudo);
    }

    /**
     * Expands and focuses the search view only while it is collapsed; a tap on an already open
     * view does nothing.
     */
    fun onClickSearchView(view : View) {
        if (findViewById<SearchView>(R.id.contact_search).isIconified) {
            findViewById<SearchView>(R.id.contact_search).isIconified = false;
            findViewById<SearchView>(R.id.contact_search).requestFocus();
        }
    }
}
