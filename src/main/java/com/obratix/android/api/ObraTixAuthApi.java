/*
 * Sends every SDK server call as a form POST and turns the answer into models through ObraTixAuth
 * parsers. Public calls go through call, callOrFail or post: call builds an ordered map from
 * name/value pairs, and post encodes it as a form and tries hosts from the BSAuthApiConifg list
 * named by a type key. A host that fails is rotated to the end of its list, so later calls start
 * at the next one. callOrFail turns connection failures into ObraTixExceptionCode for callers that
 * handle only that exception. The one piece of shared state is the host order held in
 * BSAuthApiConifg.sharedConfig(), which post changes on each failure.
 */
package com.obratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.http.lib.HttpClientUtils;
import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RSAModel;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.net.CommonParamsInterceptor;
import com.obratix.android.net.NetPath;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built-in IBSGameSdkAuthApi: a form POST of the arguments (plus the common parameters of
 * CommonParamsInterceptor) to a host of BSAuthApiConifg's list for the call, whose answer goes to
 * the ObraTixAuth parser made for it. No sign is sent.
 */
public class ObraTixAuthApi implements IBSGameSdkAuthApi {
    /**
     * Type keys pick which host list post and hostCount use. BASE has no case of its own in
     * hostCount, so it takes the default currentNetListSize.
     */
    private static final String BASE = "base";
    private static final String BASE_CONFIG = "base_config";
    private static final String LOGIN = "login";
    private static final String PAY = "pay";
    private static final String PAY_CONFIG = "pay_config";
    /**
     * Names of the order values GPay hands to pay(), by position.
     */
    private static final String[] PAY_PARAMS = {"recharge_order_no", "product_id", "mid", "total_fee",
            "obfuscated_account_id", "obfuscated_profile_id"};

    @Override
    public void callGetConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // The answer must be a JSON object with code 0 before it reaches the shared config. The
        // "config" completion mark is set only after setConfig and setDiffTime have both returned.
        JSONObject json = checked(call(BASE_CONFIG, NetPath.CONFIG));
        BSAuthApiConifg config = BSAuthApiConifg.sharedConfig();
        config.setConfig(json, context, 0);
        config.setDiffTime(json);
        BSAuthApiConifg.setCompleteConfig("config");
    }

    @Override
    public void callGetPayConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Same steps as callGetConfig, but on the pay_config hosts, with 1 as setConfig's third
        // argument and "payConfig" as the completion mark.
        JSONObject json = checked(call(PAY_CONFIG, NetPath.PAY_CONFIG));
        BSAuthApiConifg config = BSAuthApiConifg.sharedConfig();
        config.setConfig(json, context, 1);
        config.setDiffTime(json);
        BSAuthApiConifg.setCompleteConfig("payConfig");
    }

    @Override
    public String[] callGetSwitch(Context context) throws ObraTixExceptionCode {
        // callOrFail makes a connection failure reach the caller as ObraTixExceptionCode, and the
        // parser gets the raw answer text.
        return new ObraTixAuth().parseSwitchResponse(callOrFail(BASE, NetPath.SWITCH));
    }

    @Override
    public Notice callGetNotice(Context context) throws ObraTixExceptionCode {
        return ObraTixAuth.parseGetNoticeResponse(context, callOrFail(BASE, NetPath.NOTICE));
    }

    @Override
    public void callLogActivate(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Uses call, not callOrFail, so a connection failure reaches the caller as HttpException
        // or IOException.
        ObraTixAuth.parseVoidResponse(call(BASE, NetPath.LOG_ACTIVATE));
    }

    /**
     * Asks for an RSA key first and sends the password encrypted with it. An answer that the key
     * has timed out carries a fresh key, with which the login is sent once more.
     */
    @Override
    public ObraTixAuth callLogin(Context context, String username, String password, String uid, String targetAccessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        // One ObraTixAuth holds the RSA key from the first answer and later the login result, so
        // parseLoginRSATimeOut can replace auth.mRsa before the second attempt.
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseRSAResponse(call(LOGIN, NetPath.RSA));
        String body = login(username, password, uid, targetAccessKey, auth.mRsa);
        try {
            auth.parseLoginResponse(body, context);
        } catch (ObraTixExceptionCode e) {
            // Only the key-timeout code leads to a second attempt; any other code is rethrown
            // unchanged.
            if (e.mCode != ObraTixExceptionCode.E_CODE_PWD_TIMEOUT) {
                throw e;
            }
            // The timeout answer itself carries the new key, so no second RSA request is made. The
            // retry happens once, and if it fails as well, its exception goes to the caller.
            auth.parseLoginRSATimeOut(body);
            auth.parseLoginResponse(login(username, password, uid, targetAccessKey, auth.mRsa), context);
        }
        return auth;
    }

    private static String login(String username, String password, String uid, String targetAccessKey, RSAModel rsa)
            throws ObraTixExceptionCode, HttpException, IOException {
        // The pwd field carries encrypt's output together with the key's hash, not the plain
        // password. A null uid or targetAccessKey is sent as an empty field by post.
        return call(LOGIN, NetPath.LOGIN, "user", username, "pwd", encrypt(rsa, password), "hash", rsa.hash,
                "uid", uid, "target_access_key", targetAccessKey);
    }

    /**
     * RSA/PKCS#1 of hash + password with the server's public key (base64 X.509), in base64.
     */
    private static String encrypt(RSAModel rsa, String password) throws ObraTixExceptionCode {
        try {
            // Bad base64 in rsa_key makes Base64.decode throw IllegalArgumentException, and a bad
            // key or cipher throws GeneralSecurityException. Both become ObraTixExceptionCode
            // below.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(rsa.rsa_key, Base64.DEFAULT))));
            // Hash and password are joined in that order and encoded as UTF-8. With PKCS#1 v1.5
            // padding the plaintext must be at least 11 bytes shorter than the key, for example at
            // most 117 bytes for a 1024-bit key; otherwise doFinal throws.
            byte[] secret = cipher.doFinal((rsa.hash + password).getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the base64 text on one line, so the form field holds no line breaks.
            return Base64.encodeToString(secret, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    @Override
    public ObraTixAuth callTouristLogin(Context context, String captcha) throws ObraTixExceptionCode {
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseTouristLoginResponse(callOrFail(LOGIN, NetPath.TOURIST_LOGIN, "captcha", captcha), context);
        return auth;
    }

    @Override
    public ObraTixAuth callRefreshToken(Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        // Uses call, so the caller sees connection failures as HttpException or IOException rather
        // than as ObraTixExceptionCode.
        auth.parseRefreshTokenResponse(call(LOGIN, NetPath.REFRESH_TOKEN, "access_key", accessKey), context);
        return auth;
    }

    @Override
    public ObraTixAuth callGetMyInfo(Context context, String channelUserId, String accessKey, String googleCode,
                                     String refreshToken, int channelType, String appleCode, int appleType,
                                     String extension) throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        // The int arguments are sent as decimal text, for example channelType 0 as "0", and null
        // strings go as empty fields.
        auth.parseMyInfoResponse(call(LOGIN, NetPath.MY_INFO, "channel_user_id", channelUserId,
                "access_key", accessKey, "google_code", googleCode, "refresh_token", refreshToken,
                "channel_type", String.valueOf(channelType), "apple_auth_code", appleCode,
                "apple_type", String.valueOf(appleType)));
        return auth;
    }

    @Override
    public ObraTixAuth callActivate(Context context, String accessKey, String activation) throws ObraTixExceptionCode {
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseActivateResponse(callOrFail(LOGIN, NetPath.ACTIVATE, "access_key", accessKey,
                "activation", activation));
        return auth;
    }

    @Override
    public void callPhoneCaptcha(Context context, String tel, String countryId, String captcha, String resetPwd)
            throws ObraTixExceptionCode {
        ObraTixAuth.parseVoidResponse(callOrFail(LOGIN, NetPath.PHONE_CAPTCHA, "tel", tel, "country_id", countryId,
                "captcha", captcha, "reset_pwd", resetPwd));
    }

    @Override
    public String callPhoneRegister(Context context, String tel, String countryId, String nickname, String captcha,
                                    String password) throws ObraTixExceptionCode {
        // The register answer is read by the parser into the returned String, and connection
        // failures arrive as ObraTixExceptionCode.
        return new ObraTixAuth().parseRegisterResponse(context, callOrFail(LOGIN, NetPath.PHONE_REGISTER,
                "tel", tel, "country_id", countryId, "nickname", nickname, "captcha", captcha, "pwd", password));
    }

    @Override
    public boolean callResetPwd(Context context, String tel, String countryId, String captcha, String password)
            throws ObraTixExceptionCode {
        return ObraTixAuth.parseBooleanResponse(callOrFail(LOGIN, NetPath.RESET_PWD, "tel", tel,
                "country_id", countryId, "captcha", captcha, "pwd", password));
    }

    @Override
    public boolean callTouristBind(Context context, String tel, String countryId, String captcha, String accessKey,
                                   String password) throws ObraTixExceptionCode {
        return ObraTixAuth.parseBooleanResponse(callOrFail(LOGIN, NetPath.TOURIST_BIND, "tel", tel,
                "country_id", countryId, "captcha", captcha, "access_key", accessKey, "pwd", password));
    }

    @Override
    public void callGetCountry(Context context) throws ObraTixExceptionCode {
        new ObraTixAuth().parseGetCountry(context, callOrFail(BASE, NetPath.COUNTRY));
    }

    @Override
    public Bitmap callGetCaptcha(Context context) throws ObraTixExceptionCode {
        try {
            // The captcha comes as image bytes from the login hosts, with no form fields besides
            // the common ones; a connection failure becomes ObraTixExceptionCode.
            return bitmap(post(LOGIN, NetPath.CAPTCHA, params()));
        } catch (HttpException | IOException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    @Override
    public Bitmap callGetBitMap4Url(Context context, String url) throws ObraTixExceptionCode {
        // HttpUrl.parse returns null for text it cannot parse instead of throwing, so an empty or
        // malformed url ends up in the same error branch.
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new ObraTixExceptionCode(ObraTixExceptionCode.E_REQUEST_ERROR, "bad url: " + url);
        }
        // Fetched straight from the given url, not through post, so no host list or rotation is
        // involved. The status code is not looked at: any body, including an error page, goes to
        // bitmap.
        try (Response response = client().newCall(new Request.Builder().url(httpUrl).build()).execute()) {
            // A connection failure or a failed body read ends as ObraTixExceptionCode.
            return bitmap(response.body().bytes());
        } catch (IOException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * An answer that is no image is read as the server's error.
     */
    private static Bitmap bitmap(byte[] bytes) throws ObraTixExceptionCode {
        // decodeByteArray returns null for bytes it cannot decode. The text is then handed to
        // parseVoidResponse, and if that does not throw, the null bitmap is returned.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            ObraTixAuth.parseVoidResponse(new String(bytes, StandardCharsets.UTF_8));
        }
        return bitmap;
    }

    @Override
    public DestroyUserEntity callDestroyUser(Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        return ObraTixAuth.parseGetDestroyUserResponse(context,
                call(LOGIN, NetPath.DESTROY_USER, "access_key", accessKey));
    }

    @Override
    public RevertUserEntity callRevertUser(Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        return ObraTixAuth.parseGetRevertUserResponse(context,
                call(LOGIN, NetPath.REVERT_USER, "access_key", accessKey));
    }

    @Override
    public void notifyZone(Context context, String uid, String accessKey, String serverId, String serverName,
                           String roleId, String roleName) throws ObraTixExceptionCode {
        // The role and server fields are sent to the base hosts, and the answer is only checked
        // for an error.
        ObraTixAuth.parseVoidResponse(callOrFail(BASE, NetPath.NOTIFY_ZONE, "uid", uid, "access_key", accessKey,
                "server_id", serverId, "server_name", serverName, "role_id", roleId, "role_name", roleName));
    }

    @Override
    public String[] buildOrderForeign(Context context, String uid, String mid, String accessKey, String username,
                                      String role, String appId, String serverId, String channelId,
                                      String merchantId, String totalFee, String gameMoney, String outTradeNo,
                                      String subject, String itemDesc, String extensionInfo, String payChannel)
            throws ObraTixExceptionCode {
        // Fields go out in the order of the arguments because params keeps insertion order; null
        // arguments become empty fields.
        return new ObraTixAuth().parseBuildForeignOrderResponse(callOrFail(PAY, NetPath.ORDER_FOREIGN,
                "uid", uid, "mid", mid, "access_key", accessKey, "username", username, "role", role,
                "app_id", appId, "server_id", serverId, "channel_id", channelId, "merchant_id", merchantId,
                "total_fee", totalFee, "game_money", gameMoney, "out_trade_no", outTradeNo, "subject", subject,
                "item_desc", itemDesc, "extension_info", extensionInfo, "pay_channel", payChannel));
    }

    @Override
    public MyCardOrder buildOrderMyCard(Context context, String uid, String mid, String accessKey, String username,
                                        String role, String appId, String serverId, String channelId,
                                        String merchantId, String totalFee, String gameMoney, String outTradeNo,
                                        String subject, String itemDesc, String extensionInfo, String currency)
            throws ObraTixExceptionCode {
        return new ObraTixAuth().parseBuildMycardOrderResponse(callOrFail(PAY, NetPath.ORDER_MYCARD,
                "uid", uid, "mid", mid, "access_key", accessKey, "username", username, "role", role,
                "app_id", appId, "server_id", serverId, "channel_id", channelId, "merchant_id", merchantId,
                "total_fee", totalFee, "game_money", gameMoney, "out_trade_no", outTradeNo, "subject", subject,
                "item_desc", itemDesc, "extension_info", extensionInfo, "currency", currency));
    }

    @Override
    public boolean pay(Context context, List<String> params, String purchaseJson, String signature)
            throws ObraTixExceptionCode, HttpException, IOException {
        // purchase_data and signature come first, then the order values matched by position to
        // PAY_PARAMS. For example, params ["A1","p9"] adds recharge_order_no=A1 and product_id=p9.
        // Values past the sixth are not sent, and missing ones leave their names out.
        Map<String, String> form = params("purchase_data", purchaseJson, "signature", signature);
        for (int i = 0; i < params.size() && i < PAY_PARAMS.length; i++) {
            form.put(PAY_PARAMS[i], params.get(i));
        }
        // Calls post directly because the form map is already built.
        return new ObraTixAuth().parseVerifyForeignOrderResponse(text(post(PAY, NetPath.PAY_VERIFY, form)));
    }

    @Override
    public boolean uploadGooglePayInfo(Context context, String rechargeOrderNo, String uid, String price,
                                       String currency) throws ObraTixExceptionCode, HttpException, IOException {
        // Uses call, so connection failures reach the caller as HttpException or IOException.
        return new ObraTixAuth().parseUploadGooglePayInfoResponse(call(PAY, NetPath.PAY_UPLOAD,
                "recharge_order_no", rechargeOrderNo, "uid", uid, "price", price, "currency", currency));
    }

    @Override
    public BindInforData getUserInfor(Context context, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException {
        return ObraTixAuth.parseGetUserInforResponse(context, call(LOGIN, NetPath.USER_INFOR, "access_key", accessKey));
    }

    @Override
    public SmsData sendSmsCode(Context context, int type, int countryId, String tel)
            throws ObraTixExceptionCode, HttpException, IOException {
        return new ObraTixAuth().parseGetSmsDataResponse(context, call(LOGIN, NetPath.SMS_CODE,
                "type", String.valueOf(type), "country_id", String.valueOf(countryId), "tel", tel));
    }

    @Override
    public CommonResult sendSmsBind(Context context, String accessKey, String ticket, String smsCode, String email,
                                    String nickname, String password)
            throws ObraTixExceptionCode, HttpException, IOException {
        return new ObraTixAuth().parseGetCommonResultResponse(context, call(LOGIN, NetPath.SMS_BIND,
                "access_key", accessKey, "sms_ticket", ticket, "sms_code", smsCode, "email", email,
                "nickname", nickname, "pwd", password));
    }

    @Override
    public CommonResult resetPwd(Context context, String ticket, String smsCode, String password)
            throws ObraTixExceptionCode, HttpException, IOException {
        return new ObraTixAuth().parseGetCommonResultResponse(context, call(LOGIN, NetPath.CHANGE_PWD,
                "sms_ticket", ticket, "sms_code", smsCode, "pwd", password));
    }

    @Override
    public CommonResult changePwdVerify(Context context, String ticket, String smsCode)
            throws ObraTixExceptionCode, HttpException, IOException {
        return new ObraTixAuth().parseGetCommonResultResponse(context, call(LOGIN, NetPath.CHANGE_PWD_VERIFY,
                "sms_ticket", ticket, "sms_code", smsCode));
    }

    @Override
    public CommonResult safeVerify(Context context, String accessKey, String ticket, String smsCode)
            throws ObraTixExceptionCode, HttpException, IOException {
        return new ObraTixAuth().parseGetCommonResultResponse(context, call(LOGIN, NetPath.SAFE_VERIFY,
                "access_key", accessKey, "sms_ticket", ticket, "sms_code", smsCode));
    }

    /**
     * The answer as a JSON object whose code is 0, or the server's error.
     */
    private static JSONObject checked(String body) throws ObraTixExceptionCode {
        try {
            // A JSONException from either check becomes ObraTixExceptionCode, so the config calls
            // see one exception type for a malformed answer.
            JSONObject json = ObraTixAuth.checkIsJSONObject(body);
            ObraTixAuth.checkJSONResponse(json);
            return json;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    private static Map<String, String> params(String... namesAndValues) {
        // LinkedHashMap keeps pairs in the order given, so form fields go out in call order. A
        // repeated name keeps its first position but takes its last value.
        Map<String, String> params = new LinkedHashMap<>();
        // The i + 1 bound skips a trailing name that has no value, so ("a","1","b") gives only
        // a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    private static String text(byte[] body) {
        // Answers are always read as UTF-8, whatever charset the response declares.
        return new String(body, StandardCharsets.UTF_8);
    }

    private static String call(String type, String path, String... namesAndValues) throws HttpException, IOException {
        return text(post(type, path, params(namesAndValues)));
    }

    /**
     * For the calls whose callers catch ObraTixExceptionCode only: a failed connection becomes one
     * (code -1, the cause's text as message).
     */
    private static String callOrFail(String type, String path, String... namesAndValues) throws ObraTixExceptionCode {
        try {
            // Wraps exactly what call throws, so the answer text is returned unchanged on success.
            return call(type, path, namesAndValues);
        } catch (HttpException | IOException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Form-POSTs params to path on the first host of the list type. A host that cannot be reached
     * is moved to the end of its list and the next one is tried; an answer other than 2xx is an
     * HttpException.
     */
    static byte[] post(String type, String path, Map<String, String> params) throws HttpException, IOException {
        BSAuthApiConifg config = BSAuthApiConifg.sharedConfig();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A null value is sent as an empty field rather than being passed to add as null.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        FormBody body = form.build();
        // Thrown as is when the host list is empty, because the loop then never runs. Otherwise it
        // is replaced by the last host's failure.
        IOException failure = new IOException("no host for " + type);
        // The count is taken once, so each host is tried at most once per call. After a failure,
        // movePosOfHttpList(1, type) puts the first host at the end and index 0 points at the next
        // one. With hosts A, B, C and A down, A moves behind C and B is tried; if all three fail,
        // the last IOException is thrown.
        for (int i = hostCount(config, type); i > 0; i--) {
            String url = config.getHttpListElement(0, type) + path;
            try (Response response = client().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                // HttpException is not an IOException, so a non-2xx answer leaves the loop at
                // once, without moving this host or trying another.
                if (!response.isSuccessful()) {
                    throw new HttpException("HTTP " + response.code() + " from " + url);
                }
                // bytes() reads the whole body before try-with-resources closes the response.
                return response.body().bytes();
            } catch (IOException e) {
                failure = e;
                config.movePosOfHttpList(1, type);
            }
        }
        throw failure;
    }

    private static int hostCount(BSAuthApiConifg config, String type) {
        // The two config keys map to the fixed config lists, login, pay and "gameInfoc" map to the
        // current lists, and any other key maps to the current net list.
        switch (type) {
            case BASE_CONFIG:
                return config.getBaseConfigList().size();
            case PAY_CONFIG:
                return config.getPayConfigList().size();
            case LOGIN:
                return config.currentLoginNetList().size();
            case PAY:
                return config.currentPayNetList().size();
            case "gameInfoc":
                return config.currentCollectNetList().size();
            default:
                return config.currentNetListSize();
        }
    }

    /**
     * HttpClientUtils' client; before ObraTix.init has configured it, its default one with the
     * common parameters added.
     */
    private static OkHttpClient client() {
        // Checked on every call. When the shared client already carries a CommonParamsInterceptor
        // it is returned unchanged, so the common parameters are not added twice.
        OkHttpClient client = HttpClientUtils.getInstance().getOkHttpClient();
        for (Interceptor interceptor : client.interceptors()) {
            if (interceptor instanceof CommonParamsInterceptor) {
                return client;
            }
        }
        // The extended client is not stored back, so this copy is built again on each call until
        // the shared client carries the interceptor itself.
        return client.newBuilder().addInterceptor(new CommonParamsInterceptor()).build();
    }
}
