/*
 * Declares the blocking server calls the SDK makes for configuration, login and tokens, phone and
 * SMS verification, orders, purchase verification and account binding. Callers run them off the
 * main thread; for example, NoticeActivity uses ObraTixLoader.httpExecutorService, and the Google
 * threads use their own Thread. The throws clause tells callers which failures they can tell
 * apart: GoogleVerifyThread relies on it to drop a purchase on a server error but keep it on a
 * network failure.
 */
package com.obratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The SDK's server calls. Each blocks its thread until the server answers; an error the server
 * reports arrives as ObraTixExceptionCode. Methods without HttpException/IOException in their
 * throws clause report a failed connection as ObraTixExceptionCode too.
 */
public interface IBSGameSdkAuthApi {

    /**
     * Returns nothing, so a caller learns that a load failed only through one of the three
     * exceptions.
     */
    void callGetConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    void callGetPayConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    String[] callGetSwitch(Context context) throws ObraTixExceptionCode;

    /**
     * The login notice, and whether login is open (NoticeActivity).
     */
    Notice callGetNotice(Context context) throws ObraTixExceptionCode;

    void callLogActivate(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth callLogin(Context context, String username, String password, String uid, String targetAccessKey)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * Only ObraTixExceptionCode is declared, so a caller that catches it handles both a server
     * error and a lost connection for the tourist login.
     */
    ObraTixAuth callTouristLogin(Context context, String captcha) throws ObraTixExceptionCode;

    /**
     * Takes only an access key and returns a new ObraTixAuth. A failed connection surfaces as
     * HttpException or IOException, not as ObraTixExceptionCode.
     */
    ObraTixAuth callRefreshToken(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * channelType 0 reads the account of accessKey; 1 (Google), 2 (Facebook) and 4 (Apple) log in
     * with that channel's ids, or renew with refreshToken.
     */
    ObraTixAuth callGetMyInfo(Context context, String channelUserId, String accessKey, String googleCode,
                              String refreshToken, int channelType, String appleCode, int appleType, String extension)
            throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth callActivate(Context context, String accessKey, String activation) throws ObraTixExceptionCode;

    /**
     * Returns nothing; success means that no exception was thrown.
     */
    void callPhoneCaptcha(Context context, String tel, String countryId, String captcha, String resetPwd)
            throws ObraTixExceptionCode;

    String callPhoneRegister(Context context, String tel, String countryId, String nickname, String captcha,
                             String password) throws ObraTixExceptionCode;

    /**
     * The boolean is the server's answer, while a failure of the call itself comes as
     * ObraTixExceptionCode, so false and an exception are separate outcomes; callTouristBind
     * follows the same rule.
     */
    boolean callResetPwd(Context context, String tel, String countryId, String captcha, String password)
            throws ObraTixExceptionCode;

    boolean callTouristBind(Context context, String tel, String countryId, String captcha, String accessKey,
                            String password) throws ObraTixExceptionCode;

    void callGetCountry(Context context) throws ObraTixExceptionCode;

    Bitmap callGetCaptcha(Context context) throws ObraTixExceptionCode;

    Bitmap callGetBitMap4Url(Context context, String url) throws ObraTixExceptionCode;

    DestroyUserEntity callDestroyUser(Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException;

    RevertUserEntity callRevertUser(Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException;

    void notifyZone(Context context, String uid, String accessKey, String serverId, String serverName, String roleId,
                    String roleName) throws ObraTixExceptionCode;

    /**
     * Returns [order_no, product_id, recharge_order_no, obfuscated_account_id, obfuscated_profile_id].
     */
    String[] buildOrderForeign(Context context, String uid, String mid, String accessKey, String username,
                               String role, String appId, String serverId, String channelId, String merchantId,
                               String totalFee, String gameMoney, String outTradeNo, String subject,
                               String itemDesc, String extensionInfo, String payChannel) throws ObraTixExceptionCode;

    /**
     * Unlike buildOrderForeign, whose last argument is a pay channel and whose result is a String
     * array, this call takes a currency and returns a MyCardOrder.
     */
    MyCardOrder buildOrderMyCard(Context context, String uid, String mid, String accessKey, String username,
                                 String role, String appId, String serverId, String channelId, String merchantId,
                                 String totalFee, String gameMoney, String outTradeNo, String subject,
                                 String itemDesc, String extensionInfo, String currency) throws ObraTixExceptionCode;

    /**
     * Verifies a Google purchase; params is [recharge_order_no, product_id, uid, total_fee,
     * obfuscated_account_id, obfuscated_profile_id] or empty.
     */
    boolean pay(Context context, List<String> params, String purchaseJson, String signature)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * GooglePayInfoUploadThread removes its stored record only on a true result. A false result,
     * or an exception of any of the three declared types, keeps the record for a later run.
     */
    boolean uploadGooglePayInfo(Context context, String rechargeOrderNo, String uid, String price, String currency)
            throws ObraTixExceptionCode, HttpException, IOException;

    BindInforData getUserInfor(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * countryId is an int here, while callPhoneCaptcha and the other phone calls take it as a
     * String.
     */
    SmsData sendSmsCode(Context context, int type, int countryId, String tel)
            throws ObraTixExceptionCode, HttpException, IOException;

    CommonResult sendSmsBind(Context context, String accessKey, String ticket, String smsCode, String email,
                             String nickname, String password) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * Unlike callResetPwd, which takes tel, countryId and captcha and returns a boolean, this
     * reset is keyed by a ticket and an SMS code and returns a CommonResult.
     */
    CommonResult resetPwd(Context context, String ticket, String smsCode, String password)
            throws ObraTixExceptionCode, HttpException, IOException;

    CommonResult changePwdVerify(Context context, String ticket, String smsCode)
            throws ObraTixExceptionCode, HttpException, IOException;

    CommonResult safeVerify(Context context, String accessKey, String ticket, String smsCode)
            throws ObraTixExceptionCode, HttpException, IOException;
}
