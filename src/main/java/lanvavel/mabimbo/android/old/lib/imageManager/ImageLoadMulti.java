/*
 * Builds one LayerDrawable from several image sources and shows it in an ImageView, either as an
 * AsyncTask (loading in doInBackground, applying in onPostExecute) or on the caller's thread
 * through run. loadImages fills the layerDrawable field and updateImageView reads it, so loading
 * must come first. With isSquareFirstImage the first image fills the square as a frame, and each
 * later image is inset to sit centred in it with its aspect ratio kept.
 */
package lanvavel.mabimbo.android.old.lib.imageManager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.ImageView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class ImageLoadMulti extends AsyncTask<Object, String, Bitmap> {

	private CustomFragmentActivity activity;

	private Object[] images;
	private ImageView destView;
	private LayerDrawable layerDrawable;
	private boolean hasLoader = false;

	private boolean isSquareFirstImage;
	private float squareBorderSize;
	private float squareWidth;

	public ImageLoadMulti(Object[] images, ImageView destView, CustomFragmentActivity activity,
			boolean isSquareFirstImage, float squareBorderSize, float squareWidth) {
		this.images = images;
		this.destView = destView;
		this.activity = activity;
		this.isSquareFirstImage = isSquareFirstImage;
		this.squareBorderSize = squareBorderSize;
		this.squareWidth = squareWidth;
	}

	public void setLoader(boolean hasLoader) {
		this.hasLoader = hasLoader;
	}

	public boolean hasLoader() {
		return this.hasLoader;
	}

	/**
	 * Returns null because the result is kept in layerDrawable, not in the task result.
	 */
	@Override
	protected Bitmap doInBackground(Object... params) {
		loadImages();
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (hasLoader()) {
			destView.setImageResource(R.drawable.loading);
		}
	}

	@Override
	protected void onPostExecute(Bitmap param) {
		super.onPostExecute(param);
		updateImageView();
	}

	/**
	 * Does both steps on the calling thread instead of a worker thread.
	 */
	public void run() {
		loadImages();
		updateImageView();
	}

	/**
	 * Example: a 200x100 image, squareWidth 100 and border 4 give coef 0.5, newSize 50 and margin
	 * 25, so {4, 29, 4, 29}. setLayerInset reads this as left, top, right, bottom. Equal sides
	 * give margin 0.
	 */
	private int[] getMarginInSquare(float width, float height, int squareBorderSize, float squareWidth) {
		float major = width > height ? width : height;
		float minor = width > height ? height : width;

		float coef = minor / major;

		float newSize = coef * squareWidth;
		float total = squareWidth - newSize;
		float margin = total / 2;

		int[] array = (height < width) ? new int[] { squareBorderSize, (int) margin + squareBorderSize,
				squareBorderSize, (int) margin + squareBorderSize } : new int[] { (int) margin + squareBorderSize,
				squareBorderSize, (int) margin + squareBorderSize, squareBorderSize };

		return array;
	}

	private void loadImages() {
		// Only the border is converted from dp to pixels; squareWidth is used as given.
		int squareborderSizeDpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.squareBorderSize, activity.getResources().getDisplayMetrics());

		Drawable[] layers = new Drawable[images.length];
		int[][] listMargin = null;

		if (isSquareFirstImage) {
			// There is one margin row per image after the first, so images must not be empty when
			// this flag is set.
			listMargin = new int[images.length - 1][4];
		}

		for (int i = 0; i < images.length; i++) {
			Drawable img = null;

			if (U.isString(images[i]) && String.valueOf(images[i]).startsWith("http")) {
				Bitmap bitmap = activity.image.load(String.valueOf(images[i])).loader().get();
				img = new BitmapDrawable(activity.getResources(), bitmap);
			} else if (images[i] instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) images[i];
				img = new BitmapDrawable(activity.getResources(), bitmap);
			} else if (images[i] instanceof Drawable) {
				img = (Drawable) (images[i]);
			} else {
				// Any other source is read as a resource id from its string form; non-numeric text
				// throws NumberFormatException.
				img = U.getDrawable(activity, Integer.valueOf(String.valueOf(images[i])));
			}

			if (isSquareFirstImage && i > 0) {
				listMargin[i - 1] = this.getMarginInSquare(img.getIntrinsicWidth(), img.getIntrinsicHeight(),
						squareborderSizeDpi, this.squareWidth);
			}

			layers[i] = img;
		}

		layerDrawable = new LayerDrawable(layers);

		if (isSquareFirstImage) {
			for (int i = 0; i < listMargin.length; i++) {
				// Layer 0, the frame, gets no inset.
				layerDrawable.setLayerInset(i + 1, listMargin[i][0], listMargin[i][1], listMargin[i][2],
						listMargin[i][3]);
			}
		}
	}

	private void updateImageView() {
		destView.setImageDrawable(layerDrawable);
		if (isSquareFirstImage) {
			destView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
