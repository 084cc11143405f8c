/*
 * Builds the screen for writing a private message. onCreate reads the recipient, body and subject
 * from the launching intent, sizes the header fields and body as fractions of activityWidth, then
 * asks MessagerieEditModel to load the page. When that response comes back, displayMessage either
 * leaves with the ban message or fills the fields and turns the recipient field into a prefix
 * search over the user's contacts, listed through PseudoAdapter. actionSubmit turns a send
 * response into a popup or an error toast. contactList and searchList are created only in
 * displayMessage, so they are null until the page data has been handled.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;

public class MessagerieEditActivity extends CustomFragmentActivity {

    /**
     * Every contact pseudo from the page response, lowercased; this is the source the recipient
     * field searches.
     */
    public ArrayList<String> contactList;
    /**
     * Contacts whose pseudo starts with the current recipient text. PseudoAdapter holds this same
     * list object, so changes appear after notifyDataSetChanged.
     */
    public ArrayList<String> searchList;
    /**
     * Recipient, body and subject from the intent; displayMessage copies them into the fields, and
     * the CALL_REPLY branch of the model reads dest and content.
     */
    public String dest;
    public String content;
    public String object;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<CustomMap> toolbar = new ArrayList<>();
        toolbar.add(createButton(getString(R.string.ENVOYER), R.drawable.messagerie_send, null));

        toolbar.add(createButton(getString(R.string.MESSAGERIE_TAB_BAR_ERASE), R.drawable.messagerie_erase, null));

        toolbarButtons = toolbar;

        model = new MessagerieEditModel(this);

        layout = R.layout.messagerie_edit;

        launch();

        if (checkSession()) {

            // These assignments reach the fields because the local EditText variables named object
            // and content are declared only further down; after that point, those bare names mean
            // the views.
            dest = getIntent().getStringExtra("dest");
            content = getIntent().getStringExtra("texte");
            object = getIntent().getStringExtra("sujet");

            Typeface tf = U.getFontPacifico(this);

            TextView targetTitle = (TextView) findViewById(R.id.messagerie_targetTitle);
            TextView objectTitle = (TextView) findViewById(R.id.messagerie_objectTitle);
            EditText target = (EditText) findViewById(R.id.messagerie_target);
            EditText object = (EditText) findViewById(R.id.messagerie_object);
            EditText content = (EditText) findViewById(R.id.messagerie_content);

            // Sizes are pixel fractions of activityWidth: at a width of 1000 px the titles and
            // single-line fields get 60 px text and the body gets 35 px.
            targetTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 6) / 100);
            objectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 6) / 100);
            target.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 6) / 100);
            object.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 6) / 100);
            content.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3.5F) / 100);

            targetTitle.setTypeface(tf);
            objectTitle.setTypeface(tf);
            V layoutBuilder = new V();
            layoutBuilder.setMargin((activityWidth * 1) / 100);
            layoutBuilder.set(target);
            layoutBuilder.setMargin((activityWidth * 1) / 100);
            layoutBuilder.set(object);
            layoutBuilder.setMargin((activityWidth * 1) / 100);
            layoutBuilder.set(targetTitle);
            layoutBuilder.setMargin((activityWidth * 1) / 100);
            layoutBuilder.set(objectTitle);

            target.setTypeface(tf);
            object.setTypeface(tf);
            // Left padding of 2 percent of the width, which is 20 px at a width of 1000.
            target.setPadding((int) activityWidth * 2 / 100, 0, 0, 0);
            object.setPadding((int) activityWidth * 2 / 100, 0, 0, 0);
            // Shared spacing of 5 percent of the width. At 1000 px the scroll view gets margins of
            // 50, 25, 50 and 50 px plus 50 px side and bottom padding, and the horizontal row gets
            // 50 px on every side.
            int contentMargin = ((int) activityWidth * 5 / 100);
            ScrollView scroll = (ScrollView) findViewById(R.id.messagerie_scroll);
            content.setPadding(0, contentMargin, 0, 0);
            LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsContent.setMargins(contentMargin, contentMargin / 2, contentMargin, contentMargin);
            scroll.setLayoutParams(paramsContent);
            scroll.setPadding(contentMargin, 0, contentMargin, contentMargin);

            LinearLayout linearHorizontal = (LinearLayout) findViewById(R.id.messagerie_linearHorizontal);
            LinearLayout.LayoutParams paramsLinearHorizontal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLinearHorizontal.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
            linearHorizontal.setLayoutParams(paramsLinearHorizontal);

            // Runs only when checkSession() passed. The response is delivered to displayMessage
            // through MessagerieEditModel.uiCall, and contact search is wired up only there.
            model.runThread(MessagerieEditModel.CALL_REFRESH_PAGE);

        }
    }

    public void displayMessage(CustomMap responseJSON) {

        // A Boolean object, so a missing flag counts as not banned; only an explicit true sends
        // the user back with the ban message.
        Boolean isBanned = responseJSON.getBoolean("isBanned");
        if (isBanned != null && isBanned) {

            managePopupGoBack(getString(R.string.MENU_BAN_MESSAGERIE));

        } else {

            final EditText content = (EditText) findViewById(R.id.messagerie_content);
            final EditText target = (EditText) findViewById(R.id.messagerie_target);
            EditText object = (EditText) findViewById(R.id.messagerie_object);

            object.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            target.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // this.content and this.object name the intent values, because the locals with the
            // same names in this method are the views.
            content.setText(this.content);
            object.setText(this.object);
            target.setText(dest);

            ArrayList<CustomMap> contacts;
            // New lists on each call. The adapter below receives this exact searchList object, and
            // the watcher only mutates it in place so the list view keeps seeing updates.
            this.contactList = new ArrayList<>();
            this.searchList = new ArrayList<>();

            // The contact array sits under listContacts, donnees, contacts, a-z, array. An empty
            // a-z map leaves contactList empty, so no suggestions ever appear.
            if (!(responseJSON.getMap("listContacts").getMap("donnees").getMap("contacts").getMap("a-z").isEmpty())) {

                contacts = responseJSON.getMap("listContacts").getMap("donnees").getMap("contacts").getMap("a-z").getArrayOfCustomMap("array");

                String pseudo;

                for (CustomMap contact : contacts) {
                    pseudo = contact.getString("pseudo");
                    // Stored lowercased so the watcher's match ignores case.
                    contactList.add(pseudo.toLowerCase());
                }
            }

            final ListView listeViewContact = (ListView) findViewById(R.id.messagerie_listViewSearch);
            RelativeLayout.LayoutParams paramsListView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Top and bottom margins of 20 and 5 percent of the width, which are 200 and 50 px at
            // a width of 1000.
            paramsListView.setMargins(0, (int) activityWidth * 20 / 100, 0, (int) activityWidth * 5 / 100);

            listeViewContact.setLayoutParams(paramsListView);
            listeViewContact.setBackgroundResource(android.R.color.transparent);
            listeViewContact.setDividerHeight(0);
            listeViewContact.setAdapter(new PseudoAdapter(this, searchList, this));

            listeViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // searchList.get runs before setText, and setText fires the watcher, which
                    // rebuilds searchList. Hiding must come after setText, because the watcher
                    // finds the chosen pseudo matching itself and would make the list visible
                    // again.
                    target.setText(searchList.get(position));
                    listeViewContact.setVisibility(View.GONE);
                }
            });

            TextWatcher inputTextWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Rebuilds the suggestions on every change by prefix match on the lowercased text:
                // with contacts alice, alex and bob, typing "Al" keeps alice and alex. An empty
                // field matches every contact, so clearing the field shows the whole list whenever
                // contacts exist.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    searchList.clear();
                    // contacts are stored in lower case
                    String stringSearch = target.getText().toString().toLowerCase();
                    for (String pseudo : contactList) {
                        if (pseudo.startsWith(stringSearch)) {
                            searchList.add(pseudo);
                        }
                    }

                    if (searchList.size() > 0) {
                        listeViewContact.setVisibility(View.VISIBLE);
                    } else {
                        listeViewContact.setVisibility(View.GONE);
                    }

                    ((BaseAdapter) listeViewContact.getAdapter()).notifyDataSetChanged();
                }
            };

            target.addTextChangedListener(inputTextWatcher);

        }
    }

    public void actionSubmit(CustomMap responseJSON) {

        // The soft keyboard is toggled on every send response, before the result is shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // A succes value of 1 means sent and leaves via a popup. A value of 0 carries an error
        // code in donnees that is mapped to a toast, and any other value gives the unknown-error
        // toast.
        if (responseJSON.getMap("sendMessage").getInteger("succes") == 1) {

            managePopupGoBack(getString(R.string.MESSAGERIE_MODEL_SENT));

        } else if (responseJSON.getMap("sendMessage").getInteger("succes") == 0) {

            if (responseJSON.getMap("sendMessage").getString("donnees").equals("UTILISATEUR_NON_VALIDE")) {

                CustomToast.show(this, getString(R.string.MESSAGERIE_MODEL_UNKNOW_BIMBO), false);

            } else if (responseJSON.getMap("sendMessage").getString("donnees").equals("DESTINATAIRE_INTERDIT")) {

                CustomToast.show(this, getString(R.string.MESSAGERIE_MODEL_FORBIDDEN), false);

            } else if (responseJSON.getMap("sendMessage").getString("donnees").equals("PARAMETRES_MANQUANTS")) {

                CustomToast.show(this, getString(R.string.MESSAGERIE_MODEL_MISSING_FIELD), false);

            } else {

                // Any donnees code not matched above.
                CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);

            }

        } else {

            CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);
        }
    }

    /**
     * Adapter for the suggestion list. It is given the activity's searchList, so its count and
     * rows follow that list.
     */
    public class PseudoAdapter extends CustomAdapter {

        ArrayList<String> response;

        public PseudoAdapter(Context c, ArrayList<String> response, MessagerieEditActivity activity) {
            super(c, activity);
            this.response = response;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            if (response != null) {
                return response.size();
            }

            return 0;
        }

        @Override
        public String getItem(int position) {
            return response.get(position);
        }


        private class ViewHolder {
            TextView name;
        }

        @Override
        public View getViewAux(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Lookup and sizing happen once per inflated row; recycled rows get their holder back
            // from the tag and only have their text reset. At a width of 1000 px a row has 200 px
            // left padding, 600 px width and 40 px text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.messagerie_pseudo_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.messagerie_textViewPseudo);
                holder.name.setPadding((int) MessagerieEditActivity.this.activityWidth * 20 / 100, 0, 0, 0);
                holder.name.getLayoutParams().width = (int) MessagerieEditActivity.this.activityWidth * 60 / 100;
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((MessagerieEditActivity) activity).activityWidth * 4) / 100);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(response.get(i));

            return convertView;
        }
    }
}
