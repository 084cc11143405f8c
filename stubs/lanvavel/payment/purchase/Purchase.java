// Stand-in for the store's purchase record (the stand-in store never makes one).
package lanvavel.payment.purchase;

/**
 * Holds the four purchase values exactly as passed, with getters; the JSON is never parsed.
 */
public class Purchase {
    private final String mSku, mOrderId, mOriginalJson, mSignature;

    public Purchase(String sku, String orderId, String originalJson, String signature) {
        mSku = sku;
        mOrderId = orderId;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "Purchase: " + mSku + " " + mOrderId; }
}
