/*
 * Sets up the forum index screen and receives the model's results for it. On each resume it
 * creates a fresh ForumIndexModel, and for a valid session it adds two menu actions: one marks
 * every forum as read and the other opens ForumTopicActivity in search mode. Guests are sent to
 * HomeActivity, and other users get the list and a refresh request. The model then calls
 * displayForums or actionMarkAllAsRead with the response of the matching request.
 */
package lanvavel.mabimbo.android.old.activities.forum.index;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.forum.topic.ForumTopicActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ForumIndexActivity extends CustomFragmentActivity {
    /* ressources */

    private ListView listViewForumIndex;

    /* activity methods */

    @Override
    protected void resume() {
        // The model is rebuilt on every resume, so each return to the screen starts from a new
        // one.
        model = new ForumIndexModel(this);
        layout = R.layout.ui_listview;

        launch(true, true);

        if (checkSession()) {
            addHistory();

            addMenu(R.drawable.picto_mark_all, R.string.FORUM_TAB_BAR_MARK,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        model.runThread(ForumIndexModel.CALL_MARK_AS_READ);
                    }
                }
            );

            addMenu(R.drawable.picto_forum_new, R.string.FORUM_TAB_BAR_NEW,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        CustomMap data = new CustomMap();
                        data.put("isSearch", "true");
                        goToActivity(ForumIndexActivity.this, ForumTopicActivity.class, data, true);
                    }
                }
            );

            // Guests never get the list or the refresh request; they go to HomeActivity with the
            // finalize form open and a forum-specific description.
            if (bimbo.isGuest()) {
                CustomMap data = new CustomMap();
                data.put("openFinalizeForm", true);
                data.put("descriptionFinalize", getString(R.string.FINALIZE_REGISTER_FORUM));
                goToActivity(this, HomeActivity.class, data, true);
            } else {
                listViewForumIndex = (ListView) findViewById(R.id.ui_listView_listView);
                setFabManager(listViewForumIndex);
                listViewForumIndex.setDividerHeight(1);

                applyWhiteFilter(listViewForumIndex, 1);

                // The page data arrives later through ForumIndexModel.uiCall, which passes it to
                // displayForums.
                model.runThread(ForumIndexModel.CALL_REFRESH_PAGE);
            }
        }
    }

    /* callbacks from model */

    public void displayForums(CustomMap response) {
        // A banned user gets a popup with a way back instead of the list.
        if (response.getBoolean("isForumBan")) {
            managePopupGoBack(getString(R.string.MENU_BAN_FORUM));
        } else {
            // A new adapter is built for each response, so every section is rebuilt from that
            // response's listCategory data.
            listViewForumIndex.setAdapter(new ForumIndexAdapter(this, response, this));
            ((BaseAdapter) listViewForumIndex.getAdapter()).notifyDataSetChanged();
        }
    }


    public void actionMarkAllAsRead(CustomMap response) {
        // The toast shows only when markAllAsRead holds a boolean that is true; a missing,
        // non-boolean or false value shows nothing.
        if (U.isBoolean(response.get("markAllAsRead")) == true) {
            if (response.getBoolean("markAllAsRead")) {
                CustomToast.show(this, this.getString(R.string.FORUM_ALL_MARK_SUCCESS), true);
            }
        }
    }

}
