/*
 * Payment contract: add orders, check their channel parameters and pay them, each step reporting
 * through its own callback, plus activity-result handling and disconnect.
 */
package com.obratix.android.pay.interfaces;

import android.content.Intent;

import java.util.List;

public interface IFgoGamePay {

    /**
     * Returns a boolean for whether the given request code was handled.
     */
    boolean handleActivityResult(int requestCode,int resultCode,Intent data);

    void addOrder(List<String> orderIds,IAddPayOrderCallBack iAddPayOrderCallBack);

    void orderChannelParamCheck(List<String> orderIds,IOrderChannelParamCheckCallBack iOrderChannelParamCheckCallBack);

    void orderPay(List<String> orderIds,IOrderPayCallBack iOrderPayCallBack);

    public void disconnect();
}
