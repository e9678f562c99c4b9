package com.obratix.android.callbacklistener;

/**
 * Result of pay, called on the SDK's worker thread with the game's out_trade_no.
 */
public interface OrderCallbackListener {

    void onSuccess(String out_trade_no, String bs_trade_no);

    void onFailed(String out_trade_no, ObraTixError error);

    void onError(String out_trade_no, ObraTixError error);
}
