package jp.co.se.android.recipe.chapter17.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing sample helper (not served here): see IabHelper. The sku
 * details and purchases an inventory query found; checkSkus logs them.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public void checkSkus() {
        for (String sku : skuMap.keySet()) {
            Log.d("Inventory", "sku " + sku + (purchaseMap.containsKey(sku) ? " owned" : ""));
        }
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuMap.put(sku, details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
