package com.base.router.facade.template;

import android.content.Context;

/**
 * A service handed out by the Router. It is created once and init runs with the application
 * context before the first caller gets it.
 */
public interface IProvider {
    void init(Context context);
}
