/*
 * Shows one Christmas shop product as a popup: image, name twice, price in flakes and in bo, and
 * an HTML description, with two buttons that hand the product back to the hosting activity.
 * Callers configure it through setProduct, setProductFlake and setDesc. setProduct must come
 * before the view is built because onCreateView reads mProduct without a null check, while setDesc
 * may also arrive later and refreshes the text in place. onAttach requires the host to implement
 * OnChristmasShopFragmentListener, which receives both button actions.
 */
package lanvavel.mabimbo.android.fragments.dialog.events;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.old.lib.U;

public class ChristmasShopFragment extends PopupFragment {

  /**
   * Flake price shown through NB_FLAKE; stays 0 unless setProductFlake is called before the view
   * is created, as it is only read in onCreateView.
   */
  private int mProductFlake = 0;

  private Product mProduct;
  /**
   * Defaults to empty so the replace chain and Html.fromHtml have text to work on before setDesc
   * is called.
   */
  private String mDesc = "";

  private OnChristmasShopFragmentListener mChristmasShopFragmentListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    addView(R.layout.fragment_christmas_shop, container, false);

    TextView title = mContentView.findViewById(R.id.christmas_shop_title);
    title.setTypeface(U.getFontPacifico(getContext()));
    title.setText(getString(R.string.EVENT_CHRISTMAS_NAME) + " ");

    // La photo du produit
    ProgressBar progressBar = mContentView.findViewById(R.id.christmas_shop_progress);
    ImageView productImage = mContentView.findViewById(R.id.christmas_shop_product_image);

    U.log("------------------------------------------------------------------");

    // Crop level 4 when U.inch is at least 4.5, otherwise 3; progressBar is passed as the loader
    // for the download.
    Image.with(getContext())
            .crop(U.inch(getContext()) >= 4.5 ? 4 : 3)
            .loader(progressBar)
            .load(mProduct.getImg())
            .into(productImage);

    TextView productName1 = mContentView.findViewById(R.id.christmas_shop_name_1);
    TextView productName2 = mContentView.findViewById(R.id.christmas_shop_name_2);
    productName1.setText(mProduct.getName());
    productName2.setText(mProduct.getName());

    TextView priceFlake = mContentView.findViewById(R.id.christmas_shop_price_flake);
    TextView priceBo = mContentView.findViewById(R.id.christmas_shop_price_bo);
    priceFlake.setText(getString(R.string.NB_FLAKE, mProductFlake));
    // Bo price is the product price cast to int, so fractions are dropped, e.g. 12.9 shows as 12.
    priceBo.setText(getString(R.string.NB_BO, (int) mProduct.getPrice()));

    final TextView desc = mContentView.findViewById(R.id.christmas_shop_desc);
    // Each <br/> becomes a space, then one pass turns double spaces into single ones: "a <br/> b"
    // becomes "a   b" then "a  b", so longer runs are only partly collapsed; remaining tags are
    // rendered by Html.fromHtml.
    desc.setText(Html.fromHtml(mDesc.replace("<br/>", " ").replace("  ", " ")));

    Button actionAdd = mContentView.findViewById(R.id.christmas_shop_action_flake);
    Button actionSend = mContentView.findViewById(R.id.christmas_shop_action_bo);

    actionAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Flake button forwards the current product to onAddList; the listener is set because
        // onAttach throws otherwise.
        mChristmasShopFragmentListener.onAddList(mProduct);
      }
    });

    actionSend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Bo button forwards the same product to onSendPresent.
        mChristmasShopFragmentListener.onSendPresent(mProduct);
      }
    });
    return mContentView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time with a RuntimeException naming the context when the host lacks the
    // listener interface, so the click handlers never see a null listener.
    if (!(context instanceof OnChristmasShopFragmentListener)) {
      throw new RuntimeException(context.toString() + " doit implémenter OnChristmasShopFragmentListener");
    }
    mChristmasShopFragmentListener = (OnChristmasShopFragmentListener) context;
  }

  public void setProductFlake(int productFlake) {
    mProductFlake = productFlake;
  }

  public void setProduct(Product product) {
    mProduct = product;
  }

  public void setDesc(String desc) {
    mDesc = desc;
    // If the view already exists the description is re-rendered at once with the same cleanup as
    // onCreateView; otherwise it is only stored for onCreateView.
    if (mContentView != null) {
      TextView desc2 = mContentView.findViewById(R.id.christmas_shop_desc);
      desc2.setText(Html.fromHtml(mDesc.replace("<br/>", " ").replace("  ", " ")));
    }
  }

  public ChristmasShopFragment() {}

  /**
   * Callbacks the host activity implements; both receive the product set through setProduct.
   */
  public interface OnChristmasShopFragmentListener {
    void onAddList(Product product);
    void onSendPresent(Product product);
  }
}
