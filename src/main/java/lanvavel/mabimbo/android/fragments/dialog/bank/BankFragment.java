/*
 * Shows a store popup listing five products in a horizontal list and passes purchase outcomes to a
 * listener. onCreateView first shows a loader in place of the list. It then configures a Payment
 * object with the user id, site settings and the five product ids, and calls getPurchaseProduct.
 * When onGetProduct returns the details, the adapter is filled and the loader is swapped for the
 * list. Tapping a card goes through OnBankAdapterListener to payment.goToProduct. Payment's
 * consume and fail callbacks reach the OnBankFragmentListener only if the host has set one.
 */
package lanvavel.mabimbo.android.fragments.dialog.bank;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
import lanvavel.payment.Payment;
import lanvavel.payment.purchase.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class BankFragment extends PopupFragment {

    private OnBankFragmentListener onBankFragmentListener;
    private RecyclerView bankView;
    private BankAdapter adapter;

    private Payment payment;
    private ProgressBar bankLoader;

    /**
     * Each id carries its amount as the digits before the final "_bo", which onConsumePurchase
     * reads back out of the purchase JSON.
     */
    private final static String PRODUCT_10_000 = "lanvavel_bimbo_10000_bo";
    private final static String PRODUCT_25_000 = "lanvavel_bimbo_25000_bo";
    private final static String PRODUCT_50_000 = "lanvavel_bimbo_50000_bo";
    private final static String PRODUCT_100_000 = "lanvavel_bimbo_100000_bo";
    private final static String PRODUCT_500_000 = "lanvavel_bimbo_500000_bo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The same 0.9 factor is used again in BankAdapter when computing the width of each card.
        this.setWidthPercent(0.9f);

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        this.addView(R.layout.fragment_bank,container,false);

        this.bankView = view.findViewById(R.id.bank_list);
        // The list stays invisible, with the loader showing, until onGetProduct delivers the
        // product details.
        bankView.setVisibility(View.INVISIBLE);
        bankView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new BankAdapter();
        adapter.setOnBankAdapterListener(new OnBankAdapterListener() {
            @Override
            public void onSelectProduct(SkuDetails skuDetails) {
                payment.goToProduct(skuDetails);
            }
        });
        bankView.setAdapter(adapter);

        bankLoader = view.findViewById(R.id.bank_loader);
        bankLoader.setVisibility(View.VISIBLE);

        payment = new Payment(getContext());
        payment.setPublicKey("YOUR_BILLING_PUBLIC_KEY");
        payment.config(Bimbo.Companion.getInstance().getUserId(),getString(R.string.DEV_SITE_ID),getString(R.string.DEV_COUNTRY_CODE),getString(R.string.DEV_MONNAIE_CODE));
        payment.setDomain(getString(R.string.SITE_BASE_URL));
        // Five ids, matching the five entries in BankAdapter's images array, which is what sets
        // how many cards are shown.
        payment.setSkuList(new ArrayList<String>(){{
            add(PRODUCT_10_000);
            add(PRODUCT_25_000);
            add(PRODUCT_50_000);
            add(PRODUCT_100_000);
            add(PRODUCT_500_000);
        }});
        payment.setOnPaymentListener(new Payment.OnPaymentListener() {
            @Override
            public void onGetProduct(List<SkuDetails> skuDetailsList) {
                adapter.setSkuDetailsList(skuDetailsList);
                bankLoader.setVisibility(View.GONE);
                bankView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onConsumePurchase(String originalJson) {
                // extracts the amount from a product id like "x_y_10000_bo"
                String nb = originalJson.replaceAll(".*_.*_(\\d+)_.*","$1");
                // When no such id is found, replaceAll returns the text unchanged, the digit check
                // fails, and the listener is called with 0.
                int boAmount = 0;
                if (nb.matches("\\d+")) boAmount = Integer.valueOf(nb);
                // The listener is optional, since the host may never call
                // setOnBankFragmentListener.
                if (onBankFragmentListener != null) onBankFragmentListener.onConsumeProduct(boAmount);
            }

            @Override
            public void onPaymentFail(int errorCode) {
                if (onBankFragmentListener != null) onBankFragmentListener.onPaymentFail(errorCode);
            }

        });
        // Issued last, once the ids, the configuration and the listener are all in place on
        // payment.
        payment.getPurchaseProduct();

        EventEasterNew.getInstance(getContext()).setEggAtPosition((ViewGroup) view,12,0,0,0,0, Gravity.END );

        return view;
    }

    /**
     * Returns null until onCreateView has created the Payment object.
     */
    public Payment getPayment() {
        return payment;
    }

    public void setOnBankFragmentListener(OnBankFragmentListener onBankFragmentListener) {
        this.onBankFragmentListener = onBankFragmentListener;
    }

    public interface OnBankFragmentListener {
        void onConsumeProduct(int amount);
        void onPaymentFail(int codeError);
    }

    class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankHolder> {

        /**
         * Its length, not the product list, sets getItemCount, so all five cards show their images
         * before any details arrive.
         */
        private int[] images = {R.drawable.bank_bo_0,R.drawable.bank_bo_1,R.drawable.bank_bo_2,R.drawable.bank_bo_3,R.drawable.bank_bo_4};
        private List<SkuDetails> skuDetailsList;

        /**
         * Shared by all holders and recomputed on every onCreateViewHolder call.
         */
        private int itemWidth, imageHeight, imageWidth;

        private OnBankAdapterListener onBankAdapterListener;

        class BankHolder extends RecyclerView.ViewHolder {

            public ImageView img;
            public TextView bo;
            public TextView price;

            public BankHolder(View itemView) {
                super(itemView);

                img = itemView.findViewById(R.id.bank_img);
                bo = itemView.findViewById(R.id.bank_bo);
                price = itemView.findViewById(R.id.bank_price);

            }
        }


        @Override
        public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // bank_bo_4 serves as the reference image for sizing every card.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bank_bo_4);

            imageHeight = bm.getHeight();
            imageWidth = bm.getWidth();


            // One fifth of 90% of the screen width, minus 22dp. On a 1080 px screen this is 0.2 ×
            // 972 = 194.4, and if 22dp is 44 px the card is 150 px wide.
            itemWidth = (int) (0.2f * (0.9f * getResources().getDisplayMetrics().widthPixels) - U.DPToPixel(22));

            // Wider images get a height scaled by the same ratio, so width 300 and height 200 into
            // 150 gives 100. Narrower images keep their natural height.
            if (imageWidth > itemWidth) {
                imageHeight = imageHeight * itemWidth / imageWidth;
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bank_item, parent, false);

            return new BankHolder(view);
        }

        @Override
        public void onBindViewHolder(final BankHolder holder, int position) {

            // Applied on each bind, because recycled holders share the width computed most
            // recently.
            holder.itemView.getLayoutParams().width = itemWidth;

            holder.img.setImageResource(images[position]);
            holder.img.getLayoutParams().height = imageHeight;

            // Until details arrive, a card shows only its image, with no text and no click
            // listener set on this bind.
            if (skuDetailsList == null || skuDetailsList.get(position) == null) return;
            holder.bo.setText(reformat(skuDetailsList.get(position).getTitle()));
            holder.bo.setTypeface(U.getFontPacifico(getContext()));
            holder.bo.setTextColor(U.getColor(getContext(),R.color.pink));
            holder.price.setText(skuDetailsList.get(position).getPrice());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the chosen product matches the
                    // card's current position rather than the one captured at bind.
                    if (onBankAdapterListener != null)
                        onBankAdapterListener.onSelectProduct(skuDetailsList.get(holder.getAdapterPosition()));
                }
            });

        }


        @Override
        public int getItemCount() {
            return images.length;
        }

        public void setSkuDetailsList(List<SkuDetails> skuDetailsList) {
            this.skuDetailsList = skuDetailsList;
            notifyDataSetChanged();
        }

        private String reformat(String oldTitle) {
            // Removes parenthesised text; the greedy match spans from the first "(" to the last
            // ")", so "10 000 Bo (App)" becomes "10 000 Bo ".
            String boText = oldTitle.replaceAll("\\(.*\\)","");
            return boText;
        }

        public void setOnBankAdapterListener(OnBankAdapterListener onBankAdapterListener) {
            this.onBankAdapterListener = onBankAdapterListener;
        }
    }

    /**
     * Lets each card's click reach the fragment, which starts the purchase through payment.
     */
    public interface OnBankAdapterListener {
        void onSelectProduct(SkuDetails skuDetails);
    }

}
