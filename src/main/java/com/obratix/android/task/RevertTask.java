/*
 * Runs an account revoke request for an access key on the shared HTTP executor while a progress
 * dialog is shown. The background step returns the server entity, or null after toasting an API or
 * network error. onPostExecute then closes the dialog, toasts the entity's success text or its
 * message, and calls the callback's onFinish whatever the outcome. Toasts raised from the
 * background thread are posted to the main looper.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;

public class RevertTask {

    private static final String TAG = "RevertTask";

    public void revertUser(final Context context, final String accessKey, final RevertCallBack callBack) {
        // The dialog is opened before the task starts and dismissed in onPostExecute; each caught
        // error returns null rather than throwing, so that step still runs.
        DialogUtil.showProgress(context, null, BSGameSDKR.string.obratix_loading, true, false);

        AsyncTask<Void, String, RevertUserEntity> task = new AsyncTask<Void, String, RevertUserEntity>() {

            @Override
            protected RevertUserEntity doInBackground(Void... arg0) {
                try {
                    RevertUserEntity entity = ObraTixLoader.authApi.callRevertUser(context, accessKey);
                    LogUtils.d(TAG, entity.toString());
                    return entity;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String message = e.getMessage();

                    if (e.mCode != -1) {
                        message = ObraTixExceptionCode.getErrorMessage(errorCode);
                    }
                    LogUtils.e(TAG, message);
                    // doInBackground runs off the main thread, so the toast goes through
                    // showResultToast's main-looper post.
                    showResultToast(context, message);
                    return null;
                } catch (HttpException e) {
                    // Network errors fall through to the shared check-network toast below the
                    // catch blocks.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String netErrorMessage = context.getResources().getString(BSGameSDKR.string.obratix_please_check_net);
                showResultToast(context, netErrorMessage);
                return null;
            }

            @Override
            protected void onPostExecute(RevertUserEntity entity) {
                DialogUtil.dismissDialog();


                // A null entity means an error was already toasted, so nothing more is shown here.
                if (entity != null) {
                    if (entity.isSuccess()) {
                        showResultToast(context, context.getString(BSGameSDKR.string.obratix_revoke_account_success));
                    } else {
                        showResultToast(context, entity.getMessage());
                    }
                }

                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        };

        // executeOnExecutor uses the loader's own executor rather than AsyncTask's default serial
        // one.
        task.executeOnExecutor(ObraTixLoader.httpExecutorService);
    }

    private void showResultToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showCustomToast(context, message);
            }
        });
    }

    public interface RevertCallBack {
        void onFinish();
    }
}
