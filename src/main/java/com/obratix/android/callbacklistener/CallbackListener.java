package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Result of register, login and destroyUser, called on the SDK's worker thread.
 */
public interface CallbackListener {

    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);

    void onError(ObraTixError error);
}
