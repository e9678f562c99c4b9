/*
 * Passes a body that has already been read to the dispatcher's callback.onSuccess when run, so
 * delivery can be posted to another thread.
 */
package com.draveza.android.dc.net;

final class SuccessRunnable implements Runnable{

  private HttpCallDispatcher owner;
  private String body;

  SuccessRunnable(HttpCallDispatcher owner, String body) {
    this.owner = owner;
    this.body = body;
  }

  @Override public final void run() {
    owner.callback.onSuccess(body);
  }

}
