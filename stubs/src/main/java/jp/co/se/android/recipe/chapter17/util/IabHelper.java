package jp.co.se.android.recipe.chapter17.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing sample helper IabHelper that ChargeServicePlugin calls (a
 * book's sample code, not served by any registry), with only the members the code calls. It
 * answers as a store where nothing is paid: setup succeeds, an inventory query gives details with
 * a price (NT$30) for every sku asked for and holds no purchase, a purchase flow ends as the user
 * cancelling (-1005), a consume finds nothing (ITEM_NOT_OWNED, 8). The listeners are called on the
 * main looper; no purchase screen is started, so handleActivityResult has nothing to take.
 *
 * Seam for tests: {@link #store} gives these answers; its default {@link Store#UNPAID} is the
 * above. Only test code may set another Store (a paid one lives among the tests: its purchase
 * answers {@code new Purchase(IabHelper.ITEM_TYPE_INAPP, json, signature)}, its purchases holds
 * it, its consume answers 0), and it sets {@code Store.UNPAID} back when done.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public static volatile Store store = Store.UNPAID;

    /** What the store answers; each default is the unpaid answer. */
    public interface Store {
        Store UNPAID = new Store() {
        };

        default SkuDetails skuDetails(String sku) {
            try {
                return new SkuDetails(ITEM_TYPE_INAPP, new JSONObject().put("productId", sku).put("type", ITEM_TYPE_INAPP)
                        .put("price", "NT$30").put("price_amount_micros", 30000000L).put("price_currency_code", "TWD").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        default List<Purchase> purchases() {
            return new ArrayList<>();
        }

        /** The purchase made, or null when the user cancels. */
        default Purchase purchase(Activity activity, String sku, String developerPayload) {
            return null;
        }

        default int consume(Purchase purchase) {
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLog;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void dispose() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inv = new Inventory();
        for (Purchase p : store.purchases()) {
            inv.addPurchase(p);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                SkuDetails details = store.skuDetails(sku);
                if (details != null) {
                    inv.addSkuDetails(sku, details);
                }
            }
        }
        return inv;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        main.post(() -> {
            try {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        queryInventory(querySkuDetails, moreSkus));
            } catch (IabException e) {
                listener.onQueryInventoryFinished(e.getResult(), null);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        main.post(() -> {
            Purchase purchase = store.purchase(act, sku, extraData);
            if (debugLog) {
                Log.d(TAG, "purchase flow " + sku + ": " + purchase);
            }
            listener.onIabPurchaseFinished(purchase == null ? new IabResult(IABHELPER_USER_CANCELLED, "User canceled.")
                    : new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        });
    }

    public void consume(Purchase itemInfo) throws IabException {
        int response = store.consume(itemInfo);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
        }
    }
}
