/*
 * Shows a win popup with the fixed game_popup_win title and the basket image whose URL comes from
 * easterBasketImage in the response given beforehand through setResponse.
 */
package lanvavel.mabimbo.android.fragments.dialog.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.image.Image;

public class EasterEggFindFragment extends PopupFragment {

  private JSONMap mResponse;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    addView(R.layout.popup_event_easter_find, container, false);

    ImageView img = mContentView.findViewById(R.id.popup_easter_find_img);
    ImageView title = mContentView.findViewById(R.id.popup_easter_find_title);

    title.setImageResource(R.drawable.game_popup_win);
    Image.with(getContext())
            .load(mResponse.getString("easterBasketImage"))
            .into(img);
    return mContentView;
  }

  /**
   * Must be called before the view is created; onCreateView reads the response without a null
   * check.
   */
  public void setResponse(JSONMap response) {
    mResponse = response;
  }

  public EasterEggFindFragment() {}
}
