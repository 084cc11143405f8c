/*
 * Runs the Easter egg hunt, rules and present screens on the Model request cycle. Each public
 * action stores its inputs in fields and passes a CALL_ key to runThread; modelCall turns that key
 * into a batch of static server requests, and uiCall reads the returned map under the same key to
 * build views. The egg flow asks whether the player has a given egg, shows a clickable egg at the
 * stored margins and gravity, and on click saves it and shows a found popup. Position, gravity,
 * egg image and colour are instance fields shared by all calls on one instance.
 */
package lanvavel.mabimbo.android.old.lib.event;

import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;

public class EventEaster extends Model {
	/**
	 * Shared only while an Easter event is active, as chosen in getInstance.
	 */
	private static EventEaster	instance;

	private ViewGroup			view;
	private ImageView			imgEgg;

	/**
	 * Egg margins and layout gravity, zeroed by reset. A gravity of 0 means no gravity is applied.
	 */
	private float				left, top, right, bottom;
	private int					gravity;

	private int					eggId;
	/**
	 * eggImg is fetched once and kept for the life of the instance. eggCol comes from each haveEgg
	 * reply and is the value saveEgg sends.
	 */
	private String				eggCol, eggImg;

	/**
	 * Keys passed to runThread and matched again in modelCall and uiCall, tying each request batch
	 * to its display step.
	 */
	private static final int	CALL_HAVE_EGG			= 1;
	private static final int	CALL_SAVE_EGG			= 2;
	private static final int	CALL_GET_RULES			= 3;
	private static final int	CALL_GET_PRESENT		= 4;

	public static final int		EGG_1					= 1;
	public static final int		EGG_2					= 2;
	public static final int		EGG_3					= 3;
	public static final int		EGG_4					= 4;
	public static final int		EGG_5					= 5;
	public static final int		EGG_6					= 6;
	public static final int		EGG_7					= 7;
	public static final int		EGG_8					= 8;
	public static final int		EGG_9					= 9;
	public static final int		EGG_10					= 10;
	public static final int		EGG_11					= 11;
	public static final int		EGG_12					= 12;
	public static final int		EGG_13					= 13;
	public static final int		EGG_14					= 14;
	public static final int		EGG_15					= 15;
	public static final int		EGG_16					= 16;
	public static final int		EGG_17					= 17;
	public static final int		EGG_18					= 18;
	public static final int		EGG_19					= 19;
	public static final int		EGG_20					= 20;
	public static final int		EGG_21					= 21;
	public static final int		EGG_22					= 22;
	public static final int		EGG_23					= 23;
	public static final int		EGG_24					= 24;
	public static final int		EGG_25					= 25;

	/**
	 * While EASTER or EASTER_OFFER is active, this returns the shared instance, rebound to this
	 * activity, with position and gravity zeroed while eggId, eggCol and eggImg are kept.
	 * Otherwise it returns a new, unshared instance on each call.
	 */
	public static EventEaster getInstance(CustomFragmentActivity activity) {
		EventEaster model;
		if (Event.getInstance().isEvent(Event.EASTER) || Event.getInstance().isEvent(Event.EASTER_OFFER)) {
			if (instance == null) {
				instance = new EventEaster();
			}
			if (instance.activity != activity) {
				instance.activity = activity;
			}
			instance.reset();
			model = instance;
		} else {
			model = new EventEaster();
			model.activity = activity;
		}
		return model;
	}

	private EventEaster() {}

	/**
	 * Runs on every shared-instance lookup, so one screen's egg placement does not carry over to
	 * the next.
	 */
	private void reset() {
		this.gravity = 0;
		this.bottom = this.top = this.right = this.left = 0;
	}

	/**
	 * Sends eggId and asks for the egg colour under the 'eggCol' id. The image request is added
	 * only until eggImg is stored, so later eggs reuse the first image.
	 */
	private CustomMap haveEgg() {
		newRequest();
		this.addStaticRequestWithId("haveEgg", "haveEggForBimbo", "EventEaster", "{'reference':'_mabimbo'},{'value':'" + eggId + "'},{'value':null,'id':'eggCol'}");
		if (eggImg == null) {
			this.addStaticRequestWithId("eggImg", "getEggImage", "EventEaster", "{'value':true}");
		}
		return sendRequest();
	}

	/**
	 * Uses eggCol as restored by the egg's click listener. It also fetches the basket image that
	 * displayPopupFindEgg reads under easterBasketImage.
	 */
	private CustomMap saveEgg() {
		newRequest();
		addStaticRequestWithId("saveEgg", "saveEgg", "EventEaster", "{'value':'" + bimbo.getId() + "'},{'value':'" + eggCol + "'}");
		addStaticRequestWithId("easterBasketImage", "getBasketImage", "EventEaster", "{'reference':'_mabimbo'}");
		return sendRequest();
	}

	/**
	 * The init request is sent only while Event does not mark EASTER as seen. The other three
	 * replies feed displayRules.
	 */
	private CustomMap getEasterRules() {
		newRequest();
		addStaticRequestWithId("easterRule", "getRules", "EventEaster", "{'value':false}");
		addStaticRequestWithId("titleImage", "getTitleImage", "EventEaster");
		addStaticRequestWithId("basketImage", "getBasketImage", "EventEaster", "{'reference':'_mabimbo'}");

		if (!Event.getInstance().wasSeen(Event.EASTER)){
			addStaticRequestWithId("initEaster", "init", "EventEaster", "{'value':'" + bimbo.getId() + "'}");
		}
		return sendRequest();
	}

	/**
	 * The last two requests pass offerEasterPresent as their third argument, tying them to that
	 * entry of the same batch. displayPresent reads their results as productURL and productName.
	 */
	private CustomMap getPresentOffer() {
		newRequest();
		addStaticRequestWithId("easterEasterSave", "saveView", "Event", "{'value':'" + bimbo.getId() + "'},{'value':'easter-offer'}");
		addStaticRequestWithId("offerEasterPresent", "getAndOfferWithFoundedEgg", "EventEaster", "{'value':'" + bimbo.getId() + "'},{'value':'null','id':'easterOfferTxt'}");
		addStaticRequestWithId("titleImage", "getTitleImage", "EventEaster");
		addRequestWithId("productURL", "getPicture", "offerEasterPresent");
		addRequestWithId("productName", "getName", "offerEasterPresent");
		return sendRequest();
	}

	/**
	 * Does nothing unless EASTER itself is active, since an active EASTER_OFFER alone is not
	 * enough, and returns this either way for chaining.
	 */
	public EventEaster setEgg(final ViewGroup view, int eggId) {
		if(Event.getInstance().isEvent(Event.EASTER)){
			this.view = view;
			this.eggId = eggId;
			runThread(CALL_HAVE_EGG);
		}
		return this;
	}

	/**
	 * Removes only the most recently displayed egg, and does nothing before any egg has been
	 * shown.
	 */
	public void removeEgg(final ViewGroup view) {
		if (imgEgg != null) {
			view.removeView(imgEgg);
		}
	}

	public void getRules(){
		runThread(CALL_GET_RULES);
	}

	public void getPresent(){
		runThread(CALL_GET_PRESENT);
	}

	public EventEaster setEggAtPosition(final ViewGroup view, int eggId, int gravity) {
		setGravity(gravity);
		return setEgg(view, eggId);
	}

	/**
	 * Right and bottom margins default to 0 in this overload and in the gravity overload below.
	 */
	public EventEaster setEggAtPosition(final ViewGroup view, int eggId, float left, float top) {
		return setEggAtPosition(view, eggId, left, top, 0, 0);
	}

	public EventEaster setEggAtPosition(final ViewGroup view, int eggId, float left, float top, int gravity) {
		return setEggAtPosition(view, eggId, left, top, 0, 0, gravity);
	}

	public EventEaster setEggAtPosition(final ViewGroup view, int eggId, float left, float top, float right, float bottom) {
		setPosition(left, top, right, bottom);
		return setEgg(view, eggId);
	}

	public EventEaster setEggAtPosition(final ViewGroup view, int eggId, float left, float top, float right, float bottom, int gravity) {
		setPosition(left, top, right, bottom);
		setGravity(gravity);
		return setEgg(view, eggId);
	}

	public EventEaster setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	/**
	 * Only left and top change; right and bottom keep their earlier values.
	 */
	public EventEaster setPosition(float left, float top) {
		this.left = left;
		this.top = top;
		return this;
	}

	public EventEaster setPosition(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		return this;
	}

	/**
	 * The egg is 5% of the activity width wide, so a width of 1080 gives 54. Its height follows
	 * the image through setAdjustViewBounds.
	 */
	private void displayEgg() {
		this.imgEgg = new ImageView(activity);
		V layout = new V();

		layout.setWidth(this.activity.activityWidth * 5.0F / 100.0F);
		layout.setHeight(LayoutParams.WRAP_CONTENT);
		layout.setMargin(left, top, right, bottom);

		// Gravity 0 is skipped, so an instance just after reset adds no gravity.
		if (gravity != 0) {
			layout.addLayoutGravity(gravity);
		}

		layout.set(imgEgg, RelativeLayout.class);

		imgEgg.setAdjustViewBounds(true);

		if (eggImg != null) {
			// Creates the activity's image loader if it is absent; the popups later use it without
			// this check.
			if (activity.image == null) {
				this.activity.image = Image.with(this.activity);
			}
			this.activity.image.load(eggImg).into(imgEgg);
		}

		imgEgg.setVisibility(View.VISIBLE);

		// A failed attach is only logged, and the click listener is still set on the unattached
		// view.
		try {
			view.addView(imgEgg);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Captures this egg's view, parent and colour, so a later haveEgg reply that replaces the
		// fields does not change what this click saves or removes.
		final ImageView egg = imgEgg;
		final ViewGroup parent = view;
		final String col = eggCol;
		imgEgg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventEaster.this.eggCol = col;
				EventEaster.this.runThread(EventEaster.CALL_SAVE_EGG);
				// The egg is removed at once, before the save reply arrives, so it cannot be
				// clicked a second time.
				parent.removeView(egg);
			}
		});
	}

	private void displayPopupFindEgg(final CustomMap map) {
		// When the activity has no root view yet, the egg's container is used instead, and it must
		// be a RelativeLayout for the cast to succeed.
		if (activity.activityView == null) {
			activity.activityView = (RelativeLayout) view;
		}
		CustomPopup popup = new CustomPopup(activity, null, null);
		View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_event_easter_find, null);
		ImageView img = (ImageView) popupView.findViewById(R.id.popup_easter_find_img);
		ImageView title = (ImageView) popupView.findViewById(R.id.popup_easter_find_title);
		title.setImageResource(R.drawable.game_popup_win);

		// Uses activity.image without a null check, so the loader must already be set here.
		activity.image.load(map.getString("easterBasketImage")).loader().into(img);
		popup.setBackgroundResource(R.color.white);
		popup.addComplexView(popupView);
		popup.show();
	}

	private void displayRules(final CustomMap map) {
		CustomPopup popup = new CustomPopup(activity, null, null);
		View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_event_easter, null);
		ImageView img = (ImageView) popupView.findViewById(R.id.popup_easter_img);
		TextView rules = (TextView) popupView.findViewById(R.id.popup_easter_rules);
		ImageView title = (ImageView) popupView.findViewById(R.id.popup_easter_title);

		activity.image.load(map.getString("titleImage")).loader().into(title);
		activity.image.load(map.getString("basketImage")).loader().into(img);
		// Strips the line-break and bold tags to leave plain text, so 'Find<br />the <b>eggs</b>'
		// becomes 'Find the eggs'. The scrolling method lets long rules scroll inside the
		// TextView.
		rules.setText(map.getString("easterRule").replace("<br />", " ").replace("<b>", "").replace("</b>", ""));
		rules.setMovementMethod(new ScrollingMovementMethod());
		popup.setBackgroundResource(R.color.white);
		popup.addComplexView(popupView);
		popup.show();
	}

	private void displayPresent(final CustomMap map) {
		CustomPopup popup = new CustomPopup(activity, null, null);
		View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_event_easter_present, null);
		ImageView title = (ImageView) popupView.findViewById(R.id.popup_easter_present_title);
		TextView txt = (TextView) popupView.findViewById(R.id.popup_easter_present_txt);
		ListView productsName = (ListView) popupView.findViewById(R.id.popup_easter_present_products_name);
		LinearLayout img = (LinearLayout) popupView.findViewById(R.id.popup_easter_present_img);

		activity.image.load(map.getString("titleImage")).loader().into(title);
		txt.setText(map.getString("easterOfferTxt"));

		// Set Layout Width
		float layoutWidth = activity.activityWidth * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100.0F;
		// One V builder is reused for everything: it is sized for each new row, then set to 100 by
		// 100 with a left margin of 5 for each image.
		V layoutbuilder = new V();
		LinearLayout layoutHor = null;
		// This starting value is never read, because the first image always opens a row, which
		// resets the count to 0.
		int nbOfItem = 1;
		if (map.getMap("productURL").getArrayOfString("array") != null) {
			for (String URL : map.getMap("productURL").getArrayOfString("array")) {
				// Each thumbnail takes 100 plus a left margin of 5, so 105 per item. A new row
				// starts when the images already placed plus the next one would exceed the width
				// minus 10; with layoutWidth 500 the limit is 490 and the fifth image opens a second
				// row (5 × 105 = 525 > 490). The null check forces a row for the first image.
				if (layoutHor == null || ((nbOfItem + 1) * 105) > (layoutWidth - 10)) {
					layoutHor = new LinearLayout(activity);
					layoutHor.setOrientation(LinearLayout.HORIZONTAL);
					layoutbuilder.setSize(layoutWidth - 10, LayoutParams.WRAP_CONTENT);
					layoutbuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);

					layoutbuilder.set(layoutHor);
					layoutHor.setGravity(Gravity.CENTER_HORIZONTAL);
					img.addView(layoutHor);
					nbOfItem = 0;
				}

				ImageView image = new ImageView(activity);
				// Each URL is turned into a thumbnail URL through Global.getUrlThumb before it is
				// loaded.
				activity.image.load(Global.getUrlThumb(URL, 3)).loader().into(image);

				layoutbuilder.setSize(100, 100);
				layoutbuilder.setMarginLeft(5);
				layoutbuilder.set(image);

				layoutHor.addView(image);
				nbOfItem++;
			}
		}

		// The product names go into the list even when no image URLs came back.
		productsName.setAdapter(new ProductNameAdapter(map, activity));
		popup.setBackgroundResource(R.color.white);
		popup.addComplexView(popupView);
		popup.show();
	}

	/**
	 * This model has no page to refresh, so it always answers null.
	 */
	@Override
	public CustomMap refreshPage() {
		return null;
	}

	/**
	 * Keys other than the four CALL_ values fall through to Model's own modelCall.
	 */
	@Override
	public CustomMap modelCall(int key) {
		return key == CALL_HAVE_EGG ? haveEgg() : key == CALL_SAVE_EGG ? saveEgg() : key == CALL_GET_RULES ? getEasterRules() : key == CALL_GET_PRESENT ? getPresentOffer() : super.modelCall(key);
	}

	/**
	 * Calls Model's handler first, then acts by key. The egg and found popups appear only when the
	 * server's haveEgg or saveEgg flag is true, and the present popup only when offerEasterPresent
	 * is not a boolean.
	 */
	@Override
	public void uiCall(int key, CustomMap CustomMap) {
		super.uiCall(key, CustomMap);
		if (key == CALL_HAVE_EGG) {
			if (CustomMap.getBoolean("haveEgg")) {
				if (this.eggImg == null) {
					this.eggImg = CustomMap.getString("eggImg");
				}
				this.eggCol = CustomMap.getString("eggCol");
				displayEgg();
			}
		} else if (key == CALL_SAVE_EGG) {
			if (CustomMap.getBoolean("saveEgg")) {
				displayPopupFindEgg(CustomMap);
			}
		} else if (key == CALL_GET_RULES) {
			displayRules(CustomMap);
		} else if (key == CALL_GET_PRESENT) {
			if (!U.isBoolean(CustomMap.get("offerEasterPresent"))) {
				displayPresent(CustomMap);
			}
		}
	}

	/**
	 * View holder kept in each row's tag, so reused rows skip the findViewById lookup.
	 */
	private class ProductHolder {
		TextView	productName;
	}

	/**
	 * Read-only list of product names taken from the array in the productName reply.
	 */
	private class ProductNameAdapter extends CustomAdapter {

		private ArrayList<String>	productsName;

		public ProductNameAdapter(CustomMap map, CustomFragmentActivity activity) {
			super(activity.getBaseContext(), activity);
			this.activity = activity;
			productsName = map.getMap("productName").getArrayOfString("array");
		}

		/**
		 * Inflates a row only when no view is offered for reuse. Text, centring, font and colour
		 * are set on every bind, because a reused row may show any position.
		 */
		@Override
		public View getViewAux(int position, View convertView, ViewGroup parent) {
			ProductHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.popup_event_easter_present_list, null);
				holder = new ProductHolder();
				holder.productName = (TextView) convertView.findViewById(R.id.popup_easter_present_product_name);
				convertView.setTag(holder);
			} else {
				holder = (ProductHolder) convertView.getTag();
			}

			holder.productName.setText(productsName.get(position));
			holder.productName.setGravity(Gravity.CENTER);
			holder.productName.setTypeface(U.getFontPacifico((CustomFragmentActivity) activity));
			holder.productName.setTextColor(U.getColor(activity, R.color.pink));

			return convertView;
		}

		/**
		 * A missing names array gives an empty list instead of a failure.
		 */
		public int getCount() {
			return productsName == null ? 0 : productsName.size();
		}

		public Object getItem(int position) {
			return productsName.get(position);
		}

		/**
		 * Rows are disabled, so the list shows the names but never treats them as clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}
}
