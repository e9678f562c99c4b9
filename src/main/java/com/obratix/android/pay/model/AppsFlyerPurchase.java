/*
 * Serializable record that holds a total fee and a recharge order number, both kept as strings.
 */
package com.obratix.android.pay.model;

import java.io.Serializable;

public class AppsFlyerPurchase implements Serializable {

    private String totalFee;
    /**
     * rechargeOrderNo is the key AppsFlyerPurchasePreference matches on to reject duplicates and
     * to find records to take or remove.
     */
    private String rechargeOrderNo;

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public void setRechargeOrderNo(String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }


    @Override
    public String toString() {
        return "AppsFlyerPurchase{" +
                "totalFee='" + totalFee + '\'' +
                ", rechargeOrderNo='" + rechargeOrderNo + '\'' +
                '}';
    }
}
