/*
 * Builds the cells of a shop product grid from a list of CustomMap entries, where a null entry
 * stands for a "load more" cell instead of a product. getViewAux sizes each new view once from the
 * activity width, keeps its children in a ViewHolder stored as the view's tag, and then rebinds
 * them for the current position on every call. Product cells read and write fields on
 * ShopProductsActivity: basketTotal and bimboBo decide whether a basket click is allowed, and
 * productToAdd or selectedIndex are set before a model thread call is started. The width, space
 * and heightCellProduct fields are shared by all cells. Variation mode swaps the action bar for a
 * single corner basket button and hides the colour and loupe controls.
 */
package lanvavel.mabimbo.android.old.activities.shop.products;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.Event;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import com.squareup.picasso.Callback;

import java.util.List;

public class ShopProductsAdapter extends CustomAdapter {
	
	/**
	 * Entries are read by the keys "id", "price", "isAllow", "unlocked", "picture" and
	 * "variations"; a null entry selects the next-page cell type.
	 */
	List<CustomMap> productsList;

	/**
	 * These view type ids must stay within 0 to getViewTypeCount() - 1, or list view recycling
	 * would hand the wrong layout back as convertView.
	 */
	private final int TYPE_CLASSIC = 0;
	private final int TYPE_NEXT = 1;
	/**
	 * Changed through setRoommate; it hides the loupe and makes image clicks do nothing, but only
	 * for cells bound after the change.
	 */
	private boolean isRoommate = false;
	/**
	 * Unboxed in many checks, so it must be non-null.
	 */
	Boolean variation;
	/**
	 * Computed when a classic cell is first built: space is 5% of the activity width and width
	 * fits five columns with four gaps, e.g. 1000 gives space 50 and width (1000 - 200) / 5 = 160.
	 */
	int width, space;
	/**
	 * A value of -1 means not measured yet; the first product cell to lay out stores its height
	 * here and every later cell compares against it.
	 */
	private int heightCellProduct = -1;

	public ShopProductsAdapter(Context context, List<CustomMap> productsList, ShopProductsActivity activity, Boolean variation) {
		super(context, activity);
		this.productsList = productsList;
		this.variation = variation;
	}

	public int getCount() {
		return productsList.size();
	}

	public Object getItem(int position) {
		return productsList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry is the "load more" cell; any other entry is a product.
		return productsList.get(position) == null ? TYPE_NEXT : TYPE_CLASSIC;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	public View getViewAux(final int position, View convertView, ViewGroup parent) {
		final CustomFragmentActivity theActivity = (CustomFragmentActivity) activity;

		final int type = getItemViewType(position);
		ViewHolder holder;
		V v;
		if (convertView == null) {
			v = new V();
			holder = new ViewHolder();
			if (type == TYPE_CLASSIC) {
				convertView = inflater.inflate(R.layout.shop_product_list_item, null);
				holder.present = (ImageView) convertView.findViewById(R.id.shop_imageViewPresent);
				holder.loupe = (ImageView) convertView.findViewById(R.id.shop_imageViewLoupe);
				holder.buttonUnlock = (ImageView) convertView.findViewById(R.id.shop_imageViewUnlock);
				holder.actionButton = (LinearLayout) convertView.findViewById(R.id.shop_action_button);
				holder.bo = (TextView) convertView.findViewById(R.id.shop_textViewBo);
				// Text size is 2.8% of the activity width in pixels, e.g. 28px at a width of 1000.
				holder.bo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (theActivity.activityWidth * 2.8f) / 100);

				holder.relativeIcone = (RelativeLayout) convertView.findViewById(R.id.shop_relativeIcone);
				holder.relativeIcone.setBackgroundResource(R.drawable.shop_background_product_image);

				v.setMargin((width * 2) / 100);
				v.set(holder.relativeIcone);

				holder.progress = (ProgressBar) convertView.findViewById(R.id.shop_progress);

				// The loupe is a square of 5% of the activity width, 50px at 1000.
				v.setSize((((CustomFragmentActivity) activity).activityWidth * 5) / 100, (((CustomFragmentActivity) activity).activityWidth * 5) / 100);
				v.set(holder.loupe);

				// The present icon is only resized when the second value from U.getImageSize for
				// its drawable is below that same 5% size; otherwise it keeps its own size.
				if(U.getImageSize(activity.getResources(), R.drawable.icon_present_large)[1] < (((CustomFragmentActivity) activity).activityWidth * 5) / 100) {
					v.setSize((((CustomFragmentActivity) activity).activityWidth * 5) / 100, (((CustomFragmentActivity) activity).activityWidth * 5) / 100);
					v.set(holder.present);
				}
				
				holder.image = (ImageView) convertView.findViewById(R.id.shop_imageViewIcone);

				space = (int) ((CustomFragmentActivity) activity).activityWidth * 5 / 100;

				width = (int) (((CustomFragmentActivity) activity).activityWidth - (space * 4)) / 5;

				holder.relative = (LinearLayout) convertView.findViewById(R.id.shop_relative);
				holder.relative.setBackgroundResource(R.drawable.shop_background_product);

				v.setMarginTop(space);
				v.setSize(width, LayoutParams.WRAP_CONTENT);
				v.set(holder.relative);

				// Resolves a colour by name from numeroS and numeroTPI, e.g. 2 and 3 give
				// "color/shop_color_2_3"; getIdentifier returns 0 when no such resource exists.
				int colorResource = activity.getResources().getIdentifier("color/shop_color_"+ ((ShopProductsActivity) activity).numeroS + "_" + ((ShopProductsActivity) activity).numeroTPI, null, activity.getPackageName());

				// Falls back to the "_0" colour of the same numeroS.
				if (colorResource <= 0){
					colorResource = activity.getResources().getIdentifier("color/shop_color_"+ ((ShopProductsActivity) activity).numeroS + "_0" , null, activity.getPackageName());
				}
				
				// The cast holds only while the background set just above is a shape drawable;
				// setColor tints that shape.
				GradientDrawable bgShape = (GradientDrawable) holder.relative.getBackground();
				bgShape.setColor(U.getColor(activity, colorResource));

				holder.buttonBasket = (ImageView) convertView.findViewById(R.id.shop_imageViewBasket);
				// The basket and colour buttons are 6% by 5.75% of the activity width, 60 by 57.5
				// at 1000.
				v.setMargin(theActivity.activityWidth * 1.0F / 100.0F);
				v.setMarginLeft(theActivity.activityWidth * 1.0F / 100.0F);
				v.setSize((theActivity.activityWidth * 6.0F) / 100.0F, (theActivity.activityWidth * 5.75F) / 100.0F);
				v.set(holder.buttonBasket);

				holder.buttonColor = (ImageView) convertView.findViewById(R.id.shop_imageViewColor);
				v.setMargin(theActivity.activityWidth * 1.0F / 100.0F);
				v.setMarginRight(theActivity.activityWidth * 1.0F / 100.0F);
				v.setSize((theActivity.activityWidth * 6.0F) / 100.0F, (theActivity.activityWidth * 5.75F) / 100.0F);
				v.set(holder.buttonColor);

				// The cast below requires the root of shop_product_list_item to be a
				// RelativeLayout, since the corner basket button is added to it directly.
				if(variation) {
					holder.actionButton.setVisibility(View.GONE);

					holder.buttonBasketVariation = new ImageView(activity);
					((RelativeLayout) convertView).addView(holder.buttonBasketVariation);

					v.setSize((theActivity.activityWidth * 6.0F) / 100.0F, (theActivity.activityWidth * 5.75F) / 100.0F);
					v.addLayoutGravity(Gravity.RIGHT);
					v.setMarginTop((((CustomFragmentActivity) activity).activityWidth * 1.0F) / 100.0F);
					// A negative right margin of half a percent, -5 at 1000, pushes the button
					// slightly past the cell edge.
					v.setMarginRight(-(((CustomFragmentActivity) activity).activityWidth * 0.5F) / 100.0F);


					v.set(holder.buttonBasketVariation, RelativeLayout.class);
					holder.buttonBasketVariation.setBackgroundResource(R.drawable.panier_btn);
					
					// In variation mode the cell's top margin is half the usual gap, 25 at 1000.
					v.setMarginTop(space / 2);
					v.setSize(width, LayoutParams.WRAP_CONTENT);
					v.set(holder.relative);
				}
				else {
					holder.actionButton.setVisibility(View.VISIBLE);
				}

				// The image is 98% of the cell width, e.g. 156 for 160; the image load below
				// resizes to the same width.
				v.setSize(width * 98 / 100,width * 98 / 100);
				v.set(holder.image);

			} else {
				convertView = inflater.inflate(R.layout.ui_listview_next, null);
				holder.image = (ImageView) convertView.findViewById(R.id.listview_next);

				// The next cell has a height of 15% of the activity width; -2 is
				// LayoutParams.WRAP_CONTENT for its width.
				v.setSize(-2, ((CustomFragmentActivity) activity).activityWidth * 15 / 100);
				v.set(holder.image);
				if(Build.VERSION.SDK_INT < 23)
					CustomFragmentActivity.buttonEffect(holder.image);
			}

			// The holder is stored as the tag so a recycled view skips the build phase.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		v = new V();
		v.setMargin(width / 100);
		v.set(holder.relativeIcone);

		if (type == TYPE_CLASSIC) {
			
			// Listeners are set again on every bind because each captures the final position; a
			// recycled view would otherwise act on the product it showed before.
			if(variation) {
				CustomFragmentActivity.buttonEffect(holder.buttonBasketVariation);
				holder.buttonBasketVariation.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A product is refused when price + basketTotal > bimboBo, e.g. price 30,
						// total 80, balance 100 gives 110 > 100 and a popup showing 30.
						if (productsList.get(position).getInteger("price") + ((ShopProductsActivity) activity).basketTotal > ((ShopProductsActivity) activity).bimboBo)
							((CustomFragmentActivity) activity).noBo(activity.getString(R.string.MAGASIN_POPUP_BANK, productsList.get(position).getInteger("price")));
						else {
							((ShopProductsActivity) activity).productToAdd = productsList.get(position).getInteger("id");
							((CustomFragmentActivity) activity).model.runThread(ShopProductsModel.CALL_ADD_BASKET, false);
							if (Tutorial.hasTuto(activity)) {
								((ShopProductsActivity) activity).tutoBasketAdd();
							}
						}
					}
				});
			}

			CustomFragmentActivity.buttonEffect(holder.buttonBasket);
			holder.buttonBasket.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Same check as the variation button, but the popup is given the sum, 110 in
					// the example, not the price alone.
					if (productsList.get(position).getInteger("price") + ((ShopProductsActivity) activity).basketTotal > ((ShopProductsActivity) activity).bimboBo)
						((CustomFragmentActivity) activity).noBo(activity.getString(R.string.MAGASIN_POPUP_BANK, productsList.get(position).getInteger("price") + ((ShopProductsActivity) activity).basketTotal ));
					else{
						((ShopProductsActivity) activity).productToAdd = productsList.get(position).getInteger("id");
						((CustomFragmentActivity) activity).model.runThread(ShopProductsModel.CALL_ADD_BASKET, false);
						if (Tutorial.hasTuto(activity)) {
							((ShopProductsActivity) activity).tutoBasketAdd();
						}
					}
				}
			});

			// Runs after the basket listener is set, so for products not allowed outside variation
			// mode that listener is removed again along with the others.
			if (!productsList.get(position).getString("isAllow").equals("true") && !variation) {
				holder.buttonBasket.setBackgroundResource(R.drawable.panier_btn_disable);
				holder.buttonColor.setVisibility(View.INVISIBLE);

				holder.loupe.setVisibility(View.GONE);

				holder.image.setOnClickListener(null);
				holder.buttonColor.setOnClickListener(null);
				holder.buttonBasket.setOnClickListener(null);
				holder.buttonUnlock.setVisibility(View.GONE);
			} else {
				// The unlock badge shows only when "unlocked" is "true" and the list is not in
				// variation mode.
				if(productsList.get(position).getString("unlocked").equals("true") && !variation) {
					holder.buttonUnlock.setVisibility(View.VISIBLE);
				}
				else {
					holder.buttonUnlock.setVisibility(View.GONE);
				}
				holder.buttonBasket.setBackgroundResource(R.drawable.panier_btn);

				if(isRoommate) {
					holder.loupe.setVisibility(View.GONE);
				}
				else
					holder.loupe.setVisibility(View.VISIBLE);

				CustomFragmentActivity.buttonEffect(holder.image);
				holder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Clicks are still received in roommate mode but do nothing.
						if(!isRoommate) {
							((ShopProductsActivity) activity).selectedIndex = position;
							((ShopProductsActivity) activity).openTestProduct(variation);
						}
					}
				});

				if(variation)
					holder.buttonColor.setVisibility(View.INVISIBLE);
				else
					holder.buttonColor.setVisibility(View.VISIBLE);
				
				CustomFragmentActivity.buttonEffect(holder.buttonColor);
				holder.buttonColor.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Variations are only requested when the entry has a non-empty
						// "variations" list; selectedIndex must be set first so the model knows
						// which product to query.
						if(productsList.get(position) != null && productsList.get(position).get("variations") != null && productsList.get(position).getArrayOfInteger("variations").size() > 0){
							((ShopProductsActivity) activity).selectedIndex = position;
							((CustomFragmentActivity) activity).model.runThread(ShopProductsModel.CALL_GET_VARIATIONS);
						}
						else {
							CustomToast.show(activity, "Aucun tutu dans cette cat", false);
						}
					}
				});
			}

			String url = productsList.get(position).getString("picture");

			// Drop the part between '~' and the extension
			String[] tab = url.split("~");
			// With no '~' the url is used unchanged; "img~abc.png" gives ["img", "abc.png"], then
			// ["abc", "png"], and the result "img.png".
			if(tab.length > 1) {
				String[] tab2 = tab[1].split("\\.");
				url = tab[0] + "." + tab2[1];
			}

			// The spinner stays visible until the load callback fires, on either success or error.
			holder.progress.setVisibility(View.VISIBLE);
			// A final copy of the holder is needed by the anonymous callback.
			final ViewHolder holder1 = holder;
			((ShopProductsActivity) activity).image.load(url, 4).resize(width * 98 / 100, 0).into(holder.image, new Callback() {
				@Override
				public void onSuccess() {
					holder1.progress.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					holder1.progress.setVisibility(View.GONE);
				}
			});
			
			// At tutorial level 4 every product except id 45459 is dimmed and disabled outside
			// variation mode; at level 28 only id 392 stays enabled; any other level restores
			// every control. The restoring branches are needed because recycled views may arrive
			// disabled.
			if (Tutorial.hasTuto(activity)) {
				Tutorial tuto = Tutorial.getInstance();

				int tutoLevel = tuto.getLevel(activity);

				if((tutoLevel == 4 && productsList.get(position).getInteger("id") != 45459) && variation == false) {
					holder.relativeIcone.setBackgroundResource(R.drawable.shop_background_product_image_alpha);
					U.setColorFilter(convertView.getBackground());
					convertView.setEnabled(false);
					holder.buttonBasket.setEnabled(false);
					holder.image.setEnabled(false);
					holder.buttonColor.setEnabled(false);
					holder.loupe.setEnabled(false);
				}
				else if(tutoLevel == 28){
					if(productsList.get(position).getInteger("id") != 392 && variation == false) {
						holder.relativeIcone.setBackgroundResource(R.drawable.shop_background_product_image_alpha);
						U.setColorFilter(convertView.getBackground());
						convertView.setEnabled(false);
						holder.buttonBasket.setEnabled(false);
						holder.image.setEnabled(false);
						holder.buttonColor.setEnabled(false);
						holder.loupe.setEnabled(false);
					}
					else {
						holder.relativeIcone.setBackgroundResource(R.drawable.shop_background_product_image);
						U.setColorFilter(convertView.getBackground());
						convertView.setEnabled(true);
						holder.buttonBasket.setEnabled(true);
						holder.image.setEnabled(true);
						holder.buttonColor.setEnabled(true);
						holder.loupe.setEnabled(true);
					}
				}
				else {
					holder.relativeIcone.setBackgroundResource(R.drawable.shop_background_product_image);
					U.setColorFilter(convertView.getBackground());
					convertView.setEnabled(true);
					holder.buttonBasket.setEnabled(true);
					holder.image.setEnabled(true);
					holder.buttonColor.setEnabled(true);
					holder.loupe.setEnabled(true);
				}
			}
			// Shows the price followed by a space and the BO string, e.g. "30 " plus that text.
			holder.bo.setText(productsList.get(position).getString("price").concat(" ").concat(activity.getString(R.string.BO)));

		} else {

			CustomFragmentActivity.buttonEffect(holder.image);
			holder.image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((CustomFragmentActivity) activity).model.runThread(ShopProductsModel.CALL_GET_PRODUCTS);
				}
			});

			// Only positions 2, 7, 12 and so on show the next button; other null cells stay
			// invisible but keep their space, and positions 0 and 1 give negative remainders, so
			// they are hidden too.
			if((position - 2) % 5 == 0) {
				holder.image.setVisibility(View.VISIBLE);
			}
			else
				holder.image.setVisibility(View.INVISIBLE);
		}

		// Only product cells have relative; next cells leave it null.
		if(holder.relative != null) {
			final ViewHolder holder1 = holder;
			// The measurement has to wait for layout, since heights are zero before it; the
			// listener removes itself after its first pass.
			holder.relative.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The first measured cell sets the reference height: image plus price
							// text plus basket button plus 2.5% of the width, or without the
							// button and with 1.5% in variation mode, e.g. 156 + 30 + 15 = 201 at
							// 1000.
							if(heightCellProduct <= 0) {
								if(variation)
									heightCellProduct = (int) (holder1.image.getHeight() + holder1.bo.getHeight() + ((theActivity.activityWidth * 1.0F) / 100.0F * 1.5));
								else
									heightCellProduct = (int) (holder1.image.getHeight() + holder1.bo.getHeight() + holder1.buttonBasket.getHeight() + ((theActivity.activityWidth * 1.0F) / 100.0F * 2.5));
							}
							// Cells shorter than the reference get padding of half a percent on
							// each side, (int) 1000 / 100 / 2 = 5px.
							if(holder1.relative.getHeight() < heightCellProduct) {
								holder1.relative.setPadding((int) (theActivity.activityWidth * 1.0F) / 100 / 2, (int) (theActivity.activityWidth * 1.0F) / 100 / 2, (int) (theActivity.activityWidth * 1.0F) / 100 / 2, (int) (theActivity.activityWidth * 1.0F) / 100 / 2);
							}
							U.removeGlobalLayoutListener(this, holder1.relative);
						}
					});
		}

		if(holder.present != null) {
			// The present button shows only outside a trip, when numeroS is 1 or 4, and while the
			// "santa-claus-list" or "friend-gift" event is active.
			if (!Trip.getInstance().isTrip() && (((ShopProductsActivity)activity).numeroS == 1 || ((ShopProductsActivity)activity).numeroS == 4)  && (Event.getInstance().isEvent("santa-claus-list") || Event.getInstance().isEvent("friend-gift"))) {
				holder.present.setVisibility(View.VISIBLE);
				holder.present.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						((ShopProductsActivity) theActivity).onClickPresent(productsList.get(position).getInteger("id"));
					}
				});
			} else {
				holder.present.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Takes effect on the next bind only; cells already shown keep their state.
	 */
	public void setRoommate(boolean b) {
		this.isRoommate = b;
	}

	/**
	 * For next cells only image is filled in; every other field stays null, which is why the bind
	 * phase checks relative and present for null.
	 */
	private class ViewHolder {
		ImageView image, buttonBasket, buttonBasketVariation, buttonColor, buttonUnlock, loupe, present;

		RelativeLayout relativeIcone;
		LinearLayout relative, actionButton;
		TextView bo;
		ProgressBar progress;
	}
}
