/*
 * Supplies images for Html.fromHtml text without blocking: each image request returns an empty
 * placeholder at once, while a background task loads the bitmap through Picasso. When the load
 * finishes on the UI thread, the bitmap is wrapped, sized to its intrinsic dimensions and handed
 * to the placeholder, and the text is set again so the view measures it. The placeholder draws
 * whatever drawable it has been given, so it draws nothing until then.
 */
package lanvavel.mabimbo.android.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class PicassoImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Resources resources;
    private final Picasso picasso;

    public PicassoImageGetter(final TextView textView, final Resources resources, final Picasso picasso) {
        this.textView = textView;
        this.resources = resources;
        this.picasso = picasso;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // The placeholder starts with no bitmap and empty bounds, so it takes no space until
        // onPostExecute gives it bounds.
        final BitmapDrawablePlaceHolder result = new BitmapDrawablePlaceHolder(resources, null);

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final Void... params) {
                Bitmap bitmap = null;

                try {
                    // get() blocks while it loads, which is why it runs in doInBackground rather
                    // than on the UI thread.
                    bitmap = picasso.load(source).get();
                } catch (Exception ignore) {
                    // A failed load leaves the placeholder empty
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                try {
                    // Any exception here is swallowed, leaving the placeholder as it was.
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    result.setDrawable(drawable);
                    result.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    // Re-setting the text forces the view to lay out the loaded image
                    textView.setText(textView.getText());
                } catch (Exception ignore) {
                }
            }
        }.execute((Void) null);

        return result;
    }

    private static class BitmapDrawablePlaceHolder extends BitmapDrawable {

        protected Drawable drawable;

        BitmapDrawablePlaceHolder(final Resources res, final Bitmap bitmap) {
            super(res, bitmap);
        }

        @Override
        public void draw(final Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(final Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
