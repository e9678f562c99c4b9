/*
 * Exercises ObraTix.pay under Robolectric. Each test logs in, announces the zone, starts pay with
 * an Order listener, opens ForeignPayActivity and waits until the listener has an outTradeNo. The
 * static BillingClient.store is swapped per test to decide what the billing flow returns: the
 * default UNPAID store, a PaidStore, or an anonymous store with no products. tearDown puts UNPAID
 * back. The test counts the requests the server recorded under NetPath keys before and after a
 * payment, which proves which calls this payment made. The last test runs initialize again to show
 * that a purchase still held in the store is verified and consumed at start.
 */
package com.obratix.android;

import static com.obratix.android.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.obratix.android.activity.ForeignPayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.CoreModel;
import com.obratix.android.net.NetPath;
import com.obratix.android.pay.model.GooglePurchasePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ObraTix.pay through the pay screen and GPay, against the stand-in server and the billing
 * stand-in (unpaid, or paid through the store below), and the restore of an unfinished purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** What an OrderCallbackListener heard. */
    static class Order implements OrderCallbackListener {
        /**
         * The fields are volatile so that the waiting test thread sees values written by the
         * callbacks.
         */
        volatile String outTradeNo;
        volatile String bsTradeNo;
        volatile ObraTixError error;

        @Override
        public void onSuccess(String outTradeNo, String bsTradeNo) {
            // outTradeNo is written last in each callback. Once a waiter sees it non-null, the
            // other field set by the same callback is already visible.
            this.bsTradeNo = bsTradeNo;
            this.outTradeNo = outTradeNo;
        }

        @Override
        public void onFailed(String outTradeNo, ObraTixError error) {
            this.error = error;
            this.outTradeNo = outTradeNo;
        }

        @Override
        public void onError(String outTradeNo, ObraTixError error) {
            // Both failure kinds are folded into one error field, so the tests check a single
            // place.
            onFailed(outTradeNo, error);
        }
    }

    /**
     * A store where the purchase flow pays: the purchase is held until consumed. With answerLost
     * the flow's answer is an error although the purchase went through.
     */
    static class PaidStore implements BillingClient.Store {
        /**
         * made holds every purchase flow run, in order. held holds the purchases not yet consumed,
         * which purchases() reports as owned. consumed holds the consumed tokens.
         */
        final List<Purchase> made = new ArrayList<>();
        final List<Purchase> held = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        boolean answerLost;

        @Override
        public List<Purchase> purchases(String productType) {
            // A copy is returned, so a caller iterating it is unaffected when consume removes from
            // held.
            return new ArrayList<>(held);
        }

        @Override
        public void purchaseFlow(Activity activity, BillingFlowParams params, PurchasesUpdatedListener listener) {
            Purchase purchase;
            try {
                // The token comes from the count of earlier flows: the first purchase gets "tok0"
                // and orderId "GPA.tok0", the next gets "tok1".
                String token = "tok" + made.size();
                purchase = new Purchase(new JSONObject().put("orderId", "GPA." + token)
                        .put("productId", params.getProductDetailsParamsList().get(0).getProductDetails().getProductId())
                        .put("purchaseToken", token).put("purchaseState", 0)
                        .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                        .put("obfuscatedProfileId", params.getObfuscatedProfileId()).toString(), "sig");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            made.add(purchase);
            // The purchase is held even when answerLost is set. It stays owned although the
            // listener hears ERROR with no purchases, which is the case the restore test depends
            // on.
            held.add(purchase);
            // 6 is the library's ERROR
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(answerLost ? 6 : BillingClient.BillingResponseCode.OK).build(),
                    answerLost ? null : Collections.singletonList(purchase));
        }

        @Override
        public int consume(String purchaseToken) {
            // Removing inside the for-each works only because the method returns at once, before
            // the iterator is advanced again.
            for (Purchase purchase : held) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    held.remove(purchase);
                    consumed.add(purchaseToken);
                    return BillingClient.BillingResponseCode.OK;
                }
            }
            // An unknown or already consumed token answers ITEM_NOT_OWNED, so consuming the same
            // token twice fails the second time.
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
    }

    /**
     * Uid of the logged-in account, passed as pay's first argument.
     */
    private String uid;

    @Before
    public void setUp() {
        initialize();
    }

    @After
    public void tearDown() {
        // store is static, so without this a PaidStore would carry into later tests.
        BillingClient.store = BillingClient.Store.UNPAID;
    }

    private void loginPhoneAccount() {
        // A fresh phone per call keeps registrations from clashing across tests.
        String phone = newPhone();
        register(phone, "secret123");
        Result result = new Result();
        passwordLogin(startLogin(result), phone, "secret123");
        await(result);
        uid = succeeded(result).getString("uid");
    }

    private void notifyZone() {
        // Pay is refused with 8001 while CoreModel.role is null, so this waits until the role has
        // been stored.
        ObraTix.getInstance().notifyZone("s1", "Server 1", "r1", "hero");
        waitFor("the role", () -> "hero".equals(CoreModel.role));
    }

    /** Pays 30 for out_trade_no through the pay screen until the listener hears. */
    private Order pay(String outTradeNo) {
        // Starting pay alone does not finish the order. The pay screen must be opened, and then
        // the test waits for a callback to fill outTradeNo.
        Order order = startPay(outTradeNo);
        open(ForeignPayActivity.class);
        waitFor("the order result", () -> order.outTradeNo != null);
        return order;
    }

    private Order startPay(String outTradeNo) {
        Order order = new Order();
        ObraTix.getInstance().pay(uid, "player", "hero", "s1", 30, 300, outTradeNo, "Gems", "300 gems", "ext", order);
        return order;
    }

    @Test
    public void payNeedsNotifyZoneThenAnUnpaidPurchaseEndsCancelledUnverified() {
        loginPhoneAccount();
        // Clearing the role takes the path where no zone is known. The asserts follow at once, so
        // that answer arrives without any screen or wait.
        CoreModel.role = null;
        Order early = startPay("G-early");
        assertEquals(8001, early.error.getErrorCode());
        assertEquals("G-early", early.outTradeNo);

        notifyZone();
        // The counts are taken first so the asserts below look only at this payment's requests.
        int orders = server.received(NetPath.ORDER_FOREIGN).size();
        int verifies = server.received(NetPath.PAY_VERIFY).size();
        Order order = pay("G-1");
        assertEquals("G-1", order.outTradeNo);
        assertNull(order.bsTradeNo);
        // With the UNPAID store the flow never pays. The order ends with 1000 and the user-cancel
        // text, has no bsTradeNo, and sends no PAY_VERIFY request.
        assertEquals(1000, order.error.getErrorCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.obratix_user_pay_cancel), order.error.getErrorMessage());
        List<Map<String, String>> built = server.received(NetPath.ORDER_FOREIGN);
        assertEquals(orders + 1, built.size());
        assertEquals("G-1", built.get(orders).get("out_trade_no"));
        assertEquals(verifies, server.received(NetPath.PAY_VERIFY).size());

        // a product the store does not know ends the order too
        BillingClient.store = new BillingClient.Store() {
            @Override
            public List<ProductDetails> productDetails(List<QueryProductDetailsParams.Product> asked) {
                return new ArrayList<>();
            }
        };
        Order unknown = pay("G-6");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.obratix_pay_failed), unknown.error.getErrorMessage());
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndAnswersTheServersTradeNumber() {
        PaidStore store = new PaidStore();
        // Installed before login, so every billing flow in this test goes through the paying
        // store.
        BillingClient.store = store;
        loginPhoneAccount();
        notifyZone();
        Order order = pay("G-2");
        assertNull(order.error);
        assertEquals("G-2", order.outTradeNo);
        List<Map<String, String>> built = server.received(NetPath.ORDER_FOREIGN);
        assertEquals("G-2", built.get(built.size() - 1).get("out_trade_no"));
        String rechargeNo = null;
        // Keeps the recharge_order_no of the last verify request that has one; requests without
        // the key leave the earlier value.
        for (Map<String, String> verify : server.received(NetPath.PAY_VERIFY)) {
            rechargeNo = verify.containsKey("recharge_order_no") ? verify.get("recharge_order_no") : rechargeNo;
        }
        // the stand-in numbers an order's trade and recharge numbers alike: BSn and RCn
        assertEquals(rechargeNo.replace("RC", "BS"), order.bsTradeNo);
        // Consuming and removing the saved purchase record happen after the callback, so both are
        // waited for rather than asserted at once.
        waitFor("the consume", () -> store.held.isEmpty());
        assertEquals(1, store.consumed.size());
        waitFor("the record removed", () -> new GooglePurchasePreference(RuntimeEnvironment.getApplication()).getPurchaseList().isEmpty());
    }

    @Test
    public void aTouristIsSentToUpgradeCanGoBackThenPaysAsTheUpgradedAccount() {
        uid = touristLogin();
        notifyZone();
        Order left = startPay("G-5");
        open(ForeignPayActivity.class);
        // Backing out of the upgrade screen abandons the pending order with 6003.
        open(TouristActivity.class).onBackPressed();
        waitFor("the order result", () -> left.outTradeNo != null);
        assertEquals(6003, left.error.getErrorCode());

        Order order = startPay("G-3");
        open(ForeignPayActivity.class);
        TouristActivity tourist = open(TouristActivity.class);
        // The upgrade screen is started with the extra "intent" set to "touristpay".
        assertEquals("touristpay", tourist.getIntent().getStringExtra("intent"));
        click(tourist, "obratix_id_tourist_pay_up");
        // After a phone is bound, the pay screen reopens and the same order goes on as the
        // upgraded account. With the UNPAID store it still ends with 1000, but its order request
        // was built.
        bindPhone(tourist, newPhone(), "secret123");
        open(ForeignPayActivity.class);
        waitFor("the order result", () -> order.outTradeNo != null);
        assertEquals("G-3", order.outTradeNo);
        assertEquals(1000, order.error.getErrorCode());
        List<Map<String, String>> built = server.received(NetPath.ORDER_FOREIGN);
        assertEquals("G-3", built.get(built.size() - 1).get("out_trade_no"));
    }

    @Test
    public void aPurchaseLeftUnfinishedIsVerifiedAndConsumedOnTheNextStart() {
        PaidStore store = new PaidStore();
        // With answerLost the store keeps the purchase while the flow answers ERROR, so pay ends
        // with 1000 and one purchase stays held.
        store.answerLost = true;
        BillingClient.store = store;
        loginPhoneAccount();
        notifyZone();
        Order order = pay("G-4");
        assertEquals(1000, order.error.getErrorCode());
        // The JSON of the only purchase made, used to match the later verify and collector
        // requests.
        String purchase = store.made.get(0).getOriginalJson();

        // Initializing again plays the next start, and that must pick up the held purchase.
        initialize();
        waitFor("the consume", () -> store.held.isEmpty());
        waitFor("the verify report", () -> {
            for (Map<String, String> event : server.received(NetPath.COLLECT)) {
                // A collector event with code 6009 counts only when its recharge_order_no occurs
                // somewhere in this purchase's JSON.
                if ("6009".equals(event.get("code")) && purchase.contains(event.get("recharge_order_no"))) {
                    return true;
                }
            }
            return false;
        });
        boolean verified = false;
        for (Map<String, String> verify : server.received(NetPath.PAY_VERIFY)) {
            // The flag is set if any verify request carries exactly this purchase's JSON.
            verified |= purchase.equals(verify.get("purchase_data"));
        }
        assertTrue(verified);
        waitFor("the record removed", () -> new GooglePurchasePreference(RuntimeEnvironment.getApplication()).getPurchaseList().isEmpty());
    }
}
