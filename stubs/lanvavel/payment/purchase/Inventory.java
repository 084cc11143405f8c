// Stand-in for the store's inventory: the products' details; nothing is ever owned.
package lanvavel.payment.purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public boolean hasPurchase(String sku) { return false; }
    public Purchase getPurchase(String sku) { return null; }
}
