/*
 * Shows one forum topic as a paged list of posts, with a "previous" header and a "next" footer,
 * and opens popups to write, quote or edit posts. Paging depends on start (offset of the first
 * post shown), limit (page size), nbLoad (posts on the current page) and nbPost (estimated total).
 * The click handlers adjust start and ask the model for CALL_GET_POST, and displayPosts rebuilds
 * the list from a posts response. The permission fields are filled once from the first posts
 * response and read by ForumPostAdapter, which also registers each WebView it makes so
 * clearWebviews can destroy them.
 */
package lanvavel.mabimbo.android.old.activities.forum.post;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class ForumPostActivity extends CustomFragmentActivity {

	/**
	 * Values for type, which selects the popup title, which fields show and which model call the
	 * send button runs.
	 */
	public static Integer TYPE_UPDATE_MESSAGE = 1;
	public static Integer TYPE_SEND_MESSAGE = 2;
	public static Integer TYPE_SEND_TOPIC = 3;
	public static Integer TYPE_QUOTE_MESSAGE = 4;
	/**
	 * Values for press, which records the last paging button clicked so displayPosts can choose
	 * where to scroll.
	 */
	public static Integer PREVIOUS = 1;
	public static Integer NEXT = 2;

	private View previous;
	private View next;
	public Integer idForum;
	public ListView listViewForumPost;
	private Integer press = NEXT;
	public Integer topicId;
	public Integer type;
	public String subject;
	public String message;
	public Integer postId;
	public Integer lastPosition;
	public Integer start = 0;
	public Integer limit = 10;
	/**
	 * footerHeaderAdd becomes true once the menus, header and footer exist, so later resumes only
	 * make a new model and do not add the views twice.
	 */
	public Boolean footerHeaderAdd = false;
	public Boolean adapterHeaderAdd = false;
	public Integer userId = null;
	/**
	 * These stay null until the first posts response, and displayPosts copies each one only while
	 * it is still null, so later pages never overwrite them.
	 */
	public Boolean isClosed = null;
	public Boolean isModerator = null;
	public Boolean canPostRepliesByForum = null;
	public Boolean canPostRepliesByGroup = null;
	public Integer groupId = null;
	/**
	 * sens true means ascending order from offset 0. changeSens marks a pending toggle that
	 * displayPosts uses to pick the scroll position.
	 */
	private Boolean sens = true;
	private Boolean changeSens = false;
	/**
	 * nbPost is lastPageNum times limit, a page-rounded total. nbLoad is the number of posts
	 * actually loaded on the page.
	 */
	private Integer nbPost = 0;
	private Integer nbLoad = 0;
	private BaseAdapter adapter;
	private String titleName;
	ArrayList<WebView> webviews;

	@Override
	public void resume() {
		// Each resume goes back to the first page.
		start = 0;
		// The "topicId" extra must be a numeric string, because Integer.parseInt throws
		// NumberFormatException on null or on text that is not a number.
		topicId = Integer.parseInt(getIntent().getStringExtra("topicId"));

		webviews = new ArrayList<WebView>();

		if(!footerHeaderAdd){
			model = new ForumPostModel(this);
			this.layout = R.layout.forum_topic;
			this.launch(true, true);
			// On a failed session check this returns before the views exist, and footerHeaderAdd
			// stays false, so the next resume tries the setup again.
			if(!checkSession()) return;

			addMenu(R.drawable.picto_write, R.string.FORUM_TAB_BAR_NEW_MESS, new View.OnClickListener() {
				@Override public void onClick(View v) {
					type = TYPE_SEND_MESSAGE;
					// type is set before the model call so displayEditQuote shows the reply title
					// and hides the subject field.
					ForumPostActivity.this.model.runThread(ForumPostModel.CALL_GET_QUOTE_EDIT);
					drawerLayout.closeDrawers();
				}
			});

			addMenu(R.drawable.picto_down, R.string.FORUM_TAB_BAR_TRI_DESC, new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The label is switched before changeSens flips sens, so it names the order a
					// further click would apply.
					if(sens){
						updateMenu(0, R.drawable.picto_up, R.string.FORUM_TAB_BAR_TRI_ASC);
					}
					else{
						updateMenu(0, R.drawable.picto_down, R.string.FORUM_TAB_BAR_TRI_DESC);
					}
					changeSens();
					drawerLayout.closeDrawers();
				}
			});

			if(getIntent().getStringExtra("title") != null)
				titleName = getIntent().getStringExtra("title");

			Typeface tf = U.getFontPacifico(this);

			if (titleName != null) {
				TextView textViewTitle = (TextView)findViewById(R.id.forum_title);
				// The title size is 4.5% of the activity width in pixels, so a width of 1080 gives
				// 48.6 px.
				textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100);
				textViewTitle.setTypeface(tf);
				textViewTitle.setText(titleName);
			}

			previous = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_listview_previous, null, false);
			next = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_listview_next, null, false);
			previous.setBackgroundColor(Color.WHITE);
			next.setBackgroundColor(Color.WHITE);
			listViewForumPost = (ListView) findViewById(R.id.forum_listView);
			// Adding the header and footer before any adapter is set means getAdapter later
			// returns a HeaderViewListAdapter, which displayPosts casts to.
			listViewForumPost.addFooterView(next);
			listViewForumPost.addHeaderView(previous);


			applyWhiteFilter(listViewForumPost,1);
			footerHeaderAdd = true;
		}
		else
			model = new ForumPostModel(this);

		activityView.setBackgroundColor(Color.WHITE);

		addHistory();

		next.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				press = NEXT;
				// Next moves forward by the number of posts actually loaded: start 10 with 10
				// loaded becomes 20.
				start = start + nbLoad;
				model.runThread(ForumPostModel.CALL_GET_POST);
			}
		});

		previous.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				press = PREVIOUS;
				// Previous steps back a full page and is clamped: start 5 gives -5, which becomes
				// 0.
				start = start - limit;
				if(start<0) start = 0;
				model.runThread(ForumPostModel.CALL_GET_POST);
			}
		});
		model.runThread(ForumPostModel.CALL_REFRESH_PAGE);
	}

	/**
	 * Toggles between ascending order from the first page and descending order from the last page,
	 * then requests posts. The changeSens flag stays set until displayPosts uses it.
	 */
	public void changeSens() {
		changeSens = true;
		if (sens) {
			// Jumps to the last page and needs nbPost from a previous displayPosts. With nbPost 30
			// and limit 10, start is 20 (start is an offset); a negative result is clamped to 0.
			start = nbPost - limit;

			if(start<0) start = 0;
			sens = false;
		}
		else {
			start = 0;
			sens = true;
		}
		model.runThread(ForumPostModel.CALL_GET_POST);
	}

	/**
	 * Builds the edit popup from the model's response: field 0 holds the subject and field 1 the
	 * message body. The response may supply "title", "isFirst", "contentQuote" and "contentEdit".
	 */
	public void displayEditQuote(final CustomMap response) {

		String title = "";

		if (type.equals(TYPE_QUOTE_MESSAGE))
			title = getString(R.string.FORUM_EDIT_RESPONSE);
		else if (type.equals(TYPE_SEND_MESSAGE))
			title = getString(R.string.FORUM_EDIT_RESPONSE);
		else if (type.equals(TYPE_SEND_TOPIC))
			title = getString(R.string.FORUM_NEW_TOPIC);
		else if (type.equals(TYPE_UPDATE_MESSAGE))
			title = getString(R.string.FORUM_UPDATE_RESPONSE);

		popup = new CustomPopup(ForumPostActivity.this, title, null);

		popup.addEditText(getString(R.string.FORUM_EDIT_OBJET));
		popup.addEditText(getString(R.string.FORUM_PLACEHOLDER));
		popup.addButton(getString(R.string.ENVOYER), null);

		popup.show();

		// The cast applies before the integer arithmetic, so a width of 1080 gives 1080*2/100 = 21
		// px of padding.
		int padding = (int) activityWidth * 2 / 100;

		popup.getEditText(1).setBackgroundResource(R.drawable.popup_products_bg);
		popup.getEditText(1).setSingleLine(false);
		popup.getEditText(1).setGravity(Gravity.TOP);
		popup.getEditText(1).setPadding(padding, padding, padding, padding);

		V v = new V();
		v.setSize(-1f, activityWidth * 40f / 100);
		v.setMarginLeft(activityWidth * 8f / 100);
		v.setMarginRight(activityWidth * 8f / 100);
		v.set(popup.getEditText(1));

		// The subject field shows for a new topic, or when the response marks the post as the
		// topic's first post, and is then prefilled with the topic title.
		if (type.equals(TYPE_SEND_TOPIC) || (response.get("isFirst") != null && response.getBoolean("isFirst"))) {
			popup.getEditText(0).setVisibility(View.VISIBLE);
			popup.getEditText(0).setText(response.getString("title"));
		}
		else
			popup.getEditText(0).setVisibility(View.GONE);



		// Replies and quotes always hide the subject field, even when isFirst is true.
		if (type.equals(TYPE_QUOTE_MESSAGE) || type.equals(TYPE_SEND_MESSAGE))
			popup.getEditText(0).setVisibility(View.GONE);

		if (type.equals(TYPE_QUOTE_MESSAGE))
			popup.getEditText(1).setText(response.getString("contentQuote"));
		else if (type.equals(TYPE_UPDATE_MESSAGE))
			popup.getEditText(1).setText(response.getString("contentEdit"));

		// On send, each double quote in the text is escaped with a backslash, and the model call
		// that runs depends on type. subject is null whenever the subject field does not apply.
		popup.getButton(0).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				message = popup.getEditText(0).getText().toString().replace("\"","\\\"");
				if (type.equals(TYPE_SEND_TOPIC) || (response.get("isFirst") != null && response.getBoolean("isFirst")))
					subject = popup.getEditText(0).getText().toString().replace("\"","\\\"");
				else
					subject = null;
				forumJustSendMessage = true;
				// The message body comes from field 1.
				message = popup.getEditText(1).getText().toString().replace("\"","\\\"");
				if (type.equals(TYPE_SEND_MESSAGE) || type.equals(TYPE_QUOTE_MESSAGE))
					model.runThread(ForumPostModel.CALL_SEND_MESSAGE);
				if (type.equals(TYPE_SEND_TOPIC))
					model.runThread(ForumPostModel.CALL_SEND_TOPIC);
				if (type.equals(TYPE_UPDATE_MESSAGE))
					model.runThread(ForumPostModel.CALL_UPDATE_MESSAGE);
			}
		});
	}

	/**
	 * A response without "listPosts" leaves the screen. A "listPosts" map without "array" changes
	 * nothing.
	 */
	public void displayPosts(CustomMap response) {
		if(response.get("listPosts")==null)
			goBack();
		else if(response.getMap("listPosts").getArrayOfCustomMap("array") != null) {
			// For example, lastPageNum 3 with limit 10 gives nbPost 30.
			nbPost = response.getInteger("lastPageNum") * limit;
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
			if(userId==null)
				userId = response.getInteger("userId");
			if(isClosed == null)
				isClosed = response.getBoolean("isClosed");
			if(isModerator == null)
				isModerator = response.getBoolean("isModerator");
			if(groupId == null)
				groupId = response.getInteger("groupId");
			if(canPostRepliesByForum == null)
				canPostRepliesByForum = response.getBoolean("canPostRepliesByForum");
			if(canPostRepliesByGroup == null)
				canPostRepliesByGroup = response.getBoolean("canPostRepliesByGroup");
			// The previous page's WebViews are destroyed before the new adapter creates rows with
			// new ones.
			clearWebviews();
			// For a closed topic, or a forum that forbids replies, the menu entry at index 1 is
			// removed. The size check keeps later pages from removing another entry.
			if((isClosed||!canPostRepliesByForum) && menuList.size() > 1) {
				removeMenu(1);
			}

			listViewForumPost.setAdapter(new ForumPostAdapter(this, response.getMap("listPosts").getArrayOfCustomMap("array"), this));
			nbLoad = response.getMap("listPosts").getArrayOfCustomMap("array").size();

			// Previous hides on the first page. Next hides once the page reaches the estimated
			// end: start 20, limit 10 and nbPost 30 hide it.
			if (start == 0) {
				previous.setVisibility(View.GONE);
			}

			if (start + limit >= nbPost) {
				next.setVisibility(View.GONE);
			}

			if(!adapterHeaderAdd){
				HeaderViewListAdapter hlva = (HeaderViewListAdapter)listViewForumPost.getAdapter();
				adapter = (BaseAdapter)hlva.getWrappedAdapter();
				adapterHeaderAdd = true;
			}
			adapter.notifyDataSetChanged();

			// The header takes position 0, so setSelection(limit) lands on the last post of a full
			// page. This applies after Previous and after switching to descending order.
			if(press.equals(PREVIOUS)){
				listViewForumPost.setSelection(limit);
			}
			else{
				listViewForumPost.setSelection(0);
			}
			if(changeSens && !sens){
				changeSens = false;
				listViewForumPost.setSelection(limit);
			}
			// lastPosition, set by the adapter's edit and quote buttons, overrides the earlier
			// selections and is used only once.
			if(lastPosition!=null){
				listViewForumPost.setSelection(lastPosition);
				lastPosition = null;
			}
		}
	}

	/**
	 * Empties each tracked WebView's parent row, clears and destroys the WebView, then forgets all
	 * of them. The parent must be a LinearLayout, which is the row the adapter attaches it to.
	 */
	private void clearWebviews() {
		for (WebView w : webviews) {
			final LinearLayout parent = (LinearLayout) w.getParent();
			parent.removeAllViews();
			w.clearHistory();
			w.clearCache(true);
			// Below API 18 clearView blanks the page; from API 18 on, the WebView loads
			// about:blank instead.
			if (Build.VERSION.SDK_INT < 18) {
				w.clearView();
			} else {
				w.loadUrl("about:blank");
			}
			w.freeMemory();
			w.destroy();
		}
		webviews.clear();
	}



	public void actionDeletePost(CustomMap response) {
		// Only an explicit boolean false counts as a failure. A missing or non-boolean value is
		// treated as success, and the page reloads either way.
		if (U.isBoolean(response.get("deletePost")) && !response.getBoolean("deletePost")) {
			CustomToast.show(this, getString(R.string.FORUM_POST_DELETE_FAIL), false);
			this.popup.closePopup();
		}
		else
			CustomToast.show(this, getString(R.string.FORUM_POST_DELETE_SUCCESS), true);
		model.runThread(ForumPostModel.CALL_REFRESH_PAGE);
	}

	public void actionSendMessage(CustomMap response) {
		if (U.isBoolean(response.get("sendMessage")) && !response.getBoolean("sendMessage"))
			CustomToast.show(this, response.getMap("errors").getArray("array").get(0).toString(), false);
		else {
			CustomToast.show(this, getString(R.string.FORUM_EDIT_ADD_MESS_SUCCESS), true);
			forumJustSendMessage = true;
			this.popup.closePopup();
			// Forcing sens true makes changeSens reverse the order and jump to the last page,
			// where the new post appears. Counting it first shifts start: nbPost 30 becomes 31,
			// start 21.
			sens = true;
			nbPost = nbPost+1;
			changeSens();
		}
	}

	/**
	 * On success the current page reloads with the same start, and lastPosition restores the
	 * scroll position.
	 */
	public void actionUpdateMessage(CustomMap response) {
		if (U.isBoolean(response.get("updateMessage")) && !response.getBoolean("updateMessage"))
			CustomToast.show(this, getString(R.string.FORUM_EDIT_UP_MESS_FAIL), false);
		else {
			CustomToast.show(this, getString(R.string.FORUM_EDIT_UP_MESS_SUCCESS), true);
			this.popup.closePopup();
			model.runThread(ForumPostModel.CALL_GET_POST);
		}
	}

	public void actionSendTopic(CustomMap response) {
		if (U.isBoolean(response.get("sendTopic")) && !response.getBoolean("sendTopic"))
			CustomToast.show(this, getString(R.string.FORUM_EDIT_ADD_TOPIC_FAIL), false);
		else {
			// A new topic only shows a toast and closes the popup; the list is not reloaded.
			CustomToast.show(this, getString(R.string.FORUM_EDIT_ADD_TOPIC_SUCCESS), true);
			this.popup.closePopup();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebViews are destroyed before the activity itself is torn down.
		clearWebviews();
		super.onDestroy();
	}
}
