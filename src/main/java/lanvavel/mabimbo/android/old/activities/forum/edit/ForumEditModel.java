/*
 * Builds the server requests for the forum edit screen and passes each response back to
 * ForumEditActivity. Each method opens a batch, queues named calls in order, and sends it; later
 * calls use {'reference':...} to point at the result of an earlier id, so groupId is queued before
 * any topic lookup that uses it. modelCall picks the method for a CALL_ id using the ids, message
 * and subject fields of the activity, and uiCall gives the response to the matching action method.
 */
package lanvavel.mabimbo.android.old.activities.forum.edit;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ForumEditModel extends Model {
	/**
	 * Call ids shared by modelCall and uiCall.
	 */
	public static Integer CALL_REFRESH_PAGE = 1;
	public static Integer CALL_SEND_MESSAGE = 2;
	public static Integer CALL_UPDATE_MESSAGE = 3;
	public static Integer CALL_SEND_TOPIC = 4;

	public ForumEditModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public CustomMap refreshPage() {
		ForumEditActivity activity = (ForumEditActivity) this.activity;
		newRequestBoBa();
		addRequestWithId("userId", "getUserId", "_mabimbo");
		addRequestWithId("groupId", "getGroupId", "_punuser");
		// Only quote and update mode load the existing post and topic; new topics and plain
		// replies get just the user and group ids.
		if (activity.type.equals(ForumEditActivity.TYPE_QUOTE_MESSAGE)
				|| activity.type.equals(ForumEditActivity.TYPE_UPDATE_MESSAGE)) {
			addStaticRequestWithId("puntopic", "getPunTopicById", "PunTopic",
					"{'value':'" + activity.idTopic + "'},{'reference':'groupId'}");
			addStaticRequestWithId("punpost", "getPunPostById", "PunPost",
					"{'value':'" + activity.idPost + "'}");
			// These calls act on the punpost and puntopic results above, so they stay after the
			// two lookups.
			addRequestWithId("isFirst", "isFirst", "punpost");
			addRequestWithId("dateCreation", "getDate", "punpost");
			addRequestWithId("title", "getName", "puntopic");
			addRequestWithId("contentQuote", "getContentAsQuote", "punpost");
			// getContent takes true here; displayMessage reads contentEdit in update mode and
			// contentQuote in quote mode.
			addRequestWithId("contentEdit", "getContent", "punpost", "{'value':true}");
			addMethodRequestWithId("time", "time");
		}
		return sendRequest();
	}

	public CustomMap sendMessage(Integer idTopic, String message) {
		newRequest();
		addRequestWithId("groupId", "getGroupId", "_punuser");
		addStaticRequestWithId("puntopic", "getPunTopicById", "PunTopic",
				"{'value':'" + idTopic + "'},{'reference':'groupId'}");
		// The message goes into a double-quoted JSON value as is, which is why the activity
		// escapes quotes and backslashes first. The first argument, with id errors, is what
		// actionSendMessage reads on failure.
		addStaticRequestWithId("sendMessage", "register", "PunPost",
				"{\"value\":null,\"id\":\"errors\"},{\"reference\":\"_punuser\"},{\"value\":\""
						+ message + "\"},{\"reference\":\"puntopic\"},{\"value\":false},{\"value\":null},{\"value\":null}");
		return sendRequest();
	}

	public CustomMap updateMessage(Integer idPost, String message, String subject) {
		newRequest();
		addRequestWithId("groupId", "getGroupId", "_punuser");
		addStaticRequestWithId("punpost", "getPunPostById", "PunPost",
				"{'value':'" + idPost + "'}");
		// A null subject sends JSON null as the last argument; otherwise the new title is quoted,
		// e.g. subject Hi gives {"value":"Hi"}.
		if (subject == null) {
			addRequestWithId("updateMessage", "update", "punpost",
					"{\"value\":null,\"id\":\"errors\"},{\"reference\":\"_punuser\"},{\"value\":\""
							+ message + "\"},{\"value\":false},{\"value\":false},{\"value\":null}");
		} else {
			addRequestWithId("updateMessage", "update", "punpost",
					"{\"value\":null,\"id\":\"errors\"},{\"reference\":\"_punuser\"},{\"value\":\""
							+ message + "\"},{\"value\":false},{\"value\":false},{\"value\":\"" + subject
							+ "\"}");
		}
		return sendRequest();
	}

	public CustomMap sendTopic(Integer idForum, String message, String title) {
		newRequest();
		addRequestWithId("groupId", "getGroupId", "_punuser");
		// The title follows the message here, where sendMessage passes the topic reference
		// instead, and idForum is quoted, e.g. forum 7 becomes {"value":"7"}.
		addStaticRequestWithId("sendTopic", "register", "PunPost",
				"{\"value\":null,\"id\":\"errors\"},{\"reference\":\"_punuser\"},{\"value\":\""
						+ message + "\"},{\"value\":\"" + title + "\"},{\"value\":false},{\"value\":\""
						+ idForum + "\"},{\"value\":null}");
		return sendRequest();
	}

	@Override
	public CustomMap modelCall(int id) {
		ForumEditActivity activity = (ForumEditActivity) this.activity;
		// sendTopic takes activity.subject as the topic title, while updateMessage takes it as an
		// optional new subject.
		return id == CALL_REFRESH_PAGE ? refreshPage() : id == CALL_SEND_MESSAGE ? sendMessage(
				activity.idTopic, activity.message) : id == CALL_SEND_TOPIC ? sendTopic(
				activity.idForum, activity.message, activity.subject) : id == CALL_UPDATE_MESSAGE ? updateMessage(
				activity.idPost, activity.message, activity.subject) : super.modelCall(id);
	}

	@Override
	public void uiCall(int id, CustomMap response) {
		super.uiCall(id, response);
		ForumEditActivity activity = (ForumEditActivity) this.activity;
		if (id == CALL_REFRESH_PAGE) {
			activity.displayMessage(response);
		} else if (id == CALL_SEND_MESSAGE) {
			activity.actionSendMessage(response);
		} else if (id == CALL_SEND_TOPIC) {
			activity.actionSendTopic(response);
		} else if (id == CALL_UPDATE_MESSAGE) {
			activity.actionUpdateMessage(response);
		}
	}
}
