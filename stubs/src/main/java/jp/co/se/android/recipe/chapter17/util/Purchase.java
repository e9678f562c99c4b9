package jp.co.se.android.recipe.chapter17.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing sample helper (not served here): see IabHelper. As in the
 * sample, a purchase is its store json ("productId", "purchaseToken" or "token",
 * "developerPayload") and its signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        token = o.optString("token", o.optString("purchaseToken"));
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
