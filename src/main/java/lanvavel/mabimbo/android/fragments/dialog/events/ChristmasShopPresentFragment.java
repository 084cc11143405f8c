/*
 * Collects what is needed to send a product as a present: the user picks a friend from a spinner
 * and types a message. A valid submit calls onSendProduct on the host with the product, the
 * friend's id and the message. Callers supply the product, friend list and header text through the
 * setters before the view is built. Without a product or friend list only the title and header
 * text are filled in. onAttach requires the host to implement
 * OnChristmasShopPresentFragmentListener.
 */
package lanvavel.mabimbo.android.fragments.dialog.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class ChristmasShopPresentFragment extends PopupFragment {

  private Product mProduct;
  private String mPresentMessage = "";
  /**
   * Friend records read by key: contactBimboName for the spinner label and contactBimboId for the
   * callback; spinner position i maps to mFriend.get(i).
   */
  private List<MapObject> mFriend;

  private OnChristmasShopPresentFragmentListener mOnChristmasShopPresentFragmentListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    addView(R.layout.fragment_christmas_shop_present, container, false);

    TextView title = mContentView.findViewById(R.id.christmas_offer_title);
    title.setTypeface(U.getFontPacifico(getContext()));

    TextView presentMessage = mContentView.findViewById(R.id.christmas_offer_friend_text);
    presentMessage.setText(mPresentMessage);

    // Early return leaves the product area and button unwired, so nothing can be sent unless
    // setProduct and setFriend were both called before the view was created.
    if (mProduct == null || mFriend == null) {
      return mContentView;
    }

    // La photo du produit
    ProgressBar progressBar = mContentView.findViewById(R.id.christmas_offer_progress);
    ImageView productImage = mContentView.findViewById(R.id.christmas_offer_product_image);

    Image.with(getContext())
            .crop(U.inch(getContext()) >= 4.5 ? 4 : 3)
            .loader(progressBar)
            .load(mProduct.getImg())
            .into(productImage);

    TextView name = mContentView.findViewById(R.id.christmas_offer_name);
    name.setText(mProduct.getName());

    TextView price = mContentView.findViewById(R.id.christmas_offer_price);
    price.setText(getString(R.string.NB_BO, (int) mProduct.getPrice()));

    final EditText message = mContentView.findViewById(R.id.christmas_offer_product_message);

    final Spinner friends = mContentView.findViewById(R.id.christmas_offer_friend_spinner);

    // Labels are added in mFriend order, which keeps spinner positions aligned with the list
    // indexes used at click time.
    List<String> friendList = new ArrayList<>();
    for (MapObject friend : mFriend) {
      friendList.add(friend.getString("contactBimboName"));
    }

    // compte_spinner_item lays out the closed spinner, the platform simple_spinner_dropdown_item
    // the open list.
    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.compte_spinner_item, friendList);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    friends.setAdapter(spinnerAdapter);

    final Button action = mContentView.findViewById(R.id.christmas_offer_action);
    action.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int position = friends.getSelectedItemPosition();
        // An empty friend list leaves no selection, so INVALID_POSITION makes the click do
        // nothing.
        if (position == Spinner.INVALID_POSITION) {
          return;
        }
        // Only a zero-length message is rejected with an error on the field; text of spaces alone
        // passes, as it is not trimmed.
        if (message.getText().toString().isEmpty()) {
          message.setError(getString(R.string.MESSAGERIE_MODEL_NONE_MESSAGE));
        } else {
          // Clears an earlier error before sending.
          message.setError(null);
          // Friend id is looked up at click time from the same index, e.g. position 2 sends the
          // contactBimboId of the third friend.
          int friendId = mFriend.get(position).getInt("contactBimboId");
          mOnChristmasShopPresentFragmentListener.onSendProduct(mProduct, friendId, message.getText().toString());
        }
      }
    });

    return mContentView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof OnChristmasShopPresentFragmentListener)) {
      // Host must implement the listener, otherwise attaching throws with a message naming the
      // context.
      throw new RuntimeException(context.toString() + " doit implémenter OnChristmasShopPresentFragmentListener");
    }
    mOnChristmasShopPresentFragmentListener = (OnChristmasShopPresentFragmentListener) context;
  }

  /**
   * Text for christmas_offer_friend_text; read only in onCreateView, so later calls do not update
   * a shown view.
   */
  public void setPresentMessage(String presentMessage) {
    mPresentMessage = presentMessage;
  }

  public void setProduct(Product product) {
    mProduct = product;
  }

  public void setFriend(List<MapObject> friend) {
    mFriend = friend;
  }

  public ChristmasShopPresentFragment() {}

  public interface OnChristmasShopPresentFragmentListener {
    void onSendProduct(Product product, int friendId, String message);
  }
}
