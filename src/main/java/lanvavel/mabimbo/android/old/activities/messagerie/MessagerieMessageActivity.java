/*
 * Shows one conversation with a single correspondent: it sends, deletes and reports messages and
 * opens the contact actions for that correspondent. resume reads the correspondent id and any
 * saved draft from the intent, builds the menu and input row, then starts a refresh through
 * model.runThread. displayMessage and the action methods take CustomMap responses. displayMessage
 * rebuilds the header and the message list; the action methods show a success or error toast, and
 * after a successful send, delete or report they start another refresh. Public fields such as
 * content, arrayToDelete, arrayToReport and correspondent are set right before the matching
 * runThread call. onPause saves the draft and its caret position into the activity's own intent so
 * the next resume can restore them.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.fragments.dialog.ContactInfoFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.models.ChallengeModel;
import lanvavel.mabimbo.android.models.Entities.Contact;
import lanvavel.mabimbo.android.old.activities.defi.DefiAdapter;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives the contact dialog callbacks. Each one either opens another screen or stores the
 * contact's id in correspondent and starts a model call.
 */
public class MessagerieMessageActivity extends CustomFragmentActivity implements
        ContactInfoFragment.OnContactInfoFragmentListener {
    /**
     * The draft restored into the edit box on the next load; null once it has been restored.
     */
    private String mMessage = "";
    /**
     * Caret offset restored together with the draft. It is taken from the intent only when the
     * stored value is above 0; otherwise it stays 0.
     */
    private int mCursorPosition = 0;

    @Override
    protected void resume() {
        // getStringExtra gives null when the extra is missing or is not a String, so the whole
        // branch is skipped in both cases.
        if (getIntent().getStringExtra("correspondent") != null) {
            correspondent = getIntent().getExtras().get("correspondent").toString();
        }

        if (getIntent().getStringExtra("message") != null) {
            mMessage = getIntent().getStringExtra("message");
        }

        if (getIntent().getIntExtra("messagePosition", 0) > 0) {
            mCursorPosition = getIntent().getIntExtra("messagePosition", 0);
        }

        // Reset on every resume. displayMessage sets it back to false for robot conversations.
        canReply = true;

        model = new MessagerieMessageModel(this);

        layout = R.layout.messagerie_message;
        launch(true, true);

        // When there is no session, none of the menu, the edit box or the refresh is set up, so
        // mMessageEdit stays null.
        if (checkSession()) {
            addHistory();

            // The trash entry is added without a listener. displayMessage later attaches the
            // delete-all action to menu position 2, once the message ids are known.
            addMenu(R.drawable.picto_trash, R.string.SUPPRIMER, null);
            addMenu(R.drawable.picto_reload, R.string.FORUM_TAB_BAR_REFRESH, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.runThread(MessagerieMessageModel.CALL_REFRESH_PAGE);
                }
            });
            addMenu(R.drawable.picto_back, R.string.RETOUR, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            V builder = new V();
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            RelativeLayout relativeTop = (RelativeLayout) findViewById(R.id.messagerie_relativeTop);
            Button send = (Button) findViewById(R.id.messagerie_send);
            mMessageEdit = (EditText) findViewById(R.id.messagerie_editText);

            // All sizes are percentages of the activity width, using integer division. With a
            // width of 1080 the top bar is 108 high, the margins are 21 and the edit box is 810
            // wide.
            builder.setSize(LayoutParams.MATCH_PARENT, (activityWidth * 10 / 100));
            builder.setMarginTop(((activityWidth * 2 / 100)));
            builder.set(relativeTop);
            builder.setSize((activityWidth * 75 / 100), LayoutParams.MATCH_PARENT);
            builder.setMargin(((activityWidth * 2 / 100)));
            builder.set(mMessageEdit);
            mMessageEdit.setHint(getString(R.string.MESSAGERIE_EDIT_PLACEHOLDER));
            // The text size is given in raw pixels at 4.5% of the width, so 1080 gives 48.6 px.
            mMessageEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityWidth * 4.5f) / 100));
            mMessageEdit.setBackgroundResource(R.drawable.popup_products_bg);

            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each double quote is escaped with a backslash before the text is stored: He
                    // said "hi" becomes He said \"hi\".
                    content = mMessageEdit.getText().toString().replace("\"", "\\\"");
                    // Setting an empty string rather than null makes the next displayMessage write
                    // "" into the edit box, which clears the sent text. The caret is then set only
                    // if the saved position is 0.
                    mMessage = "";
                    // The extras are dropped so that a later resume does not bring back the text
                    // that was just sent.
                    getIntent().removeExtra("message");
                    getIntent().removeExtra("messagePosition");
                    model.runThread(MessagerieMessageModel.CALL_SEND_MESSAGE);
                }
            });

            // First load of the conversation. The result is drawn by displayMessage.
            model.runThread(MessagerieMessageModel.CALL_REFRESH_PAGE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mMessageEdit is null when the session check in resume failed, so there is nothing to
        // save.
        if (mMessageEdit != null) {
            getIntent().putExtra("message", mMessageEdit.getText().toString());
            // The selection end is stored as the caret position. On the next resume it becomes
            // mCursorPosition.
            getIntent().putExtra("messagePosition", mMessageEdit.getSelectionEnd());
        }
    }

    /**
     * Builds the screen from a refresh response. The header, list adapter and delete-all action
     * are recreated on every call, so repeated refreshes replace them rather than stack up.
     */
    public void displayMessage(final CustomMap response) {
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The draft is restored only once, then mMessage becomes null so later refreshes do not
        // overwrite what the user is typing. For example, draft "hello" with position 3 puts the
        // caret after "hel"; a position of 7 is skipped because it is past the 5 characters.
        if (mMessage != null) {
            mMessageEdit.setText(mMessage);
            if (mMessage.length() >= mCursorPosition) {
                mMessageEdit.setSelection(mCursorPosition);
            }
            mMessage = null;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMessageEdit.getWindowToken(), 0);

        // The null check comes first so that a missing isBanned key is not unboxed.
        if (response.getBoolean("isBanned") != null && response.getBoolean("isBanned")) {
            managePopupGoBack(getString(R.string.MENU_BAN_MESSAGERIE));
        } else {
            if (correspondent != null) {
                // If bimboName is a real value, the name and avatar are taken from it. If the name
                // is the text "false" and listMessages is a map, the name falls back to
                // correspondentBimboName in that map.
                if (!U.isBoolean(response.get("bimboName"))) {
                    pseudoCorrespondent = response.getString("bimboName");
                    urlAvatar = response.getString("bimboAvatar");
                    if (pseudoCorrespondent != null && pseudoCorrespondent.equals("false") && !U.isBoolean(response.get("listMessages"))) {
                        pseudoCorrespondent = response.getMap("listMessages").getString("correspondentBimboName");
                    }
                } else {
                    // When bimboName is a boolean and listMessages is the boolean false, the
                    // screen goes back. The rest of this method still runs afterwards.
                    if (U.isBoolean(response.get("listMessages")) && !response.getBoolean("listMessages")) {
                        goBack();
                    }
                }
            }

            // listMessages is a boolean or absent when the conversation has no messages yet. For
            // example, listMessages=false gives newTalk true.
            newTalk = U.isBoolean(response.get("listMessages")) || response.get("listMessages") == null;
            if (newTalk)
                canReply = true;

            // Only checked for existing conversations, where listMessages is a map. A robot
            // conversation hides the input row below.
            if (!newTalk && "robot".equals(response.getMap("listMessages").getString("class")))
                canReply = false;

            RelativeLayout linear = (RelativeLayout) findViewById(R.id.messagerie_linearHorizontal);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linear
                    .getLayoutParams();
            // The input row is 10% of the activity height. Its width is the activity width minus
            // the converted fab_width, leaving room beside the row.
            params.height = (int) (0.10 * activityHeight);
            params.width = (int) (activityWidth - U
                    .DPToPixel((int) getResources().getDimension(R.dimen.fab_width)));
            linear.setLayoutParams(params);
            if (!canReply) {
                linear.setVisibility(View.GONE);
            }

            listView = (ListView) findViewById(R.id.messagerie_listView);
            listView.setDividerHeight(0);
            listView.setBackgroundColor(
                    U.getColor(this, android.R.color.transparent));

            // With a height of 1920 the list gets 1920*76/100 = 1459 px when replying is allowed.
            // Without the input row it takes -1, the platform's match-parent value, instead; -2 in
            // the width is wrap-content.
            int heightList = (int) (activityHeight) * 76 / 100;
            V builder = new V();
            if (canReply) {
                builder.setSize(-2, heightList);
            } else {
                builder.setSize(-2, -1);
            }
            builder.setMarginLeft(((activityWidth * 2 / 100)));
            builder.setMarginRight(((activityWidth * 2 / 100)));
            builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            builder.set(listView);

            if (pseudoCorrespondent != null) {
                RelativeLayout relativeTop = (RelativeLayout) findViewById(R.id.messagerie_relativeTop);
                // The header is emptied before rebuilding, so each refresh shows one avatar and
                // one name instead of adding more.
                relativeTop.removeAllViews();
                relativeTop.setVisibility(View.VISIBLE);

                ImageView imageBimbo = new ImageView(this);
                imageBimbo.setAdjustViewBounds(true);
                imageBimbo.setScaleType(ScaleType.FIT_CENTER);
                imageBimbo.setBackgroundResource(
                        R.drawable.ui_background_white_border_pink_ter);
                image.load(urlAvatar).loader().into(imageBimbo);
                // The avatar is a square at 8% of the width, so 86 px at 1080.
                builder.setSize(((activityWidth * 8 / 100)),
                        ((activityWidth * 8 / 100)));
                builder.setMarginRight(((activityWidth * 2 / 100)));
                builder.set(imageBimbo, LinearLayout.class);

                Typeface tf = U.getFontPacifico(this);
                TextView textView = new TextView(this);
                textView.setTypeface(tf);
                textView.setGravity(Gravity.CENTER);

                if (pseudoCorrespondent == null) {
                    if (response.getMap("listMessages")
                            .getString("correspondentBimboName") == null) {
                        textView.setText("");
                    } else {
                        textView.setText(response.getMap("listMessages")
                                .getString("correspondentBimboName"));
                    }
                } else {
                    textView.setText(pseudoCorrespondent);
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((activityWidth * 5) / 100));
                textView.setTextColor(U.getColor(this, R.color.pink));
                builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
                builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                builder.set(textView, LinearLayout.class);

                LinearLayout linearHorizontal = new LinearLayout(this);
                linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
                builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                builder.set(linearHorizontal, RelativeLayout.class);
                // The container is attached to the header first, then the avatar and the name are
                // added to it in display order.
                relativeTop.addView(linearHorizontal);

                linearHorizontal.addView(imageBimbo);
                linearHorizontal.addView(textView);

                // A tap opens the contact dialog. The Contact is built from this response's bimbo
                // fields, and the avatar is fetched before the dialog is shown.
                relativeTop.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onLoad is paired with onLoadFinish in both fetch outcomes, so a failed
                        // avatar still ends loading and still opens the dialog.
                        onLoad();

                        final Contact contact = new Contact();

                        contact.setName(response.getString("bimboName"));
                        contact.setPlayingDays(response.getInteger("bimboPlayingDay"));
                        contact.setLevel(response.getInteger("bimboLevel"));
                        contact.setBa(response.getInteger("bimboBA"));
                        contact.setBimboId(response.getInteger("bimboId"));
                        contact.setUserId(response.getInteger("userId"));
                        contact.setAvatar(urlAvatar);
                        contact.setHasChallenge(true);

                        image.load(urlAvatar).fetch(new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                onLoadFinish();

                                ContactInfoFragment infoFragment = new ContactInfoFragment();
                                infoFragment.setContact(contact);
                                infoFragment.show(getSupportFragmentManager());
                            }

                            @Override
                            public void onError() {
                                onLoadFinish();

                                ContactInfoFragment infoFragment = new ContactInfoFragment();
                                infoFragment.setContact(contact);
                                infoFragment.show(getSupportFragmentManager());
                            }
                        });
                    }
                });
            }

            // A new conversation gets an empty message list so the adapter can display it
            if (newTalk) {
                // Builds the same nesting the adapter reads, listMessages.list.array. This
                // synthetic map has no class key, so the adapter treats it as a non-robot
                // conversation.
                CustomMap listMessages = new CustomMap();
                CustomMap list = new CustomMap();
                listMessages.put("array", new ArrayList<CustomMap>());
                list.put("list", listMessages);
                response.put("listMessages", list);
            }
            final MessageAdapter messageAdapter = new MessageAdapter(this, response,
                    this);
            listView.setAdapter(messageAdapter);
            listView.setFastScrollEnabled(true);
            // Posted so that the selection runs after the list has its adapter data laid out. It
            // scrolls to the last message.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            });

            setMenuActionAtPosition(2, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    U.log("delete messages");
                    popup = new CustomPopup(MessagerieMessageActivity.this,
                            getString(R.string.MESSAGERIE_POPUP_DELETE_ALL),
                            getString(R.string.MESSAGERIE_POPUP_DELETE_ALL_TXT));
                    popup.addButton(getString(R.string.SUPPRIMER), null);
                    popup.show();

                    popup.getButton(0).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.closePopup();
                            // A fresh list for each delete, so ids from an earlier delete do not
                            // carry over. Every id in the currently shown array is collected
                            // before the delete call starts.
                            arrayToDelete = new ArrayList<String>();
                            for (CustomMap map : response.getMap("listMessages")
                                    .getMap("list").getArrayOfCustomMap("array")) {
                                arrayToDelete.add(map.getString("id"));
                            }
                            model.runThread(MessagerieMessageModel.CALL_DELETE_MESSAGE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Draws each message as a bubble. Messages whose isCurrent is true use view type 1 (right,
     * blue, the user's own name); all others use type 0 (left, pink, the correspondent's name). In
     * robot conversations every bubble is centred instead.
     */
    public class MessageAdapter extends CustomAdapter {
        private int TYPE_LEFT = 0;
        private int TYPE_RIGHT = 1;
        CustomMap response;
        private boolean isRobot = false;

        private class ViewHolder {
            TextView textViewPseudo;
            TextView textViewContent;
            TextView textViewDate;
            LinearLayout linearBloc;
        }

        public MessageAdapter(Context context, CustomMap response,
                              MessagerieMessageActivity activity) {

            super(context, activity);
            this.response = response;
            // class is read twice, with a null check first, because a conversation without that
            // key is not a robot one.
            isRobot = response.getMap("listMessages").getString("class") != null
                    && response.getMap("listMessages").getString("class").equals("robot");
        }

        @Override
        public int getCount() {
            // The count is the size of listMessages.list.array. After the synthetic map is added
            // for a new conversation, this is 0.
            return this.response.getMap("listMessages").getMap("list")
                    .getArrayOfCustomMap("array").size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (this.response.getMap("listMessages").getMap("list")
                    .getArrayOfCustomMap("array").get(position).getBoolean("isCurrent"))
                    ? TYPE_RIGHT : TYPE_LEFT;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the message data is read directly from response by
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getViewAux(final int position, View convertView,
                               ViewGroup parent) {

            V builder = new V();
            final int type = getItemViewType(position);
            ViewHolder holder;

            // Text sizes and padding depend only on the activity width, so they are set once when
            // the row is inflated. Recycled rows get them from the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder ();
                convertView = this.inflater.inflate(R.layout.message_list_item, null);

                holder.textViewPseudo = (TextView) convertView.findViewById(R.id.message_textViewPseudo);
                holder.textViewContent = (TextView) convertView.findViewById(R.id.message_textViewContent);
                holder.textViewDate = (TextView) convertView.findViewById(R.id.message_textViewDate);
                holder.linearBloc = (LinearLayout) convertView.findViewById(R.id.message_linearLayoutBloc);

                holder.textViewPseudo.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityWidth * 4.5f) / 100));
                holder.textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityWidth * 3.5f) / 100));
                holder.textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityWidth * 3f) / 100));

                // At a width of 1080 the bubble padding is 21 px on each side.
                int padding = (int) activityWidth * 2 / 100;
                holder.linearBloc.setPadding(padding, padding, padding, padding);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bold markers are removed, not rendered: "[b]Hi[/b] there" is shown as "Hi
            // there".
            holder.textViewContent.setText(this.response.getMap("listMessages").getMap("list")
                            .getArrayOfCustomMap("array").get(position).getString
                            ("content").replace("[b]", "").replace
                            ("[/b]", ""));
            holder.textViewDate.setText(this.response.getMap("listMessages")
                    .getMap("list")
                    .getArrayOfCustomMap("array").get(position).getString("sendTime"));
            // Measures the unwrapped width of the text with the view's own paint. At a width of
            // 1080 the limit is 918: wider text gets a fixed 918 px bubble so it wraps, and
            // shorter text gets a wrap-content bubble.
            Rect bounds = new Rect();
            Paint textPaint = holder.textViewContent.getPaint();
            textPaint.getTextBounds(holder.textViewContent.getText().toString(), 0,
                    holder.textViewContent.getText().toString().length(), bounds );
            int textWidth = bounds.width();
            if (textWidth > activityWidth * 85 / 100) {
                builder.setSize((activityWidth * 85 / 100), -2);
            } else {
                builder.setSize(-2, -2);
            }
            builder.setMarginTop(((activityWidth * 2 / 100)));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.linearBloc
                    .getLayoutParams();
            // Robot conversations centre every bubble. Otherwise the side follows the view type
            // from isCurrent.
            if (isRobot) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                if (type == TYPE_RIGHT) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
            builder.set(holder.linearBloc, RelativeLayout.class);
            holder.linearBloc.setLayoutParams(params);

            if (type == TYPE_RIGHT) {
                holder.linearBloc
                        .setBackgroundResource(R.drawable.ui_background_white_border_blue);
                holder.textViewPseudo
                        .setText(response.getMap("listMessages").getString("currentBimboName"));
                holder.textViewPseudo
                        .setTextColor(U.getColor(this.activity, R.color.blue));
            } else {
                holder.linearBloc
                        .setBackgroundResource(R.drawable.ui_background_white_border_pink);
                // A missing correspondent name is shown as an empty label.
                if (response.getMap("listMessages")
                        .getString("correspondentBimboName") == null) {
                    holder.textViewPseudo.setText("");
                } else {
                    holder.textViewPseudo.setText(response.getMap("listMessages")
                            .getString("correspondentBimboName"));
                }
                holder.textViewPseudo
                        .setTextColor(U.getColor(this.activity, R.color.purple));
            }

            // The dialog shows the message text. Its valid button deletes and its cancel button
            // reports this message. For robot conversations and the user's own messages, noCancel
            // is applied to it.
            holder.linearBloc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SimpleOkCancelFragment simpleOkCancelFragment = SimpleOkCancelFragment
                            .getInstances(pseudoCorrespondent,
                                    response.getMap("listMessages").getMap("list")
                                    .getArrayOfCustomMap("array").get(position)
                                    .getString("content").replace("[b]", "")
                                    .replace("[/b]", ""),
                            getString(R.string.SUPPRIMER),
                            getString(R.string.SIGNALER));

                    if (isRobot || type == TYPE_RIGHT)
                        simpleOkCancelFragment.noCancel();
                    simpleOkCancelFragment.setOnSimpleOkCancelFragmentListener(
                            new SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener() {
                        @Override
                        public void onValidButton(SimpleOkCancelFragment frag) {
                            // A one-id list is built, the dialog is dismissed, and then the delete
                            // call runs on arrayToDelete.
                            arrayToDelete = new ArrayList<String>();
                            arrayToDelete.add(response.getMap("listMessages").getMap("list")
                                    .getArrayOfCustomMap("array").get(position)
                                    .getString("id"));
                            simpleOkCancelFragment.dismiss();
                            model.runThread(MessagerieMessageModel.CALL_DELETE_MESSAGE);
                        }

                        @Override
                        public void onCancelButton(SimpleOkCancelFragment frag) {
                            // Same pattern as delete, but it fills arrayToReport and runs the
                            // report call.
                            arrayToReport = new ArrayList<String>();
                            arrayToReport.add(response.getMap("listMessages").getMap("list")
                                    .getArrayOfCustomMap("array").get(position)
                                    .getString("id"));
                            simpleOkCancelFragment.dismiss();
                            model.runThread(MessagerieMessageModel.CALL_REPORT_MESSAGE);
                        }
                    });
                    simpleOkCancelFragment.setPaddingLeftRight(true);
                    simpleOkCancelFragment.show(getSupportFragmentManager());
                }
            });

            return convertView;
        }
    }

    public void actionReport(CustomMap response) {
        // A success text is toasted and triggers a refresh. Otherwise each error line is followed
        // by a newline, so ["a","b"] shows "a\nb\n". If the response has neither key, nothing is
        // shown.
        if (response.getMap("reportMessage").get("success") != null) {
            CustomToast.show(this, response.getMap("reportMessage").getString("success"),
                    true);
            model.runThread(MessagerieMessageModel.CALL_REFRESH_PAGE);
        } else if (response.getMap("reportMessage").get("error") != null) {
            String res = "";
            for (String string : response.getMap("reportMessage").getMap("error")
                    .getArrayOfString("array")) {
                res += string + "\n";
            }
            CustomToast.show(this, res, false);
        }
    }

    public void actionDelete(CustomMap response) {
        // Same handling as actionReport, read from the deleteMessage entry.
        if (response.getMap("deleteMessage").get("success") != null) {
            CustomToast.show(this, response.getMap("deleteMessage").getString("success"),
                    true);
            model.runThread(MessagerieMessageModel.CALL_REFRESH_PAGE);
        } else if (response.getMap("deleteMessage").get("error") != null) {
            String res = "";
            for (String string : response.getMap("deleteMessage").getMap("error")
                    .getArrayOfString("array")) {
                res += string + "\n";
            }
            CustomToast.show(this, res, false);
        }
    }

    public void actionSend(CustomMap response) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with HIDE_IMPLICIT_ONLY after a send.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

        // When the send response carries a real bimboId, correspondent is replaced with it.
        if (!U.isBoolean(response.get("bimboId"))) {
            correspondent = response.getString("bimboId");
        }

        // Same success and error handling as actionReport, read from the sendMessage entry.
        if (response.getMap("sendMessage").get("success") != null) {
            CustomToast.show(this, response.getMap("sendMessage").getString("success"),
                    true);
            model.runThread(MessagerieMessageModel.CALL_REFRESH_PAGE);
        } else if (response.getMap("sendMessage").get("error") != null) {
            String res = "";
            for (String string : response.getMap("sendMessage").getMap("error")
                    .getArrayOfString("array")) {
                res += string + "\n";
            }
            CustomToast.show(this, res, false);
        }
    }

    public void actionDefi(final CustomMap response) {
        // Closes all popups, then reads the bet limit and the target id from defiInfo. bimboId is
        // unboxed into an int.
        closeAllPopup();
        Integer maxBet = response.getMap("defiInfo").getInteger("maxBet");
        final int bimboId = response.getMap("defiInfo").getInteger("bimboId");

        // This local ChallengeModel hides the activity's model field inside this method; only its
        // listener reports challenge results.
        ChallengeModel model = new ChallengeModel(this);
        model.setOnChallengeModelListener(new ChallengeModel.OnChallengeModelListener() {
            @Override
            public void onChallengeReject(@NonNull JSONMap response) {

            }

            @Override
            public void onMyChallenge(@NonNull JSONMap response) {

            }

            @Override
            public void onChallengeAccept(@NonNull JSONMap response) {

            }

            @Override
            public void onLoad(@NonNull JSONMap response) {
                // The success toast formats stake into DEFI_SUCCESS. On failure, the error string
                // from the response is shown.
                if (response.getBoolean("challenge")) {
                    CustomToast.show(MessagerieMessageActivity.this, getString(R.string
                    .DEFI_SUCCESS, stake), true);
                } else {
                    CustomToast.show(MessagerieMessageActivity.this, response
                    .getString("error"), false);
                }
            }

            @Override
            public void onChallengerInfo(@NonNull JSONMap response) {

            }

            @Override
            public void onChallenge(@NonNull JSONMap response) {
                // The keys are suffixed with the first id in DefiAdapter.bimboId. For id 42 they
                // are challenge_42, messageChallenge_42 and error_42.
                if (response.getBoolean("challenge_" + String.valueOf(DefiAdapter
                .bimboId.get(0)))) {
                    CustomToast.show(MessagerieMessageActivity.this, response.getString
                    ("messageChallenge_" + String.valueOf(DefiAdapter.bimboId.get(0))),
                            true);
                } else {
                    CustomToast.show(MessagerieMessageActivity.this, response.getString("error_" +
                    String.valueOf(DefiAdapter.bimboId.get(0))), false);
                }
            }
        });

        // The defi manager gets a one-element id list, the current correspondent's name and this
        // local model.
        List<Integer> bimboIds = new ArrayList<>();
        bimboIds.add(bimboId);
        DefiAdapter.showDefiManager(this, maxBet, bimboIds, pseudoCorrespondent, model);
    }

    public void actionChallengeBimbo(CustomMap response) {
        // Success requires challenge to be a real Boolean true. Otherwise an error string is shown
        // only if present.
        if (U.isBoolean(response.get("challenge")) && response.getBoolean("challenge")) {
            String title = getString(R.string.DEFI_SUCCESS, stake);
            CustomToast.show(this, title, true);
        } else if (response.get("error") != null) {
            CustomToast.show(this, response.getString("error"), false);
        }
    }

    public void aAddContact(CustomMap response) {
        // Unlike the action methods, the newline goes only between errors: ["a","b"] shows "a\nb".
        // The success text is checked only when there is no error array.
        if (response.getMap("addFriend").getMap("error").getArray("array") != null) {
            String error = "";
            int i = 0;
            for (Object object : response.getMap("addFriend").getMap("error").getArray("array")) {
                i++;
                error = error + object.toString();
                if (i < response.getMap("addFriend").getMap("error").getArray("array").size()) {
                    error += "\n";
                }
            }
            CustomToast.show(this, error, false);
        } else {
            if (response.getMap("addFriend").get("success") != null) {
                if (popup != null)
                    popup.closePopup();
                closeAllPopup();
                CustomToast.show(this, response.getMap("addFriend").getString("success"), true);
            }
        }
    }

    public void aAddContactBlackList(CustomMap response) {
        // isBlackList is unboxed directly. The correspondent name fills both the success and the
        // error text.
        if (response.getBoolean("isBlackList")) {
            CustomToast.show(this,
                    getString(R.string.CONTACTS_MODEL_BLACKLIST_SUCCESS,
                            pseudoCorrespondent), true);
            if (popup != null) {
                popup.closePopup();
            }
            closeAllPopup();
        } else {
            CustomToast.show(this,
                    getString(R.string.CONTACTS_MODEL_BLACKLIST_ERROR,
                            pseudoCorrespondent), false);
        }
    }

    @Override
    public void onGetInfo(@NonNull Contact contact) {
        CustomMap map = new CustomMap();
        // Opens the profile screen for the tapped contact, passing only its bimboId.
        map.put("bimboId", contact.getBimboId());
        goToActivity(this, MyProfileActivity.class, map, true);
    }

    @Override
    public void onWrite(@NonNull Contact contact) {

    }

    @Override
    public void onChallenge(@NonNull Contact contact) {
        // Starts loading, then asks for challenge info. actionDefi takes the defiInfo response.
        onLoad();

        model.runThread(MessagerieMessageModel.CALL_GET_DEFI_INFO);
    }

    @Override
    public void onAddBlacklist(@NonNull Contact contact) {
        // correspondent is overwritten with the contact's id before the call starts. Later calls
        // that set correspondent work from this same shared field.
        correspondent = String.valueOf(contact.getBimboId());

        model.runThread(MessagerieMessageModel.CALL_ADD_CONTACT_BLACKLIST);
    }

    @Override
    public void onAddWhitelist(@NonNull Contact contact) {
        correspondent = String.valueOf(contact.getBimboId());

        model.runThread(MessagerieMessageModel.CALL_ADD_CONTACT);
    }

    @Override
    public void onDelete(@NonNull Contact contact) {

    }

    /**
     * Formatted into the DEFI_SUCCESS toasts.
     */
    public Integer stake;

    ListView listView;

    /**
     * Controls whether the input row is shown and how tall the list is. It is true after resume
     * and false for robot conversations.
     */
    public Boolean canReply;

    private EditText mMessageEdit;

    /**
     * Ids of the messages to delete, filled just before each delete call: one id from a bubble, or
     * every shown id from the menu.
     */
    public ArrayList<String> arrayToDelete;

    /**
     * Correspondent id, taken from the intent, from a send response or from a contact action.
     */
    public String correspondent;

    /**
     * Correspondent display name, used in the header, the message dialog and the blacklist toasts.
     */
    public String pseudoCorrespondent;

    public ArrayList<String> arrayToReport;

    /**
     * Escaped text of the last send, set in the send button listener.
     */
    public String content;

    /**
     * True when the last refresh had no message list.
     */
    public Boolean newTalk;

    /**
     * Avatar address from the last refresh, used for the header image and for the contact dialog.
     */
    private String urlAvatar;
}
