/*
 * Turns a page of post maps into list rows showing the author, date, title, online state, avatar
 * and the post's HTML in a WebView. Rows read userId and the permission fields from
 * ForumPostActivity, so displayPosts must have filled them first. The edit and quote buttons write
 * postId, type and lastPosition into the activity before starting a model call, so the activity's
 * popup and scroll restore know which post applies. Each recycled row creates its WebView once and
 * adds it to the activity's webviews list for later destruction.
 */
package lanvavel.mabimbo.android.old.activities.forum.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;

public class ForumPostAdapter extends CustomAdapter {
  /**
   * One map per post on the current page; getCount and getItem read it directly.
   */
  ArrayList<CustomMap> response;
  Activity currentActivity;


  public ForumPostAdapter(Context context, ArrayList<CustomMap> response, ForumPostActivity activity) {
    super(context, activity);
    this.response = response;
    this.currentActivity = activity;
  }

  @Override public int getCount() {
    return response.size();
  }

  @Override public Object getItem(int position) {
    return response.get(position);
  }

  /**
   * isAuthor is stored per row so the quote button can choose between quoting and deleting when
   * clicked.
   */
  private class ViewHolder {
    TextView online;
    TextView pseudo;
    TextView statut;
    TextView date;

    ImageView avatar;

    WebView webView;
    Button edit;
    Button quote;
    Boolean isAuthor;
  }

  @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
  @Override public View getViewAux(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;

    // The activity passed to CustomAdapter must be a ForumPostActivity, since it is cast to one
    // here and throughout.
    final CustomFragmentActivity activity = (ForumPostActivity) this.activity;

    // New rows inflate the layout, look up the views and create their WebView. The layout root
    // must be a LinearLayout because the WebView is appended to it.
    if (convertView == null) {
      holder = new ViewHolder();

      // Inflate the layout.
      convertView = inflater.inflate(R.layout.forum_post_list_item, null);

      // Initialize our cached view references.
      holder.online  = (TextView) convertView.findViewById(R.id.forumPost_textViewConnection);
      holder.pseudo  = (TextView) convertView.findViewById(R.id.forumPost_textViewPseudo);
      holder.statut  = (TextView) convertView.findViewById(R.id.forumPost_textViewStatus);
      holder.date    = (TextView) convertView.findViewById(R.id.forumPost_textViewDate);
      holder.avatar  = (ImageView) convertView.findViewById(R.id.forumPost_imageViewAvatar);
      holder.edit    = (Button) convertView.findViewById(R.id.forumPost_imageButtonEdit);
      holder.quote   = (Button) convertView.findViewById(R.id.forumPost_imageButtonQuote);
      holder.webView = new WebView(activity);
      holder.webView.setBackgroundColor(Color.WHITE);
      WebSettings webSettings = holder.webView.getSettings();
      // The WebView font size is 2.5% of the activity width, so a width of 1080 gives 27.
      webSettings.setDefaultFontSize((int) (activity.activityWidth * 2.5f / 100));
      ((ForumPostActivity)activity).webviews.add(holder.webView);

      V v = new V();
      v.setSize(-1f, -2f);
      v.set(holder.webView, LinearLayout.class);
      ((LinearLayout) convertView).addView(holder.webView);

      // A width of 1080 gives 10 px of button padding, and the avatar width is set to 20% of the
      // activity width.
      int padding = (int) activity.activityWidth / 100;
      v.setWidth(activity.activityWidth * 20f / 100);
      v.set(holder.avatar);

      holder.edit.setPadding(padding, padding, padding, padding);
      v.setMargin(activity.activityWidth * 1f / 100);
      v.set(holder.edit);

      holder.quote.setPadding(padding, padding, padding, padding);
      v.setMargin(activity.activityWidth * 1f / 100);
      v.set(holder.quote);

      Typeface tf = U.getFontPacifico(activity);

      holder.quote.setTypeface(tf);
      holder.edit.setTypeface(tf);


      convertView.setTag(holder);

    } else {
      holder = (ViewHolder) convertView.getTag();
      // A recycled row drops its old avatar, so the previous post's image does not remain while a
      // new one loads or when the post has none.
      holder.avatar.setImageResource(android.R.color.transparent);
    }

    // Set the contents of the view.

    if (!U.isBoolean(response.get(position).get("avatar"))) {
      activity.image.load(response.get(position).getString("avatar")).loader().into(holder.avatar);
    }

    // Consuming every touch stops the WebView from handling scrolls or taps, so the list keeps
    // scrolling.
    holder.webView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    // CSS placed before the post's HTML caps images at 60% of the display width: 1080 gives
    // max-width 648.0px.
    holder.webView.loadDataWithBaseURL("http://www.forum.example", "<style type='text/css'>img {max-width:" + (((ForumPostActivity)activity).display.getWidth() * 0.6) + "px;}</style>" + response.get(position).getString("message"), "text/html", "utf-8", null);


    holder.pseudo.setText(response.get(position).getString("author"));
    holder.date.setText(response.get(position).getString("date"));
    holder.statut.setText(response.get(position).getString("title"));

    // Comparing the activity's userId with "authorId" needs userId to be non-null. Authors get
    // edit plus a quote button relabelled for delete, and others get quote only.
    holder.isAuthor = ((ForumPostActivity)activity).userId.equals(response.get(position).getInteger("authorId"));
    if (holder.isAuthor) {
      holder.edit.setVisibility(View.VISIBLE);
      holder.quote.setVisibility(View.VISIBLE);
      holder.quote.setText(activity.getString(R.string.SUPPRIMER));
    } else {
      holder.edit.setVisibility(View.GONE);
      holder.quote.setText(activity.getString(R.string.FORUM_POST_BTN_QUOTE));
      holder.quote.setVisibility(View.VISIBLE);
    }

    // When replies are blocked or the topic is closed, the quote/delete button hides unless the
    // user's groupId is 1 or the user is a moderator.
    if (((ForumPostActivity)activity).canPostRepliesByGroup == false || ((ForumPostActivity)activity).canPostRepliesByForum == false || ((ForumPostActivity)activity).isClosed == true) {
      if ((((ForumPostActivity)activity).groupId != 1 && !((ForumPostActivity)activity).isModerator))
        holder.quote.setVisibility(View.GONE);
    }

    if (response.get(position).getBoolean("online")) {
      holder.online.setTextColor(U.getColor(activity, R.color.pink));
      holder.online.setText(activity.getString(R.string.FORUM_POST_IN_LINE));
    } else {
      holder.online.setTextColor(U.getColor(activity, R.color.lightGray));
      holder.online.setText(activity.getString(R.string.FORUM_POST_OUT_LINE));

    }

    // The row background depends on "authorGroupId": groups 1 and 2 have their own colours, and a
    // missing or other group shares one default.
    if (response.get(position).get("authorGroupId") == null) {
      convertView.setBackgroundColor(0xFFFDDCEC);
    } else if (response.get(position).getInteger("authorGroupId") == 1) {
      convertView.setBackgroundColor(0xFFD5DCFF);
    } else if (response.get(position).getInteger("authorGroupId") == 2) {
      convertView.setBackgroundColor(0xFFFDE7AE);
    } else {
      convertView.setBackgroundColor(0xFFFDDCEC);
    }

    // Edit saves the first visible position for displayPosts, plus the post id and the update
    // type, before asking the model for the content to edit.
    holder.edit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((ForumPostActivity)activity).lastPosition = ((ForumPostActivity)activity).listViewForumPost.getFirstVisiblePosition();
        ((ForumPostActivity)activity).postId = response.get(position).getInteger("id");
        ((ForumPostActivity)activity).type = ForumPostActivity.TYPE_UPDATE_MESSAGE;
        activity.model.runThread(ForumPostModel.CALL_GET_QUOTE_EDIT);
      }
    });

    final ViewHolder holder1 = holder;

    holder.quote.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ((ForumPostActivity)activity).lastPosition = ((ForumPostActivity)activity).listViewForumPost.getFirstVisiblePosition();
        // isAuthor is read at click time from the holder, so it matches the post last bound to
        // this row.
        if (!holder1.isAuthor) {
          ((ForumPostActivity)activity).postId = response.get(position).getInteger("id");
          ((ForumPostActivity)activity).type = ForumPostActivity.TYPE_QUOTE_MESSAGE;
          activity.model.runThread(ForumPostModel.CALL_GET_QUOTE_EDIT);
        }
        else {
          ((ForumPostActivity)activity).postId = response.get(position).getInteger("id");
          // Deleting first asks for confirmation; the popup's button carries CALL_DELETE_POST, and
          // postId was set just above.
          activity.popup = new CustomPopup(activity, "", activity.getString(R.string.FORUM_POST_DELETE));
          activity.popup.addButton(activity.getString(R.string.SUPPRIMER), ForumPostModel.CALL_DELETE_POST);
          activity.popup.show();
        }
      }
    });


    return convertView;
  }
}
