/*
 * Popup for one decoration product: its image, name and description, a quantity spinner from 1 to
 * 20, and a two-step buy button. The first tap reveals the price and count row and relabels the
 * button. The next tap calls onBuy with the product and the chosen count. The bitmap and product
 * must be set before the view is built, since both are used without checks. Name and description
 * default to empty. onViewCreated fires once, after the image's first layout.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class DecoObjectShowFragment extends PopupFragment{
    private String mName = "";
    private String mDesc = "";
    private Bitmap mBitmap;
    private OnDecoObjectFragmentListener mOnDecoObjectFragmentListener;
    private Product mProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        addView(R.layout.fragment_deco_object_show, container, false);

        final ImageView objectImg = (ImageView) mContentView.findViewById(R.id.deco_object_img);
        TextView objectName = (TextView) mContentView.findViewById(R.id.deco_object_name);
        TextView objectDesc = (TextView) mContentView.findViewById(R.id.deco_object_desc);

        final LinearLayout objectPriceCount = (LinearLayout) mContentView.findViewById(R.id.deco_object_price_count);
        final TextView objectPrice = (TextView) mContentView.findViewById(R.id.deco_object_price);

        final Button objectAction = (Button) mContentView.findViewById(R.id.deco_object_buy);

        // The image is capped at half the screen height. For example, on a 2000 px screen a 1300
        // px bitmap gets a 1000 px view, while a 900 px bitmap keeps the layout's height.
        if(mBitmap.getHeight() > getResources().getDisplayMetrics().heightPixels * 0.5f){
            objectImg.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5f);
        }

        objectImg.setImageBitmap(mBitmap);
        objectName.setText(mName);
        objectDesc.setText(mDesc);

        final Spinner objectCount = (Spinner) mContentView.findViewById(R.id.deco_object_count);
        List<String> nb = new ArrayList<>();

        // The labels run from "X1" to "X20", so spinner position p means a quantity of p + 1.
        for (int i = 1; i <= 20; i++) {
            nb.add("X" + i);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.compte_spinner_item, nb);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        objectCount.setAdapter(spinnerAdapter);


        objectCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Total = unit price × quantity. For example, a price of 15 with "X3" (position 2)
                // selected gives 45, formatted through NB_BO.
                objectPrice.setText(getString(R.string.NB_BO, (mProduct.getPrice() * (position + 1))));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        objectAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the price row is invisible, a tap only reveals it and switches the label
                // to the buy text. Any tap after that buys.
                if(objectPriceCount.getVisibility() == View.INVISIBLE){
                    objectPriceCount.setVisibility(View.VISIBLE);
                    objectAction.setText(R.string.IMMO_BUY_BTN);
                }else{
                    // The listener must be set by now, since this call has no null check, unlike
                    // onViewCreated.
                    mOnDecoObjectFragmentListener.onBuy(mProduct, objectCount.getSelectedItemPosition() + 1);
                }
            }
        });


        objectImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mOnDecoObjectFragmentListener != null){
                    mOnDecoObjectFragmentListener.onViewCreated();
                }

                // The listener removes itself after the first pass, so onViewCreated is reported
                // only once.
                U.removeGlobalLayoutListener(this, objectImg);
            }
        });

        return mContentView;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public void setProduct(Product mProduct) {
        this.mProduct = mProduct;
    }

    public void setOnDecoObjectFragmentListener(OnDecoObjectFragmentListener mOnDecoObjectFragmentListener) {
        this.mOnDecoObjectFragmentListener = mOnDecoObjectFragmentListener;
    }

    public interface OnDecoObjectFragmentListener{
        void onBuy(Product product, int count);
        void onViewCreated();
    }
}
