/*
 * Shared AsyncTask base for the auth tasks: the caller's bundle is both input and output,
 * subclasses fill it in doInBackground with a code entry plus result or error fields, and
 * onPostExecute reads that code on the UI thread to call the listener. The listener hears onStart
 * before the work begins and onFinish last, after onSuccess or onFailed.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.ToastUtil;

//异步任务类，将异步执行的事件分发到UI界面
public abstract class BaseTask extends AsyncTask<String, String, Bundle> {

    protected Context mContext;
    protected TaskCallBackListener mTaskCallBackListener;
    protected Bundle mBundle;
    public static final String CODE = "code";
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_FAIL = 0;

    public BaseTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        mContext = context;
        mTaskCallBackListener = taskCallBackListener;
        mBundle = bundle;
    }

    //在后台异步执行前调用
    @Override
    protected void onPreExecute() {
        if (mTaskCallBackListener != null) {
            mTaskCallBackListener.onStart();
        }
    }

    //Toast提示进度信息
    @Override
    protected void onProgressUpdate(String... values) {
        // Only values[0] is shown as a long toast; any further values are ignored.
        if (values == null) {
            return;
        }

        ToastUtil.showCustomToastLong(mContext, values[0]);
    }

    //在后台异步执行后调用，根据参数决定是否调用成功或失败的接口
    @Override
    protected void onPostExecute(Bundle bundle) {
        int code = bundle.getInt(CODE);

        // A bundle without the code key reads 0, so it takes the failure branch; codes other than
        // 0 and 1 call neither onSuccess nor onFailed but still reach onFinish.
        switch (code) {
            case REQUEST_FAIL:
                if (mTaskCallBackListener != null) {
                    mTaskCallBackListener.onFailed(bundle);
                }
                break;
            case REQUEST_SUCCESS:
                if (mTaskCallBackListener != null) {
                    mTaskCallBackListener.onSuccess(bundle);
                }
                break;
            default:
                break;
        }

        if (mTaskCallBackListener != null) {
            mTaskCallBackListener.onFinish();
        }
    }

    /**
     * Overload that also records an access key, used by the login tasks so the failure callback
     * can read it.
     */
    public void setBundleFail(int errorCode, String message, String accessKey) {
        mBundle.putInt(CODE, REQUEST_FAIL);
        mBundle.putInt("e_code", errorCode);
        mBundle.putString("message", message);
        mBundle.putString("access_key", accessKey);
    }

    public void setBundleFail(int errorCode, String message) {
        mBundle.putInt(CODE, REQUEST_FAIL);
        mBundle.putInt("e_code", errorCode);
        mBundle.putString("message", message);
    }

}
