package com.draveza.android.dc.net;

import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Carries one request to a net thread. Delivery follows the same rules as a synchronous call
 * because run goes through owner.execute.
 */
final class ExecuteRunnable implements Runnable{

  private HttpCallDispatcher owner;
  private OkHttpClient client;
  private Request request;
  private Handler handler;

  ExecuteRunnable(HttpCallDispatcher owner,OkHttpClient client, Request request, Handler handler) {
    this.owner = owner;
    this.client = client;
    this.request = request;
    this.handler = handler;
  }

  @Override
  public final void run() {
    owner.execute(client,request,handler);
  }

}
