/*
 * Shows one of four Christmas event screens, chosen by the "type" intent extra: advent calendar,
 * gifts from friends, the Santa Claus wish list, or a Santa Claus offer. onCreate picks the help
 * key, the background and the matching adapter, then asks ChristmasModel for data. The model is
 * built with this activity as its listener, and each callback fills its adapter or shows the
 * empty-list text. A wish-list delete is stored in mCurrentProduct and removed only when the
 * response confirms it. The calendar response can open PromoActivity, which reloads the calendar
 * when it closes.
 */
package lanvavel.mabimbo.android.activities.events;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.adapters.events.ChristmasCalendarAdapter;
import lanvavel.mabimbo.android.adapters.events.ChristmasFriendPresentAdapter;
import lanvavel.mabimbo.android.adapters.events.ChristmasSantaClausListAdapter;
import lanvavel.mabimbo.android.adapters.events.ChristmasSantaClausOfferAdapter;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.Entities.ProductData;
import lanvavel.mabimbo.android.models.events.ChristmasModel;
import lanvavel.mabimbo.android.old.activities.banque.PromoActivity;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChristmasActivity extends ApplicationActivity implements ChristmasModel.OnChristmasModelListener, ChristmasSantaClausListAdapter.OnChristmasSantaClausListAdapterListener {
	/**
	 * Values of the "type" intent extra; each selects the help key, background, adapter and model
	 * request in onCreate.
	 */
	public static final int TYPE_CALENDAR = 1;
	public static final int TYPE_PRESENT = 2;
	public static final int TYPE_LIST = 3;
	public static final int TYPE_OFFER = 4;

	private RecyclerView mChristmasList;
	private TextView mChristmasEmptyList;

	private ChristmasCalendarAdapter mChristmasCalendarAdapter;
	private ChristmasFriendPresentAdapter mChristmasFriendPresentAdapter;
	private ChristmasSantaClausListAdapter mChristmasSantaClausListAdapter;
	private ChristmasSantaClausOfferAdapter mChristmasSantaClausOfferAdapter;
	/**
	 * Holds only the product from the latest onDeleteProduct call; onDeleteFromSantaClausList
	 * removes that product when the response arrives.
	 */
	private Product mCurrentProduct;
	private ChristmasModel mModel;

	/**
	 * Starts at TYPE_CALENDAR's value and is always overwritten in onCreate from the intent.
	 */
	private int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_christmas);

		addHistory();

		// A missing extra falls back to the calendar. A value outside 1 to 4 matches no case and
		// no branch below, so no help key, background, adapter or request is set.
		mType = getIntent().getIntExtra("type", TYPE_CALENDAR);
		switch (mType){
			case TYPE_CALENDAR: {
				setMHelpKey("advent-calendar");
				// The info screen is requested only for the calendar and friend-gift screens, and
				// only when isTrip() is false.
				if(getMBimbo().isTrip() == false){
					getInfoActivity(1, getMHelpKey());
				}
				setBackground(R.drawable.christmas_calendar_bg);
				break;
			}
			case TYPE_PRESENT: {
				setMHelpKey("friend-gift");
				if(getMBimbo().isTrip() == false) {
					getInfoActivity(1, getMHelpKey());
				}
				setBackground(R.drawable.christmas_present_bg);
				break;
			}
			case TYPE_LIST: {
				setMHelpKey("christmas-list");
				setBackground(R.drawable.christmas_list_bg);
				break;
			}
			case TYPE_OFFER: {
				setMHelpKey("christmas-offer");
				setBackground(R.drawable.christmas_list_bg);
				break;
			}
		}

		// Runs for every type, so the left block is sized even when it is hidden below.
		setSizeSantaClausHelp();

		mChristmasList = (RecyclerView)findViewById(R.id.christmas_list);
		mChristmasEmptyList = (TextView)findViewById(R.id.christmas_empty_list);

		mChristmasList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mChristmasList.addItemDecoration(new DividerItemDecoration(this, 1));

		// All four adapters are created, but only the one for mType is attached. The callbacks
		// then fill that adapter.
		mChristmasSantaClausListAdapter = new ChristmasSantaClausListAdapter();
		mChristmasFriendPresentAdapter = new ChristmasFriendPresentAdapter();
		mChristmasCalendarAdapter = new ChristmasCalendarAdapter();
		mChristmasSantaClausOfferAdapter = new ChristmasSantaClausOfferAdapter();

		mModel = new ChristmasModel(this);

		// Only the wish list shows the left block from the start; the offer screen reveals it
		// later in onSantaClausOffer when products come back.
		RelativeLayout blocLeft = (RelativeLayout)findViewById(R.id.christmas_layout_left);
		if(mType == TYPE_LIST) {
			blocLeft.setVisibility(View.VISIBLE);
			mChristmasList.setAdapter(mChristmasSantaClausListAdapter);
			mModel.getSantaClausList();
		}
		else if(mType == TYPE_CALENDAR){
			blocLeft.setVisibility(View.INVISIBLE);
			mChristmasList.setAdapter(mChristmasCalendarAdapter);
			mModel.getCalendar();
		}
		else if(mType == TYPE_PRESENT){
			blocLeft.setVisibility(View.INVISIBLE);
			mChristmasList.setAdapter(mChristmasFriendPresentAdapter);
			mModel.getFriendPresent();
		}
		else if(mType == TYPE_OFFER){
			blocLeft.setVisibility(View.INVISIBLE);
			mChristmasList.setAdapter(mChristmasSantaClausOfferAdapter);
			mModel.getSantaClausOffer();
		}

	}

	// Sizes the Santa Claus image on the left to the screen height (at most 40% of the width) and fits the help text inside it
	private void setSizeSantaClausHelp(){
		ImageView leftImageView = (ImageView)findViewById(R.id.chrismas_layout_left_bg);

		int[] size = U.getImageSize(getResources(), R.drawable.christmas_santa_claus_list);
		// Scales the image width to the height below the toolbar, keeping the aspect ratio; it
		// multiplies before dividing to keep integer precision. Example: image 400x800, screen
		// 1080x1920, toolbar 168 gives 400*1752/800 = 876, which is then capped at 1080*0.4 = 432.
		int width = (size[0] * (getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.toolbar_height))) / size[1];
		int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.4f);
		if(width > maxWidth){
			width = maxWidth;
		}
		// Compares the drawable's own height, not the scaled one, with the screen height.
		if(size[1] < getResources().getDisplayMetrics().heightPixels){
			leftImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// The height is recomputed from the possibly capped width: 800*432/400 = 864.
		int height = (size[1] * width) / size[0];
		// Space left under the image, used as bottom scroll padding so the text stays over the
		// picture: 1920-864-168 = 888.
		int bottom = getResources().getDisplayMetrics().heightPixels - height - getResources().getDimensionPixelSize(R.dimen.toolbar_height);

		leftImageView.getLayoutParams().width = width;

		ScrollView scrollView = (ScrollView)findViewById(R.id.chrismas_layout_left_scroll);
		RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
		// The 4.3% left margin plus the 95.7% width together span the image width; the padding
		// insets the text by 14% on each side and 16% of the height at the top.
		scrollParams.width = (int)(width * 0.957f);
		scrollParams.leftMargin = (int)(width * 0.043f);
		scrollView.setPadding((int)(width * 0.14f), (int)(height * 0.16f), (int)(width * 0.14f), bottom);
		scrollView.setLayoutParams(scrollParams);

	}

	@Override
	public void onSantaClausList(@NonNull JSONMap response){
		String helpText = response.getString("helpText");

		TextView helpView = (TextView)findViewById(R.id.christmas_layout_left_text);
		// Tabs are removed before the HTML is parsed.
		helpView.setText(Html.fromHtml(helpText.replace("\t", "")));

		// These lists are parallel and read by index. The loop length comes from productName, so
		// every other list must have at least as many entries.
		List<String> name = response.getListString("productName");
		List<Integer> price = response.getListInt("productPrice");
		List<Integer> id = response.getListInt("productId");
		List<String> image = response.getListString("productUrl");
		List<Integer>flake = response.getListInt("productFlake");

		if(name.isEmpty()){
			mChristmasList.setVisibility(View.GONE);
			mChristmasEmptyList.setVisibility(View.VISIBLE);
			mChristmasEmptyList.setText(response.getString("emptyListText"));
		}
		else {
			mChristmasEmptyList.setVisibility(View.GONE);
			mChristmasList.setVisibility(View.VISIBLE);
			List<Product> products = new ArrayList<>();
			for(int i=0; i<name.size(); i++){
				Product product = new Product();
				product.setId(id.get(i));
				product.setName(name.get(i));
				product.setPrice(price.get(i));
				product.setImg(image.get(i));
				// The snowflake cost goes into the product's second price.
				product.setSecondPrice(flake.get(i));
				products.add(product);
			}
			mChristmasSantaClausListAdapter.setChristmasSantaClausListList(products);
		}
	}

	@Override
	public void onDeleteFromSantaClausList(@NonNull JSONMap response){
		boolean isDelete = response.getBoolean("isDelete");
		// When isDelete is false the list is left as it is.
		if(isDelete){
			mChristmasSantaClausListAdapter.removeProduct(mCurrentProduct);
		}
	}

	@Override
	public void onFriendPresent(@NonNull JSONMap response){
		// Each gift becomes a string map with the keys name, bimboName and image before it is
		// passed to the adapter.
		List<MapObject> products = response.getListMapObject("products");

		if(products.isEmpty()){
			mChristmasList.setVisibility(View.GONE);
			mChristmasEmptyList.setVisibility(View.VISIBLE);
			// The empty-state message comes from "result" here, not "emptyListText".
			mChristmasEmptyList.setText(response.getString("result"));
		}
		else {
			List<Map<String, String>> productList = new ArrayList<>();
			for(MapObject map : products){
				Map<String, String> m = new ArrayMap<>();
				m.put("name", map.getString("productName"));
				m.put("bimboName", map.getString("senderBimboName"));
				m.put("image", map.getString("productImage"));
				productList.add(m);
			}
			mChristmasFriendPresentAdapter.setChristmasFriendPresentList(productList);
		}
	}

	@Override
	public void onCalendar(@NonNull JSONMap response){
		List<String> name = response.getListString("productName");
		List<String> image = response.getListString("productImage");
		List<Boolean> own = response.getListBool("productOwn");
		List<String> date = response.getListString("productDate");
		List<ProductData> products = new ArrayList<>();

		if(!name.isEmpty()) {
			for(int i=0; i<name.size(); i++){
				ProductData productData = new ProductData();
				Product product = new Product();
				// Unlike the other handlers, each list is checked for length, so a shorter list
				// just leaves that field unset on the entry.
				if(name != null && name.size() > i) {
					product.setName(name.get(i));
				}
				if(image != null && image.size() > i) {
					product.setImg(image.get(i));
				}
				productData.setProduct(product);
				if(own != null && own.size() > i) {
					productData.setOwner(own.get(i));
				}
				if(date != null && date.size() > i) {
					productData.setDate(date.get(i));
				}
				products.add(productData);
			}
		}
		// The adapter always gets the list, even when it is empty; this screen never switches to
		// the empty-text view.
		mChristmasCalendarAdapter.setChristmasCalendarList(products);
		boolean havePromo = response.getBoolean("promo");
		// The promo opens only when the response flags it and the last productOwn value is false.
		if(havePromo){
			//Voir si il a déjà acheter le produit
			if(!own.get(own.size()-1)) loadPromo();
		}
	}

	@Override
	public void onSantaClausOffer(@NonNull JSONMap response){
		List<String> name = response.getListString("productName");
		List<Integer> price = response.getListInt("productPrice");
		List<Integer> id = response.getListInt("productId");
		List<String> image = response.getListString("productUrl");
		List<Integer> flake = response.getListInt("productFlake");
		if(name.isEmpty()){
			mChristmasList.setVisibility(View.GONE);
			mChristmasEmptyList.setVisibility(View.VISIBLE);
			mChristmasEmptyList.setText(response.getString("emptyListText"));
		}
		else {
			// The left block is shown only when there are offer products to list.
			RelativeLayout blocLeft = (RelativeLayout)findViewById(R.id.christmas_layout_left);
			blocLeft.setVisibility(View.VISIBLE);
			String helpText = response.getString("successText");
			TextView helpView = (TextView)findViewById(R.id.christmas_layout_left_text);
			helpView.setTypeface(U.getFontPacifico(this));
			// text_normal is read as a pixel size, so the unit is set to pixels to avoid scaling
			// it a second time.
			helpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_normal));
			helpView.setText(Html.fromHtml(helpText.replace("\t", "")));

			mChristmasEmptyList.setVisibility(View.GONE);
			mChristmasList.setVisibility(View.VISIBLE);
			List<Product> products = new ArrayList<>();
			for(int i=0; i<name.size(); i++){
				Product product = new Product();
				product.setId(id.get(i));
				product.setName(name.get(i));
				product.setPrice(price.get(i));
				product.setImg(image.get(i));
				product.setSecondPrice(flake.get(i));
				products.add(product);
			}
			mChristmasSantaClausOfferAdapter.setChristmasSantaClausOfferList(products);
		}
		// This check runs whether or not the list was empty: any positive snowflake count sends
		// the offerSantaClausList request.
		int availableFlake = response.getInt("availableSnowflake");
		if(availableFlake > 0){
			mModel.offerSantaClausList();
		}
	}

	@Override
	public void onDeleteProduct(Product product) {
		// The product is stored before the request so the confirmation callback knows which row to
		// remove.
		mCurrentProduct = product;
		mModel.deleteFromSantaClausList(mCurrentProduct);
	}

	private void loadPromo(){
		// Stops the loader from finishing while the promo screen is open.
		setMCanFinishLoad(false);

		// The listener is set statically on PromoActivity before the activity is started, so its
		// callbacks reach this screen.
		PromoActivity.setOnPromoActivityListener(new PromoActivity.OnPromoActivityListener() {
			@Override
			public void onClose() {
				// On close, the loader is allowed to finish, the calendar is requested again, and
				// "promoAchat" is saved as "2" in the "bimboMobile" preferences.
				setMHaveLoaderTimeOut(true);
				setMCanFinishLoad(true);
				onLoadFinish();
				mModel.getCalendar();
				SharedPreferences sP = getSharedPreferences("bimboMobile", MODE_PRIVATE);
				sP.edit().putString("promoAchat", "2").apply();
			}

			@Override
			public void onCreated() {
				// When the promo screen is created, the loader is shown again with no timeout.
				setMHaveLoaderTimeOut(false);
				onLoad();
			}
		});
		startActivity(getIntent(PromoActivity.class));
		overridePendingTransition(R.anim.slideright, R.anim.slideleft);

		// Shows the loader with no timeout right away, while PromoActivity is starting.
		setMHaveLoaderTimeOut(false);
		onLoad();
	}
}
