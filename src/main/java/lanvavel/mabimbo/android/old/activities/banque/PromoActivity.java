/*
 * Shows a promo and either claims it as a gift or sells it through Payment. resume sets the model
 * and layout and, if the session check passes, wires the close button and asks the model to
 * refresh the page. The model's response is then expected to arrive at displayPromo, which fills
 * the views, restarts the countdown, and then takes one of two paths. A price of 0 sends the gift
 * call. Any other price sets up Payment once and waits for its product details to label and enable
 * the buy button. onActivityResult and onDestroy pass results to Payment and release it, and the
 * static listener hears creation and a real close.
 */
package lanvavel.mabimbo.android.old.activities.banque;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.payment.Payment;
import lanvavel.payment.purchase.SkuDetails;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Promo screen: the promo's image, clothes, value, time left and buy button. A price of 0 makes
 * it a gift, claimed at once. The listener hears when the screen is created and when it closes.
 */
public class PromoActivity extends CustomFragmentActivity {

	private static final String PRODUCT_REFERENCE = "lanvavel_bimbo_10000_bo";
	private static final String PRODUCT_PROMO = "lanvavel_bimbo_promo";

	/**
	 * Static, so one listener is shared by every instance. It has to be set before the activity
	 * starts to hear onCreated.
	 */
	private static OnPromoActivityListener onPromoActivityListener;

	/**
	 * Kept so a later displayPromo call can cancel the running countdown before starting a new
	 * one.
	 */
	private CountDownTimer countDownTimer;
	private Payment payment;
	/**
	 * Stays null until Payment returns product details, and buy clicks are ignored until then.
	 */
	private SkuDetails currentSku;

	public static void setOnPromoActivityListener(OnPromoActivityListener listener) {
		onPromoActivityListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (onPromoActivityListener != null) {
			onPromoActivityListener.onCreated();
		}
	}

	@Override
	protected void resume() {
		// resume rebuilds the model and the layout each time it runs, before anything reads them.
		model = new PromoModel(this);
		layout = R.layout.activity_promo;
		launch(true, false);
		if (checkSession()) {
			findViewById(R.id.promoActivity_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			model.runThread(PromoModel.CALL_REFRESH_PAGE);
		}
	}

	public void displayPromo(CustomMap response) {
		image.load(response.getString("urlImage")).into((ImageView) findViewById(R.id.promoActivity_image));
		((TextView) findViewById(R.id.promoActivity_name)).setText(response.getString("dressName"));
		((TextView) findViewById(R.id.promoActivity_value)).setText(getString(R.string.EVENT_PROMO_CLOTHE_TITLE, response.getString("dressValue")));
		List<String> productNames = response.getMap("productNames").getArrayOfString("array");
		if (productNames != null) {
			((TextView) findViewById(R.id.promoActivity_products)).setText(TextUtils.join("\n", productNames));
		}

		// The end time is in epoch seconds.
		final TextView chrono = (TextView) findViewById(R.id.promoActivity_chrono);
		// Example: endTime 1000 with the clock at 940,000 ms gives 1000 - 940 = 60 seconds left.
		// An end time already past gives zero or less, and the timer then goes straight to
		// onFinish.
		long timeLeft = response.getLong("endTime") - System.currentTimeMillis() / 1000;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(1000 * timeLeft, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: 90061 seconds gives nbDay 1, and the remaining 3661 seconds go to the
				// three two-digit fields. The label then gets a "1j " prefix.
				int seconds = (int) (millisUntilFinished / 1000);
				int nbDay = seconds / 86400;
				int[] time = U.convertSecondsToHoursMinutesSeconds(seconds - nbDay * 86400);
				String text = String.format(Locale.US, "%02d:%02d:%02d", time[0], time[1], time[2]);
				chrono.setText(nbDay > 0 ? nbDay + "j " + text : text);
			}

			@Override
			public void onFinish() {
				chrono.setText("00:00:00");
			}
		};
		countDownTimer.start();

		Button buy = (Button) findViewById(R.id.promoActivity_buy);
		final int price = response.getInteger("price");
		// A free promo hides the buy button and asks the model for the gift. It returns before any
		// Payment setup, so no purchase flow starts.
		if (price == 0) {
			buy.setVisibility(View.GONE);
			model.runThread(PromoModel.CALL_PROCESS_GIFT);
			return;
		}
		// When displayPromo runs again after the details have arrived, the label is set at once,
		// without another request.
		if (currentSku != null) {
			buy.setText(currentSku.getPrice());
		}
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSku != null) {
					payment.goToProduct(currentSku);
				}
			}
		});
		// Payment is built only on the first paid display. Later calls reuse it and its listener,
		// which keeps the price captured on that first call.
		if (payment == null) {
			payment = new Payment(this);
			payment.setPublicKey("YOUR_GOOGLE_PLAY_PUBLIC_KEY");
			payment.config(bimbo.getUserId(), getString(R.string.DEV_SITE_ID), getString(R.string.DEV_COUNTRY_CODE), getString(R.string.DEV_MONNAIE_CODE));
			payment.setDomain(getString(R.string.SITE_BASE_URL));
			// The price is the index of the promo's product in this list.
			payment.setSkuList(Arrays.asList(PRODUCT_REFERENCE, PRODUCT_PROMO + 1, PRODUCT_PROMO + 2, PRODUCT_PROMO + 3));
			payment.setOnPaymentListener(new Payment.OnPaymentListener() {
				@Override
				public void onGetProduct(List<SkuDetails> products) {
					// Example: price 2 picks products.get(2), matching "lanvavel_bimbo_promo2"
					// when the details keep the requested order. A price past the end of the list
					// throws IndexOutOfBoundsException.
					currentSku = products.get(price);
					((Button) findViewById(R.id.promoActivity_buy)).setText(currentSku.getPrice());
				}

				@Override
				public void onConsumePurchase(String result) {
					// Once the purchase is consumed the screen finishes, and onDestroy then
					// reports onClose.
					goBack();
				}

				@Override
				public void onPaymentFail(int status) {
					CustomToast.show(PromoActivity.this, getString(R.string.BANQUE_VALID_FAIL));
				}
			});
			payment.getPurchaseProduct();
		}
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Payment gets the first look at activity results. Only results it does not handle, or any
		// result when no Payment exists, reach the parent class.
		if (payment == null || !payment.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from writing into a destroyed screen's views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (payment != null) {
			payment.destroy();
		}
		// isFinishing is false when the system destroys the activity only to recreate it, so
		// onClose fires only when the screen is really leaving.
		if (isFinishing() && onPromoActivityListener != null) {
			onPromoActivityListener.onClose();
		}
	}

	public interface OnPromoActivityListener {
		void onClose();
		void onCreated();
	}
}
