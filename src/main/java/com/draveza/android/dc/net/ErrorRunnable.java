/*
 * Passes one stored error to the dispatcher's callback.onFailure when run, so the failure can be
 * posted to another thread.
 */
package com.draveza.android.dc.net;

final class ErrorRunnable implements Runnable{

  private HttpCallDispatcher owner;
  private Throwable error;

  ErrorRunnable(HttpCallDispatcher owner,Throwable error) {
    this.owner = owner;
    this.error = error;
  }

  @Override
  public final void run() {
    owner.callback.onFailure(error);
  }

}
