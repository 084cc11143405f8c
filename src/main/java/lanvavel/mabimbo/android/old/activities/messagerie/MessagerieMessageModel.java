/*
 * Builds the server request batches for MessagerieMessageActivity. In modelCall, each CALL_
 * constant selects a method that queues requests under string ids and sends them as one batch,
 * reading its inputs from the activity's fields: correspondent, pseudoCorrespondent, content,
 * arrayToReport, arrayToDelete and stake. uiCall then passes the response to the matching activity
 * handler. Several requests name the result of an earlier one by its id, so the order in which
 * they are added matters.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class MessagerieMessageModel extends Model {

    /**
     * Dispatch codes shared by modelCall and uiCall; each must keep a distinct value.
     */
    public static final int CALL_REFRESH_PAGE = 1, CALL_REPORT_MESSAGE = 2, CALL_DELETE_MESSAGE = 3, CALL_SEND_MESSAGE = 4;
    public static final int CALL_ADD_CONTACT = 5, CALL_ADD_CONTACT_BLACKLIST = 6, CALL_GET_DEFI_INFO = 7, CALL_CHALLENGE = 8;

    public MessagerieMessageModel(CustomFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage() {
        MessagerieMessageActivity activity = (MessagerieMessageActivity) this.activity;

        newRequestBoBa();

        // With a correspondent, the profile is loaded first under the id bimbo. The following
        // requests name bimbo as their target, and bimboAvatar refers to userId, so each request
        // has to come after the entry it names.
        if (activity.correspondent != null) {

            addStaticRequestWithId("bimbo", "getBimboById", "Bimbo", "{'value':'" + activity.correspondent + "'}");

            addRequestWithId("userId", "getUserId", "bimbo");

            addRequestWithId("bimboPlayingDay", "getPlayingDays", "bimbo");

            addRequestWithId("bimboBA", "getBA", "bimbo");

            addRequestWithId("bimboLevel", "getLevel", "bimbo");

            addRequestWithId("bimboId", "getId", "bimbo");

            addStaticRequestWithId("bimboName", "getNameById", "Bimbo", "{'value':'" + activity.correspondent + "'}");

            addStaticRequestWithId("bimboAvatar", "getAvatarURL", "User", "{'reference':'userId'}");

        }

        // The talk and mark-as-read requests are queued even without a correspondent; string
        // concatenation then puts the text null in their value.
        addStaticRequestWithId("listMessages", "getTalk", "Messenger",
                "{'reference':'_mabimbo'},{'value':'" + activity.correspondent + "'},{'value':true},{'value':true}");

        addStaticRequestWithId("markAsRead", "markAsRead", "Messenger",
                "{'reference':'_mabimbo'},{'value':'" + activity.correspondent + "'}");

        addRequestWithId("isBanned", "isBanned", "_punuser");

        return sendRequest();
    }

    /**
     * Loads the profile for the given id as bimbo, and getChallengerInfo then refers to it
     * together with _mabimbo.
     */
    public CustomMap getDefiInfo(String id) {
        newRequestBoBa();

        addStaticRequestWithId("bimbo", "getBimboById", "Bimbo", "{'value':'" + id + "'}");
        addStaticRequestWithId("defiInfo", "getChallengerInfo", "Challenge",
                "{'reference':'_mabimbo'},{'reference':'bimbo'}");

        return sendRequest();
    }

    public CustomMap sendMessage(String dest, String content) {
        newRequest();

        // This batch uses double-quoted JSON parameters, with dest and content inserted as given.
        // getBimboIdByName in the same batch returns the recipient's id under bimboId.
        addStaticRequestWithId("sendMessage", "sendMessage", "Messenger",
                "{\"reference\":\"_mabimbo\"},{\"value\":\"" + dest + "\"},{\"value\":\"" + content + "\"}");

        addStaticRequestWithId("bimboId", "getBimboIdByName", "Bimbo", "{'value':'" + dest + "'}");

        return sendRequest();
    }

    public CustomMap reportMessage(String id, ArrayList<String> arrayToReport) {
        newRequest();

        // The result of arrayToArrayString is inserted without surrounding quotes, unlike id.
        String res = arrayToArrayString(arrayToReport);
        addStaticRequestWithId("reportMessage", "reportMessage", "Messenger",
                "{\"value\":\"" + id + "\"},{\"value\":" + res + "}");

        return sendRequest();
    }

    public CustomMap deleteMessage(String id, ArrayList<String> arrayToDelete) {
        newRequest();

        // Same shape as reportMessage: id is quoted and the converted list is inserted bare.
        String res = arrayToArrayString(arrayToDelete);
        addStaticRequestWithId("deleteMessage", "deleteMessage", "Messenger",
                "{\"value\":\"" + id + "\"},{\"value\":" + res + "}");

        return sendRequest();
    }

    public CustomMap mAddContactBlackList(String contactId) {
        newRequest();

        // Both calls take the current bimbo id and then the contact id. contactIsBlock is queued
        // after blockContact, so the one response carries the block result under addBlackList and
        // the status under isBlackList.
        addStaticRequestWithId("addBlackList", "blockContact", "Contact",
                "{'value':'" + bimbo.getId() + "'},{'value':'" + contactId + "'}");

        addStaticRequestWithId("isBlackList", "contactIsBlock", "Contact",
                "{'value':'" + bimbo.getId() + "'},{'value':'" + contactId + "'}");

        return sendRequest();
    }

    public CustomMap mAddContact(String contact) {
        newRequest();

        // Adds by name rather than id; modelCall passes pseudoCorrespondent here.
        addStaticRequestWithId("addFriend", "addContactName", "Contact",
                "{'value':'" + bimbo.getId() + "'},{'value':'" + contact + "'}");

        return sendRequest();
    }

    public CustomMap challenge(String id, Integer betBa) {
        newRequest();

        // betBa is sent in quotes like a string, and a null stake becomes the text null.
        // getStaticError takes no parameters and answers under the id error.
        addStaticRequestWithId("challenge", "challenge", "Challenge",
                "{'reference':'_mabimbo'},{'value':'" + id + "'},{'value':'" + betBa + "'}");
        addStaticRequestWithId("error", "getStaticError", "Challenge");

        return sendRequest();
    }

    @Override
    public CustomMap modelCall(int method) {
        MessagerieMessageActivity activity = (MessagerieMessageActivity) this.activity;

        // The first matching constant wins and anything else goes to Model. Report and delete pass
        // the current user's bimbo id, not the correspondent's. Blacklist, challenge info and
        // challenge use correspondent, while send and add contact use pseudoCorrespondent.
        return method == CALL_REFRESH_PAGE ? refreshPage()
                : (method == CALL_SEND_MESSAGE ? sendMessage(activity.pseudoCorrespondent, activity.content) :
                method == CALL_REPORT_MESSAGE ? reportMessage(String.valueOf(bimbo.getId()), activity.arrayToReport) :
                        method == CALL_DELETE_MESSAGE ? deleteMessage(String.valueOf(bimbo.getId()), activity.arrayToDelete) :
                                method == CALL_ADD_CONTACT ? mAddContact(activity.pseudoCorrespondent) :
                                        method == CALL_ADD_CONTACT_BLACKLIST ? mAddContactBlackList(activity.correspondent) :
                                                (method == CALL_GET_DEFI_INFO ? getDefiInfo(activity.correspondent) :
                                                        method == CALL_CHALLENGE ? challenge(activity.correspondent, activity.stake) :
                                                                super.modelCall(method)));
    }

    @Override
    public void uiCall(int method, CustomMap response) {
        // The base handling runs first; a constant without a branch here gets only that.
        super.uiCall(method, response);

        MessagerieMessageActivity activity = (MessagerieMessageActivity) this.activity;

        if (method == CALL_REFRESH_PAGE) {
            activity.displayMessage(response);
        } else if (method == CALL_REPORT_MESSAGE) {
            activity.actionReport(response);
        } else if (method == CALL_DELETE_MESSAGE) {
            activity.actionDelete(response);
        } else if (method == CALL_SEND_MESSAGE) {
            activity.actionSend(response);
        } else if (method == CALL_ADD_CONTACT_BLACKLIST) {
            activity.aAddContactBlackList(response);
        } else if (method == CALL_ADD_CONTACT) {
            activity.aAddContact(response);
        } else if (method == CALL_GET_DEFI_INFO) {
            activity.actionDefi(response);
        } else if (method == CALL_CHALLENGE) {
            activity.actionChallengeBimbo(response);
        }

    }
}
