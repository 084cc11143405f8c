/*
 * Serves the message list screen, MessagerieActivity. modelCall turns a CALL_ constant into one
 * request batch built from the activity's paging, deletion and compose fields. uiCall passes the
 * response to the matching display or action method; two of these are static on the activity and
 * receive it as an argument. refreshPage and getMessages queue the same list and unread-count
 * requests, so displayMessagerie shows both.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class MessagerieModel extends Model {

    public static final int CALL_REFRESH_PAGE = 1, CALL_GET_MESSAGES = 2, CALL_DELETE_MESSAGE = 3, CALL_NEW_MESSAGE = 4, CALL_SEND_MESSAGE = 5;

    public MessagerieModel(CustomFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage() {
        MessagerieActivity activity = (MessagerieActivity) this.activity;

        newRequestBoBa();

        // start and limit page through the conversations, and both are sent as quoted strings.
        addStaticRequestWithId("listMessages", "getTalkList", "Messenger",
                "{'reference':'_mabimbo'},{'value':'" + activity.start + "'},{'value':'" + activity.limit + "'}");

        addStaticRequestWithId("nbMessagesNotRead", "getCountNotReadMessage", "Messenger",
                "{'value':'" + bimbo.getId() + "'}");

        // Only the full refresh checks the ban; getMessages leaves it out.
        addRequestWithId("isBanned", "isBanned", "_punuser");

        return sendRequest();
    }

    public CustomMap getMessages(Integer start, Integer limit) {
        newRequestBoBa();

        addStaticRequestWithId("listMessages", "getTalkList", "Messenger",
                "{'reference':'_mabimbo'},{'value':'" + start + "'},{'value':'" + limit + "'}");

        addStaticRequestWithId("nbMessagesNotRead", "getCountNotReadMessage", "Messenger",
                "{'value':'" + bimbo.getId() + "'}");

        return sendRequest();
    }

    public CustomMap deleteMessages(String listMessagesToDelete) {
        newRequest();

        // The whole selection travels as one quoted string after the user's bimbo id, in whatever
        // format the activity puts into listMessagesToDelete.
        addStaticRequestWithId("deleteMessage", "deleteMessage", "Messager",
                "{'value':'" + bimbo.getId() + "'},{'value':'" + listMessagesToDelete + "'}");

        return sendRequest();
    }

    public CustomMap newMessage() {
        newRequest();

        // Contacts are fetched through the _mabimbo reference here, not by an explicit bimbo id.
        addStaticRequestWithId("listContacts", "getList", "Contact", "{'reference':'_mabimbo'}");

        addRequestWithId("isBanned", "isBanned", "_punuser");

        return sendRequest();
    }

    public CustomMap sendMessage(String pseudoCorrespondent, String message) {
        newRequest();

        // This parameter sits in single quotes, so after double quotes are escaped, single quotes
        // are swapped for the |*quote*| marker: O'Hara"s becomes O|*quote*|Hara\"s. The
        // sendMessage parameters below are double-quoted and keep their single quotes.
        addStaticRequestWithId("bimboId", "getBimboIdByName", "Bimbo", "{'value':'" + escapeQuoted(pseudoCorrespondent).replace("'", "|*quote*|") + "'}");

        addStaticRequestWithId("sendMessage", "sendMessage", "Messenger",
                "{\"reference\":\"_mabimbo\"},{\"value\":\"" + escapeQuoted(pseudoCorrespondent) + "\"},{\"value\":\"" + escapeQuoted(message) + "\"}");

        return sendRequest();
    }

    private static String escapeQuoted(String value) {
        // String.valueOf turns null into the text null instead of throwing, so a missing pseudo or
        // message is sent as that word.
        return String.valueOf(value).replace("\"", "\\\"");
    }

    @Override
    public CustomMap modelCall(int method) {
        MessagerieActivity activity = (MessagerieActivity) this.activity;

        return method == CALL_REFRESH_PAGE ? refreshPage() :
                method == CALL_GET_MESSAGES ? getMessages(activity.start, activity.limit) :
                        method == CALL_DELETE_MESSAGE ? deleteMessages(activity.listMessagesToDelete) :
                                method == CALL_NEW_MESSAGE ? newMessage() :
                                        method == CALL_SEND_MESSAGE ? sendMessage(activity.correspondentPseudo, activity.correspondentContent) :
                                                super.modelCall(method);
    }

    @Override
    public void uiCall(int method, CustomMap response) {
        super.uiCall(method, response);

        MessagerieActivity activity = (MessagerieActivity) this.activity;

        // Paged reloads reuse displayMessagerie, since both responses carry listMessages and
        // nbMessagesNotRead.
        if (method == CALL_REFRESH_PAGE) {
            activity.displayMessagerie(response);
        } else if (method == CALL_GET_MESSAGES) {
            activity.displayMessagerie(response);
        } else if (method == CALL_DELETE_MESSAGE) {
            activity.actionDeleteMessages(response);
        } else if (method == CALL_NEW_MESSAGE) {
            MessagerieActivity.displayNewMessage(response, activity);
        } else if (method == CALL_SEND_MESSAGE) {
            MessagerieActivity.actionSendMessage(response, activity);
        }
    }
}
