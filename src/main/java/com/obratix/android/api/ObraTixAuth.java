/*
 * Turns the account server's JSON replies into login state and result objects, and carries that
 * login state between Android components as a Parcelable. Nearly every parser first calls
 * checkIsJSONObject to get a top-level JSON object, and most then call checkJSONResponse so that
 * any non-zero "code" becomes an ObraTixExceptionCode before fields are read. A JSONException is
 * usually rethrown wrapped in that exception type, with a few parsers returning null or a fixed
 * code instead. Instance parsers write into the shared public fields, and parseExpires sets both
 * mExpires and mLongExpires. The static merge methods build a fresh instance from cached user
 * parcels.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obratix.android.model.CoreModel;
import com.obratix.android.model.Country;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RSAModel;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 授权模块返回类
 */
public class ObraTixAuth implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, so reads happen in the same
     * order writeToParcel wrote them.
     */
    public static final Creator<ObraTixAuth> CREATOR = new Creator<ObraTixAuth>() {

        public ObraTixAuth createFromParcel(Parcel parcel) {
            return new ObraTixAuth(parcel);
        }

        public ObraTixAuth[] newArray(int i) {
            return new ObraTixAuth[i];
        }
    };
    /**
     * Current access token, set by the login, renew, refresh and my-info parsers and by the cache
     * merges.
     */
    public String mAccessKey;
    public String mAvatar;
    public String mBig_Avatar;
    /**
     * Shortened expiry time in milliseconds as a decimal string, computed by parseExpires from the
     * server "expires" value.
     */
    public String mExpires;
    /**
     * Raw "expires" string from the server, or the default parseExpires computed when the field
     * was absent.
     */
    public String mLongExpires;
    public String mMid;
    public String mUName;
    /**
     * Refresh token read from "refresh_token" in parseMyInfoResponse; mergeMyUserinfoCache also
     * copies it from the cache.
     */
    public String third_accessKey;
    /**
     * False only when a login or renew reply carries code 500001, or a cache or is_bind value says
     * not activated.
     */
    public boolean mActivate;
    /**
     * Public key data filled by parseRSAResponse or parseLoginRSATimeOut.
     */
    public RSAModel mRsa;
    /**
     * Within this class, mCoupon and mNotice are set only by the Parcel constructor; the coupon
     * and notice parsers return new objects and leave these fields alone.
     */
    public Coupon mCoupon;
    public Notice mNotice;

    public ObraTixAuth() {
    }

    /**
     * The read order must match writeToParcel field for field (mMid, mAccessKey, third_accessKey,
     * expiries, name, avatars, activation byte, then three parcelables). Changing one side alone
     * shifts every later value.
     */
    protected ObraTixAuth(Parcel parcel) {
        this.mMid = parcel.readString();
        this.mAccessKey = parcel.readString();
        this.third_accessKey = parcel.readString();
        this.mExpires = parcel.readString();
        this.mLongExpires = parcel.readString();
        this.mUName = parcel.readString();
        this.mAvatar = parcel.readString();
        this.mBig_Avatar = parcel.readString();
        // The boolean is stored as a single byte, 1 for true and 0 for false.
        this.mActivate = parcel.readByte() != 0;
        this.mRsa = parcel.readParcelable(RSAModel.class.getClassLoader());
        this.mCoupon = parcel.readParcelable(Coupon.class.getClassLoader());
        this.mNotice = parcel.readParcelable(Notice.class.getClassLoader());
    }

    /**
     * Success is signalled only by returning normally; a bad body or a non-zero code throws.
     */
    public static void parseVoidResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Never returns false; it returns true or throws, so callers can't tell failures apart through
     * the return value.
     */
    public static boolean parseBooleanResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return true;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Shared first step of every parser. An empty or null body throws code -10002. A body whose
     * first JSON value is not an object (array, number, string) throws -10001 with the raw text
     * added to the message. Malformed text raises JSONException from JSONTokener, which callers
     * wrap.
     */
    public static JSONObject checkIsJSONObject(String str) throws JSONException, ObraTixExceptionCode {
        if (TextUtils.isEmpty(str)) {
            throw new ObraTixExceptionCode(-10002);
        }
        // nextValue parses only the first JSON value, so text after a complete object is not
        // examined.
        Object nextValue = new JSONTokener(str).nextValue();
        if (nextValue == null || !(nextValue instanceof JSONObject)) {
            throw new ObraTixExceptionCode(-10001,
                    ObraTixExceptionCode.getErrorMessage(-10001) + str);
        }
        return (JSONObject) nextValue;
    }

    /**
     * A missing "code" reads as -1, so a reply without a code is treated as an error. Any non-zero
     * code throws with the server "message" (or "invalid response") and the whole object attached.
     */
    public static void checkJSONResponse(JSONObject jSONObject) throws ObraTixExceptionCode {
        int optInt = jSONObject.optInt("code", -1);
        if (optInt != 0) {
            String optString = jSONObject.optString("message", "invalid response");
            throw new ObraTixExceptionCode(optInt, optString, jSONObject);
        }
    }

    /**
     * Returns the "key" string of a successful reply, or an empty string when the key is absent.
     */
    public static String parseResponse4Water(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return checkIsJSONObject.optString("key");
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Builds login state from a cached user parcel using its nickname and refresh token. A null
     * activation is written back into the passed parcel as "true", so the caller's object changes.
     * Boolean.valueOf yields true only for "true" in any case, so "1" or "yes" gives false.
     */
    public static ObraTixAuth mergeMyUserinfoCache(UserParcelable userParcelable) {
        ObraTixAuth obraTixAuth = new ObraTixAuth();
        obraTixAuth.mMid = String.valueOf(userParcelable.uid);
        obraTixAuth.mAccessKey = userParcelable.access_token;
        obraTixAuth.mExpires = String.valueOf(userParcelable.expire_in);
        obraTixAuth.mLongExpires = String.valueOf(userParcelable.long_expire_in);
        obraTixAuth.mUName = userParcelable.nickname;
        obraTixAuth.mAvatar = userParcelable.avatar;
        obraTixAuth.mBig_Avatar = userParcelable.s_avatar;
        obraTixAuth.third_accessKey = userParcelable.third_accessKey;
        if (userParcelable.activation == null) {
            userParcelable.activation = "true";
        }
        obraTixAuth.mActivate = Boolean.valueOf(userParcelable.activation);
        return obraTixAuth;
    }

    /**
     * Same as mergeMyUserinfoCache except that the name comes from username and third_accessKey is
     * not copied, so it stays null.
     */
    public static ObraTixAuth mergeMyUserinfoCacheWithUser(UserParcelable userParcelable) {
        ObraTixAuth obraTixAuth = new ObraTixAuth();
        obraTixAuth.mMid = String.valueOf(userParcelable.uid);
        obraTixAuth.mAccessKey = userParcelable.access_token;
        obraTixAuth.mExpires = String.valueOf(userParcelable.expire_in);
        obraTixAuth.mLongExpires = String.valueOf(userParcelable.long_expire_in);
        obraTixAuth.mUName = userParcelable.username;
        obraTixAuth.mAvatar = userParcelable.avatar;
        obraTixAuth.mBig_Avatar = userParcelable.s_avatar;
        if (userParcelable.activation == null) {
            userParcelable.activation = "true";
        }
        obraTixAuth.mActivate = Boolean.valueOf(userParcelable.activation);
        return obraTixAuth;
    }

    /**
     * Same mapping for a tourist parcel, using its nickname; third_accessKey stays null and a null
     * activation is defaulted to "true" on the passed parcel.
     */
    public static ObraTixAuth mergeTouristUserinfoCacheWithUser(TouristUserParceable touristUserParceable) {
        ObraTixAuth obraTixAuth = new ObraTixAuth();
        obraTixAuth.mMid = String.valueOf(touristUserParceable.uid);
        obraTixAuth.mAccessKey = touristUserParceable.access_token;
        obraTixAuth.mExpires = String.valueOf(touristUserParceable.expire_in);
        obraTixAuth.mLongExpires = String.valueOf(touristUserParceable.long_expire_in);
        obraTixAuth.mUName = touristUserParceable.nickname;
        obraTixAuth.mAvatar = touristUserParceable.avatar;
        obraTixAuth.mBig_Avatar = touristUserParceable.s_avatar;
        if (touristUserParceable.activation == null) {
            touristUserParceable.activation = "true";
        }
        obraTixAuth.mActivate = Boolean.valueOf(touristUserParceable.activation);
        return obraTixAuth;
    }

    /**
     * Returns null rather than throwing when the reply has no usable coupon: has_coupon must be
     * exactly 1 and coupon_no non-empty. Any missing required field makes getInt or getString
     * throw JSONException, which also ends in null. A non-zero server code still throws.
     */
    public static Coupon parseGetCouponResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            int i = checkIsJSONObject.getInt("has_coupon");
            String string = checkIsJSONObject.getString("coupon_no");
            if (!(i == 1 && !TextUtils.isEmpty(string))) {
                return null;
            }
            return new Coupon(string, checkIsJSONObject.getString("title"), checkIsJSONObject.getString("item_name"),
                    checkIsJSONObject.getString("item_desc"), checkIsJSONObject.getInt("coupon_status"),
                    checkIsJSONObject.getString("used_begin_time"), checkIsJSONObject.getString("used_end_time"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only checks the body and its code; nothing else in the reply is read.
     */
    public static void parseVerifyCouponResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            checkJSONResponse(checkIsJSONObject(str));
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Once checkJSONResponse passes, "code" here is always 0. The "data" value is read as a string
     * and parsed again with checkIsJSONObject, so a missing data field becomes an empty string and
     * throws -10002, and a non-object data throws -10001.
     */
    public static DestroyUserEntity parseGetDestroyUserResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            int optInt = checkIsJSONObject.optInt("code");
            String optString = checkIsJSONObject.optString("message");
            String optString2 = checkIsJSONObject.optString("request_id");
            String optString3 = checkIsJSONObject.optString("data");
            return new DestroyUserEntity(optInt, optString, optString2, optString3, checkIsJSONObject(optString3).optString("voucher_no"));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Same nested-data pattern as parseGetDestroyUserResponse, pulling the boolean "success" out
     * of the inner object; a missing flag reads as false.
     */
    public static RevertUserEntity parseGetRevertUserResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            int optInt = checkIsJSONObject.optInt("code");
            String optString = checkIsJSONObject.optString("message");
            String optString2 = checkIsJSONObject.optString("request_id");
            String optString3 = checkIsJSONObject.optString("data");
            return new RevertUserEntity(optInt, optString, optString2, optString3, checkIsJSONObject(optString3).optBoolean("success"));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * open_login defaults to 1 when absent; the other numeric fields default to 0 and strings to
     * empty.
     */
    public static Notice parseGetNoticeResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return new Notice(checkIsJSONObject.optInt("code"), checkIsJSONObject.optString("message"),
                    checkIsJSONObject.optInt("open_login", 1), checkIsJSONObject.optInt("has_notice"),
                    checkIsJSONObject.optString("title"), checkIsJSONObject.optInt("type"),
                    checkIsJSONObject.optString("image_url"), checkIsJSONObject.optString("content"),
                    checkIsJSONObject.optLong("start_time"), checkIsJSONObject.optLong("end_time"));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Accepts code 0 as an activated login and code 500001 as a login that still needs activation;
     * any other code throws. uid, access key and both expiries are written before the code is
     * examined, so they are already overwritten when the exception is thrown.
     */
    public void parseLoginResponse(String str, Context context) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            this.mMid = checkIsJSONObject.optString("uid");
            this.mAccessKey = checkIsJSONObject.optString("access_key");
            // parseExpires also sets mLongExpires as a side effect.
            this.mExpires = parseExpires(checkIsJSONObject, context);
            int optInt = checkIsJSONObject.optInt("code", -1);
            if (optInt != 0) {
                if (optInt != 500001) {
                    String optString = checkIsJSONObject.optString("message", "invalid response");
                    throw new ObraTixExceptionCode(optInt, optString, checkIsJSONObject);
                }
            }
            // Reached only for code 0 or 500001, so this is true for 0 and false for 500001.
            this.mActivate = optInt != 500001;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Unlike parseRSAResponse, this skips checkJSONResponse: any reply that carries a non-empty
     * rsa_key is accepted whatever its code. Without a key it throws using the reply's code, or
     * E_CODE_PWD_TIMEOUT when code is absent.
     */
    public void parseLoginRSATimeOut(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            String optString = checkIsJSONObject.optString("rsa_key");
            if (TextUtils.isEmpty(optString)) {
                int optInt = checkIsJSONObject.optInt("code", ObraTixExceptionCode.E_CODE_PWD_TIMEOUT);
                String optString2 = checkIsJSONObject.optString("message", "invalid response");
                throw new ObraTixExceptionCode(optInt, optString2, checkIsJSONObject);
            }
            RSAModel rSAModel = new RSAModel();
            // Strips the PEM header and footer markers and trims the ends; line breaks inside the
            // key body are left as they are.
            rSAModel.rsa_key = optString.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "").trim();
            rSAModel.hash = checkIsJSONObject.optString("hash");
            rSAModel.timestamp = checkIsJSONObject.optInt("timestamp");
            this.mRsa = rSAModel;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Same flow as parseLoginResponse, with the same handling of code 500001 and the same early
     * writes of uid, key and expiries.
     */
    public void parseTouristLoginResponse(String str, Context context) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            this.mMid = checkIsJSONObject.optString("uid");
            this.mAccessKey = checkIsJSONObject.optString("access_key");
            this.mExpires = parseExpires(checkIsJSONObject, context);
            int optInt = checkIsJSONObject.optInt("code", -1);
            if (optInt != 0) {
                if (optInt != 500001) {
                    String optString = checkIsJSONObject.optString("message", "invalid response");
                    throw new ObraTixExceptionCode(optInt, optString, checkIsJSONObject);
                }
            }
            this.mActivate = optInt != 500001;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Keeps two thirds of the remaining lifetime. With systemTime 1000 and expires "4000", the
     * result is 1000 + (3000*2)/3 = 3000. A missing field defaults to systemTime + 2592000000, and
     * the raw string goes to mLongExpires. A negative result is reported through CollectApi with
     * the tag "expires_91001" but is still returned. A non-numeric expires makes Long.valueOf
     * throw NumberFormatException, which the JSONException handlers in the callers do not catch.
     */
    public String parseExpires(JSONObject jSONObject, Context context) {
        long systemTime = BSAuthApiConifg.getSystemTime();
        String optString = jSONObject.optString("expires", String.valueOf(systemTime + 2592000000L));
        long longValue = systemTime + (((Long.valueOf(optString).longValue() - systemTime) * 2) / 3);
        this.mLongExpires = optString;
        if (longValue < 0) {
            new CollectApi(context).check("1", "" + System.currentTimeMillis(), optString, "", "expires_91001");
        }
        return String.valueOf(longValue);
    }

    /**
     * Because checkJSONResponse runs first, the empty-key branch below is reached only with code
     * 0, so the exception it throws carries 0 unless "code" is absent.
     */
    public void parseRSAResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            String optString = checkIsJSONObject.optString("rsa_key");
            if (TextUtils.isEmpty(optString)) {
                int optInt = checkIsJSONObject.optInt("code", -1);
                String optString2 = checkIsJSONObject.optString("message", "invalid response");
                throw new ObraTixExceptionCode(optInt, optString2, checkIsJSONObject);
            }
            RSAModel rSAModel = new RSAModel();
            rSAModel.rsa_key = optString.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "").trim();
            rSAModel.hash = checkIsJSONObject.optString("hash");
            rSAModel.timestamp = checkIsJSONObject.optInt("timestamp");
            this.mRsa = rSAModel;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * uname falls back to uid when absent. A missing refresh_token gives an empty string. is_bind
     * defaults to 1, so a reply without it counts as activated, and any value other than 1 clears
     * mActivate.
     */
    public void parseMyInfoResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            String optString = checkIsJSONObject.optString("uid");
            this.mMid = optString;
            this.mUName = checkIsJSONObject.optString("uname", optString);
            this.mAvatar = checkIsJSONObject.optString("face");
            this.mBig_Avatar = checkIsJSONObject.optString("s_face");
            this.third_accessKey = checkIsJSONObject.optString("refresh_token", "");
            this.mAccessKey = checkIsJSONObject.optString("access_key");
            this.mActivate = checkIsJSONObject.optInt("is_bind", 1) == 1;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * mActivate becomes true only when the reply passes checkJSONResponse; on a failure it is left
     * unchanged.
     */
    public void parseActivateResponse(String str) throws ObraTixExceptionCode {
        try {
            checkJSONResponse(checkIsJSONObject(str));
            this.mActivate = true;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Returns [cashier_url, order_no], with empty strings for missing fields; callers depend on
     * this index order.
     */
    public String[] parseBuildOrderResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return new String[]{checkIsJSONObject.optString("cashier_url"), checkIsJSONObject.optString("order_no")};
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    public String[] parseBuildForeignOrderResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return new String[]{checkIsJSONObject.optString("order_no"), checkIsJSONObject.optString("product_id"),
                    checkIsJSONObject.optString("recharge_order_no"),
                    checkIsJSONObject.optString("obfuscated_account_id"),
                    checkIsJSONObject.optString("obfuscated_profile_id")};
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * True only when check_result is exactly the string "0". Any other value, or an absent one,
     * returns false. A JSONException becomes code -100099 instead of a wrapped exception.
     */
    public boolean parseVerifyForeignOrderResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            String optString = checkIsJSONObject.optString("check_result");
            if (!TextUtils.isEmpty(optString)) {
                if (optString.equals("0")) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(-100099);
        }
    }

    /**
     * After checkJSONResponse passes, the numeric code is 0. This returns true only when that
     * code's string form is exactly "0"; a JSONException maps to -100099.
     */
    public boolean parseUploadGooglePayInfoResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            String optString = checkIsJSONObject.optString("code");
            if (!TextUtils.isEmpty(optString)) {
                if (optString.equals("0")) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(-100099);
        }
    }

    /**
     * Updates only the access key (empty when absent) and both expiry fields; uid, name and
     * activation stay as they were.
     */
    public void parseRefreshTokenResponse(String str, Context context) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            this.mAccessKey = checkIsJSONObject.optString("access_key", "");
            this.mExpires = parseExpires(checkIsJSONObject, context);
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Unlike the login parsers, the code is checked before any field is written, so a rejected
     * renew leaves uid, key and expiries untouched. Code 500001 passes with mActivate false.
     */
    public void parseRenewResponse(String str, Context context) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            int optInt = checkIsJSONObject.optInt("code", -1);
            if (optInt != 0) {
                if (optInt != 500001) {
                    String optString = checkIsJSONObject.optString("message", "invalid response");
                    throw new ObraTixExceptionCode(optInt, optString, checkIsJSONObject);
                }
            }
            this.mActivate = optInt != 500001;
            this.mMid = checkIsJSONObject.optString("uid");
            this.mAccessKey = checkIsJSONObject.optString("access_key");
            this.mExpires = parseExpires(checkIsJSONObject, context);
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * uid is required here (getString throws when absent, which is rewrapped). The stored user
     * info is loaded, given the new uid and saved back before the uid is returned.
     */
    public String parseRegisterResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            String string = checkIsJSONObject.getString("uid");
            UserParcelable userinfo = new UserModel(context).getUserinfo();
            userinfo.uid = string;
            new UserModel(context).putUserinfo(userinfo);
            return string;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * The sms_ticket sits inside a nested "data" object that is parsed a second time. A missing
     * data field throws -10002 through checkIsJSONObject.
     */
    public SmsData parseGetSmsDataResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            int optInt = checkIsJSONObject.optInt("code");
            SmsData smsData = new SmsData(optInt, checkIsJSONObject.optString("message"));
            smsData.setSmsTicket(checkIsJSONObject(checkIsJSONObject.optString("data")).optString("sms_ticket"));
            return smsData;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Reads countryList, which may be an object or a JSON string, and then its "list" array. Each
     * entry needs id, cname and country_id, or the whole call throws. The shared
     * AreaDefault.mCountries list is replaced only after every entry parses and only if at least
     * one exists, so an empty or failing list leaves the earlier countries in place.
     */
    public void parseGetCountry(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            JSONArray jSONArray = new JSONObject(checkIsJSONObject.getString("countryList")).getJSONArray("list");
            List arrayList = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                arrayList.add(new Country(jSONObject.getInt("id"), jSONObject.getString("cname"),
                        jSONObject.getInt("country_id")));
            }
            if (arrayList.size() > 0) {
                AreaDefault.mCountries.clear();
                AreaDefault.mCountries.addAll(arrayList);
            }
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Resets name and both avatars to the CoreModel defaults, then overlays each non-empty field
     * from the argument. Key, refresh token and uid keep their current values when the argument's
     * are empty or the argument is null. Expiries, activation and RSA data are never touched.
     */
    public void mergeMyInfo(ObraTixAuth obraTixAuth) {
        this.mUName = CoreModel.DEFAULT_NICK_NAME;
        this.mAvatar = CoreModel.DEFAULT_HEAD_IMAGE;
        this.mBig_Avatar = CoreModel.DEFAULT_HEAD_IMAGE;
        if (obraTixAuth != null) {
            if (!TextUtils.isEmpty(obraTixAuth.mUName)) {
                this.mUName = obraTixAuth.mUName;
            }
            if (!TextUtils.isEmpty(obraTixAuth.mAvatar)) {
                this.mAvatar = obraTixAuth.mAvatar;
            }
            if (!TextUtils.isEmpty(obraTixAuth.mBig_Avatar)) {
                this.mBig_Avatar = obraTixAuth.mBig_Avatar;
            }
            if (!TextUtils.isEmpty(obraTixAuth.mAccessKey)) {
                this.mAccessKey = obraTixAuth.mAccessKey;
            }
            if (!TextUtils.isEmpty(obraTixAuth.third_accessKey)) {
                this.third_accessKey = obraTixAuth.third_accessKey;
            }
            if (!TextUtils.isEmpty(obraTixAuth.mMid)) {
                this.mMid = obraTixAuth.mMid;
            }
        }
    }

    /**
     * Returns [find_password_state, find_password_url, user_agreement_state], each empty when
     * absent.
     */
    public String[] parseSwitchResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return new String[]{checkIsJSONObject.optString("find_password_state", ""),
                    checkIsJSONObject.optString("find_password_url", ""),
                    checkIsJSONObject.optString("user_agreement_state", "")};
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Wraps order_no and auth_code, which are empty when absent, in a new MyCardOrder.
     */
    public MyCardOrder parseBuildMycardOrderResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            String optString = checkIsJSONObject.optString("order_no");
            String optString2 = checkIsJSONObject.optString("auth_code");
            MyCardOrder myCardOrder = new MyCardOrder();
            myCardOrder.setOrder_no(optString);
            myCardOrder.setAuth_code(optString2);
            return myCardOrder;
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Returns the "status" value, 0 when absent; a JSONException maps to code -10001.
     */
    public int parseNotifyMycardResponse(String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return checkIsJSONObject.optInt("status");
        } catch (JSONException e) {
            throw new ObraTixExceptionCode(-10001);
        }
    }

    /**
     * Unlike the other user-binding parsers this one is static. Its fields come from the nested
     * "data" object, parsed like the SMS and destroy replies. empty_pwd defaults to true when
     * absent; the other fields default to empty or 0.
     */
    public static BindInforData parseGetUserInforResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            BindInforData bindInforData = new BindInforData(checkIsJSONObject.optInt("code"), checkIsJSONObject.optString("message"));
            JSONObject checkIsJSONObject2 = checkIsJSONObject(checkIsJSONObject.optString("data"));
            bindInforData.setTel(checkIsJSONObject2.optString("tel"));
            bindInforData.setCountryCode(checkIsJSONObject2.optString("country_code"));
            bindInforData.setCountryId(checkIsJSONObject2.optInt("country_id"));
            bindInforData.setTelDisplayName(checkIsJSONObject2.optString("tel_display_name"));
            bindInforData.setTelEffectiveState(checkIsJSONObject2.optInt("tel_effective_state"));
            bindInforData.setEmptyPwd(checkIsJSONObject2.optBoolean("empty_pwd", true));
            bindInforData.setNickName(checkIsJSONObject2.optString("nickname"));
            return bindInforData;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Only a successful reply gets here, so the result's code is always 0 with the server message.
     */
    public CommonResult parseGetCommonResultResponse(Context context, String str) throws ObraTixExceptionCode {
        try {
            JSONObject checkIsJSONObject = checkIsJSONObject(str);
            checkJSONResponse(checkIsJSONObject);
            return new CommonResult(checkIsJSONObject.optInt("code"), checkIsJSONObject.optString("message"));
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            throw new ObraTixExceptionCode(e);
        }
    }

    /**
     * Lists the fields for logging; mLongExpires is not included.
     */
    public String toString() {
        return "ObraTixAuth [mMid=" + this.mMid + ", mAccessKey=" + this.mAccessKey + ", mExpires=" + this.mExpires
                + ", mUName=" + this.mUName + ", mAvatar=" + this.mAvatar + ", mBig_Avatar=" + this.mBig_Avatar
                + ", third_accessKey=" + this.third_accessKey + ", mActivate=" + this.mActivate + ", mRsa=" + this.mRsa
                + ", mCoupon=" + this.mCoupon + ", mNotice=" + this.mNotice + "]";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format the Parcel constructor reads. Any new field must be added in
     * the same position in both places.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mMid);
        parcel.writeString(this.mAccessKey);
        parcel.writeString(this.third_accessKey);
        parcel.writeString(this.mExpires);
        parcel.writeString(this.mLongExpires);
        parcel.writeString(this.mUName);
        parcel.writeString(this.mAvatar);
        parcel.writeString(this.mBig_Avatar);
        parcel.writeByte((byte) (this.mActivate ? 1 : 0));
        // Null parcelables are written as null markers and read back as null by readParcelable.
        parcel.writeParcelable(this.mRsa, i);
        parcel.writeParcelable(this.mCoupon, i);
        parcel.writeParcelable(this.mNotice, i);
    }
}
