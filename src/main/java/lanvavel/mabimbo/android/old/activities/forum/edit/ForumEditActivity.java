/*
 * Screen for writing a forum post in one of four modes: editing a post, replying, starting a topic
 * or quoting. resume reads the mode and the post, topic and forum ids from the launching intent,
 * then asks ForumEditModel to load the page. displayMessage lays out the subject and content
 * fields from that response and wires the send button. The button stores the escaped subject and
 * message on public fields that the model reads, starts the call for the current mode, and the
 * action methods report the outcome.
 */
package lanvavel.mabimbo.android.old.activities.forum.edit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class ForumEditActivity extends CustomFragmentActivity {
	/**
	 * Mode values passed in the displaySubject extra; type holds one of them and picks both the
	 * layout and the server call.
	 */
	public static Integer TYPE_UPDATE_MESSAGE = 1;
	public static Integer TYPE_SEND_MESSAGE = 2;
	public static Integer TYPE_SEND_TOPIC = 3;
	public static Integer TYPE_QUOTE_MESSAGE = 4;
	/**
	 * Written by the send button and read by ForumEditModel.modelCall, so they are set before the
	 * call is started.
	 */
	public String message;
	public String subject;
	public Integer idPost;
	public Integer idTopic;
	public Integer idForum;
	public Integer type;
	@SuppressWarnings("unused")
	private Boolean haveNavBar;

	@Override
	protected void resume() {
		toolbarButtons = new ArrayList<>();
		model = new ForumEditModel(this);
		layout = R.layout.forum_post_edit;
		launch();
		// Everything below runs only when checkSession() passes.
		if (checkSession()) {
			addHistory();
			// displaySubject must hold a number; a missing or non-numeric extra makes parseInt
			// throw NumberFormatException.
			type = Integer.parseInt(getIntent().getStringExtra("displaySubject"));
			// An extra holding the text "null" is treated like a missing one, leaving the id null.
			if (getIntent().getStringExtra("idPost") != null && !getIntent().getStringExtra("idPost").equals("null")) {
				idPost = Integer.parseInt(getIntent().getStringExtra("idPost"));
			}
			if (getIntent().getStringExtra("idTopic") != null && !getIntent().getStringExtra("idTopic").equals("null")) {
				idTopic = Integer.parseInt(getIntent().getStringExtra("idTopic"));
			}
			if (getIntent().getStringExtra("idForum") != null && !getIntent().getStringExtra("idForum").equals("null")) {
				idForum = Integer.parseInt(getIntent().getStringExtra("idForum"));
			}
			model.runThread(ForumEditModel.CALL_REFRESH_PAGE);
		}
	}

	public void displayMessage(final CustomMap response) {
		EditText editTextSubject = (EditText) findViewById(R.id.forumEdit_editTextSubject);
		EditText editTextContent = (EditText) findViewById(R.id.forumEdit_editTextContent);
		// The subject shows for a new topic or when the loaded post is first in its topic; isFirst
		// is only loaded in quote and update mode, so the null check covers the other modes.
		if (type.equals(TYPE_SEND_TOPIC) || (response.get("isFirst") != null && response.getBoolean("isFirst"))) {
			editTextSubject.setVisibility(View.VISIBLE);
			editTextSubject.setText(response.getString("title"));
		} else {
			editTextSubject.setVisibility(View.GONE);
		}
		// Replies and quotes never show the subject, whatever isFirst says.
		if (type.equals(TYPE_QUOTE_MESSAGE) || type.equals(TYPE_SEND_MESSAGE)) {
			editTextSubject.setVisibility(View.GONE);
		}
		// Quote mode prefills the quoted text and update mode the post's current content; the
		// other modes leave the box untouched.
		if (type.equals(TYPE_QUOTE_MESSAGE)) {
			editTextContent.setText((String) response.getString("contentQuote"));
		} else if (type.equals(TYPE_UPDATE_MESSAGE)) {
			editTextContent.setText((String) response.getString("contentEdit"));
		}
		Button buttonValidate = (Button) findViewById(R.id.forumEdit_buttonSend);
		buttonValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText title = (EditText) findViewById(R.id.forumEdit_editTextSubject);
				EditText content = (EditText) findViewById(R.id.forumEdit_editTextContent);
				// Escape backslashes and quotes so the text stays inside the JSON string value
				if (type.equals(TYPE_SEND_TOPIC) || (response.get("isFirst") != null && response.getBoolean("isFirst"))) {
					// Backslashes are doubled before quotes are escaped; the other order would
					// double the backslash just added. Example: a"b\ becomes a\"b\\.
					subject = title.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
				} else {
					// A null subject makes ForumEditModel.updateMessage send a null title instead
					// of a string.
					subject = null;
				}
				message = content.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
				// Quote replies are sent like plain replies; one call starts for each of the four
				// types.
				if (type.equals(TYPE_SEND_MESSAGE) || type.equals(TYPE_QUOTE_MESSAGE)) {
					model.runThread(ForumEditModel.CALL_SEND_MESSAGE);
				}
				if (type.equals(TYPE_SEND_TOPIC)) {
					model.runThread(ForumEditModel.CALL_SEND_TOPIC);
				}
				if (type.equals(TYPE_UPDATE_MESSAGE)) {
					model.runThread(ForumEditModel.CALL_UPDATE_MESSAGE);
				}
			}
		});

	}

	public void actionSendMessage(CustomMap response) {
		// Only an explicit false counts as failure; the toast shows the first entry under errors,
		// the id the model gives the first argument of register.
		if (U.isBoolean(response.get("sendMessage")) && !response.getBoolean("sendMessage")) {
			CustomToast.show(this, response.getMap("errors").getArray("array").get(0).toString(), false);
		} else {
			// The forumJustSendMessage flag is set only after a successful reply.
			forumJustSendMessage = true;
			managePopupGoBack(getString(R.string.FORUM_EDIT_ADD_MESS_SUCCESS));
		}
	}

	public void actionUpdateMessage(CustomMap response) {
		if (U.isBoolean(response.get("updateMessage")) && !response.getBoolean("updateMessage")) {
			CustomToast.show(this, getString(R.string.FORUM_EDIT_UP_MESS_FAIL), false);
		} else {
			managePopupGoBack(getString(R.string.FORUM_EDIT_UP_MESS_SUCCESS));
		}
	}

	public void actionSendTopic(CustomMap response) {
		if (U.isBoolean(response.get("sendTopic")) && !response.getBoolean("sendTopic")) {
			CustomToast.show(this, getString(R.string.FORUM_EDIT_ADD_TOPIC_FAIL), false);
		} else {
			managePopupGoBack(getString(R.string.FORUM_EDIT_ADD_TOPIC_SUCCESS));
		}
	}
}
