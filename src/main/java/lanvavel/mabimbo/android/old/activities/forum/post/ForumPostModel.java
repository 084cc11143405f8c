/*
 * Builds and dispatches the forum-post screen's remote requests. Each builder starts a new batch,
 * adds named requests and sends it with sendRequest, returning the response map. Later entries use
 * {'reference':'id'} to point at results of earlier entries in the same batch, so the order of the
 * add calls matters. modelCall maps a CALL_ id to a builder, taking its arguments from the
 * ForumPostActivity's public fields. uiCall then hands the response for that same id to the
 * matching activity method.
 */
package lanvavel.mabimbo.android.old.activities.forum.post;

import lanvavel.mabimbo.android.old.activities.forum.edit.ForumEditActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ForumPostModel extends Model {
	
	/**
	 * modelCall and uiCall both key on these ids; 3 (quote) and 4 (edit) match no branch in
	 * either, so modelCall passes them to super.modelCall and uiCall dispatches nothing after the
	 * super call.
	 */
	public static Integer CALL_REFRESH_PAGE		= 1;
	public static Integer CALL_GET_POST				= 2;
	public static Integer CALL_GET_CONTENT_QUOTE	= 3;
	public static Integer CALL_GET_CONTENT_EDIT	= 4;
	public static Integer CALL_DELETE_POST			= 5;
	public static Integer CALL_SEND_MESSAGE		= 6;
	public static Integer CALL_UPDATE_MESSAGE		= 7;
	public static Integer CALL_SEND_TOPIC		= 8;
	public static Integer CALL_GET_QUOTE_EDIT		= 9;


	public ForumPostModel(CustomFragmentActivity activity) {
		this.activity = activity;
	}

	
	
	@Override
	public CustomMap refreshPage() {
		// The constructor accepts any CustomFragmentActivity, but this cast requires a
		// ForumPostActivity, or a ClassCastException is thrown.
		ForumPostActivity activity = (ForumPostActivity)this.activity;
		
	    newRequestBoBa();

		// Entries are resolved in the order added. For example, pungroup reads groupId from the
		// entry before it, and puntopic combines the literal activity.topicId with the groupId
		// reference.
		addRequestWithId("userId", "getUserId", "_mabimbo");
		addRequestWithId("groupId", "getGroupId", "_punuser");
		addStaticRequestWithId("pungroup", "getPunGroupById", "PunGroup", "{'reference':'groupId'}");
		addRequestWithId("canPostRepliesByGroup", "canPostReplies", "pungroup");
		addRequestWithId("lastDateVisit", "getLastVisit", "_punuser");
		addStaticRequestWithId("puntopic", "getPunTopicById", "PunTopic", "{'value':'" + activity.topicId + "'},{'reference':'groupId'}");
		addRequestWithId("forumId", "getForumId", "puntopic");
		addStaticRequestWithId("punforum", "getPunForumById", "PunForum", "{'reference':'forumId'},{'reference':'groupId'}");
		addRequestWithId("canPostRepliesByForum", "canPostReplies", "punforum");
		// The user id is read from bimbo when the batch is built and sent as a literal value, not
		// as a reference.
		addRequestWithId("isModerator", "isModerator", "punforum", "{'value':'" + this.bimbo.getUserId() + "'}");
		addRequestWithId("isClosed", "isClosed", "puntopic");
		addRequestWithId("lastMessageId", "getLastMessageId", "puntopic");
		// Page size and offset come from the activity: with start 40 and limit 20, listPosts asks
		// for 20 posts from offset 40, and lastPageNum is computed with the same size 20.
		addRequestWithId("lastPageNum", "getPageOf", "puntopic", "{'reference':'lastMessageId'},{'value':'" + activity.limit + "'}");
		addRequestWithId("listPosts", "getPostsInfos", "puntopic", "{'value':'" + activity.start + "'},{'value':'" + activity.limit + "'}");

		return sendRequest();
	}
	
	
	
	/**
	 * Same topic lookup and post listing as refreshPage, but without the group, forum, moderator
	 * or closed-state entries, so the response carries none of those keys.
	 */
	public CustomMap getPosts(Integer start, Integer limit, Integer idTopic) {
		newRequestBoBa();
	
		addRequestWithId("userId", "getUserId", "_mabimbo");
		addRequestWithId("groupId", "getGroupId", "_punuser");
		addRequestWithId("lastDateVisit", "getLastVisit", "_punuser");
		addStaticRequestWithId("puntopic", "getPunTopicById", "PunTopic", "{'value':'" + idTopic + "'},{'reference':'groupId'}");
		addRequestWithId("lastMessageId", "getLastMessageId", "puntopic");
		addRequestWithId("lastPageNum", "getPageOf", "puntopic", "{'reference':'lastMessageId'},{'value':'" + limit + "'}");
		addRequestWithId("listPosts", "getPostsInfos", "puntopic", "{'value':'" + start + "'},{'value':'" + limit + "'}");

		return sendRequest();
	}
	
	
	
	public CustomMap deletePost(Integer idPost) {
		newRequest();
		// Looks up the post by id and then calls delete on it; uiCall passes the response, which
		// holds the result under "deletePost", to actionDeletePost.
		addStaticRequestWithId("punpost", "getPunPostById", "PunPost", "{'value':'" + idPost + "'}");
		addRequestWithId("deletePost", "delete", "punpost");

		return sendRequest();
	}

	
	
	public CustomMap sendMessage(Integer idTopic, String message) {
		newRequest();
		
		addRequestWithId("groupId", "getGroupId", "_punuser");
		addStaticRequestWithId("puntopic", "getPunTopicById", "PunTopic", "{'value':'" + idTopic + "'},{'reference':'groupId'}");
		// message is placed between double quotes without escaping, so callers must already escape
		// backslashes and quotes. The reply carries the result under "sendMessage".
		addStaticRequestWithId("sendMessage", "register", "PunPost", 
				"{\"value\":null,\"id\":\"errors\"},"
				+ "{\"reference\":\"_punuser\"},"
				+ "{\"value\":\"" + message + "\"},"
				+ "{\"reference\":\"puntopic\"},"
				+ "{\"value\":false},"
				+ "{\"value\":null},"
				+ "{\"value\":null}");
		
		return sendRequest();
	}

	
	
	public CustomMap updateMessage(Integer idPost, String message, String subject) {
		newRequest();

		addRequestWithId("groupId", "getGroupId", "_punuser");
		addStaticRequestWithId("punpost", "getPunPostById", "PunPost", "{'value':'" + idPost + "'}");
		// A null subject sends JSON null as the last argument. Otherwise it is quoted, e.g.
		// subject Hi becomes {"value":"Hi"}.
		if (subject == null) {
			addRequestWithId("updateMessage", "update", "punpost", 
					"{\"value\":null,\"id\":\"errors\"},"
					+ "{\"reference\":\"_punuser\"},"
					+ "{\"value\":\"" + message + "\"},"
					+ "{\"value\":false},"
					+ "{\"value\":false},"
					+ "{\"value\":null}");
		} else {
			addRequestWithId("updateMessage", "update", "punpost", 
					"{\"value\":null,\"id\":\"errors\"},"
					+ "{\"reference\":\"_punuser\"},"
					+ "{\"value\":\"" + message + "\"},"
					+ "{\"value\":false},"
					+ "{\"value\":false},"
					+ "{\"value\":\"" + subject + "\"}");
		}

		
		return sendRequest();
	}

	
	
	public CustomMap sendTopic(Integer idForum, String message, String title) {
		newRequest();
		
		addRequestWithId("groupId", "getGroupId", "_punuser");
		// Unlike sendMessage, no topic is looked up. The title takes the fourth argument slot, and
		// idForum is sent as a quoted string value.
		addStaticRequestWithId("sendTopic", "register", "PunPost", 
				"{\"value\":null,\"id\":\"errors\"},"
						+ "{\"reference\":\"_punuser\"},"
						+ "{\"value\":\"" + message + "\"},"
						+ "{\"value\":\"" + title + "\"},"
						+ "{\"value\":false},"
						+ "{\"value\":\"" + idForum + "\"},"
						+ "{\"value\":null}");
		
		return sendRequest();
	}
	
	
	
	public CustomMap getQuoteEdit() {
		ForumPostActivity activity = (ForumPostActivity)this.activity;
	    newRequestBoBa();

		addRequestWithId("userId", "getUserId", "_mabimbo");
		addRequestWithId("groupId", "getGroupId", "_punuser");
		// For any other type only userId and groupId are requested, so none of the post, quote or
		// edit keys appear in the response.
		if (activity.type.equals(ForumEditActivity.TYPE_QUOTE_MESSAGE) || activity.type.equals(ForumEditActivity.TYPE_UPDATE_MESSAGE)) {
			addStaticRequestWithId("puntopic", "getPunTopicById", "PunTopic", "{'value':'" + activity.topicId + "'},{'reference':'groupId'}");
			addStaticRequestWithId("punpost", "getPunPostById", "PunPost", "{'value':'" + activity.postId + "'}");
			addRequestWithId("isFirst", "isFirst", "punpost");
			addRequestWithId("dateCreation", "getDate", "punpost");
			addRequestWithId("title", "getName", "puntopic");
			addRequestWithId("contentQuote", "getContentAsQuote", "punpost");
			addRequestWithId("contentEdit", "getContent", "punpost", "{'value':true}");
			// time is requested with no target object, unlike the entries above, which call
			// methods on puntopic or punpost.
			addMethodRequestWithId("time", "time");
		}

		return sendRequest();
	}
	
	

	@Override
	public CustomMap modelCall(int id) {
		ForumPostActivity activity = ((ForumPostActivity)this.activity);
		// The first matching id wins; an id that matches none of these falls back to
		// super.modelCall.
		return id == CALL_REFRESH_PAGE ? refreshPage() :
			id == CALL_GET_POST ? getPosts(activity.start, activity.limit, activity.topicId) :
			id == CALL_DELETE_POST ? deletePost(activity.postId) :
			id == CALL_SEND_MESSAGE ? sendMessage(activity.topicId, activity.message) :
			id == CALL_SEND_TOPIC ? sendTopic(activity.idForum, activity.message, activity.subject) :
			id == CALL_UPDATE_MESSAGE ? updateMessage(activity.postId, activity.message, activity.subject) :
			id == CALL_GET_QUOTE_EDIT ? getQuoteEdit() :
			super.modelCall(id);
	}

	

	@Override
	public void uiCall(int id, CustomMap response) {
		// The super call runs before the dispatch. Both refresh and get-post responses go to
		// displayPosts.
		super.uiCall(id, response);
		
		ForumPostActivity activity = ((ForumPostActivity)this.activity);
		if (id == CALL_REFRESH_PAGE)
			activity.displayPosts(response);
		else if (id == CALL_GET_POST)
			activity.displayPosts(response);
		else if (id == CALL_DELETE_POST)
			activity.actionDeletePost(response);
		else if (id == CALL_SEND_MESSAGE)
			activity.actionSendMessage(response);
		else if (id == CALL_SEND_TOPIC)
			activity.actionSendTopic(response);
		else if (id == CALL_UPDATE_MESSAGE)
			activity.actionUpdateMessage(response);
		else if (id == CALL_GET_QUOTE_EDIT)
			activity.displayEditQuote(response);
	}
}
