/*
 * Handles link taps in a TextView that shows FAQ text. It turns each touch into a character offset
 * and finds the clickable and URL spans there. Links whose URL holds "shop" open
 * ShopProductsActivity or ShopIndexActivity from the bound activity, which then finishes. All
 * other links run their normal click on release, and touches that hit no link fall back to
 * LinkMovementMethod.
 */
package lanvavel.mabimbo.android.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.U;

public class FaqMovementMethod extends LinkMovementMethod {

    private static FaqMovementMethod sInstance;
    /**
     * The activity bound by getInstance. It starts the shop screens and is finished after them.
     */
    private Activity context;

    /**
     * One instance per call, bound to the calling activity, so shop navigation starts from, and
     * finishes, the activity that asked for it.
     */
    public static FaqMovementMethod getInstance(Activity context) {
        FaqMovementMethod instance = new FaqMovementMethod();

        instance.context = context;
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
        int action = event.getAction();


        // Only press and release are handled here. Moves and every other action go straight to the
        // superclass.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: padding is removed and the current
            // scroll added, so taps still land on the right text after scrolling.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // The character offset under the touch, used to find the spans that cover it.
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);
            URLSpan[] urlSpans = text.getSpans(off, off, URLSpan.class);

            String url = "";

            // If several URL spans cover the offset, the last one returned sets url. With none,
            // url stays empty and contains no "shop".
            for (URLSpan urlSpan : urlSpans)
                url = urlSpan.getURL();

            U.log("link : " + url);

            if (link.length != 0) {
                // On release only links without "shop" are clicked. Shop links have already been
                // handled on press.
                if (action == MotionEvent.ACTION_UP) {
                    try {
                        if (!url.contains("shop"))
                            link[0].onClick(widget);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // On press the link is highlighted by selecting its whole span range.
                    Selection.setSelection(text,
                            text.getSpanStart(link[0]),
                            text.getSpanEnd(link[0]));

                    if (url.contains("shop")) {
                        // The last path segment is the shop id. When it holds "_", the text after
                        // the first "-" in the part after "_" becomes the category: "s-12_c-5"
                        // gives shopId "s-12" and category "5". Without that text, no category is
                        // given.
                        String[] sp = url.split("/");
                        // Only the last path segment is used, so a URL ending in "/s-12" gives the
                        // id "s-12".
                        String id = sp[sp.length - 1];

                        if (id.contains("_")) {
                            Intent intent = new Intent(context, ShopProductsActivity.class);

                            String[] s = id.split("_");
                            // Without text after "_" there is no category array, and so no
                            // category extra.
                            String[] category = s.length > 1 ? s[1].split("-") : new String[0];

                            intent.putExtra("shopId", s[0]);
                            if (category.length > 1)
                                intent.putExtra("category", category[1]);

                            context.startActivity(intent);
                            context.finish();
                        } else {
                            // Without "_" the whole last segment becomes shopId. "s-12" opens the
                            // shop index with shopId "s-12".
                            Intent intent = new Intent(context, ShopIndexActivity.class);

                            intent.putExtra("shopId", sp[sp.length - 1]);

                            context.startActivity(intent);
                            context.finish();
                        }

                        // Returns right after navigation, without the selection state or
                        // superclass handling below.
                        return false;
                    }
                }
                // A touch on a link is consumed here for both press and release.
                return true;
            } else {
                // A touch outside any link clears any highlight left by an earlier press.
                Selection.removeSelection(text);
            }
        }
        // Also reached for press or release when no link is hit, so the base text handling still
        // runs.
        return super.onTouchEvent(widget, text, event);
    }

    @Override
    public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
        return super.onGenericMotionEvent(widget, text, event);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return super.canSelectArbitrarily();
    }
}
