package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Steps of a BaseTask: onStart and onFinish on the UI thread around the work.
 */
public interface TaskCallBackListener {

    void onStart();

    void onSuccess(Bundle bundle);

    void onFailed(Bundle bundle);

    void onFinish();
}
