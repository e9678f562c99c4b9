/*
 * Contract for one pass of order supplementation run against a Context.
 */
package com.obratix.android.pay.model;

import android.content.Context;

/**
 * tips：GOOGLE 补单机制
 */
public interface IOrderSupplement {

    public void orderSupplement(Context context);
}
