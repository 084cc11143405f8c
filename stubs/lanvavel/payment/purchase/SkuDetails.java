// Stand-in for the store's product details: sku, formatted price and title.
package lanvavel.payment.purchase;

public class SkuDetails {
    private final String mSku, mPrice, mTitle;

    public SkuDetails(String sku, String price, String title) {
        mSku = sku;
        mPrice = price;
        mTitle = title;
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
}
