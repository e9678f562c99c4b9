package com.obratix.android.userinforbind.model;

/**
 * The reply to an SMS-code request; smsTicket goes back with the code the user types.
 */
public class SmsData extends CommonResult {
    public String smsTicket;

    public SmsData(int code, String message) {
        super(code, message);
    }

    public String getSmsTicket() {
        return smsTicket;
    }

    public void setSmsTicket(String smsTicket) {
        this.smsTicket = smsTicket;
    }
}
