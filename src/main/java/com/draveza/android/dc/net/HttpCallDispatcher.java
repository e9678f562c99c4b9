/*
 * Runs one OkHttp request, either on the calling thread or, when async, on a net thread via
 * ExecuteRunnable. It then hands the body as a String to ResultCallback.onSuccess, or any error to
 * onFailure. The thread mode decides where the callback runs: MAIN posts a SuccessRunnable or
 * ErrorRunnable to the main thread, EXECUTOR calls it directly on the thread that ran the request,
 * and other modes post through a Handler made in enqueue. The callback field is package-visible so
 * those runnables can reach it.
 */
package com.draveza.android.dc.net;

import android.os.Handler;

import com.draveza.android.dc.api.ResultCallback;
import com.draveza.android.dc.domain.model.RuntimeThread;
import com.draveza.android.dc.utils.ThreadUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Http请求回调类
 * 1、异步调用时在其他线程执行，不会阻塞业务线程；
 * 2、回调线程可自定义，支持主线程回调、调用方线程Handler回调、执行线程直接回调；
 * 通过Builder对象即可进行请求调用。
 */

public final class HttpCallDispatcher {

  private boolean async;
  private RuntimeThread thread;
  ResultCallback callback;

  HttpCallDispatcher(boolean async, RuntimeThread thread, ResultCallback callback) {
    this.async = async;
    this.thread = thread;
    this.callback = callback;
  }

  /**
   * 在失败用调用
   */
  private void notifyFailure(Throwable e, Handler handler) {
    //无callback直接退出即可
    if (callback == null) {
      return;
    }
   ThreadUtil threadUtil = ThreadUtil.getInstance();
    ErrorRunnable errorRunnable = new ErrorRunnable(this,e);
    switch (thread) {
      //主线程,添加runnable至主线程队列
      case MAIN: {
        threadUtil.postToMainThread(errorRunnable);
        break;
      }
      //线程池，直接在当前线程回调即可
      case EXECUTOR: {
        callback.onFailure(e);
        break;
      }
      //调用方线程，交由其handler投递
      default: {
        ThreadUtil.postSafely(handler, errorRunnable);
      }
    }
  }

  /**
   * 执行
   */
  /*package*/final void execute(OkHttpClient client, Request request, Handler handler) {
    Response response = null;
    try {
      response = client.newCall(request).execute();
    } catch (Throwable e) {
      notifyFailure(e, handler);
      return;
    }

    // isSuccessful means a 2xx code; otherwise the message reads, for example, "HTTP_CODE: 404
    // ,HTTP_MESSAGE: Not Found". With no callback the response is only closed, because
    // notifyFailure returns at once.
    if (callback == null || !response.isSuccessful()){
      response.close();
      notifyFailure(new IOException("HTTP_CODE: " + response.code() + " ,HTTP_MESSAGE: "
          + response.message()), handler);
      return;
    }

    ResponseBody body = null;
    try {
      body = response.body();
      if (body != null) {
        ThreadUtil threadUtil = ThreadUtil.getInstance();
        // The whole body is read here, on the executing thread, so the callback gets a finished
        // String; a read failure lands in the catch below.
        String data = body.string();
        SuccessRunnable successRunnable = new SuccessRunnable(this,data);
        switch (thread) {
          //主线程
          case MAIN: {
            threadUtil.postToMainThread(successRunnable);
            break;
          }
          //线程池，直接回调
          case EXECUTOR: {
            callback.onSuccess(data);
            break;
          }
          //调用方线程，交由其handler投递
          default: {
            ThreadUtil.postSafely(handler, successRunnable);
          }
        }
      } else {
        notifyFailure(new IllegalArgumentException("response body is null!"), handler);
      }
    } catch (Throwable e) {
      notifyFailure(e, handler);
    } finally {
      if (body != null) {
        //close the IO Stream！
        body.close();
      }
    }
  }

  /**
   * 请求调用
   */
  public final void enqueue(OkHttpClient client, Request request) {
    ThreadUtil.getInstance();
    // The handler is made here, on the thread calling enqueue, because execute may then run on a
    // net thread. Only CALLER mode uses it.
    Handler handler = thread == RuntimeThread.CALLER ?
        ThreadUtil.createLooperHandler() : null;

    // With async false the caller blocks until the body has been read and delivered or posted.
    if (async) {
      //添加执行任务
      ThreadUtil.runOnNetThread(new ExecuteRunnable(this,client,request,handler));
    } else {
      //在当前线程中执行任务
      execute(client, request, handler);
    }
  }

}
