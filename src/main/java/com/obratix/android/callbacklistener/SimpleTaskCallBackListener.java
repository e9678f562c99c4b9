/*
 * Base task listener that shows a progress dialog when a task starts, dismisses it when the task
 * finishes, and shows the failure bundle's "message" string as a toast. Subclasses supply the
 * remaining callbacks.
 */
package com.obratix.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.ToastUtil;

/**
 * 接口回调基类
 */
public abstract  class SimpleTaskCallBackListener implements TaskCallBackListener {
    private Context mContext;
    public SimpleTaskCallBackListener(Context context){
        mContext = context;
    }

    @Override
    public void onFailed(Bundle bundle) {
        // If the bundle has no "message" key, getString yields null, and that null goes to the
        // toast unchanged.
        String message = bundle.getString("message");
        ToastUtil.showCustomToast(mContext, message);
    }

    @Override
    public void onFinish() {

        DialogUtil.dismissDialog();
    }

    @Override
    public void onStart() {
        DialogUtil.showProgress(mContext, null, BSGameSDKR.string.obratix_loading, true, false);
    }
}
