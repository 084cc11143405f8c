/*
 * Shows the Easter rules popup from a JSONMap given through setRules: a title image, a basket
 * image and the rules text. Both images are scaled down by Picasso transformations, the title to
 * at most 15% and the basket to at most 40% of display height. The rules markup is reduced to
 * plain text in a scrollable TextView. Without rules, only the empty layout is returned.
 */
package lanvavel.mabimbo.android.fragments.dialog.events;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.image.Image;

import com.squareup.picasso.Transformation;

public class EasterRulesFragment extends PopupFragment {

  private JSONMap mRules;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    addView(R.layout.popup_event_easter, container, false);
    // Clears the mHasLoader flag inherited from PopupFragment right after the layout is added.
    mHasLoader = false;

    ImageView img = mContentView.findViewById(R.id.popup_easter_img);
    TextView rules = mContentView.findViewById(R.id.popup_easter_rules);
    ImageView title = mContentView.findViewById(R.id.popup_easter_title);

    if (mRules == null) {
      return mContentView;
    }

    Image.with(getContext())
            .load(mRules.getString("titleImage"))
            .transform(new Transformation() {
              @Override
              public Bitmap transform(Bitmap source) {
                Bitmap out = source;
                // Same title cap as the present popup: above 15% of display height the image is
                // rescaled with aspect kept and the source recycled.
                if (source.getHeight() > (getResources().getDisplayMetrics().heightPixels * 0.15f)) {
                  int newWidth = (source.getWidth() * (int)(getResources().getDisplayMetrics().heightPixels * 0.15f) / source.getHeight());
                  out = Bitmap.createScaledBitmap(source, newWidth, (int)(getResources().getDisplayMetrics().heightPixels * 0.15f), true);
                  source.recycle();
                }
                return out;
              }

              @Override
              public String key() {
                // Distinct keys title and basket keep the two transformations apart in Picasso's
                // cache.
                return "title";
              }
            })
            .into(title);

    Image.with(getContext())
            .load(mRules.getString("basketImage"))
            .transform(new Transformation() {
              @Override
              public Bitmap transform(Bitmap source) {
                Bitmap out = source;
                // Basket cap is 40% of display height: at 2000 px the limit is 800, so a 1000x1600
                // source becomes 500x800 (1000*800/1600).
                if (source.getHeight() > (getResources().getDisplayMetrics().heightPixels * 0.4f)) {
                  int newWidth = (source.getWidth() * (int)(getResources().getDisplayMetrics().heightPixels * 0.4f) / source.getHeight());
                  out = Bitmap.createScaledBitmap(source, newWidth, (int)(getResources().getDisplayMetrics().heightPixels * 0.4f), true);
                  source.recycle();
                }
                return out;
              }

              @Override
              public String key() {
                return "basket";
              }
            })
            .into(img);

    // Only the exact <br /> form becomes a line break and bold tags are removed; any other markup
    // stays as literal text since no HTML parsing happens here.
    rules.setText(mRules.getString("easterRule").replace("<br />", "\n").replace("<b>", "").replace("</b>", ""));
    // Lets the TextView scroll its own content when the rules exceed its height.
    rules.setMovementMethod(new ScrollingMovementMethod());

    return mContentView;
  }

  public void setRules(JSONMap rules) {
    mRules = rules;
  }

  public EasterRulesFragment() {}
}
