/*
 * Defines the two requests behind the forum index screen and routes their results back to
 * ForumIndexActivity. refreshPage asks in one batch for the ban flag, group id, category list and
 * last visit, under the keys that the activity and adapter read. markAllAsRead sends a single
 * request. modelCall maps a call id to the request that produces its response, and uiCall passes
 * that response to the matching activity callback after the superclass has handled it.
 */
package lanvavel.mabimbo.android.old.activities.forum.index;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ForumIndexModel extends Model {
    /**
     * Ids passed to runThread and compared again in modelCall and uiCall; other ids fall through
     * to Model.
     */
    public static Integer CALL_REFRESH_PAGE = 1;
    public static Integer CALL_MARK_AS_READ = 2;

    /* constructors */

    public ForumIndexModel(CustomFragmentActivity activity) {
        this.activity = activity;
    }

    /* model controller methods */

    @Override
    public CustomMap refreshPage() {
        newRequestBoBa();
        addRequestWithId("isForumBan", "isBanned", "_punuser");
        addRequestWithId("groupId", "getGroupId", "_punuser");
        // The category request names this batch's groupId entry as its reference; its result
        // becomes listCategory, which the adapter reads.
        addStaticRequestWithId("listCategory", "getCategoriesInfos", "PunCategory", "{'reference':'groupId'}");
        addRequestWithId("lastDateVisit", "getLastVisit", "_punuser");
        return sendRequest();
    }

    public CustomMap markAllAsRead() {
        newRequest();
        addRequestWithId("markAllAsRead", "markAllAsRead", "_punuser");
        return sendRequest();
    }

    /* model methods */

    @Override
    public CustomMap modelCall(int callbackId) {
        CustomMap response = null;

        if (callbackId == CALL_REFRESH_PAGE) {
            response = refreshPage();
        } else if (callbackId == CALL_MARK_AS_READ) {
            response = markAllAsRead();
        } else {
            response = super.modelCall(callbackId);
        }

        return response;
    }

    @Override
    public void uiCall(int callbackId, CustomMap response) {
        // The superclass gets the response first, for every id, before the forum-specific
        // callback.
        super.uiCall(callbackId, response);
        ForumIndexActivity activity = (ForumIndexActivity) this.activity;

        if (callbackId == CALL_REFRESH_PAGE) {
            activity.displayForums(response);
        } else if (callbackId == CALL_MARK_AS_READ) {
            activity.actionMarkAllAsRead(response);
        }
    }
}
