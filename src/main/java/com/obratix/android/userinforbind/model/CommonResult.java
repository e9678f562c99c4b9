package com.obratix.android.userinforbind.model;

/**
 * A user-centre reply: code 0 is success, message the server's text.
 */
public class CommonResult {
    public int code;
    public String message;

    public CommonResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
