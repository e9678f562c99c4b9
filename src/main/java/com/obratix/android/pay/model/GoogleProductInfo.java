/*
 * Serializable record of a price and its currency code, a uid and a recharge order number, all
 * kept as strings.
 */
package com.obratix.android.pay.model;

import java.io.Serializable;

public class GoogleProductInfo implements Serializable {

    private String price;
    private String priceCurrencyCode;

    private String uid;
    /**
     * rechargeOrderNo is the identity GooglePayInfoPreference uses to reject duplicates and to
     * remove records.
     */
    private String rechargeOrderNo;


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public void setRechargeOrderNo(String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }


    @Override
    public String toString() {
        return "price:"+price+",priceCurrencyCode"+priceCurrencyCode+",uid"+uid+",rechargeOrderNo"+rechargeOrderNo;
    }
}
