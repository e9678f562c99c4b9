/*
 * Holds shared constants for the HTTP library: default timeout and cache settings, key names for
 * domain and signing values, and fixed user-facing error messages.
 */
package com.http.lib.constant;

public class HttpConstants {

    /**
     * TAG, CACHE_FILE_NAME and DEFAULT_CACHE_PATH are not final, so they can be reassigned at
     * runtime.
     */
    public static String TAG = "HttpClientUtils";
    public static String CACHE_FILE_NAME = "cacheData";
    public static final long DEFAULT_TIMEOUT = 5L;//Default timeout
    /**
     * 1024 * 1024 * 30 = 31,457,280 bytes, that is 30 MiB.
     */
    public static final long DEFAULT_CACHE_SIZE = 1024 * 1024 * 30;//Default cache size

    /**
     * No value is assigned here, so it stays null until something assigns it.
     */
    public static String DEFAULT_CACHE_PATH;//Default cache path

    //domain常量
    public static final String DOMAIN = "domain";
    public static final String ORIGINAL_DOMAIN = "original_domain";
    public static final String X_LINES_CUR = "X_LINES_CUR";
    public static final String X_LINES_BACKUP = "X_LINES_BACKUP";
    public static final String X_LINES_MAX = "X_LINES_MAX";
    //sign相关
    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timestamp";

    public static final String DOMAIN_SWITCH_COUNT = "domain_switch_count";


    /**
     * HttpException.handleException chooses among these messages. STATE_ERROR and TIMEOUT_ERROR
     * have the same text, so the two cannot be told apart by message.
     */
    public static class ERROR {
        public static final String CONTROL_FLOW = "Service busy, please try again later";// 操作繁忙，请稍候再试
        public static final String UNKNOWN = "Unknown Error";// 未知错误
        public static final String STATE_ERROR = "Network Connection Error";// 网络连接错误
        public static final String TIMEOUT_ERROR = "Network Connection Error";// 网络连接错误
        public static final String PARSE_ERROR = "Parsing Error";// 解析错误
        public static final String NULL_POINTER_EXCEPTION = "Null Pointer Error";// 空指针错误
        public static final String SSL_ERROR = "Certificate Validation Failure";// 证书验证失败
        public static final String CAST_ERROR = "Type Conversion Error";// 类型转换错误
        public static final String VERIFY_REQUEST_CODE_ERROR = "Request And Response Do Not Match";// 请求和响应不匹配
        public static final String VERIFY_SIGN_ERROR = "Response Signature Mismatch";// 响应签名不匹配
    }
}
