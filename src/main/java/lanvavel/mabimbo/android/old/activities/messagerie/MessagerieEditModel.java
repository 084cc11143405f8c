/*
 * Supplies the server calls behind MessagerieEditActivity. modelCall turns a CALL_ constant into
 * one request batch and sends it, and uiCall then hands the response to displayMessage or
 * actionSubmit. The ids given to each request are the keys the activity reads back from the
 * response.
 */
package lanvavel.mabimbo.android.old.activities.messagerie;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class MessagerieEditModel extends Model {

    public static final int CALL_REFRESH_PAGE = 1;
    public static final int CALL_REPLY = 2;

    public MessagerieEditModel(CustomFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage() {
        newRequestBoBa();

        // The ids listContacts and isBanned are the keys displayMessage reads.
        addStaticRequestWithId("listContacts", "getList", "Contact", "{'value':'" + bimbo.getId() + "'}");

        addRequestWithId("isBanned", "isBanned", "_punuser");

        return sendRequest();
    }

    public CustomMap sendMessage(String dest, String content) {
        newRequest();

        // dest and content sit inside double quotes, so embedded double quotes are escaped first:
        // a"b becomes a\"b.
        addStaticRequestWithId("sendMessage", "sendMessage", "Messager",
                "{'reference':'_bimbo'},{'value':\"" + escapeValue(dest) + "\"},{'value':\"" + escapeValue(content) + "\"}");

        return sendRequest();
    }

    private static String escapeValue(String value) {
        // null is returned unchanged, and string concatenation then writes the text null into the
        // request.
        if (value == null) {
            return null;
        }
        return value.replace("\"", "\\\"");
    }

    @Override
    public CustomMap modelCall(int method) {

        MessagerieEditActivity activity = (MessagerieEditActivity) this.activity;

        // CALL_REPLY reads dest and content from the activity's fields at call time; other
        // constants fall through to Model.
        return method == CALL_REFRESH_PAGE ? refreshPage() :
                method == CALL_REPLY ? sendMessage(activity.dest, activity.content) :
                        super.modelCall(method);
    }

    @Override
    public void uiCall(int method, CustomMap response) {
        // The base handling runs before the response is routed to the activity.
        super.uiCall(method, response);

        MessagerieEditActivity activity = (MessagerieEditActivity) this.activity;

        if (method == CALL_REFRESH_PAGE) {
            activity.displayMessage(response);
        } else if (method == CALL_REPLY) {
            activity.actionSubmit(response);
        }
    }
}
