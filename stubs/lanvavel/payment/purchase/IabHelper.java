// Stand-in for the store's in-app billing helper: a store that never sells (setup works, products are listed with prices, nothing is owned, every purchase ends cancelled by the user).
package lanvavel.payment.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Read by Payment before a purchase; the stand-in's answers never leave an operation pending. */
    public boolean mAsyncInProgress = false;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    /** The key is not used: nothing is ever bought, so there is no signature to check. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Results reach the listeners later on the main thread, as the store's answers do; none after dispose. */
    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) r.run();
            }
        });
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Lists every sku asked for, priced 0.99, 1.99, ... in list order, titled from its id; no purchase is owned. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (int i = 0; i < moreSkus.size(); i++) {
                String sku = moreSkus.get(i);
                inv.addSkuDetails(new SkuDetails(sku, i + ".99", title(sku)));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    /** A pack's short title from its id's amount and unit, as "10 000 BO" for "lanvavel_bimbo_10000_bo"; other ids by their last part. */
    private static String title(String sku) {
        Matcher m = Pattern.compile(".*_(\\d+)_([a-z]+)").matcher(sku);
        if (!m.matches()) return sku.substring(sku.lastIndexOf('_') + 1);
        return String.format(Locale.US, "%,d", Long.parseLong(m.group(1))).replace(',', ' ') + " " + m.group(2).toUpperCase(Locale.US);
    }

    /** No payment screen is opened: the flow ends as if the user had cancelled it. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            }
        });
    }

    /** Nothing is ever owned, so there is nothing to consume. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    /** No payment activity is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    public void dispose() {
        mDisposed = true;
    }
}
