/*
 * Wraps any Throwable in one exception type that carries a numeric category code and a display
 * message. handleException sorts the cause into a code: 1 network, 2 null pointer, 3 certificate,
 * 4 cast, 5 parse, 0 anything else. It then replaces the message, so a result of handleException
 * shows the network-error text for code 1 and the service-busy text for every other code.
 */
package com.http.lib.exception;

import com.http.lib.constant.HttpConstants;

import java.io.IOException;
import java.io.NotSerializableException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class HttpException extends Exception {

    public int errorCode;
    public String errorMsg;

    /**
     * Leaves errorCode at 0.
     */
    public HttpException(Throwable throwable, String errorMsg) {
        super(throwable);
        this.errorMsg = errorMsg;
    }

    public HttpException(Throwable throwable, String errorMsg, int errorCode) {
        super(throwable);
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns errorMsg instead of the wrapped cause's message, so the text comes from the mapping
     * in handleException.
     */
    @Override
    public String getMessage(){
        return errorMsg;
    }

    private void setErrorMsg(String errorMsg){
        this.errorMsg = errorMsg;
    }

    /**
     * Checks run top to bottom and the first match wins. The java.net network exceptions,
     * ConnectTimeoutException, SSLHandshakeException and NotSerializableException are all
     * IOException subclasses. They must be tested before the generic IOException branch, or they
     * would fall to code 0.
     */
    public static HttpException handleException(Throwable e) {
        HttpException httpException;
        if(e instanceof HttpException){
            HttpException resultException = (HttpException)e;
            // Wrapping an HttpException keeps its message and its code.
            httpException = new HttpException(resultException, resultException.getMessage(), resultException.getErrorCode());
        }else if (e instanceof SocketTimeoutException) {
            //网络超时
            httpException = new HttpException(e, HttpConstants.ERROR.STATE_ERROR, 1);
        } else if (e instanceof ConnectException) {
            //均视为网络错误
            httpException = new HttpException(e, HttpConstants.ERROR.STATE_ERROR, 1);
        } else if (e instanceof ConnectTimeoutException) {
            //均视为网络错误
            httpException = new HttpException(e, HttpConstants.ERROR.STATE_ERROR, 1);
        } else if (e instanceof UnknownHostException) {
            //均视为网络错误
            httpException = new HttpException(e, HttpConstants.ERROR.STATE_ERROR, 1);
        }else if(e instanceof NullPointerException){
            httpException = new HttpException(e, HttpConstants.ERROR.NULL_POINTER_EXCEPTION, 2);
        } else if (e instanceof SSLHandshakeException) {
            //证书错误
            httpException = new HttpException(e, HttpConstants.ERROR.SSL_ERROR, 3);
        } else if (e instanceof ClassCastException) {
            //类型转换错误
            httpException = new HttpException(e, HttpConstants.ERROR.CAST_ERROR, 4);
        } else if (e instanceof JSONException
                || e instanceof NotSerializableException
                || e instanceof ParseException) {
            //解析错误
            httpException = new HttpException(e, HttpConstants.ERROR.PARSE_ERROR, 5);
        } else if(e instanceof IllegalStateException || e instanceof IOException){
            // No code is passed here, so the check below sees errorCode 0.
            httpException = new HttpException(e, e.getMessage());
        }else{
            //未知错误
            httpException = new HttpException(e, HttpConstants.ERROR.UNKNOWN, 0);
        }
        // A JSONException gets code 5, then this step replaces its PARSE_ERROR text with
        // CONTROL_FLOW. A SocketTimeoutException gets code 1 and keeps STATE_ERROR. Passing a
        // result back into handleException keeps its code and yields the same message.
        if(httpException.errorCode == 1){
            httpException.setErrorMsg(HttpConstants.ERROR.STATE_ERROR);
        }else{
            httpException.setErrorMsg(HttpConstants.ERROR.CONTROL_FLOW);
        }
        return httpException;
    }

}
