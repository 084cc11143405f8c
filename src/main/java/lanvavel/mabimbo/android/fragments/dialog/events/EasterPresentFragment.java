/*
 * Shows the Easter offer popup built from a server response: a title image capped in height, the
 * offer text, a centred wrap of product thumbnails, and a list of product names from an adapter
 * the caller supplies. setResponse and setAdapter must be called before the view is created; the
 * response is read without a null check. Thumbnails are placed row by row. A new horizontal
 * LinearLayout is started when the next thumbnail would pass 80% of the screen width.
 */
package lanvavel.mabimbo.android.fragments.dialog.events;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import com.squareup.picasso.Transformation;

public class EasterPresentFragment extends PopupFragment {

  private EventEasterNew.ProductNameAdapter mAdapter;
  private JSONMap mResponse;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    addView(R.layout.popup_event_easter_present, container, false);

    ImageView title = mContentView.findViewById(R.id.popup_easter_present_title);
    TextView txt = mContentView.findViewById(R.id.popup_easter_present_txt);
    ListView productsName = mContentView.findViewById(R.id.popup_easter_present_products_name);
    LinearLayout img = mContentView.findViewById(R.id.popup_easter_present_img);

    // Title URL is relative here: the Site base URL is prefixed, unlike the title in the rules
    // popup.
    Image.with(getContext())
            .load(Site.getInstance().getBaseUrl() + mResponse.getString("titleImage"))
            .transform(new Transformation() {
              @Override
              public Bitmap transform(Bitmap source) {
                Bitmap out = source;
                // Images taller than 15% of display height are scaled to that height keeping
                // aspect ratio; e.g. a 2000 px display caps at 300, so a 600x400 source becomes
                // 450x300 (600*300/400, multiplying before the integer division). The source is
                // recycled because a new bitmap replaces it, as Picasso requires; smaller images
                // pass through unchanged.
                if (source.getHeight() > (getResources().getDisplayMetrics().heightPixels * 0.15f)) {
                  int newWidth = (source.getWidth() * (int)(getResources().getDisplayMetrics().heightPixels * 0.15f) / source.getHeight());
                  out = Bitmap.createScaledBitmap(source, newWidth, (int)(getResources().getDisplayMetrics().heightPixels * 0.15f), true);
                  source.recycle();
                }
                return out;
              }

              @Override
              public String key() {
                // Picasso adds this key to the cache key of the transformed image.
                return "title";
              }
            })
            .into(title);

    txt.setText(mResponse.getString("easterOfferTxt"));

    LinearLayout layoutHor = null;
    V layoutBuilder = new V();

    // No product URLs means no rows are added to img.
    if (!mResponse.getListString("productURL").isEmpty()) {
      int i = 1;
      for (String url : mResponse.getListString("productURL")) {
        // Each thumbnail counts as 105, the 100 size plus 5 left margin. i resets to 0 on a new
        // row and rises after each image, so a row wraps once i*105 exceeds 80% of the system
        // screen width: at 1080 wide the limit is 864 and rows hold 9, since 8*105=840 fits and
        // 9*105=945 does not.
        if (layoutHor == null || (i * 105) > (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8)) {
          layoutHor = new LinearLayout(getContext());
          layoutHor.setOrientation(LinearLayout.HORIZONTAL);
          layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
          layoutBuilder.set(layoutHor);
          layoutHor.setGravity(Gravity.CENTER_HORIZONTAL);
          img.addView(layoutHor);
          i = 0;
        }
        final ImageView image = new ImageView(getContext());
        Image.with(getContext()).load(Global.getUrlThumb(url, 3)).into(image);
        layoutBuilder.setSize(100, 100);
        layoutBuilder.setMarginLeft(5);
        layoutBuilder.set(image);
        layoutHor.addView(image);
        i++;
      }
    }

    productsName.setAdapter(mAdapter);

    return mContentView;
  }

  public void setResponse(JSONMap response) {
    mResponse = response;
  }

  public void setAdapter(EventEasterNew.ProductNameAdapter adapter) {
    mAdapter = adapter;
  }

  public EasterPresentFragment() {}
}
