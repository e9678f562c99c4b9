/*
 * String codes, each an underscore and five digits from _91001 to _91008, naming token-expiry,
 * session-refresh and tourist or user mode states, plus one key name.
 */
package com.obratix.android.api;

public class CollectCode {
    /**
     * 过期参数
     */
    public static final String EXPIRES_IS_MINUS = "_91001";
    /**
     * 转换longExpires失败
     */
    public static final String EXPIRES_IS_FAIL = "_91002";
    /**
     * 需要将普通token转换为longToken
     */
    public static final String IS_EXPIRES_TO_LONGEXPIRES = "_91003";
    public static final String IS_OUT_LONGEXPIRES = "_91004";
    /**
     * 刷新插件会话失败
     */
    public static final String IS_REFRESH_FAIL = "_91005";
    /**
     * 刷新插件对话成功
     */
    public static final String IS_REFRESH_SUCCESS = "_91006";
    /**
     * 游客模式
     */
    public static final String IS_TOURIST = "_91007";
    /**
     * 用户模式
     */
    public static final String IS_USER = "_91008";

    /**
     * Unlike the codes above, this is a plain key text with no underscore prefix.
     */
    public static final String EXPIRES_ = "expires";

}
