package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient, library 5.x-7.x shape (the library is not
 * served by the registries this build reaches), with only the members the code calls. It answers
 * as a store where nothing is paid: startConnection succeeds, a product query lists every product
 * asked for with a price (30 TWD), no purchase is held, a purchase flow ends as USER_CANCELED and
 * a consume finds nothing (ITEM_NOT_OWNED). Callbacks arrive on the main looper, as the library's
 * do.
 *
 * Seam for tests: {@link #store} gives these answers; its default {@link Store#UNPAID} is the
 * above. Only test code may set another Store (a paid one lives among the tests: its
 * purchaseFlow answers OK with a {@code new Purchase(json, signature)} built from the
 * BillingFlowParams getters, its purchases holds that purchase, its consume answers OK), and it
 * sets {@code Store.UNPAID} back when done.
 */
public class BillingClient {

    public static volatile Store store = Store.UNPAID;

    /** What the store answers; each default is the unpaid answer. */
    public interface Store {
        Store UNPAID = new Store() {
        };

        default List<ProductDetails> productDetails(List<QueryProductDetailsParams.Product> asked) {
            List<ProductDetails> list = new ArrayList<>();
            for (QueryProductDetailsParams.Product p : asked) {
                list.add(new ProductDetails(p.getProductId(), p.getProductType(), 30000000L, "TWD"));
            }
            return list;
        }

        default List<Purchase> purchases(String productType) {
            return new ArrayList<>();
        }

        default void purchaseFlow(Activity activity, BillingFlowParams params, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED)
                    .setDebugMessage("User canceled").build(), null);
        }

        default int consume(String purchaseToken) {
            return BillingResponseCode.ITEM_NOT_OWNED;
        }
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(ok(), store.purchases(params.productType)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> responseListener.onProductDetailsResponse(ok(), store.productDetails(params.productList)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> store.purchaseFlow(activity, params, listener));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(BillingResult.newBuilder()
                .setResponseCode(store.consume(params.getPurchaseToken())).build(), params.getPurchaseToken()));
    }
}
