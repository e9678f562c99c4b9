/*
 * Callback that receives a list of order ids together with an integer state.
 */
package com.obratix.android.pay.interfaces;

import java.util.List;

public interface IAddPayOrderCallBack {
     void onCallBack(List<String> orderIds, int state);

}
