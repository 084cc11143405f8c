/*
 * Builds and shows a modal popup over a CustomFragmentActivity from parts the caller queues first:
 * a title (text, image or layout), a header string, a description, edit fields, buttons and an
 * optional custom view. The caller configures the popup through the add and set methods and then
 * calls show. With a train map, show builds a countdown and progress bar; otherwise it turns the
 * queued fields and buttons into a vertical layout. It passes that layout to showPopup, which puts
 * the dimmed backdrop, the framed card and the close icon into a full-screen PopupWindow.
 * closePopup cancels the timer, clears every list and drops the activity reference, so nothing can
 * be built from the instance after that.
 */
package lanvavel.mabimbo.android.old.lib;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.jeux.kemo.JeuxKemoActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

/**
 * Holds the queued popup content until show, then the view tree and window that show creates.
 * Every method casts the activity to CustomFragmentActivity for its sizes and helpers, so any
 * other Activity fails at the first cast.
 */
public class CustomPopup {
	/**
	 * Pourcentage taille du popup (base window)
	 */
	public static Integer POPUP_WIDTH_PERCENTAGE = 86;

	/**
	 * When true, showPopup wraps the card content in a ScrollView before adding it to
	 * popupBackground.
	 */
	private boolean hasScrollView = false;

	/**
	 * Set only through setLargePopup. It makes showPopup use the larger screen side as width and
	 * also changes where the close icon goes.
	 */
	private boolean isLargePopup = false;
	/**
	 * Zero means no override, and the background is then chosen from the activity type. Any
	 * non-zero value takes priority in the first-layout listener, and R.color.white is applied as
	 * a plain resource instead of being decoded as a bitmap.
	 */
	private int backgroundResource = 0;

	/**
	 * Pourcentage de largeur du popup
	 */
	private int widthPercent = POPUP_WIDTH_PERCENTAGE;

	/**
	 * Public so that callers can reach the views after show. showPopup recreates these views on
	 * every call, and closePopup sets them to null after it dismisses a window that is showing.
	 */
	public ImageView popupImageViewClose;
	public RelativeLayout popup;
	public RelativeLayout popupBackground;
	public PopupWindow popupWindow;
	/**
	 * Non-null only while a train countdown exists. closePopup cancels it, so ticks stop updating
	 * views that have been released.
	 */
	private CountDownTimer countDown;
	private Activity activity;
	private Object title;
	private String descriptionString;
	private ImageView backgroundImage;
	private String header;
	/**
	 * Each entry stores "text" and "model" keys. show turns them into Buttons in insertion order.
	 */
	private ArrayList<CustomMap> buttons = new ArrayList<CustomMap>();
	/**
	 * Each entry stores a "hint" key and may store a "type" key. Only the value "email" changes
	 * the input type.
	 */
	private ArrayList<CustomMap> fields = new ArrayList<CustomMap>();
	private Boolean showClose;
	/**
	 * Read for the "time" (remaining seconds), "duration" (total seconds) and "text" (description)
	 * keys. While the map is null, show builds the normal fields and buttons.
	 */
	private CustomMap trainMap;
	/**
	 * Guard for the global-layout listener in showPopup. The listener is never removed and runs on
	 * every layout pass, and this flag limits the background setup to the first pass.
	 */
	private Boolean popupPass;
	private Boolean descriptionBool;
	/**
	 * Filled by show in the same order as buttons, so getButton(i) returns the i-th button added.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();
	private View complexView;
	/**
	 * Added above the dimmed backdrop inside popup. It is hidden at construction and does not
	 * consume touches.
	 */
	RelativeLayout loadingLayer;

	private Bimbo bimbo = Bimbo.Companion.getInstance();

	/**
	 * Conctuctor permettant de simplifier l'utilisation d'un popup
	 */
	public CustomPopup(Activity activity, Object title, String description) {
		// The close icon is shown by default. Call setShowClose(false) before show to build the
		// popup without it.
		this.activity = activity;
		this.title = title;
		this.descriptionString = description;
		this.showClose = true;

		this.popup = new RelativeLayout(this.activity);
		LayoutInflater inflaterBis = LayoutInflater.from(this.activity);
		// Inflated with popup as the parent for layout params but not attached; showPopup attaches
		// it after the backdrop so that it draws on top.
		loadingLayer = (RelativeLayout) inflaterBis.inflate(R.layout.ui_popup_loadinglayer, this.popup, false);
		loadingLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Returning false leaves touches unconsumed, so taps pass through the loading layer when
		// it becomes visible.
		loadingLayer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		Typeface tf = U.getFontPacifico(this.activity);
		TextView loadingText = (TextView) loadingLayer.findViewById(R.id.loadingLayerPopup_textView);

		// Text size is 6% of the activity width in pixels, e.g. a width of 1080 gives 64 px after
		// integer division.
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((CustomFragmentActivity) this.activity).activityWidth * 6 / 100);
		loadingText.setTypeface(tf);

		// Hiding is posted to the UI thread, so the constructor may be called from another thread.
		// The layer stays in the tree and can be made visible again later.
		CustomPopup.this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadingLayer.setVisibility(View.GONE);
			}
		});
	}

	public void setLargePopup() {
		isLargePopup = true;
	}

	/**
	 * Builds the body layout and then calls showPopup. All add and set calls must happen before
	 * this, because the lists and flags are read only here.
	 */
	public void show() {
		boolean isOldView = ((CustomFragmentActivity) this.activity).isOldView();
		float width = ((CustomFragmentActivity) this.activity).activityWidth;
		float height = ((CustomFragmentActivity) this.activity).activityHeight;

		LinearLayout view = new LinearLayout(this.activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_VERTICAL);

		// Both values stay null when no train map is set. That null is what selects the normal
		// branch below.
		Integer remainingTime = trainMap == null ? null : trainMap.getInteger("time");
		Integer duration = trainMap == null ? null : trainMap.getInteger("duration");

		// A positive remaining time shows only the countdown: no edit fields, buttons or complex
		// view are built in this branch. A negative time matches neither branch, so the body stays
		// empty.
		if (this.trainMap != null && remainingTime > 0) {

			if (this.trainMap != null) {
				this.descriptionString = this.trainMap.getString("text");
			}

			final TextView textViewTime = new TextView(this.activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 0, 0);
			textViewTime.setLayoutParams(params);
			// Sizes here are percentages of activityHeight, e.g. 3.5% of 1920 gives 67.2 px of
			// text.
			textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.5f * height / 100);
			textViewTime.setGravity(Gravity.CENTER_HORIZONTAL);

			final ProgressBar progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height * 4 / 100);
			params1.setMargins((int) height * 10 / 100, 0, (int) height * 10 / 100, (int) height * 2 / 100);
			progressBar.setLayoutParams(params1);
			progressBar.setProgressDrawable(U.getDrawable(this.activity, R.drawable.progress_bar_horizontal));

			// Progress is measured in seconds out of the full duration. The bar starts at the
			// elapsed part, e.g. duration 600 with 90 left starts at 510.
			progressBar.setMax(duration);

			view.setOrientation(LinearLayout.VERTICAL);
			view.addView(textViewTime);
			view.addView(progressBar);
			view.setWeightSum(1f);

			progressBar.setProgress(duration - remainingTime);
			final Integer remainingTimeFinal = remainingTime;
			// Runs for the remaining seconds with one tick per second, and each tick adds one to
			// the progress bar to keep it in step with the text.
			countDown = new CountDownTimer((int) (remainingTime.intValue() * 1000), 1000) {
				// Own millisecond counter decremented before formatting, so the first tick shows
				// one second less than remaining. For example, 90 seconds first shows 01:29.
				Integer time = remainingTimeFinal * 1000;

				@Override
				public void onTick(long millisUntilFinished) {
					time = time - 1000;
					// Indexes 1 and 2 of the returned array are used as minutes and seconds, and
					// hours are not displayed.
					int[] theTime = U.convertSecondsToHoursMinutesSeconds(time / 1000);

					String minute = Integer.toString(theTime[1]);
					String seconds = Integer.toString(theTime[2]);

					// Pads to two digits, so 5 minutes 7 seconds becomes "05" and "07" before
					// TIMER_FORMAT is applied.
					if (minute.length() == 1) {
						minute = "0" + minute;
					}

					if (seconds.length() == 1) {
						seconds = "0" + seconds;
					}

					textViewTime.setText(activity.getString(R.string.TIMER_FORMAT, minute, seconds));

					progressBar.setProgress(progressBar.getProgress() + 1);
				}

				@Override
				public void onFinish() {

				}
			}.start();
		}

		// Runs when no train map is set or its time has reached zero. At zero the train text
		// replaces the description and the popup is built as a normal one.
		if (remainingTime == null || remainingTime == 0) {
			if (remainingTime != null && remainingTime == 0) {
				this.descriptionString = this.trainMap.getString("text");
			}
			// Consturction des EditText
			for (final CustomMap editMap : this.fields) {
				EditText editText = new EditText(this.activity);
				editText.setImeOptions(33554432);
				// An "email" type adds the text class and email variation. Any other or missing
				// type only turns off suggestions.
				if (editMap.getString("type") != null && editMap.getString("type").equals("email")) {
					editText.setInputType(editText.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else {
					editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}
				editText.setHint(editMap.getString("hint"));
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.5f * height / 100);
				// Fields are 50% of activityHeight wide with a 2% margin on each side, e.g. 960 px
				// wide and 38 px margins for a height of 1920.
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams((int) height * 50 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				textViewParams.setMargins((int) height * 2 / 100, (int) height * 2 / 100, (int) height * 2 / 100, (int) height * 2 / 100);
				editText.setLayoutParams(textViewParams);
				view.addView(editText);
				this.editTexts.add(editText);

			}

			// The complex view goes after the fields and before the buttons. The same view is
			// passed to showPopup again as part of this layout.
			if (this.complexView != null) {
				view.addView(this.complexView);
			}

			LinearLayout layoutButton = new LinearLayout(this.activity);
			// Exactly two buttons sit side by side. Zero, one, or three or more buttons are
			// stacked vertically.
			if (this.buttons.size() == 2) {
				layoutButton.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				layoutButton.setOrientation(LinearLayout.VERTICAL);
			}
			V builder = new V();
			builder.setMarginTop(2f * height / 100.0f);
			builder.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			builder.set(layoutButton, LinearLayout.class);
			view.addView(layoutButton);
			for (final CustomMap buttonMap : this.buttons) {
				// On old views the width replaces height from this point, so button size and
				// margins come from the width. Nothing after the loop reads height again.
				if (isOldView)
					height = width;
				Button button = new Button(this.activity);
				button.setText(buttonMap.getString("text"));
				button.setGravity(Gravity.CENTER);
				// Each button is 38% of the reference size wide, e.g. 410 px for 1080.
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams((int) (38f * height / 100), LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewParams.setMargins((int) height * 2 / 100, (int) height * 2 / 100, (int) height * 2 / 100, (int) height * 2 / 100);
				textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				button.setLayoutParams(textViewParams);
				layoutButton.addView(button);
				this.textViews.add(button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null model id only closes the popup. Otherwise the model thread with
						// that id is started before closePopup.
						if (buttonMap.getInteger("model") != null) {
							U.log("Model id : " + buttonMap.getInteger("model"));
							((CustomFragmentActivity) activity).model.runThread(buttonMap.getInteger("model"));
						}
						closePopup();
					}
				});
			}

		}

		/**
		 * Affichage du popup
		 */
		this.showPopup(this.title, this.header, this.descriptionString, this.descriptionBool, view, this.showClose);
	}

	/**
	 * Sizes and assembles the whole window. The parameter named info carries the header, and
	 * complexView is the body built by show. The width and height used here are chosen by mode, so
	 * percentages refer to different screen sides depending on the flags.
	 */
	private void showPopup(Object title, String info, String descriptionString, Boolean resState, View complexView, Boolean showClose) {
		boolean isOldView = ((CustomFragmentActivity) this.activity).isOldView();
		float tmpWidth = ((CustomFragmentActivity) this.activity).activityWidth;
		float tmpHeight = ((CustomFragmentActivity) this.activity).activityHeight;
		// Large popups use the longer screen side as width and the shorter as height. Non-large
		// popups swap the activity dimensions unless the view is old, e.g. activity 1920x1080
		// gives width 1080 and height 1920.
		if (isLargePopup) {
			if (((CustomFragmentActivity) this.activity).activityHeight > ((CustomFragmentActivity) this.activity).activityWidth) {
				tmpWidth = ((CustomFragmentActivity) this.activity).activityHeight;
				tmpHeight = ((CustomFragmentActivity) this.activity).activityWidth;
			} else {
				tmpWidth = ((CustomFragmentActivity) this.activity).activityWidth;
				tmpHeight = ((CustomFragmentActivity) this.activity).activityHeight;
			}
		} else if (!isOldView) {
			tmpWidth = ((CustomFragmentActivity) this.activity).activityHeight;
			tmpHeight = ((CustomFragmentActivity) this.activity).activityWidth;
		}

		final float width = tmpWidth;
		float height = tmpHeight;

		// An empty click listener makes the root clickable, so taps on the dimmed area do not
		// reach views behind it and do not close the popup.
		this.popup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		this.popup.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// On vide le container popup
		this.popup.removeAllViews();

		// Instanciation popupBackground
		RelativeLayout background = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams paramsBackground = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		background.setLayoutParams(paramsBackground);
		background.setGravity(Gravity.CENTER_VERTICAL);
		background.setBackgroundResource(R.color.darkGrayAlpha);

		// Instanciation popupAux
		RelativeLayout popupAux = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams paramsPopupAux = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		popupAux.setLayoutParams(paramsPopupAux);

		// Instanciation imageView close
		this.popupImageViewClose = new ImageView(this.activity);

		// Condition pour afficher la croix pour fermé le poup
		if (showClose) {
			RelativeLayout.LayoutParams paramsClose;
			// Old non-large view: the margin is half of the space left by the card minus 6% of
			// width. For w=1080, h=1920 that is (1920-928.8)/2-64 = 431.
			if (isOldView && !isLargePopup) {
				paramsClose = new RelativeLayout.LayoutParams((int) width * 10 / 100, (int) width * 10 / 100);
				int w = (int) width;
				int h = (int) height;
				paramsClose.setMargins((int) (h - widthPercent / 100f * w) / 2 - (w * 6 / 100), 0, 0, 0);
			} else if (isLargePopup) {
				// Large popups size the icon from activityHeight, independent of the swapped width
				// and height, and offset it 4% of width from the left.
				paramsClose = new RelativeLayout.LayoutParams((int) ((CustomFragmentActivity) this.activity).activityHeight * 10 / 100, (int) ((CustomFragmentActivity) this.activity).activityHeight * 10 / 100);
				paramsClose.setMargins(((int) width * 4 / 100), 0, 0, 0);
			} else {
				paramsClose = new RelativeLayout.LayoutParams((int) ((CustomFragmentActivity) this.activity).activityHeight * 10 / 100, (int) ((CustomFragmentActivity) this.activity).activityHeight * 10 / 100);
				// With width 1080 and height 1920 this gives (1920-928)/2 - 76 = 420 px of left
				// margin.
				paramsClose.setMargins(((int) height - ((int) width * widthPercent / 100)) / 2 - (((int) height * 4) / 100), 0, 0, 0);
			}

			this.popupImageViewClose.setLayoutParams(paramsClose);
			this.popupImageViewClose.setBackgroundResource(R.drawable.menu_croix);
			CustomFragmentActivity.buttonEffect(popupImageViewClose);

			this.popupImageViewClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closePopup();
				}
			});
		}
		// Instanciation popupBackground
		this.popupBackground = new RelativeLayout(this.activity);
		// Initial card width is widthPercent of height, e.g. 86% of 1920 = 1651. The first-layout
		// listener later replaces these params with ones based on width.
		RelativeLayout.LayoutParams paramsPopupBackground = new RelativeLayout.LayoutParams((int) height * widthPercent / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsPopupBackground.setMargins((int) height * 7 / 100, (int) height * 3 / 100, 0, 0);
		this.popupBackground.setLayoutParams(paramsPopupBackground);
		popupBackground.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		this.backgroundImage = new ImageView(this.activity);
		this.backgroundImage.setLayoutParams(new ViewGroup.LayoutParams((int) height * widthPercent / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.popupBackground.addView(this.backgroundImage);

		// Variable servant à tester si l'on à déjà ajouté l'image en fond du
		// popup sur l'instance RelativeLayout popupBackground
		this.popupPass = false;
		final ViewTreeObserver viewTreeObserver = this.popupBackground.getViewTreeObserver();

		// The listener is added only while the observer is alive. Without it the card keeps the
		// initial size and gets no background image.
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					/**
					 * Condition permettant de tester si l'on à déjà ajouté l'image en fond du popup sur l'instance RelativeLayout popupBackground
					 */
					if (!popupPass) {
						// Stays zero unless a branch fixes it. At zero it falls back to the
						// measured height further down.
						float heightImg = 0;
						int imageResource = Trip.getInstance().getPopupBackgroundImage();

						int undefinedValue = 0;
						Bitmap bitmapWelcome = null;

						// On the Kemo game the Kemo background is applied first, and a non-zero
						// backgroundResource then still draws over it.
						if (activity instanceof JeuxKemoActivity)
							setBackground(R.drawable.kemo_popup_bg);

						// The chain picks one source in order: explicit resource, voyage
						// destination manager, shop window, shop products, then the trip default.
						if (backgroundResource != 0) {
							if (backgroundResource == R.color.white) {
								popupBackground.setBackgroundResource(backgroundResource);
							} else {
								setBackground(backgroundResource);
							}
						} else if (activity instanceof VoyageActivity)

							((VoyageActivity) activity).destinationManager.setPopupBackground(info, popupBackground, imageResource);
						else if (activity instanceof ShopIndexActivity && !ShopIndexActivity.vitrineBasketOpen) {

							// With the shop window open, the card height is fixed to 99.2% of
							// height, e.g. 1904 px for 1920, and corner type 4 is used.
							if (ShopIndexActivity.vitrineIsOpen) {
								heightImg = ((height * 99.2f) / 100);
								setBackground(R.drawable.shop_vitrine_bg, 4);
							} else
								setBackground(imageResource);
						} else if (activity instanceof ShopProductsActivity) {
							if (info != null) {
								// Header "1" in shop products uses the fitting-room image only for
								// numeroS 1, 2 or 3. Any other value gets the default background.
								if (info.equals("1")) {
									if (((ShopProductsActivity) activity).numeroS.intValue() != 1 && ((ShopProductsActivity) activity).numeroS.intValue() != 2 && ((ShopProductsActivity) activity).numeroS.intValue() != 3) {
										setBackground(R.drawable.popup_bg_fond_0);
									} else {
										heightImg = ((height * 99.2f) / 100);
										setBackground(R.drawable.bg_cabine_essayage, 1);
									}
								} else {
									int bgColorResource1 = 0;
									int bgColorResource2 = 0;
									// Colour names are built from numeroS when numeroTPI is 0,
									// else from numeroTPI. For example, numeroS 5 looks up
									// shop_color_background1_s_5.
									if (((ShopProductsActivity) activity).numeroTPI.equals(0)) {
										bgColorResource1 = activity.getResources().getIdentifier("color/shop_color_background1_s_" + ((ShopProductsActivity) activity).numeroS, null, activity.getPackageName());
										bgColorResource2 = activity.getResources().getIdentifier("color/shop_color_background2_s_" + ((ShopProductsActivity) activity).numeroS, null, activity.getPackageName());
									} else {
										bgColorResource1 = activity.getResources().getIdentifier("color/shop_color_background1_tpi_" + ((ShopProductsActivity) activity).numeroTPI, null, activity.getPackageName());
										bgColorResource2 = activity.getResources().getIdentifier("color/shop_color_background2_tpi_" + ((ShopProductsActivity) activity).numeroTPI, null, activity.getPackageName());
									}

									// getIdentifier returns 0 for a missing name, so unknown
									// sections fall back to the tpi_33 colours.
									if (bgColorResource1 == 0)
										bgColorResource1 = activity.getResources().getIdentifier("color/shop_color_background1_tpi_33", null, activity.getPackageName());
									if (bgColorResource2 == 0)
										bgColorResource2 = activity.getResources().getIdentifier("color/shop_color_background2_tpi_33", null, activity.getPackageName());

									// Two-colour top-to-bottom gradient with rounded corners and a
									// white stroke replaces the image background for non-"1"
									// headers.
									int[] colorsBg = { U.getColor(activity, bgColorResource1), U.getColor(activity, bgColorResource2) };
									GradientDrawable bgShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsBg);

									bgShape.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_size_1));
									bgShape.setStroke((int) activity.getResources().getDimension(R.dimen.line_size_2), U.getColor(activity, R.color.white));
									U.setBackground(popupBackground, bgShape);
								}
							} else {
								setBackground(imageResource);
							}
						} else {
							// A zero trip image falls back to popup_bg_fond_0. Otherwise the trip
							// image is fetched again and applied.
							if (imageResource == 0)
								imageResource = R.drawable.popup_bg_fond_0;
							else
								imageResource = Trip.getInstance().getPopupBackgroundImage();

							setBackground(imageResource);
						}

						// Fallback height is the measured content plus 8% of height, e.g. 900 +
						// 153 for a height of 1920.
						if (heightImg == 0f) {
							heightImg = popupBackground.getMeasuredHeight() + (((int) height * 8) / 100);
						}

						if (undefinedValue != 0) {
							float ratio = ((height * widthPercent) / 100) / (float) bitmapWelcome.getWidth();

							heightImg = (int) (bitmapWelcome.getWidth() * ratio);
						}

						popupPass = true;
						// Final card size is widthPercent of width by heightImg, e.g. 86% of 1080
						// = 928 px wide.
						RelativeLayout.LayoutParams paramsPopupBackground = new RelativeLayout.LayoutParams((int) width * widthPercent / 100, (int) heightImg);
						popupBackground.setLayoutParams(paramsPopupBackground);

						// Re-applies the top margin (5% of height) and centres the card both ways
						// inside popupAux.
						V builder = new V();
						builder.setMarginTop(5f * height / 100.0f);
						builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
						builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
						builder.set(popupBackground);
					}
				}
			});
		}
		/**
		 * Instanciation des layout
		 */
		LinearLayout linearLayoutPopup = new LinearLayout(this.activity);
		linearLayoutPopup.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams paramsLinearPopup = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutPopup.setLayoutParams(paramsLinearPopup);

		// Condition permettant d'afficher le titre dans rien, un image ou du texte
		if (title != null) {
			// Si c'est une image
			if (title instanceof ImageView) {
				linearLayoutPopup.addView((ImageView) title);
				// Si c'est un layout
			} else if (title instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) title;
				linearLayoutPopup.addView(l);
				// Si c'est juste du texte
			} else {
				TextView textViewTitle = new TextView(this.activity);
				textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsTitle.setMargins(0, 0, 0, 0);
				paramsTitle.gravity = Gravity.CENTER_HORIZONTAL;
				textViewTitle.setLayoutParams(paramsTitle);
				textViewTitle.setText(title.toString());
				// The dimension is in pixels, and dividing by density turns it back to sp units,
				// e.g. 48 px at density 2 is set as 24 sp.
				textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.title) / activity.getResources().getDisplayMetrics().density);
				Typeface tf = U.getFontPacifico((CustomFragmentActivity) this.activity);
				textViewTitle.setTypeface(tf);
				linearLayoutPopup.addView(textViewTitle);
				// The title uses the destination text colour only when the activity has a
				// destination manager.
				if (((CustomFragmentActivity) activity).destinationManager != null) {
					textViewTitle.setTextColor(((CustomFragmentActivity) activity).destinationManager.getTextColor());
				}
			}
		}

		// Header banner is skipped on VoyageActivity and for numeric headers. Numeric values like
		// "1" are only used to choose backgrounds and colours.
		if (info != null && !(this.activity instanceof VoyageActivity)) {
			if (!U.isInteger(info)) {

				TextView textViewInfo = new TextView(this.activity);
				LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsTitle.setMargins(2, (int) height * 4 / 100, 2, (int) height * 4 / 100);
				textViewInfo.setLayoutParams(paramsTitle);
				textViewInfo.setText(info);
				textViewInfo.setGravity(Gravity.CENTER_HORIZONTAL);
				textViewInfo.setTypeface(null, Typeface.BOLD);
				textViewInfo.setTextColor(U.getColor(activity, R.color.white));

				// SHOP
				if (activity instanceof ShopProductsActivity) {
					int colorInfo = 0;

					if (((ShopProductsActivity) activity).numeroTPI.equals(0)) {

						// Header colour name follows the same s/tpi rule as the background
						// gradient. If no match is found, the banner keeps no background colour.
						colorInfo = activity.getResources().getIdentifier("color/shop_color_header_s_" + ((ShopProductsActivity) activity).numeroS, null, activity.getPackageName());
					} else {
						colorInfo = activity.getResources().getIdentifier("color/shop_color_header_tpi_" + ((ShopProductsActivity) activity).numeroTPI, null, activity.getPackageName());
					}
					if (colorInfo != 0) {
						textViewInfo.setBackgroundResource(colorInfo);
					}
				} else {
					textViewInfo.setBackgroundResource(R.color.pink);
				}
				textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.text_normal) / activity.getResources().getDisplayMetrics().density);

				linearLayoutPopup.addView(textViewInfo);
			}
		}

		// Ajout du scrollView pour le descriptif du popup
		if (descriptionString != null) {
			ScrollView scrollView = new ScrollView(activity);

			scrollView.setFillViewport(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1f;
			scrollView.setLayoutParams(params);

			LinearLayout linearRes = new LinearLayout(this.activity);
			LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsLinear.setMargins((int) height * 5 / 100, 0, (int) height * 5 / 100, 0);

			paramsLinear.gravity = Gravity.CENTER_HORIZONTAL;
			linearRes.setLayoutParams(paramsLinear);
			linearRes.setOrientation(LinearLayout.HORIZONTAL);
			linearRes.setGravity(Gravity.CENTER);

			// Null shows no icon; true adds the check image and false adds the wrong image before
			// the text.
			if (resState != null) {
				ImageView imageViewState = new ImageView(this.activity);
				if (resState) {
					imageViewState.setImageResource(R.drawable.ui_check);
				} else {
					imageViewState.setImageResource(R.drawable.ui_wrong);
				}
				linearRes.addView(imageViewState);
			}

			TextView textViewRes = new TextView(this.activity);
			LinearLayout.LayoutParams paramsTextRes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsTextRes.gravity = Gravity.CENTER_HORIZONTAL;
			paramsTextRes.setMargins((int) height * 2 / 100, 0, (int) height * 2 / 100, 0);
			textViewRes.setLayoutParams(paramsTextRes);
			textViewRes.setText(descriptionString);
			// The text colour comes from the destination manager, which must exist whenever a
			// description is shown, and is then adjusted by header when one is set.
			textViewRes.setTextColor(((CustomFragmentActivity) activity).destinationManager.setIsWhiteTravel(true).getTextColor());
			if (info != null)
				((CustomFragmentActivity) this.activity).destinationManager.setOnlyTravel(true).setTextColor(info, textViewRes);
			textViewRes.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.text_normal) / activity.getResources().getDisplayMetrics().density);
			textViewRes.setGravity(Gravity.CENTER_HORIZONTAL);
			linearRes.addView(textViewRes);

			linearLayoutPopup.addView(linearRes);
		}

		// Order sets the drawing stack: the dimmed backdrop first, then the loading layer above
		// it. The card and close icon sit inside the backdrop.
		this.popup.addView(background);
		this.popup.addView(loadingLayer);
		background.addView(popupAux);

		if (complexView != null) {
			linearLayoutPopup.addView(complexView);
		}

		if (hasScrollView) {
			ScrollView scrollView = new ScrollView(this.activity);
			scrollView.addView(linearLayoutPopup);
			this.popupBackground.addView(scrollView);
		} else {
			this.popupBackground.addView(linearLayoutPopup);
		}
		popupAux.addView(this.popupBackground);
		// The close icon is added after the card so that it draws over the card's edge. The
		// ImageView is always added, even when it has no params or image.
		popupAux.addView(this.popupImageViewClose);

		// The window is created only once per instance. Later showPopup calls rebuild the views
		// inside the existing popup without creating a new window.
		if (this.popupWindow == null) {
			CustomPopup.this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!activity.isFinishing()) {
						// The window covers the full system display and is focusable, so the edit
						// fields can take keyboard input.
						popupWindow = new PopupWindow(popup, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels, true);
						try {
							popupWindow.showAtLocation(background, Gravity.CENTER, 0, 0);
						} catch (Exception e) {
							e.printStackTrace();
							// The failed window still holds popup; it is released so a later show can retry.
							if (popup.getParent() instanceof ViewGroup)
								((ViewGroup) popup.getParent()).removeView(popup);
							popupWindow = null;
						}
					}
				}
			});
		}
	}

	/**
	 * Uses corner type 0, the default type passed to U.setBackgroundCorner.
	 */
	private void setBackground(int res) {
		setBackground(res, 0);
	}

	private void setBackground(int res, int type) {
		// A resource that does not decode to a bitmap leaves the background unchanged, because of
		// the null check below.
		Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), res);

		if (bitmap != null)
			U.setBackgroundCorner(this.activity, this.popupBackground, bitmap, type);
	}

	/**
	 * Cleanup order: stop the timer, hide and forget fields, clear queued content, release
	 * drawables, drop references, then dismiss. The view fields are set to null only if the window
	 * was showing.
	 */
	public void closePopup() {
		if (this.countDown != null) {
			this.countDown.cancel();
			this.countDown = null;
		}
		for (EditText et : this.editTexts) {
			et.setVisibility(View.GONE);
		}
		this.buttons.clear();
		this.fields.clear();
		this.textViews.clear();
		this.editTexts.clear();
		// Drawables are released while activity is still set, because the release goes through it
		// before the reference is cleared just below.
		if (this.popup != null) {
			((CustomFragmentActivity) activity).unbindDrawables(this.popup);
			((CustomFragmentActivity) activity).unbindDrawables(this.popupBackground);
		}
		this.activity = null;
		this.title = null;
		this.descriptionString = null;
		if (this.popupWindow != null && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
			this.popup = null;
			this.popupBackground = null;
			this.popupImageViewClose = null;
		}
	}

	public void addComplexView(View view) {
		this.complexView = view;
	}

	/**
	 * A null modelID makes the button only close the popup.
	 */
	public void addButton(String text, Integer modelID) {
		CustomMap buttonMap = new CustomMap();
		buttonMap.put("text", text);
		buttonMap.put("model", modelID);
		this.buttons.add(buttonMap);
	}

	public void addEditText(String hint) {
		CustomMap editTextMap = new CustomMap();
		editTextMap.put("hint", hint);
		this.fields.add(editTextMap);
	}

	public void addEditText(String hint, String type) {
		CustomMap editTextMap = new CustomMap();
		editTextMap.put("hint", hint);
		editTextMap.put("type", type);
		this.fields.add(editTextMap);
	}

	/**
	 * An index out of range, or a null one, returns a new unattached TextView instead of null, so
	 * callers can set properties without checking. Indexes follow addButton order and are filled
	 * only after show.
	 */
	public TextView getButton(Integer identifier) {
		TextView textView = null;
		try {
			textView = this.textViews.get(identifier);
		} catch (IndexOutOfBoundsException | NullPointerException e) {
			e.printStackTrace();
			textView = new TextView(this.activity);
		}

		return textView;
	}

	/**
	 * Same fallback as getButton: a new unattached EditText when the index is missing. Indexes
	 * follow the addEditText order once show has run.
	 */
	public EditText getEditText(Integer identifier) {
		EditText editText;

		try {
			editText = this.editTexts.get(identifier);
		} catch (IndexOutOfBoundsException | NullPointerException e) {
			e.printStackTrace();
			editText = new EditText(this.activity);
		}

		return editText;
	}

	/**
	 * Getters && Setters
	 */
	public void setShowClose(Boolean showClose) {
		this.showClose = showClose;
	}

	public Object getTitle() {
		return title;
	}

	/**
	 * Only a String title is accepted here. An ImageView or LinearLayout title can only come
	 * through the constructor.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrainMap(CustomMap trainMap) {
		this.trainMap = trainMap;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setDescriptionString(String descriptionString) {
		this.descriptionString = descriptionString;
	}

	public void setDescriptionBool(Boolean descriptionBool) {
		this.descriptionBool = descriptionBool;
	}

	public void setHasScrollView(boolean hasScrollView) {
		this.hasScrollView = hasScrollView;
	}

	public void setBackgroundResource(int backgroundResource) {
		this.backgroundResource = backgroundResource;
	}

	public int getWidthPercent() {
		return widthPercent;
	}

	/**
	 * Zero or a negative value restores the current global default. For example,
	 * setWidthPercent(0) gives 86 unless POPUP_WIDTH_PERCENTAGE was changed.
	 */
	public void setWidthPercent(int widthPercent) {
		if (widthPercent > 0)
			this.widthPercent = widthPercent;
		else
			this.widthPercent = POPUP_WIDTH_PERCENTAGE;
	}

}
