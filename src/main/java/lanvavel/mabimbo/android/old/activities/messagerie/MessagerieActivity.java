/*
 * Shows the user's message threads in a paged list and lets them open a thread, write a new
 * message or delete threads one at a time. Each action sends a MessagerieModel call code through
 * model.runThread. The response handlers (displayMessagerie, actionDeleteMessages and the two
 * static helpers) take a CustomMap response and update the screen. Paging relies on shared fields:
 * start is the offset of the next page, loadingMore marks a next-page request in flight,
 * endLoading stops further requests, and canScroll gates the scroll listener. MessagerieAdapter
 * reads page to choose between the arrow and the trash, and it writes cellToDelete,
 * positionToDelete and listMessagesToDelete before it starts a delete call.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ContactActivity;
import lanvavel.mabimbo.android.adapters.MessageEditPseudoAdapter;
import lanvavel.mabimbo.android.fragments.dialog.MessageNewFragment;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class MessagerieActivity extends CustomFragmentActivity implements MessageEditPseudoAdapter.OnMessageEditPseudoAdapterListener {
    /**
     * Pseudo and content are copied here from the new-message dialog just before CALL_SEND_MESSAGE
     * runs; the id is set when a pseudo is picked from the suggestion list.
     */
    public  String correspondentContent;
    public  String correspondentPseudo;
    public  Integer correspondentId;
    /**
     * Offset of the next page to request. It is reset to 0 before every full refresh and grows by
     * the row count of each response: a first response of 15 rows makes it 15.
     */
    public  Integer start = 0;
    public  Integer limit = 15;
    /**
     * Holds either PAGE_MESSAGERIE or PAGE_DELETE; the adapter compares it with equals, so it must
     * be set before the first row is drawn.
     */
    public  Integer page;
    public static Integer PAGE_MESSAGERIE = 1;
    public static Integer PAGE_DELETE = 2;
    public  ArrayList<CustomMap> arrayMessages;
    /**
     * Ids to delete, each followed by a comma; the adapter writes a single id here, such as "42,".
     */
    public  String listMessagesToDelete;
    public  ArrayList<Object> arrayMessagesToDelete = new ArrayList<Object>();
    public  Boolean canScroll = false;
    /**
     * Row view and list position of the trash that was last tapped, stored by the adapter and
     * consumed by removeListItem.
     */
    View cellToDelete;
    int positionToDelete;
    private ListView listViewMessagerie;
    private View listViewLoading;
    private Boolean isBanned = false;
    /**
     * True from the moment the scroll listener asks for the next page until that page has been
     * shown; while it is set, no further page is requested.
     */
    private Boolean loadingMore = false;
    /**
     * Set when a page comes back with no rows, so the scroll listener stops asking for more.
     */
    private Boolean endLoading = false;
    /**
     * Makes displayMessagerie replace the first menu action only once per resume.
     */
    private Boolean alreadyLoaded = false;
    /**
     * List handed to the adapter; arrayMessages is what row clicks look up.
     */
    private ArrayList<CustomMap> listMessages;
    /**
     * A banned response only shows a popup. Otherwise contacts become lowercased pseudo and id
     * pairs, and a MessageNewFragment with an empty pseudo opens under the tag "messagerie". Its
     * action sends the message only when the host is a MessagerieActivity.
     */
    public static void displayNewMessage( CustomMap response, final CustomFragmentActivity activity)
    {
        // A missing isBanned flag counts as not banned.
        boolean isBanned = response.getBoolean("isBanned") != null && response.getBoolean("isBanned");
        if(isBanned)
        {
            activity.popup = new CustomPopup(activity, "", activity.getString(R.string.MENU_BAN_MESSAGERIE));
            activity.popup.show();
        }
        else
        {
            ArrayList<MapObject> contactList = new ArrayList<MapObject>();
            Object listcontacts = response.get("listContacts");
            // listContacts can come back as a boolean instead of a map; in that case the
            // suggestion list stays empty.
            if (listcontacts!=null && !U.isBoolean(listcontacts)) {
                contactList.clear();
                for (CustomMap contact : response.getMap("listContacts").getArrayOfCustomMap("array")) {
                    CustomMap map = new CustomMap();
                    map.put("pseudo", contact.getString("contactBimboName").toLowerCase());
                    map.put("id", contact.getString("contactBimboId"));
                    contactList.add(map.getMapObject());

                }
            }

            MessageNewFragment.OnClickMessagerieNewListener action = new MessageNewFragment.OnClickMessagerieNewListener() {
                @Override
                public void onClick(MessageNewFragment messageNewFragment) {
                    // Only MessagerieActivity has the correspondent fields, so a click from any
                    // other host does nothing.
                    if (activity instanceof MessagerieActivity) {
                        ((MessagerieActivity) activity).correspondentPseudo = messageNewFragment.getPseudo();
                        ((MessagerieActivity) activity).correspondentContent = messageNewFragment.getContent();
                        activity.model.runThread(MessagerieModel.CALL_SEND_MESSAGE);
                    }
                }
            };

            String pseudo = "";

            MessageNewFragment messageNewFragment = new MessageNewFragment();
            messageNewFragment.setPseudo(pseudo);
            messageNewFragment.setAction(action);
            messageNewFragment.setPseudoList(contactList);
            // The tag "messagerie" is how actionSendMessage and onClickPseudoItem find this dialog
            // again.
            messageNewFragment.show(activity.getSupportFragmentManager(), "messagerie");
        }
    }

    /**
     * On a success entry it closes the dialog, shows the text and, inside MessagerieActivity,
     * reloads the first page. On an error entry it joins the messages with a newline after each
     * one, so ["a","b"] becomes "a\nb\n".
     */
    public static void actionSendMessage(CustomMap response, final CustomFragmentActivity activity)
    {
        final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it either way.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        if(response.getMap("sendMessage").get("success") != null)
        {
            MessageNewFragment messageNewFragment = (MessageNewFragment) activity.getSupportFragmentManager().findFragmentByTag("messagerie");
            if (messageNewFragment != null) {
                messageNewFragment.dismiss();
            }
            CustomToast.show(activity, response.getMap("sendMessage").getString("success"), true);
            // Paging is reset so the refreshed response replaces the list instead of being
            // appended to it.
            if (activity instanceof MessagerieActivity)
            {
                ((MessagerieActivity) activity).start = 0;
                ((MessagerieActivity) activity).loadingMore = false;
                ((MessagerieActivity) activity).canScroll = false;
                activity.model.runThread(MessagerieModel.CALL_REFRESH_PAGE);
            }
        }
        else if(response.getMap("sendMessage").get("error")!=null)
        {
            String res = "";
            for(String string : response.getMap("sendMessage").getMap("error").getArrayOfString("array"))
            {
                res += string+"\n";
            }
            CustomToast.show(activity, res , false);
        }
    }
    @Override
    public void resume()
    {
        model = new MessagerieModel(this);
        layout = R.layout.messagerie;
        launch(true, true);

        // Menus, list setup and the first load happen only when checkSession passes.
        if (checkSession()) {
            addHistory();
            // Switches the rows between their arrow and their trash (MessagerieAdapter reads page).
            addMenu(R.drawable.messagerie_erase, R.string.MESSAGERIE_TAB_BAR_ERASE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between the two modes; refreshMode then redraws the rows so the
                    // adapter picks up the new page value.
                    page = page.equals(PAGE_DELETE) ? PAGE_MESSAGERIE : PAGE_DELETE;
                    refreshMode();
                    drawerLayout.closeDrawers();
                }
            });
            addMenu(R.drawable.picto_reload, R.string.FORUM_TAB_BAR_REFRESH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same reset as after sending, so the reload starts at offset 0 and replaces
                    // the rows.
                    start = 0;
                    loadingMore = false;
                    canScroll = false;
                    model.runThread(MessagerieModel.CALL_REFRESH_PAGE);
                    drawerLayout.closeDrawers();
                }
            });
            addMenu(R.drawable.picto_contact, R.string.CONTACTS_TITLE, ContactActivity.class);

            addMenu(R.drawable.picto_message_edit, R.string.MESSAGERIE_TAB_BAR_WRITE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.runThread(MessagerieModel.CALL_NEW_MESSAGE);
                    drawerLayout.closeDrawers();
                }
            });

            // Every resume starts in list mode and lets displayMessagerie install its menu action
            // again.
            page = PAGE_MESSAGERIE;
            alreadyLoaded = false;
            listViewMessagerie = (ListView) findViewById(R.id.messagerie_listView);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listViewLoading = mInflater.inflate(
                    R.layout.ui_listview_footer, null, false);
            // Because of this footer, ListView wraps the adapter in a HeaderViewListAdapter, which
            // is why refreshMode and removeListItem cast getAdapter() to that type.
            listViewMessagerie.addFooterView(listViewLoading);
            listViewLoading.setVisibility(View.GONE);
            applyWhiteFilter(listViewMessagerie, 1);

            start = 0;
            endLoading = false;
            loadingMore = false;
            canScroll = false;
            model.runThread(MessagerieModel.CALL_REFRESH_PAGE);
        }
    }
    /**
     * Handles both a first-page load and an appended page: loadingMore tells them apart.
     */
    public void displayMessagerie(CustomMap response) {
        Typeface tf = U.getFontPacifico(this);

        TextView textViewTitle = (TextView) findViewById(R.id.messagerie_title);
        if (textViewTitle == null) {
            displayError();
        } else {

            // Title size is 4.5% of the activity width: a width of 1080 px gives 48.6 px.
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100);
            textViewTitle.setTypeface(tf);
            textViewTitle.setText(getString(R.string.MESSAGERIE_TITLE_SECTION, response.getInteger("nbMessagesNotRead")));
            if (response.getBoolean("isBanned") != null && response.getBoolean("isBanned"))
            {
                isBanned = response.getBoolean("isBanned");
                // The banned flag is stored on the activity and stays set for later responses,
                // which then clear the first menu action.
                managePopupGoBack(getString(R.string.MENU_BAN_MESSAGERIE));
            }
            else
            {
                if(!isBanned)
                {
                    if(!alreadyLoaded)
                    {
                        alreadyLoaded = true;
                        // Replaces the action of the first entry in menuList with a new-message
                        // request.
                        menuList.get(0).setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                model.runThread(MessagerieModel.CALL_NEW_MESSAGE);
                            }
                        });
                    }
                }
                else
                {
                    menuList.get(0).setAction(null);
                }
                
                // A boolean in place of a map means no rows. The toast appears only on a
                // first-page load, not when paging simply runs out.
                if (U.isBoolean(response.get("listMessages"))) {
                    if(!loadingMore) {
                        CustomToast.show(this, getString(R.string.MESSAGERIE_MODEL_NONE_MESSAGE), false);
                    }
                    listViewLoading.setVisibility(View.GONE);
                    refreshMode();
                } else {
                    ArrayList<CustomMap> responseModel = response.getMap("listMessages").getArrayOfCustomMap("array");
                    // A first page replaces the loaded rows, while a later page is added to the
                    // end of them.
                    if(!loadingMore)
                    {
                        arrayMessages = new ArrayList<CustomMap>();
                        arrayMessages = responseModel;
                    }
                    else
                    {
                        arrayMessages.addAll(responseModel);
                    }
                    // An empty page marks the end, so no further page is requested.
                    endLoading = responseModel == null || responseModel.size() == 0;
                    start += responseModel == null?0: responseModel.size();
                    listViewMessagerie.setFastScrollEnabled(true);
                    listViewMessagerie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg)
                        {
                            // A position equal to the row count is the loading footer, so it opens
                            // nothing.
                            if (position >= arrayMessages.size()) {
                                return;
                            }
                            CustomMap data = new CustomMap();
                            data.put("correspondent",arrayMessages.get(position).getInteger("correspondentBimboId"));

                            goToActivity(MessagerieActivity.this, MessagerieMessageActivity.class, data, true);
                        }
                    });
                    // A next page keeps the existing adapter and only hides the footer; a first
                    // page builds a new adapter.
                    if(loadingMore)
                    {
                        listViewLoading.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                    else
                    {
                        listMessages = response.getMap("listMessages").getArrayOfCustomMap("array");
                        listViewMessagerie.setAdapter(new MessagerieAdapter(this, listMessages, this));
                    }
                    refreshMode();
                    listViewMessagerie.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {

                            if (canScroll) {
                                // Checks whether the last visible row is the last item. With the
                                // first at 10 and 6 visible out of 16 items (footer included), 10
                                // + 6 = 16, so the next page is requested.
                                final int lastInScreen = firstVisibleItem + visibleItemCount;
                                if ((lastInScreen == totalItemCount) && !loadingMore && !endLoading) {
                                    listViewLoading.setVisibility(View.VISIBLE);
                                    loadingMore = true;

                                    model.runThread(MessagerieModel.CALL_GET_MESSAGES);
                                }
                            }
                        }
                    });
                    // Paging turns on only after a page has been handled; every refresh path sets
                    // it back to false first.
                    canScroll = true;
                }
            }
        }
    }
    public void refreshMode()
    {
        // getAdapter() is null until the first setAdapter, so redraws before the first load are
        // skipped.
        HeaderViewListAdapter hlva = (HeaderViewListAdapter) listViewMessagerie.getAdapter();
        if(hlva!=null)
        {
            BaseAdapter adapter = (BaseAdapter) hlva.getWrappedAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    protected void removeListItem()
    {
        // Removes the row from the adapter's list immediately, while its view is still on screen
        // for the slide animation.
        listMessages.remove(positionToDelete);
        Animation animation = AnimationUtils.loadAnimation(cellToDelete.getContext(), R.anim.slideleft);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                cellToDelete.setVisibility(View.GONE);
            }
        });

        // Without fill-after the view snaps back when the animation ends, so the end listener
        // hides it.
        animation.setFillAfter(false);
        cellToDelete.startAnimation(animation);

        Handler handle = new Handler();
        // The redraw waits 1000 ms so the slide can play before the rows are rebound.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                HeaderViewListAdapter hlva = (HeaderViewListAdapter) listViewMessagerie.getAdapter();
                BaseAdapter adapter = (BaseAdapter) hlva.getWrappedAdapter();
                adapter.notifyDataSetChanged();
            }
        },1000);
    }
    public void actionDeleteMessages(CustomMap response)
    {
        // Any value other than 1 counts as a failure. The selection and offset are cleared in both
        // outcomes, and the first page is loaded again.
        if(response.getMap("deleteMessage").getInteger("succes") == 1)
        {
            CustomToast.show(this, getString(R.string.MESSAGERIE_MODEL_DELETED), true);
            // Relies on positionToDelete and cellToDelete set by the adapter's trash click.
            removeListItem();
        }
        else
        {
            CustomToast.show(this, getString(R.string.MESSAGERIE_MODEL_ERROR), false);
        }
        listMessagesToDelete = "";
        arrayMessagesToDelete.clear();
        start = 0;
        loadingMore = false;
        canScroll = false;
        model.runThread(MessagerieModel.CALL_REFRESH_PAGE);
    }

    /**
     * Hides the keyboard and records the chosen pseudo and id. It then passes the pseudo to the
     * open dialog's clearList, if the dialog is still shown.
     */
    @Override
    public void onClickPseudoItem(MapObject map)
    {
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        correspondentPseudo = map.getString("pseudo");
        correspondentId = map.getInt("id");

        MessageNewFragment messageNewFragment = (MessageNewFragment) getSupportFragmentManager().findFragmentByTag("messagerie");
        if (messageNewFragment != null) {
            messageNewFragment.clearList(correspondentPseudo);
        }
    }
}
