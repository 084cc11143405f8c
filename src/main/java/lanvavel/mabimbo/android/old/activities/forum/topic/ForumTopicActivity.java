/*
 * Shows a paged list of forum topics, or of search results, and lets the user post a new topic
 * from a popup. resume sets up the model, reads the intent extras, adds a loading footer to the
 * list and starts CALL_REFRESH_PAGE. Responses come back to displayTopics, which replaces or
 * extends the list, caches the permission flags once and installs a scroll listener. When the last
 * row is reached, that listener requests the next page through CALL_GET_TOPICS. start, loadingMore
 * and endLoading are the paging state shared between these steps.
 */
package lanvavel.mabimbo.android.old.activities.forum.topic;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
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

public class ForumTopicActivity extends CustomFragmentActivity {
	private ListView			listViewForumTopic;
	private View				listViewLoading;
	/**
	 * Topics loaded so far. It is replaced on a first page and extended when loadingMore is set.
	 */
	private ArrayList<CustomMap>	arrayTopics;
	public String		title;
	public String		titleName;
	public String		message;
	public Boolean		isSearch		= false;
	public Long			idSearch		= 0L;
	/**
	 * Offset for the next request. It advances by the number of topics each response returns.
	 */
	public Integer		start			= 0;
	public Integer		limit			= 20;
	public Integer		idForum			= 0;
	/**
	 * loadingMore blocks a second page request while one is pending; endLoading stops further
	 * requests once a short or false page arrives.
	 */
	private Boolean		loadingMore		= false;
	private Boolean		endLoading		= false;
	/**
	 * These stay null until the first non-empty response fills them, and are then kept for later
	 * pages.
	 */
	private Boolean	 	canPostTopicByGroup		= null;
	private Boolean	 	canPostTopicByForum		= null;
	private Integer	 	groupId		= null;
	private Boolean	 	isModerator		= null;
	
	@Override
	protected void resume() {
		model = new ForumTopicModel(this);
		layout = R.layout.forum_topic;

		launch(true, true);
		// Everything below runs only with a valid session, so without one no menu, list or request
		// is set up.
		if (checkSession()) {
			addHistory();
			addMenu(R.drawable.picto_write, R.string.FORUM_TAB_BAR_NEW_TOPIC, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup = new CustomPopup(ForumTopicActivity.this, getString(R.string.FORUM_NEW_TOPIC), null);
					popup.addEditText(getString(R.string.FORUM_EDIT_OBJET));
					popup.addEditText(getString(R.string.FORUM_PLACEHOLDER));
					popup.addButton(getString(R.string.ENVOYER), null);

					popup.setShowClose(true);
					popup.show();
					
					// The cast applies to activityWidth before the integer arithmetic. At width
					// 1080 the padding is 1080*2/100 = 21 px.
					int padding					= (int)activityWidth * 2 / 100;
					V layoutBuilder	= new V();
					
					popup.getEditText(0).setPadding(padding, padding, padding, padding);
					layoutBuilder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutBuilder.setMarginLeft(activityWidth * 8 / 100);
					layoutBuilder.setMarginRight(activityWidth * 8 / 100);
					layoutBuilder.set(popup.getEditText(Integer.valueOf(0)));

					popup.getEditText(1).setSingleLine(false);
					popup.getEditText(1).setGravity(Gravity.TOP);
					popup.getEditText(1).setPadding(padding, padding, padding, padding);
					// The message box is 40% of the screen width tall, e.g. 432 px at width 1080.
					layoutBuilder.setSize(LayoutParams.MATCH_PARENT, activityWidth * 40 / 100);
					layoutBuilder.setMarginLeft(activityWidth * 8 / 100);
					layoutBuilder.setMarginRight(activityWidth * 8 / 100);
					layoutBuilder.setMarginTop(activityWidth * 2 / 100);
					layoutBuilder.set(popup.getEditText(Integer.valueOf(1)));

					popup.getButton(0).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Backslashes are doubled before quotes are escaped. In that order a"b
							// becomes a\"b; in the other order the added backslash would be
							// doubled again, giving a\\"b. The model splices these fields into
							// JSON strings.
							title			= popup.getEditText(0).getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
							message		= popup.getEditText(1).getText().toString().replace("\\", "\\\\").replace("\"", "\\\"");
							// title and message must be assigned before this call, since the
							// model's send-topic request takes them from these fields.
							model.runThread(ForumTopicModel.CALL_SEND_TOPIC);
						}
					});
				}
			});
			if (this.getIntent().getStringExtra("title") != null) {
				this.titleName = this.getIntent().getStringExtra("title");
			}
			if (this.getIntent().getStringExtra("idForum") != null) {
				// A non-numeric idForum extra makes Integer.parseInt throw NumberFormatException.
				this.idForum = Integer.parseInt(this.getIntent().getStringExtra("idForum"));
			}
			// A missing extra gives false. Otherwise Boolean.parseBoolean is true only for "true",
			// ignoring case.
			this.isSearch = this.getIntent().getStringExtra("isSearch") == null ? false:Boolean.parseBoolean(this.getIntent().getStringExtra("isSearch"));
			
			Typeface tf							= U.getFontPacifico(this);
			if (this.titleName != null) {
				TextView textViewTitle	= (TextView)this.findViewById(R.id.forum_title);
				textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 4.5f / 100);
				textViewTitle.setTypeface(tf);
				textViewTitle.setText(this.titleName);
			}

			this.listViewForumTopic	= (ListView)findViewById(R.id.forum_listView);
			// Because a footer is added, ListView wraps the adapter in a HeaderViewListAdapter,
			// which the cast in displayTopics relies on. The footer stays hidden until a next-page
			// load starts.
			this.listViewLoading		= ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ui_listview_footer, null, false);
			this.listViewForumTopic.addFooterView(this.listViewLoading);
			this.listViewLoading.setVisibility(View.GONE);
			applyWhiteFilter(this.listViewForumTopic, 1);

			// The paging state is reset so every resume reloads from the first page.
			this.start							= 0;
			this.endLoading					= false;
			this.loadingMore				= false;
			
			this.model.runThread(ForumTopicModel.CALL_REFRESH_PAGE);
		}
	}
	
	public void actionSendTopic(CustomMap response) {
		// Only an explicit boolean false counts as failure; any other value is treated as success.
		if (U.isBoolean(response.get("sendTopic")) && response.getBoolean("sendTopic") == false) {
			CustomToast.show(this, getString(R.string.FORUM_EDIT_ADD_TOPIC_FAIL), false);
		}
		else {
			CustomToast.show(this, getString(R.string.FORUM_EDIT_ADD_TOPIC_SUCCESS), true);
			this.popup.closePopup();

			// Resetting start reloads from the first page. With loadingMore false, displayTopics
			// then replaces the list instead of appending.
			start = 0;
			model.runThread(ForumTopicModel.CALL_GET_TOPICS);
		}
	}
	
	public void displayTopics(CustomMap response) {
		// idSearch is cleared on every response and set again only in search mode.
		idSearch = 0L;
		// A false result hides the footer and sets endLoading, so the scroll listener makes no
		// more requests.
		if (U.isBoolean(response.get("listTopics")) && response.getBoolean("listTopics") == false) {
			CustomToast.show(this, getString(R.string.FORUM_NO_NEW_MSG), false);
			this.listViewLoading.setVisibility(View.GONE);
			this.loadingMore				= false;
			this.endLoading					= true;
		}
		else {
			if (isSearch) {
				idSearch =  response.getMap("listTopics").getLong("id");
			}
			try {
				// Search results sit one level deeper, under "result". A NullPointerException
				// while walking these maps is treated as a malformed response. An empty page only
				// hides the footer and leaves the list as it is.
				if ((isSearch && response.getMap("listTopics").getMap("result").getArrayOfCustomMap("array").size() == 0) || (!isSearch && response.getMap("listTopics").getArrayOfCustomMap("array").size() == 0))  {
					this.listViewLoading.setVisibility(View.GONE);
					return;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				displayError();
				return;
			}
			if (groupId == null)
				groupId = response.getInteger("groupId");
			if (canPostTopicByForum == null)
				canPostTopicByForum = response.getBoolean("canPostTopicByForum");
			if (canPostTopicByGroup == null)
				canPostTopicByGroup = response.getBoolean("canPostTopicByGroup");
			if (isModerator == null) {
				isModerator = response.getBoolean("isModerator");
			}
			// The new-topic menu is removed unless the cached forum permission is exactly true,
			// which includes the case where it is still null.
			if (canPostTopicByForum == null || canPostTopicByForum != true) {
				removeMenu(0);
			}
			ArrayList<CustomMap> responseModel;
			if (isSearch) {
				responseModel	= response.getMap("listTopics").getMap("result").getArrayOfCustomMap("array");
			}
			else {
				responseModel	= response.getMap("listTopics").getArrayOfCustomMap("array");
			}
			// A first load replaces the list; a scroll-triggered load appends the new page to it.
			if (!this.loadingMore) {
				this.arrayTopics				= new ArrayList<CustomMap>();
				this.arrayTopics				= responseModel;
			}
			else {
				this.arrayTopics.addAll(responseModel);
			}
			// With limit 20, a 20-item page leaves endLoading false and moves start from 0 to 20.
			// A following 13-item page sets endLoading and moves start to 33.
			this.endLoading					= responseModel.size() != limit;
			this.start							+= responseModel.size();
			this.listViewForumTopic.setFastScrollEnabled(true);

			if (this.loadingMore) {
				this.listViewLoading.setVisibility(View.GONE);
				this.loadingMore				= false;
			}
			else if (isSearch) {
				this.listViewForumTopic.setAdapter(new ForumTopicAdapter(this, response.getMap("listTopics").getMap("result").getArrayOfCustomMap("array"), this, response));
			}
			else {
				this.listViewForumTopic.setAdapter(new ForumTopicAdapter(this, response.getMap("listTopics").getArrayOfCustomMap("array"), this, response));
			}
			// Whichever branch ran, the wrapped adapter is told its data changed so that appended
			// rows are drawn.
			HeaderViewListAdapter headerAdapter	= (HeaderViewListAdapter)this.listViewForumTopic.getAdapter();
			BaseAdapter adapter							= (BaseAdapter)headerAdapter.getWrappedAdapter();
			adapter.notifyDataSetChanged();
	
			// The listener is replaced on each response, so the newest one holds the current
			// state.
			this.listViewForumTopic.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
	
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (view.getId() == listViewForumTopic.getId()) {
						final int currentFirstVisibleItem	= listViewForumTopic.getFirstVisiblePosition();
	
						// Scrolling down hides the floating button and scrolling up shows it; this
						// is skipped while isTranslate is set.
						if (currentFirstVisibleItem > mLastFirstVisibleItem && !isTranslate) {
							fabHide();
						}
						else if (currentFirstVisibleItem < mLastFirstVisibleItem && !isTranslate) {
							fabShow();
						}
						mLastFirstVisibleItem	= currentFirstVisibleItem;
					}
					// totalItemCount includes the footer. With 20 topics plus the footer (21
					// rows), first visible row 12 and 9 rows visible, 12 + 9 = 21, so the next
					// page is requested.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if ((lastInScreen == totalItemCount) && !loadingMore && !endLoading) {
						listViewLoading.setVisibility(View.VISIBLE);
						loadingMore				= true;
						model.runThread(ForumTopicModel.CALL_GET_TOPICS);
					}
				}
			});
		}
	}
}
