/*
 * Holds the server's reply to undoing an account deletion. The five fields are final, so they are
 * set only through the constructor. Only message and success can be read back, and toString lists
 * all five.
 */
package com.obratix.android.model;

/**
 * The reply to undoing an account deletion during its cool-off period.
 */
public class RevertUserEntity {
    /**
     * code, request_id and data have no getter, so outside this class they appear only in
     * toString.
     */
    private final int code;
    private final String message;
    private final String request_id;
    private final String data;
    private final boolean success;

    public RevertUserEntity(int code, String message, String request_id, String data, boolean success) {
        this.code = code;
        this.message = message;
        this.request_id = request_id;
        this.data = data;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String toString() {
        return "RevertUserEntity [code=" + code + ", message=" + message + ", request_id=" + request_id
                + ", data=" + data + ", success=" + success + "]";
    }
}
