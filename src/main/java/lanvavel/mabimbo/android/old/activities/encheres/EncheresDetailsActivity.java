/*
 * Shows one auction: it reads the product, auction, rarity, name, image and end date from the
 * intent, sizes the layout from the screen dimensions, and asks the model for a refresh. A call id
 * passed to model.runThread comes back, through EncheresDetailsModel.modelCall and uiCall, to
 * displayAuction for CALL_REFRESH_PAGE or actionBid for CALL_BID. displayAuction fills the price,
 * bid count and dates, lists later sales of the same product, wires the bid button and restarts a
 * one-second countdown to the end date. The fields hold state shared with the model, which reads
 * the ids and the bid amount at call time, so they must be set before any runThread call.
 */
package lanvavel.mabimbo.android.old.activities.encheres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EncheresDetailsActivity extends CustomFragmentActivity {

	/**
	 * The model reads productId and auctionId when building its requests; the third field is
	 * filled from the bid text box just before CALL_BID is sent.
	 */
	public Integer						productId, auctionId, bo;

	/**
	 * fin is the end date as text, expected as yyyy-MM-dd HH:mm:ss; displayAuction parses it both
	 * for the shown end date and for the countdown.
	 */
	public String						name, img, fin;

	/**
	 * Number of star images drawn in the rarity row.
	 */
	public Integer						rarete;

	/**
	 * Milliseconds left, from the server time in the response to the end date; if parsing fails,
	 * the value from the previous refresh (or 0) is kept.
	 */
	public long							restant;

	/**
	 * Only one timer is kept: each refresh cancels the previous one, and onDestroy cancels the
	 * last.
	 */
	public CountDownTimer				countDownTimer;

	@Override
	protected void resume() {
		// Integer.parseInt throws NumberFormatException if an extra is missing or not a number, so
		// all three numeric extras must be present.
		productId = Integer.parseInt(getIntent().getStringExtra("productId"));
		auctionId = Integer.parseInt(getIntent().getStringExtra("auctionId"));
		rarete = Integer.parseInt(getIntent().getStringExtra("rarete"));
		name = getIntent().getStringExtra("name");
		img = getIntent().getStringExtra("img");
		fin = getIntent().getStringExtra("fin");

		// The model is created before the menus, whose listeners call it.
		model = new EncheresDetailsModel(this);

		layout = R.layout.encheres_details;
		launch(true, false);
		// With no valid session, nothing below runs: no sizing, no listeners and no request.
		if (checkSession()) {

			addHistory();

			addMenu(R.drawable.picto_reload, getString(R.string.FORUM_TAB_BAR_REFRESH), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					model.runThread(EncheresDetailsModel.CALL_REFRESH_PAGE);
				}
			});

			addMenu(R.drawable.picto_auction_back, getString(R.string.ENCHERES_TAB_BAR_BACK), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			/*
			 * Layout Builder. set MUST be performed after the layout associated
			 */
			final V builder = new V();

			// Horizontal frame padding is 2% of the width, for example 21 px on a 1080 px wide
			// screen.
			int padding = (int) (activityWidth * 2f / 100);

			// -1 is the value of LayoutParams.MATCH_PARENT.
			builder.setSize(-1, (activityWidth * 30f / 100));
			builder.set(findViewById(R.id.encheresDetails_cadre1bis));
			// Frame widths are taken from the height, so on a 1920 px high screen this frame is
			// 1536 px wide.
			builder.setSize((activityHeight * 80f / 100), LayoutParams.WRAP_CONTENT);
			builder.setMarginTop((activityHeight * 1f / 100));
			builder.setMarginBottom((activityHeight * 2f / 100));
			builder.set(findViewById(R.id.encheresDetails_cadre1));
			findViewById(R.id.encheresDetails_cadre1).setPadding(padding, padding, padding, padding);

			builder.setSize((activityHeight * 80f / 100), LayoutParams.WRAP_CONTENT);
			builder.setMarginBottom((activityHeight * 2f / 100));
			builder.setMarginTop((activityHeight * 2f / 100));
			builder.set(findViewById(R.id.encheresDetails_cadre2));
			findViewById(R.id.encheresDetails_cadre2).setPadding(padding, padding, padding, padding);

			builder.setSize(-1, LayoutParams.WRAP_CONTENT);
			builder.setMarginLeft((activityHeight * 30f / 100));
			builder.setMarginRight((activityHeight * 10f / 100));
			builder.set(findViewById(R.id.encheresDetails_textViewDescription));

			// The delimiter is 0.4% of the height thick, about 7.7 px at 1920 px.
			builder.setSize((activityHeight * 50f / 100), (float) ((activityHeight * 0.4) / 100));
			builder.setMarginTop((activityHeight * 3f / 100));
			builder.setMarginBottom((activityHeight * 3f / 100));
			builder.set(findViewById(R.id.encheresDetails_delimiter));

			builder.setSize((activityHeight * 30f / 100), LayoutParams.WRAP_CONTENT);
			builder.setMarginLeft((activityHeight * 2f / 100));
			builder.set(findViewById(R.id.encheresDetails_imageViewMan));

			builder.setSize((activityHeight * 50f / 100), LayoutParams.WRAP_CONTENT);
			builder.set(findViewById(R.id.encheresDetails_imageViewOr));

			Typeface tf = U.getFontPacifico(this);

			((TextView) findViewById(R.id.encheresDetails_textViewNext)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(activityHeight * 4.5f / 100));
			((TextView) findViewById(R.id.encheresDetails_textViewNext)).setTypeface(tf);

			TextView textViewName = (TextView) findViewById(R.id.encheresDetails_textViewTitle);
			TextView textViewPrice = (TextView) findViewById(R.id.encheresDetails_textViewPrice);
			LinearLayout linearRarete = (LinearLayout) findViewById(R.id.encheresDetails_linearRare);
			final ImageView imageViewIcone = (ImageView) findViewById(R.id.encheresDetails_imageViewIcone);
			Button buttonAuction = (Button) findViewById(R.id.encheresDetails_buttonAuction);
			EditText editTextAuction = (EditText) findViewById(R.id.encheresDetails_editTextAuction);

			builder.setMargin((int) (activityHeight * 0.6 / 100));
			builder.set(textViewPrice);

			builder.setSize((activityHeight * 30f / 100), (activityWidth * 5f) / 100);
			builder.setMargin((int) (activityHeight * 0.6 / 100));
			builder.set(editTextAuction);
			// Padding is recomputed from the height and reused for the icon further down.
			padding = (int) (activityHeight * 1f / 100);
			editTextAuction.setPadding(padding, 0, padding, 0);

			builder.setSize((activityWidth * 15f) / 100, (activityWidth * 5f) / 100);
			builder.setMargin((int) (activityHeight * 0.6 / 100));
			builder.set(buttonAuction);

			textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 4.5f / 100));
			textViewName.setTypeface(tf);
			textViewName.setText(name);

			// Old stars are cleared first so that running resume again does not double the row.
			linearRarete.removeAllViews();

			// A rarity of 3 adds three stars; 0 or a negative value adds none.
			for (int i = 0; i < rarete; i++) {
				ImageView image = new ImageView(this);
				image.setImageResource(R.drawable.ui_star);
				builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				builder.set(image, LinearLayout.class);
				linearRarete.addView(image);
			}

			image.load(Global.getUrlThumb(img, 3)).loader().into(imageViewIcone);

			builder.setSize((activityHeight * 5f / 100), LayoutParams.WRAP_CONTENT);
			builder.setMarginTop((activityHeight * 18f / 100));
			builder.setMarginLeft((activityWidth * 31f / 100));
			builder.set(findViewById(R.id.encheresDetails_imageViewLoupe));

			padding = (int) (activityHeight * 1f / 100);
			imageViewIcone.setPadding(padding, padding, padding, padding);

			builder.setSize((activityHeight * 16f / 100), (activityHeight * 16f / 100));
			builder.setMarginLeft((activityHeight * 2f / 100));
			builder.set(imageViewIcone);
			imageViewIcone.setBackgroundResource(R.drawable.ui_background_white_border_pink);

			final ImageView bigClothe = (ImageView) findViewById(R.id.encheresDetails_imageViewBig);
			// Tapping the icon loads the zoomed image into the large view and shows it; tapping
			// the large view hides it again.
			imageViewIcone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					image.load(Global.getUrlZoomCrop(img)).loader().into(bigClothe);

					bigClothe.setVisibility(View.VISIBLE);
					bigClothe.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							bigClothe.setVisibility(View.GONE);
						}
					});

				}
			});

			// First load; the response arrives in displayAuction.
			model.runThread(EncheresDetailsModel.CALL_REFRESH_PAGE);
		}
	}

	/**
	 * Called on each CALL_REFRESH_PAGE result; the response holds the maps lastAuction and
	 * nextAuctions and the server time under "time".
	 */
	@SuppressLint("SimpleDateFormat")
	public void displayAuction(CustomMap response) {
		TextView textViewEnd = (TextView) findViewById(R.id.encheresDetails_textViewEnd);
		TextView textViewLast = (TextView) findViewById(R.id.encheresDetails_textViewLast);
		TextView textViewNb = (TextView) findViewById(R.id.encheresDetails_textViewNb);
		SimpleDateFormat format_fr = new SimpleDateFormat(getString(R.string.DATE_FORMAT_PRECIS));
		SimpleDateFormat format_en = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String convertDateEnd = null, convertDateLast = null;

		TextView textViewPrice = (TextView) findViewById(R.id.encheresDetails_textViewPrice);
		Button buttonAuction = (Button) findViewById(R.id.encheresDetails_buttonAuction);
		final EditText editTextAuction = (EditText) findViewById(R.id.encheresDetails_editTextAuction);
		LinearLayout linearLayoutNext = (LinearLayout) findViewById(R.id.encheresDetails_linearLayoutNext);

		// When the current user holds the latest bid, the keyboard is closed and a toast says so.
		if ((response.get("lastAuction") != null)
				&& String.valueOf(bimbo.getUserId()).equals(response.getMap("lastAuction").getString("lastUserId"))) {
			// Supression du clavier
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus is null when no view has focus, and hiding the keyboard needs that
			// view's window token.
			if ((inputManager != null) && (getCurrentFocus() != null)) {
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			CustomToast.show(this, getString(R.string.ENCHERES_DETAIL_BEST_AUTION), true);
		}

		// With no bid yet, the price and count show 0, only the end date is formatted and the
		// last-bid field shows " /".
		if (response.getMap("lastAuction").isEmpty()) {
			textViewPrice.setText(getString(R.string.ENCHERES_DETAIL_PRICE_TITLE).concat(" ")
					.concat(getString(R.string.NB_BO, 0)));
			textViewNb.setText(" 0");
			try {

				Date dateEnd = format_en.parse(fin);
				convertDateEnd = format_fr.format(dateEnd);
			} catch (ParseException | NullPointerException e) {
				e.printStackTrace();
			}
			textViewEnd.setText(convertDateEnd);
			textViewLast.setText(" /");
		} else {
			textViewPrice.setText(getString(R.string.ENCHERES_DETAIL_PRICE_TITLE).concat(" ")
					.concat(getString(R.string.NB_BO, response.getMap("lastAuction").getString("lastBo"))));
			textViewNb.setText(" " + response.getMap("lastAuction").getString("total"));
			// Both dates are parsed before either is formatted, so if either parse fails, both
			// fields are left null.
			try {

				Date dateEnd = format_en.parse(fin);
				Date dateLast = format_en.parse(response.getMap("lastAuction").getString("lastTime"));
				convertDateEnd = format_fr.format(dateEnd);
				convertDateLast = format_fr.format(dateLast);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			textViewEnd.setText(convertDateEnd);
			textViewLast.setText(convertDateLast);
		}

		// Mise à jour des prochaines dates
		if (!response.getMap("nextAuctions").isEmpty() && (response.getMap("nextAuctions").getArray("array") != null)) {
			linearLayoutNext.removeAllViews();
			for (Object date : response.getMap("nextAuctions").getArray("array")) {
				TextView aux = new TextView(this);
				aux.setTextColor(U.getColor(this, R.color.pink));
				aux.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 2.8f / 100));
				String convertDate = null;
				try {
					// Each entry is taken as text in the same yyyy-MM-dd HH:mm:ss form and shown
					// in the localized format.
					Date uneDate = format_en.parse(date.toString());
					convertDate = format_fr.format(uneDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				aux.setText("Le ".concat(convertDate));
				linearLayoutNext.addView(aux);
			}
		}

		// Mise à jour du bouton enchères
		buttonEffect(buttonAuction);
		// The listener is replaced on each refresh; text that is not an integer sends nothing.
		buttonAuction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (U.isInteger(editTextAuction.getText().toString())) {
					bo = Integer.parseInt(editTextAuction.getText().toString());
					model.runThread(EncheresDetailsModel.CALL_BID);
				}
			}
		});

		final TextView textViewTime = (TextView) findViewById(R.id.encheresDetails_textViewTime);
		try {
			Date dateEnd = format_en.parse(fin);
			// The server time is in seconds, so it is multiplied by 1000. Example: an end
			// 3,600,000 ms after it gives restant 3600000, one hour.
			Date dateNow = new Date(response.getLong("time") * 1000L);
			restant = (dateEnd.getTime() - dateNow.getTime());

		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}

		// Cancelling first keeps a single timer writing to textViewTime after repeated refreshes.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Ticks come every 1000 ms; a remaining time of zero or less goes straight to onFinish.
		countDownTimer = new CountDownTimer(restant, 1000) {
			// Its own copy of the remaining ms, taken from millisUntilFinished on each tick.
			long	time	= restant;

			@Override
			public void onTick(long millisUntilFinished) {
				time = millisUntilFinished;
				// The remaining seconds are split into hours, minutes and seconds, and each
				// one-digit part is padded, so 1, 2, 5 show as 01:02:05.
				int[] theTime = U.convertSecondsToHoursMinutesSeconds((int) (time / 1000));
				String hour = Integer.toString(theTime[0]);
				String minute = Integer.toString(theTime[1]);
				String seconds = Integer.toString(theTime[2]);

				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				if (minute.length() == 1) {
					minute = "0" + minute;
				}
				if (seconds.length() == 1) {
					seconds = "0" + seconds;
				}

				textViewTime.setText(getString(R.string.TIMEUR_FORMAT_CHRONO, hour, minute, seconds));
			}

			@Override
			public void onFinish() {
				// At the end, the bid box and button are hidden so no more bids can be sent from
				// this screen.
				textViewTime.setText(getString(R.string.ENCHERES_END));
				findViewById(R.id.encheresDetails_buttonAuction).setVisibility(View.INVISIBLE);
				findViewById(R.id.encheresDetails_editTextAuction).setVisibility(View.INVISIBLE);
			}
		}.start();

		textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3.2f / 100));
		editTextAuction.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 2.8f / 100));
		buttonAuction.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3.2f / 100));

		((TextView) findViewById(R.id.encheresDetails_textViewDescription)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(activityHeight * 3f / 100));
		((TextView) findViewById(R.id.encheresDetails_textViewRare)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(activityHeight * 3f / 100));
		((TextView) findViewById(R.id.encheresDetails_textViewReste)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(activityHeight * 3f / 100));
		((TextView) findViewById(R.id.encheresDetails_textViewFin)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(activityHeight * 3f / 100));
		((TextView) findViewById(R.id.encheresDetails_textViewNombre)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(activityHeight * 3f / 100));
		((TextView) findViewById(R.id.encheresDetails_textViewDerniere)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(activityHeight * 3f / 100));

		textViewEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3f / 100));
		textViewLast.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3f / 100));
		textViewNb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3f / 100));
		// This later size replaces the 3.2% set above for the price text.
		textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3f / 100));
		textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityHeight * 3f / 100));

	}

	/**
	 * Action réalisée sur une proposition d'enchères
	 */
	public void actionBid(CustomMap response) {

		// A true "bid" means the bid went through; if another user still holds the last bid
		// afterwards, a toast says the bid was too low, and the page is refreshed either way.
		// Otherwise "bid" is an integer code that picks a message: code 0 calls noBo with the
		// auction list label, codes 4 and 6 share a message, and code 5 shows lastBo + 1 as the
		// amount needed. Any other code shows nothing.
		if (U.isBoolean(response.get("bid")) && response.getBoolean("bid")) {
			if (!String.valueOf(bimbo.getUserId()).equals(response.getMap("lastAuction").getString("lastUserId"))) {
				CustomToast.show(this, getString(R.string.ENCHERES_DETAIL_LOW_AUTION));
			}
			model.runThread(EncheresDetailsModel.CALL_REFRESH_PAGE);
		} else if (response.getInteger("bid") == 0) {
			noBo(getString(R.string.ENCHERES_TAB_BAR_LIST));
		} else if (response.getInteger("bid") == 3) {
			CustomToast.show(this, getString(R.string.ENCHERES_ERROR_PRODUCT_ALREADY), false);
		} else if (response.getInteger("bid") == 4) {
			CustomToast.show(this, getString(R.string.ENCHERES_ERROR_USELESS_BEST), false);
		} else if (response.getInteger("bid") == 5) {
			CustomToast.show(
					this,
					getString(R.string.ENCHERES_ERROR_NOT_ENOUGH, response.getMap("lastAuction").getInteger("lastBo") + 1),
					false);
		} else if (response.getInteger("bid") == 6) {
			CustomToast.show(this, getString(R.string.ENCHERES_ERROR_USELESS_BEST), false);
		} else if (response.getInteger("bid") == 7) {
			CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);
		} else if (response.getInteger("bid") == 8) {
			CustomToast.show(this, getString(R.string.ENCHERES_ERROR_SAME_MAX_BID), false);
		}
	}

	/**
	 * Cancelling the timer stops ticks from writing into the views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
