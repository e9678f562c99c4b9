/*
 * Serializable holder for an order number, an auth code, a uid and a facTradeSeq value, all
 * strings, with plain getters and setters and no other logic.
 */
package com.obratix.android.pay.model;

import java.io.Serializable;

public class MyCardOrder implements Serializable {

    private String order_no;
    private String auth_code;
    private String uid;
    private String facTradeSeq;


    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFacTradeSeq() {
        return facTradeSeq;
    }

    public void setFacTradeSeq(String facTradeSeq) {
        this.facTradeSeq = facTradeSeq;
    }

}
