package com.obratix.android.pay.interfaces;

import android.content.Intent;

import java.util.List;

public interface IKomoeGamePay {
    // 添加订单
    void addOrder(List<String> list, IAddPayOrderCallBack callBack);

    /**
     * 支付订单
     *
     * @param params   订单参数
     * @param callBack 订单回调
     */
    void orderPay(List<String> params, IOrderPayCallBack callBack);

    void disconnect();

    /**
     * Takes the same arguments as Activity.onActivityResult, so a host activity can forward its
     * results here unchanged.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 充值参数验证回调
     *
     * @param params   参数集合
     * @param callBack 验证回调
     */
    void orderChannelParamCheck(List<String> params, IOrderChannelParamCheckCallBack callBack);
}
