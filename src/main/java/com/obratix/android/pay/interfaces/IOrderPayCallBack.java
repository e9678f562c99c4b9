/*
 * Callback for a payment attempt, giving order ids, state, pay type, token, error code and
 * message.
 */
package com.obratix.android.pay.interfaces;

import java.util.List;

public interface IOrderPayCallBack {
      void onCallBack(List<String> orderIds, int state, int payType, String token, int errorCode, String errorMessage);

}
