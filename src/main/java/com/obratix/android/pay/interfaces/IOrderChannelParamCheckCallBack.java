/*
 * Callback for the channel-parameter check, passing the checked order ids and an integer state.
 */
package com.obratix.android.pay.interfaces;

import java.util.List;

public interface IOrderChannelParamCheckCallBack {
    void onCallBack(List<String> orderIds, int state);

}
