/*
 * Builds batched server requests for the forum topic screen and routes the answers back to
 * ForumTopicActivity. Each builder starts a batch, adds named entries and calls sendRequest.
 * Entries written as {'reference':'groupId'} reuse the result of an earlier entry, which is why
 * the user's groupId and lastDateVisit are added first. The search flags, forum id, paging start
 * and limit, and the draft message and title are read from the activity when a batch is built.
 * modelCall picks the builder for a request code, and uiCall hands the response for the same code
 * to displayTopics or actionSendTopic.
 */
package lanvavel.mabimbo.android.old.activities.forum.topic;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ForumTopicModel extends Model{

	/**
	 * Request codes. modelCall and uiCall receive them as int, so these Integer values are unboxed
	 * before each == test.
	 */
	public static Integer CALL_REFRESH_PAGE=1;
	public static Integer CALL_GET_TOPICS=2;
	public static Integer CALL_SEND_TOPIC=3;

	public ForumTopicModel(CustomFragmentActivity pActivity) {
		super();
		this.activity=pActivity;
	}

	@Override
	public CustomMap refreshPage(){

		newRequestBoBa();

		ForumTopicActivity currentActivity=(ForumTopicActivity)activity;

		addRequestWithId("groupId", "getGroupId", "_punuser");
		addRequestWithId("lastDateVisit", "getLastVisit", "_punuser");

		// In search mode an idSearch of zero or less sends null as the third argument, otherwise
		// the number unquoted: start 0, limit 20, idSearch 5 gives
		// {'value':'0'},{'value':'20'},{'value':5}. When neither search nor a positive idForum
		// applies, the batch holds only the two user entries and no listTopics.
		if (currentActivity.isSearch){
		    if (currentActivity.idSearch<=0)
			    addStaticRequestWithId("listTopics", "getNewPostsInfos", "PunSearch", "{'value':'"+currentActivity.start+"'},{'value':'"+currentActivity.limit+"'},{'value':null},{'value':'"+bimbo.getName()+"'},{'reference':'groupId'},{'reference':'lastDateVisit'}");
		    else
			    addStaticRequestWithId("listTopics", "getNewPostsInfos", "PunSearch", "{'value':'"+currentActivity.start+"'},{'value':'"+currentActivity.limit+"'},{'value':"+currentActivity.idSearch+"},{'value':'"+bimbo.getName()+"'},{'reference':'groupId'},{'reference':'lastDateVisit'}");
		    
		} else if (currentActivity.idForum>0) {

            // The group and the forum are each asked canPostTopics, and the forum also returns its
            // topic count and whether the current user moderates it.
            addStaticRequestWithId("pungroup", "getPunGroupById", "PunGroup", "{'reference':'groupId'}");
            addRequestWithId("canPostTopicByGroup", "canPostTopics", "pungroup");

            addStaticRequestWithId("punforum", "getPunForumById", "PunForum", "{'value':'"+currentActivity.idForum+"'},{'reference':'groupId'}");
            addRequestWithId("canPostTopicByForum", "canPostTopics", "punforum");
            addRequestWithId("nbTopics", "countTopics", "punforum");

            addRequestWithId("isModerator", "isModerator", "punforum","{'value':'"+bimbo.getUserId()+"'}");
            addStaticRequestWithId("punforum", "getPunForumById", "PunForum", "{'value':'"+currentActivity.idForum+"'},{'reference':'groupId'}");
            addRequestWithId("listTopics", "getTopicsInfos", "punforum", "{'value':'"+currentActivity.start+"'},{'value':'"+currentActivity.limit+"'}");
          
        }

		return sendRequest();
	}
	
	/**
	 * Builds the same topic list as refreshPage but without the permission, count and moderator
	 * entries, for loading another page.
	 */
	public CustomMap getTopics(){

		newRequestBoBa();
		
		ForumTopicActivity currentActivity=(ForumTopicActivity)activity;
		addRequestWithId("groupId", "getGroupId", "_punuser");
		addRequestWithId("lastDateVisit", "getLastVisit", "_punuser");

        if (currentActivity.isSearch){
            if (currentActivity.idSearch<=0)
                addStaticRequestWithId("listTopics", "getNewPostsInfos", "PunSearch", "{'value':'"+currentActivity.start+"'},{'value':'"+currentActivity.limit+"'},{'value':null},{'value':'"+bimbo.getName()+"'},{'reference':'groupId'},{'reference':'lastDateVisit'}");
            else
                addStaticRequestWithId("listTopics", "getNewPostsInfos", "PunSearch", "{'value':'"+currentActivity.start+"'},{'value':'"+currentActivity.limit+"'},{'value':"+currentActivity.idSearch+"},{'value':'"+bimbo.getName()+"'},{'reference':'groupId'},{'reference':'lastDateVisit'}");
            
        }else if(currentActivity.idForum>0){
		    addStaticRequestWithId("punforum", "getPunForumById", "PunForum", "{'value':'"+currentActivity.idForum+"'},{'reference':'groupId'}");
		    addRequestWithId("listTopics", "getTopicsInfos", "punforum", "{'value':'"+currentActivity.start+"'},{'value':'"+currentActivity.limit+"'}");
		}
		return sendRequest();

	}

	/**
	 * Values here use double quotes, so the message and title pass through escapeJsonValue; the
	 * forum id is sent as a quoted string.
	 */
	public CustomMap sendTopic(Integer pIdForum,String pMessage,String pTitle){

	    newRequest();
	    addRequestWithId("groupId", "getGroupId", "_punuser");
	    addStaticRequestWithId("sendTopic", "register", "PunPost","{\"value\":null,\"id\":\"errors\"},{\"reference\":\"_punuser\"},{\"value\":\""+escapeJsonValue(pMessage)+"\"},{\"value\":\""+escapeJsonValue(pTitle)+"\"},{\"value\":false},{\"value\":\""+pIdForum+"\"},{\"value\":null}");
	    
	    return sendRequest();
	}

	// Escapes user text placed inside a double-quoted request value
	private static String escapeJsonValue(String pValue){
	    if (pValue==null) return null;
	    // Backslashes are doubled before quotes are escaped, so the backslash added in front of
	    // each quote is not doubled again: a"b\c becomes a\"b\\c.
	    return pValue.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	@Override
	public CustomMap modelCall(int pRequest){
		ForumTopicActivity currentActivity=(ForumTopicActivity)activity;
		
		if(pRequest==CALL_REFRESH_PAGE){
			return refreshPage();
		}else if(pRequest==CALL_GET_TOPICS){
			return getTopics();
		}else if(pRequest==CALL_SEND_TOPIC){
		    // The activity must set idForum, message and title before this code is run, since they
		    // are read only at this point.
		    return sendTopic(currentActivity.idForum, currentActivity.message, currentActivity.title);
	    }

		
		// Codes not handled here fall through to the base model.
		return super.modelCall(pRequest);
	}

	@Override
	public void uiCall(int pRequest,CustomMap pResponse){
		// The base handler runs first, before the response reaches the activity.
		super.uiCall(pRequest,pResponse);
		
		ForumTopicActivity currentActivity=(ForumTopicActivity)activity;
		
		if(pRequest==CALL_REFRESH_PAGE){
			currentActivity.displayTopics(pResponse);
		}else if(pRequest==CALL_GET_TOPICS){
		    currentActivity.displayTopics(pResponse);
        }else if(pRequest==CALL_SEND_TOPIC){
            currentActivity.actionSendTopic(pResponse);
        }

	}
}
