/*
 * Holds the deletion reply. The five-argument constructor delegates to the two-argument one for
 * the final code and message, then sets the three optional fields, which stay null after a local
 * failure.
 */
package com.obratix.android.model;

/**
 * The account-deletion reply; code 0 is success. A local failure carries only code and message.
 */
public class DestroyUserEntity {
    private final int code;
    private final String message;
    private String request_id;
    private String data;
    private String voucher_no;

    public DestroyUserEntity(int code, String message, String request_id, String data, String voucher_no) {
        this(code, message);
        this.request_id = request_id;
        this.data = data;
        this.voucher_no = voucher_no;
    }

    public DestroyUserEntity(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getVoucher_no() {
        return voucher_no;
    }

    /**
     * Leaves voucher_no out of the text, so logs show only the other four fields.
     */
    public String toString() {
        return "DestroyUserEntity [code=" + code + ", message=" + message + ", request_id=" + request_id
                + ", data=" + data + "]";
    }
}
