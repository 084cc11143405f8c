/*
 * Shows a promo as a popup in one of two modes chosen by the promo's price. A positive price
 * builds the paid layout, sizes its views from the given width and screen height, counts down to
 * the promo's end and loads store products through Payment to fill in the price and the BO saving.
 * A zero price builds the gift layout, whose gift fades out on tap and only then brings back the
 * close control. setPromo and setWidth must run before the view is created, and the host is told
 * of consumed purchases and payment failures through OnPromoFragmentListener.
 */
package lanvavel.mabimbo.android.fragments.dialog.bank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.PromoAdapter;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Promo;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.payment.Payment;
import lanvavel.payment.purchase.SkuDetails;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Popup whose content, sizes and payment setup all derive from the Promo and width handed in
 * before display.
 */
public class PromoFragment extends PopupFragment {
    /**
     * Store product ids for the three promo tiers; the promo's price picks one of them by
     * position.
     */
    private static final String PRODUCT_PROMO_1 = "lanvavel_bimbo_promo1";
    private static final String PRODUCT_PROMO_2 = "lanvavel_bimbo_promo2";
    private static final String PRODUCT_PROMO_3 = "lanvavel_bimbo_promo3";
    /**
     * Reference product that buys 10000 BO; its price is the base rate for the saving shown on the
     * paid screen.
     */
    private static final String PRODUCT_REFERENCE = "lanvavel_bimbo_10000_bo";

    private OnPromoFragmentListener mOnPromoFragmentListener;

    private CountDownTimer mCountDownTimer;
    private int mWidth = 0;
    private Promo mPromo;
    /**
     * Set on the first tap on the gift so the fade and the close reveal run once.
     */
    private boolean mHaveOpenGift = false;

    private Payment mPayment;
    /**
     * Stays null until onGetProduct runs, so the buy button has no product before then.
     */
    private SkuDetails mCurrentSku;
    // Picasso holds targets only weakly, so the background target is kept here until it loads.
    private Target mBackgroundTarget;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation_up_down;

        // The popup is the content width plus margin_20 on each side, e.g. 1000 px content with 40
        // px margins gives 1080 px, at full screen height; both are set before the parent's
        // onCreateView runs.
        mWidthForce = mWidth + (getResources().getDimensionPixelSize(R.dimen.margin_20) * 2);
        mHeightForce = getResources().getDisplayMetrics().heightPixels;

        // A free promo is the gift flow: close is withheld here and brought back by showClose only
        // when the gift fade ends.
        if (mPromo.getPrice() == 0)
            noClose();
        super.onCreateView(inflater, container, savedInstanceState);

        // A disabled promo stores promoBuy = 2 in the shared "bimboMobile" preferences, whichever
        // layout follows.
        if (!mPromo.isEnable()) {
            getActivity().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit().putInt("promoBuy", 2).apply();
        }

        if (mPromo.getPrice() > 0) {
            addView(R.layout.fragment_promo, container, false);
            loadPayment();
            displayView();
        } else {
            addView(R.layout.fragment_gift, container, false);
            displayGift();
        }

        // The background loads in both modes and is scaled unfiltered to mWidth by the screen
        // height; a failed load leaves the background unset.
        Image.with(getContext()).load(mPromo.getImage()).into(mBackgroundTarget = new Target(){
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                Bitmap b = Bitmap.createScaledBitmap(bitmap, mWidth, getResources().getDisplayMetrics().heightPixels, false);
                setBackgroundBitmap(b);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });

        return mContentView;
    }

    /**
     * Must be set before onCreateView, which reads the promo's price, state, image and texts.
     */
    public void setPromo(Promo promo) {
        this.mPromo = promo;
    }

    /**
     * Content width in pixels, 0 until set; the popup size, every paid-layout fraction and the
     * background scaling use it.
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setOnPromoFragmentListener(OnPromoFragmentListener onPromoFragmentListener) {
        mOnPromoFragmentListener = onPromoFragmentListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements the listener replaces one given earlier through the setter.
        if (context instanceof OnPromoFragmentListener) {
            mOnPromoFragmentListener = (OnPromoFragmentListener) context;
        }
    }

    /**
     * Cancelling here stops the ticks from writing into the chrono view after the fragment leaves
     * its host.
     */
    public void onDetach() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDetach();
    }

    private void displayView() {
        // Paid mode clears haveGift; displayGift sets it to true.
        getActivity().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit().putBoolean("haveGift", false).apply();

        // Layout height is the screen height less 5 dp top and bottom; every offset below is a
        // fraction of it or of mWidth, e.g. mWidth 1000 puts the chrono 450 px wide at 500 px from
        // the left.
        int height = getResources().getDisplayMetrics().heightPixels - ((int) U.DPToPixel(5) * 2);

        TextView promoPromo = (TextView) mContentView.findViewById(R.id.promo_promo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) promoPromo.getLayoutParams();
        params.topMargin = (int) (height * 0.08f);
        params.leftMargin =  (int) (mWidth * 0.035f);
        promoPromo.setLayoutParams(params);

        final TextView chrono = (TextView) mContentView.findViewById(R.id.promo_chrono);
        params = (RelativeLayout.LayoutParams) chrono.getLayoutParams();
        params.width = (int) (mWidth * 0.45f);
        params.height = (int) (height * 0.08f);
        params.leftMargin = (int) (mWidth * 0.5f);
        chrono.setLayoutParams(params);

        RelativeLayout blockRight = (RelativeLayout) mContentView.findViewById(R.id.promo_block_right);
        params = (RelativeLayout.LayoutParams) blockRight.getLayoutParams();
        params.topMargin = (int) (height * 0.015f);
        blockRight.setLayoutParams(params);

        RecyclerView productList = (RecyclerView) mContentView.findViewById(R.id.promo_product_list);
        PromoAdapter adapter = new PromoAdapter();
        adapter.setName(mPromo.getProductName());
        productList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        productList.setAdapter(adapter);
        params = (RelativeLayout.LayoutParams) productList.getLayoutParams();
        params.width = (int) (mWidth * 0.58f);
        params.height = (int) (height * 0.38f);
        params.topMargin = (int) (height * 0.29f);
        productList.setLayoutParams(params);

        TextView title = (TextView) mContentView.findViewById(R.id.promo_title);
        title.setText(mPromo.getName());
        params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        params.topMargin = (int) (height * 0.23f);
        title.setLayoutParams(params);

        TextView promoValue = (TextView) mContentView.findViewById(R.id.promo_value);
        promoValue.setText(getString(R.string.EVENT_PROMO_CLOTHE_TITLE, mPromo.getValue()));
        params = (RelativeLayout.LayoutParams) promoValue.getLayoutParams();
        params.topMargin = (int) (height * 0.13f);
        promoValue.setLayoutParams(params);

        TextView boWin = (TextView) mContentView.findViewById(R.id.promo_bo_win);
        boWin.setText(getString(R.string.EVENT_PROMO_CLOTHE_DISCOUNT, "XXXX"));
        boWin.setTypeface(U.getFontPacifico(getContext()));
        params = (RelativeLayout.LayoutParams) boWin.getLayoutParams();
        params.topMargin = (int) (height * 0.048f);
        boWin.setLayoutParams(params);

        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        // getEnd is compared with the current time in whole seconds, so timeleft is the seconds
        // until the promo ends.
        final long timeleft = mPromo.getEnd() - (timestamp.getTime() / 1000);
        mCountDownTimer = new CountDownTimer(1000 * timeleft, 1000) {

            // This counter is kept apart from millisUntilFinished and drops a whole second per
            // tick; as a long it holds the milliseconds of any promo length.
            long time = timeleft * 1000;

            public void onTick(long millisUntilFinished) {
                time -= 1000;

                // With time at 90061000 ms, nbDay is 1 and theTimeLeft is 3661 s, the part below
                // one day; each of the three parts is then zero-padded to two digits.
                int nbDay = (int) (time / 1000 / 60 / 60 / 24);

                int theTimeLeft = (int) (time / 1000 - (nbDay * 60L * 60 * 24));
                int [] theTime = U.convertSecondsToHoursMinutesSeconds(theTimeLeft);

                String hour = Integer.toString(theTime[0]);
                String minute = Integer.toString(theTime[1]);
                String seconds = Integer.toString(theTime[2]);

                if (hour.length() == 1)
                    hour = "0" + hour;
                if (minute.length() == 1)
                    minute = "0" + minute;
                if (seconds.length() == 1)
                    seconds = "0" + seconds;

                // The day prefix with "j" appears only while a whole day or more remains.
                if (nbDay > 0) {
                    chrono.setText(nbDay + "j " + hour + ":" + minute + ":" + seconds);
                } else {
                    chrono.setText(hour + ":" + minute + ":" + seconds);
                }
            }

            public void onFinish() {

            }
        };
        mCountDownTimer.start();

        Button action = (Button) mContentView.findViewById(R.id.promo_action);
        params = (RelativeLayout.LayoutParams) action.getLayoutParams();
        params.height = (int) (height * 0.08f);
        action.setLayoutParams(params);
        // The tap buys mCurrentSku, so it depends on onGetProduct having run first.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayment.goToProduct(mCurrentSku);
            }
        });
    }

    /**
     * Builds and configures Payment, then asks for products only after the listener is in place so
     * its callbacks reach this fragment.
     */
    private void loadPayment() {
        mPayment = new Payment(getContext());
        mPayment.setPublicKey("YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        mPayment.config(
                Bimbo.Companion.getInstance().getUserId(),
                getString(R.string.DEV_SITE_ID),
                getString(R.string.DEV_COUNTRY_CODE),
                getString(R.string.DEV_MONNAIE_CODE)
        );
        mPayment.setDomain(getString(R.string.SITE_BASE_URL));
        // The order puts the reference first and the three tiers at positions 1 to 3, the
        // positions onGetProduct reads by index.
        mPayment.setSkuList(new ArrayList<String>() {{
            add(PRODUCT_REFERENCE);
            add(PRODUCT_PROMO_1);
            add(PRODUCT_PROMO_2);
            add(PRODUCT_PROMO_3);
        }});
        mPayment.setOnPaymentListener(new Payment.OnPaymentListener() {
            @Override
            public void onGetProduct(List<SkuDetails> products) {
                // the promo's price is the index of its product in the SKU list
                mCurrentSku = products.get(mPromo.getPrice());
                final Button action = (Button) mContentView.findViewById(R.id.promo_action);
                action.setText(mCurrentSku.getPrice());

                // BO the promo's price would buy at the reference product's rate
                SkuDetails skuRef = products.get(0);
                // Prices are localized strings; the last separator is the decimal point unless
                // three digits follow it, so "9,99 €" parses as 9.99 and "1.234,56 €" as 1234.56.
                float base = parsePrice(skuRef.getPrice());
                float price = parsePrice(mCurrentSku.getPrice());
                // With the reference at 9.99 for 10000 BO and this tier at 4.99, boValue is about
                // 4994.99; a promo value of 8000 gives diff 3005, cut to 3000.
                float boValue = (10000 * price / base);
                int diff = (int) (mPromo.getValue() - boValue);
                // Drops the remainder below 100; as Java's % keeps the sign, a negative diff is
                // rounded toward zero too.
                diff = diff - (diff % 100);

                // The saving text is only replaced while the view exists and the fragment is
                // visible.
                if (mContentView != null && isVisible()) {
                    final TextView boWin = (TextView) mContentView.findViewById(R.id.promo_bo_win);
                    boWin.setText(getString(R.string.EVENT_PROMO_CLOTHE_DISCOUNT, diff));
                }
            }

            @Override
            public void onConsumePurchase(String response) {
                if (mOnPromoFragmentListener != null) {
                    mOnPromoFragmentListener.onConsumeProduct();
                }
            }

            @Override
            public void onPaymentFail(int responseCode) {
                if (mOnPromoFragmentListener != null) {
                    mOnPromoFragmentListener.onPaymentFail(responseCode);
                }
            }
        });
        mPayment.getPurchaseProduct();
    }

    /**
     * Null in gift mode, where loadPayment never runs.
     */
    public Payment getPayment() {
        return mPayment;
    }

    /**
     * Keeps only digits, dots and commas, so "1,234 €" becomes "1,234"; three digits after the
     * last separator mark it as a thousands mark, giving 1234, and with no separator the digits
     * parse as they are.
     */
    private static float parsePrice(String price) {
        String s = price.replaceAll("[^\\d.,]", "");
        int sep = Math.max(s.lastIndexOf('.'), s.lastIndexOf(','));
        if (sep >= 0 && s.length() - sep - 1 != 3) {
            return Float.parseFloat(s.substring(0, sep).replaceAll("[.,]", "") + "." + s.substring(sep + 1));
        }
        return Float.parseFloat(s.replaceAll("[.,]", ""));
    }

    private void displayGift() {
        // Gift mode sets the shared haveGift flag that displayView clears.
        getActivity().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit().putBoolean("haveGift", true).apply();

        final TextView giftTitleView = (TextView) mContentView.findViewById(R.id.promo_title);
        giftTitleView.setText(mPromo.getName());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftTitleView.getLayoutParams();
        params.topMargin = (int) (getResources().getDisplayMetrics().heightPixels * 0.06f);
        giftTitleView.setTextColor(U.getColor(getActivity(), R.color.purple));
        giftTitleView.setTypeface(U.getFontPacifico(getActivity()));
        giftTitleView.setLayoutParams(params);

        final ImageView giftView = (ImageView) mContentView.findViewById(R.id.promo_gift);
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fill-after keeps the gift transparent for the 2 s fade until onAnimationEnd
                // hides it and restores close; the flag stops further taps from restarting the
                // fade.
                if (!mHaveOpenGift) {
                    AlphaAnimation anim = new AlphaAnimation(1.f, 0f);
                    anim.setDuration(2000);
                    anim.setFillEnabled(true);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            giftView.setVisibility(View.INVISIBLE);
                            showClose();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    giftView.startAnimation(anim);

                    mHaveOpenGift = true;
                }
            }
        });
    }

    /**
     * onConsumeProduct relays a consumed purchase and onPaymentFail relays the payment's response
     * code; both are skipped when no listener is set.
     */
    public interface OnPromoFragmentListener {
        void onConsumeProduct();
        void onPaymentFail(int response);
    }
}
