/*
 * Shows a horizontal dialog list of five bank items and connects it to a Payment instance that is
 * built and started when the view is created. Payment reports the product details through
 * onGetProduct, which fills the adapter. A tap on an item calls goToProduct with that item's
 * details. When a purchase is consumed, the result text is turned into an amount and passed to the
 * host's OnBankFragmentListener, and failures are passed on unchanged.
 */
package lanvavel.payment.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.payment.Payment;
import lanvavel.payment.R;
import lanvavel.payment.purchase.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment banque permettant la navigation entre les différents items permettant l'achat de bo (b-object)
 *
 */
public class BankFragment extends DialogFragment {

    /**
     * The order of these SKUs fixes each item's position, because Payment builds its details list
     * in SKU-list order and the adapter pairs position i with images[i].
     */
    private static final String PRODUCT_10_000 = "lanvavel_bimbo_10000_bo";
    private static final String PRODUCT_25_000 = "lanvavel_bimbo_25000_bo";
    private static final String PRODUCT_50_000 = "lanvavel_bimbo_50000_bo";
    private static final String PRODUCT_100_000 = "lanvavel_bimbo_100000_bo";
    private static final String PRODUCT_500_000 = "lanvavel_bimbo_500000_bo";

    private RecyclerView bankView;
    private BankAdapter adapter;
    private Payment payment;
    private OnBankFragmentListener onBankFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_bank, container, false);

        bankView = (RecyclerView) contentView.findViewById(R.id.bank_list);
        bankView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BankAdapter();
        // The callback reads the payment field only when an item is tapped, so creating Payment
        // below is early enough.
        adapter.setOnBankAdapterListener(new OnBankAdapterListener() {
            @Override
            public void onSelectProduct(SkuDetails skuDetails) {
                payment.goToProduct(skuDetails);
            }
        });
        bankView.setAdapter(adapter);

        // goToProduct casts this context to Activity, so it has to be the host activity returned
        // by getContext().
        payment = new Payment(getContext());
        // The user id is fixed at 1, and this four-argument overload leaves the server domain
        // unset, so setDomain must supply it before a purchase reaches the server notification.
        payment.config(1, getString(R.string.DEV_SITE_ID), getString(R.string.DEV_COUNTRY_CODE), getString(R.string.DEV_MONNAIE_CODE));
        // The key is read when setup builds the billing helper, so it must be set before
        // getPurchaseProduct.
        payment.setPublicKey("MA CLE PUBLIQUE ICI OU AILLEURS");
        // The anonymous ArrayList subclass fills the list in declaration order, which matches the
        // five drawables in the adapter.
        payment.setSkuList(new ArrayList<String>() {{
            add(PRODUCT_10_000);
            add(PRODUCT_25_000);
            add(PRODUCT_50_000);
            add(PRODUCT_100_000);
            add(PRODUCT_500_000);
        }});
        payment.setOnPaymentListener(new Payment.OnPaymentListener() {
            @Override
            public void onGetProduct(List<SkuDetails> products) {
                adapter.setSkuDetailsList(products);
            }

            @Override
            public void onConsumePurchase(String result) {
                // The greedy ".*" picks the last "_digits_" group, for example
                // "lanvavel_bimbo_25000_bo" gives "25000". Text without that pattern comes back
                // unchanged, fails the digit check and yields 0.
                String strBo = result.replaceAll(".*_(\\d+)_.*", "$1");
                int bo = 0;
                if (strBo.matches("\\d+")) {
                    bo = Integer.valueOf(strBo);
                }
                if (onBankFragmentListener != null) {
                    onBankFragmentListener.onConsumeProduct(bo);
                }
            }

            @Override
            public void onPaymentFail(int status) {
                if (onBankFragmentListener != null) {
                    onBankFragmentListener.onPaymentFail(status);
                }
            }
        });
        // Starts billing setup; on success the inventory query ends in onGetProduct, so the list
        // stays without prices until that callback arrives.
        payment.getPurchaseProduct();

        return contentView;
    }

    /**
     * Lets the host forward onActivityResult to handleActivityResult and call destroy when it is
     * torn down.
     */
    public Payment getPayment() {
        return payment;
    }

    public void setOnBankFragmentListener(OnBankFragmentListener onBankFragmentListener) {
        this.onBankFragmentListener = onBankFragmentListener;
    }

    public interface OnBankFragmentListener {

        void onConsumeProduct(int bo);

        void onPaymentFail(int status);
    }

    class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankHolder> {

        private int[] images = {
                R.drawable.bank_bo_0,
                R.drawable.bank_bo_1,
                R.drawable.bank_bo_2,
                R.drawable.bank_bo_3,
                R.drawable.bank_bo_4
        };

        private List<SkuDetails> skuDetailsList;
        private int imageWidth, imageHeight, itemWidth;
        private OnBankAdapterListener onBankAdapterListener;

        @Override
        public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the last drawable as the reference size for every item and decodes it again for
            // each holder created.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bank_bo_4);
            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();
            // Each item gets a fifth of 90% of the screen width, less 22 px; on a 1080 px screen
            // that is 0.2 × 972 − 22 = 172.4, which truncates to 172.
            itemWidth = (int) (0.2f * (0.9f * getResources().getDisplayMetrics().widthPixels) - 22);
            if (imageWidth > itemWidth) {
                // Scales the height to keep the aspect ratio; a 200×300 image with itemWidth 172
                // gives 172 × 300 / 200 = 258, and multiplying before dividing keeps integer
                // precision.
                imageHeight = itemWidth * imageHeight / imageWidth;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bank_item, parent, false);
            return new BankHolder(view);
        }

        @Override
        public void onBindViewHolder(final BankHolder holder, int position) {
            holder.itemView.getLayoutParams().width = itemWidth;
            holder.img.setImageResource(images[position]);
            holder.img.getLayoutParams().height = imageHeight;
            // The list is null until onGetProduct arrives, and its entries can be null, so those
            // items show only their image.
            if (skuDetailsList != null && skuDetailsList.get(position) != null) {
                holder.bo.setText(reformat(skuDetailsList.get(position).getTitle()));
                holder.price.setText(skuDetailsList.get(position).getPrice());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBankAdapterListener != null) {
                            // Reads the position when the click happens, because the position
                            // captured at bind time can be stale after the data changes.
                            onBankAdapterListener.onSelectProduct(skuDetailsList.get(holder.getAdapterPosition()));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count is the number of images, so any list that is set must hold at least that
            // many entries, which Payment's five-SKU list does.
            return images.length;
        }

        public void setSkuDetailsList(List<SkuDetails> skuDetailsList) {
            this.skuDetailsList = skuDetailsList;
            notifyDataSetChanged();
        }

        private String reformat(String str) {
            // The greedy match removes everything from the first "(" to the last ")", so "10000 BO
            // (App)" becomes "10000 BO ".
            String res = str.replaceAll("\\(.*\\)", "");
            return res;
        }

        public void setOnBankAdapterListener(OnBankAdapterListener onBankAdapterListener) {
            this.onBankAdapterListener = onBankAdapterListener;
        }

        class BankHolder extends RecyclerView.ViewHolder {

            public ImageView img;
            public TextView bo;
            public TextView price;

            public BankHolder(View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.bank_img);
                bo = (TextView) itemView.findViewById(R.id.bank_bo);
                price = (TextView) itemView.findViewById(R.id.bank_price);
            }
        }
    }

    public interface OnBankAdapterListener {

        void onSelectProduct(SkuDetails skuDetails);
    }

}
