package com.obratix.android.userinforbind.model;

/**
 * The account's phone binding for the user centre. telEffectiveState: 1 bound, 2 bound but
 * to be confirmed, other values unbound; emptyPwd: the account has no password yet.
 */
public class BindInforData extends CommonResult {
    public String tel;
    public String countryCode;
    public int countryId;
    public String telDisplayName;
    public int telEffectiveState;
    public boolean emptyPwd;
    public String nickName;

    public BindInforData(int code, String message) {
        super(code, message);
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setTelDisplayName(String telDisplayName) {
        this.telDisplayName = telDisplayName;
    }

    public void setTelEffectiveState(int telEffectiveState) {
        this.telEffectiveState = telEffectiveState;
    }

    public void setEmptyPwd(boolean emptyPwd) {
        this.emptyPwd = emptyPwd;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * The dialling code as shown, "+" and the code.
     */
    public String getCountryCodeWithString() {
        return "+" + countryCode;
    }
}
