/*
 * Background task that asks the auth API for the country list and marks the shared bundle as
 * success or failure; no result is put in the bundle, so only the code tells the listener how it
 * went.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.BSGameSDKR;

//获取国家列表任务
public class GetCountryListTask extends BaseTask {

    public GetCountryListTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    //在后台异步执行的操作
    @Override
    protected Bundle doInBackground(String... arg0) {

        try {

            ObraTixLoader.authApi.callGetCountry(mContext);

            mBundle.putInt(CODE, REQUEST_SUCCESS);
            return mBundle;
        } catch (ObraTixExceptionCode e) {
            int errorCode = e.mCode;
            String message = e.getMessage();

            if (e.mCode != -1) {
                message = ObraTixExceptionCode.getErrorMessage(errorCode);
            }

            // The failure message is a localized location-failed prefix joined directly to the
            // mapped or raw message, with no separator.
            setBundleFail(errorCode, mContext.getResources().getString(BSGameSDKR.string.obratix_get_location_failed) + message);
            return mBundle;
        }

    }
}
