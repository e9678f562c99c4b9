/*
 * Exception that carries a numeric error code, an optional message and an optional JSON object,
 * and turns codes into user-facing text. init fills the static CODE_MAP from code to string
 * resource id; both getErrorMessage overloads look codes up there and read the text through
 * BSGameSDKR.resources, so init must run before they can return mapped text. Unmapped codes fall
 * back: the instance overload builds text from a prefix, the code and the message, while the int
 * overload returns the last message held in the static error_message.
 */
package com.obratix.android.api;

import android.text.TextUtils;

import com.obratix.android.utils.BSGameSDKR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObraTixExceptionCode extends Exception {

    private static final long serialVersionUID = 6062542950042876578L;

    public static final int S_OK = 0;

    public static final int E_FAIL = -1;

    /**
     * Same value as E_FAIL, so the two cannot be told apart; CODE_MAP holds one entry for -1.
     */
    public static final int E_APPLICATION_NOT_EXISTS_OR_IS_BANNED = -1;

    public static final int E_ACCESS_KEY_INVALID = -2;

    public static final int E_API_SIGN_INVALID = -3;

    public static final int E_ACCOUNT_IS_NOT_LOGIN = -101;

    public static final int E_ACCOUNT_IS_BANNED = -102;

    public static final int E_CREDITS_IS_NOT_ENOUGH = -103;

    public static final int E_COINS_IS_NOT_ENOUGH = -104;

    public static final int E_CAPTCHA_IS_NOT_MATCH = -105;

    public static final int E_LOTTERY_IS_NOT_STARTED = -201;

    public static final int E_LOTTERY_IS_END = -202;

    public static final int E_CARD_IS_GIVEN_AWAY = -203;

    public static final int E_REQUEST_ERROR = -400;

    public static final int E_ACCESS_DENIED = -403;

    public static final int E_DOCUMENT_IS_NOT_EXISTS = -404;

    public static final int E_IN_MAINTENANCE = -444;

    public static final int E_SERVER_INTERNAL_ERROR = -500;

    public static final int E_SYSTEM_ERROR = -501;

    public static final int E_SERVER_API_ERROR = -502;

    public static final int E_SERVER_REQUEST_FREQUENT = -503;

    public static final int E_USERNAME_TOO_LONG = 500005;

    public static final int E_PASSWORD_TOO_SHORT = 500006;

    public static final int E_USERNAME_FORMAT_ERROR = 500007;

    public static final int E_USERNAME_EXISTS = 500008;

    public static final int E_EMAIL_EXISTS = 500009;

    public static final int E_GAME_NOT_ACTIVEABLE = 500001;

    public static final int E_FAIL_ACTIVATION = 500013;

    public static final int E_USED_ACTIVATION = 500011;

    public static final int E_INVALID_ACTIVATION = 500010;

    public static final int E_NOT_MATCHED_ACTIVATION = 500014;

    public static final int E_ACTIVATION_UNNECESSARY = 500012;

    public static final int E_ADD_PAY_ORDER_ERROR = 500018;

    public static final int E_PASSWORD_RETRIED_TOO_MANY_TIMES = 500004;

    public static final int E_USER_IS_NOT_EXISTS = 500003;

    public static final int E_USER_NOT_EXIST = 500019;

    public static final int E_PASSWORD_ERROR = 500002;

    public static final int E_INDEX_IS_NOT_EXISTS_ON_DB = -1001;

    public static final int E_FILENAME_IS_NOT_EXISTS = -1003;

    public static final int E_MD5_ERROR = -1004;

    public static final int E_FILESIZE_ERROR = -1005;

    public static final int E_FONTSIZE_INVALID = -1006;

    public static final int E_MODE_INVALID = -1007;

    public static final int E_JSON_RESOLVE_ERROR = -10001;

    public static final int E_RESPONSE_EMPTY = -10002;

    /**
     * This code and E_SERVER_CONFIG_ERROR below get no CODE_MAP entry, so their text comes from
     * the fallback branches of getErrorMessage.
     */
    public static final int E_CODE_TOKEN_ERROR = 900000;

    public static final int E_SERVER_CONFIG_ERROR = 600000;

    public static final int E_TOURIST_RECHARGE_CLOSED = -15;

    public static final int E_ACTIVE_COUNT_TRIGGER_LIMITS = -624;

    public static final int E_EMAIL_FORMAT_ERROR = -621;

    public static final int E_PASSWORD_IS_LEAKED = -628;

    public static final int E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS = -1008;

    public static final int E_CONTENT_IS_TOO_LONG = -1010;

    public static final int E_YOU_HAVE_BEEN_BANNED = -1009;

    public static final int E_PLAYTIME_ERROR = -1011;

    public static final int E_SEND_CAPTCHA_ERROR = 500017;

    public static final int E_INDEX_IS_EXISTS = -1002;

    public static final int E_TEL_INVALID = 500015;

    public static final int E_TEL_EXIST = 500016;

    /**
     * These four are boxed, non-final Integer fields; init reads their values when it runs, so the
     * map keys are whatever they hold at that moment.
     */
    public static Integer E_NICKNAME_OR_PWD_TOO_SHORT = 500020;

    public static Integer E_NICKNAME_TOO_LONG = 500021;

    public static Integer E_NICKNAME_EXIST = 500022;

    public static Integer E_PWD_ERROR = 500023;

    /**
     * Non-final like those above; init reads E_CODE_PWD_TIMEOUT, while the two cool-off codes
     * below get no CODE_MAP entry and use the fallback text.
     */
    public static int E_CODE_PWD_TIMEOUT = -662;

    public static int E_CODE_USERO_IN_COOL_OFF_PERIOD = 500101;

    public static int E_CODE_USERO_PASS_COOL_OFF_PERIOD = 500100;



    /**
     * Filled only by init; a plain HashMap, so init should finish before other threads look codes
     * up. Calling init again puts the same pairs and leaves the map unchanged.
     */
    public static final Map<Integer, Integer> CODE_MAP = new HashMap<Integer, Integer>();

    /**
     * Stays -1 for the message-only and throwable constructors, so after init such an exception
     * shows the text mapped to -1.
     */
    public int mCode = -1;

    /**
     * Set only by the three-argument constructor; null otherwise.
     */
    public JSONObject newConfig;

    /**
     * Static, so it holds the message from whichever code-and-message constructor ran last, across
     * all instances and threads; only getErrorMessage(int) reads it.
     */
    private static String error_message;

    public ObraTixExceptionCode(String detailMessage) {
        super(detailMessage);
    }

    public ObraTixExceptionCode(Throwable throwable) {
        super(throwable);
    }

    public ObraTixExceptionCode(int aCode, String detailMessage, JSONObject newConfig) {
        super(detailMessage);
        mCode = aCode;
        error_message = detailMessage;
        this.newConfig = newConfig;
    }

    /**
     * Sets no message, so getMessage() returns null for this instance.
     */
    public ObraTixExceptionCode(int aCode) {
        mCode = aCode;
    }

    public ObraTixExceptionCode(int aCode, String detailMessage) {
        super(detailMessage);
        mCode = aCode;
        error_message = detailMessage;
    }

    /**
     * Returns the access_key string from newConfig, or "" when there is no newConfig or optString
     * finds no such key.
     */
    public String getAccessKey() {
        if (newConfig != null) {
            return newConfig.optString("access_key", "");
        }
        return "";
    }

    /**
     * Literal keys match the constants above, for example -624 is E_ACTIVE_COUNT_TRIGGER_LIMITS
     * and -15 is E_TOURIST_RECHARGE_CLOSED.
     */
    public static void init() {

        CODE_MAP.put(-1, BSGameSDKR.string.obratix_error_value1);

        CODE_MAP.put(-2, BSGameSDKR.string.obratix_error_value2);

        CODE_MAP.put(-3, BSGameSDKR.string.obratix_error_value3);

        CODE_MAP.put(-101, BSGameSDKR.string.obratix_error_value4);

        CODE_MAP.put(-102, BSGameSDKR.string.obratix_error_value5);

        CODE_MAP.put(-103, BSGameSDKR.string.obratix_error_value6);

        CODE_MAP.put(-104, BSGameSDKR.string.obratix_error_value7);

        CODE_MAP.put(-105, BSGameSDKR.string.obratix_error_value8);

        CODE_MAP.put(-201, BSGameSDKR.string.obratix_error_value9);

        CODE_MAP.put(-202, BSGameSDKR.string.obratix_error_value10);

        CODE_MAP.put(-203, BSGameSDKR.string.obratix_error_value11);

        CODE_MAP.put(-400, BSGameSDKR.string.obratix_error_value12);

        CODE_MAP.put(-403, BSGameSDKR.string.obratix_error_value13);

        CODE_MAP.put(-404, BSGameSDKR.string.obratix_error_value14);

        CODE_MAP.put(-444, BSGameSDKR.string.obratix_error_value15);

        CODE_MAP.put(-500, BSGameSDKR.string.obratix_error_value16);

        CODE_MAP.put(-501, BSGameSDKR.string.obratix_error_value17);

        CODE_MAP.put(-502, BSGameSDKR.string.obratix_error_value18);

        CODE_MAP.put(-503, BSGameSDKR.string.obratix_error_value19);

        CODE_MAP.put(500006, BSGameSDKR.string.obratix_error_value20);

        CODE_MAP.put(500007, BSGameSDKR.string.obratix_error_value21);

        CODE_MAP.put(500005, BSGameSDKR.string.obratix_error_value22);

        CODE_MAP.put(500008, BSGameSDKR.string.obratix_error_value23);

        CODE_MAP.put(-621, BSGameSDKR.string.obratix_error_value24);

        CODE_MAP.put(500009, BSGameSDKR.string.obratix_error_value25);

        CODE_MAP.put(500001, BSGameSDKR.string.obratix_error_value26);

        CODE_MAP.put(-624, BSGameSDKR.string.obratix_error_value27);

        CODE_MAP.put(500004, BSGameSDKR.string.obratix_error_value28);

        CODE_MAP.put(500003, BSGameSDKR.string.obratix_error_value29);

        CODE_MAP.put(500002, BSGameSDKR.string.obratix_error_value30);

        CODE_MAP.put(-628, BSGameSDKR.string.obratix_error_value31);

        CODE_MAP.put(500010, BSGameSDKR.string.obratix_error_value32);

        CODE_MAP.put(500011, BSGameSDKR.string.obratix_error_value33);

        CODE_MAP.put(500012, BSGameSDKR.string.obratix_error_value34);

        CODE_MAP.put(500013, BSGameSDKR.string.obratix_error_value35);

        CODE_MAP.put(500014, BSGameSDKR.string.obratix_error_value36);

        CODE_MAP.put(500015, BSGameSDKR.string.obratix_error_value37);

        CODE_MAP.put(500016, BSGameSDKR.string.obratix_error_value38);

        CODE_MAP.put(500017, BSGameSDKR.string.obratix_error_value39);

        CODE_MAP.put(500018, BSGameSDKR.string.obratix_error_value40);

        CODE_MAP.put(500019, BSGameSDKR.string.obratix_error_value41);

        CODE_MAP.put(E_NICKNAME_OR_PWD_TOO_SHORT, BSGameSDKR.string.obratix_error_value42);

        CODE_MAP.put(E_NICKNAME_TOO_LONG, BSGameSDKR.string.obratix_error_value43);

        CODE_MAP.put(E_NICKNAME_EXIST, BSGameSDKR.string.obratix_error_value44);

        CODE_MAP.put(E_PWD_ERROR, BSGameSDKR.string.obratix_error_value45);

        CODE_MAP.put(-1001, BSGameSDKR.string.obratix_error_value46);

        CODE_MAP.put(-1002, BSGameSDKR.string.obratix_error_value47);

        CODE_MAP.put(-1003, BSGameSDKR.string.obratix_error_value48);

        CODE_MAP.put(-1004, BSGameSDKR.string.obratix_error_value49);

        CODE_MAP.put(-1005, BSGameSDKR.string.obratix_error_value50);

        CODE_MAP.put(-1006, BSGameSDKR.string.obratix_error_value51);

        CODE_MAP.put(-1007, BSGameSDKR.string.obratix_error_value52);

        CODE_MAP.put(-1008, BSGameSDKR.string.obratix_error_value53);

        CODE_MAP.put(-1009, BSGameSDKR.string.obratix_error_value54);

        CODE_MAP.put(-1010, BSGameSDKR.string.obratix_error_value55);

        CODE_MAP.put(-1011, BSGameSDKR.string.obratix_error_value56);

        CODE_MAP.put(-10002, BSGameSDKR.string.obratix_error_value57);

        CODE_MAP.put(-10001, BSGameSDKR.string.obratix_error_value58);

        CODE_MAP.put(E_CODE_PWD_TIMEOUT, BSGameSDKR.string.obratix_error_value59);

        CODE_MAP.put(E_TOURIST_RECHARGE_CLOSED, BSGameSDKR.string.obratix_error_value60);

    }

    /**
     * Example: mCode 900000 with message "x" has no map entry and gives the obratix_error text
     * followed by "900000x"; with no message, string concatenation appends "null".
     */
    public static String getErrorMessage(ObraTixExceptionCode code) {
        if (code == null) {
            return BSGameSDKR.resources
                    .getString(BSGameSDKR.string.obratix_exception_null);
        }
        // Checking containsKey before get keeps a missing key from unboxing a null Integer into
        // int id.
        if (CODE_MAP.containsKey(code.mCode)) {
            int id = CODE_MAP.get(code.mCode);
            return BSGameSDKR.resources.getString(id);
        } else {
            return BSGameSDKR.resources.getString(BSGameSDKR.string.obratix_error)
                    + code.mCode + code.getMessage();
        }
    }

    /**
     * Example: code 600000 is unmapped; if the last stored message is empty or exactly "invalid
     * response" the result is the literal "unknown error", otherwise it is that stored message,
     * whichever exception set it.
     */
    public static String getErrorMessage(int aCode) {
        if (CODE_MAP.containsKey(aCode)) {
            int id = CODE_MAP.get(aCode);
            return BSGameSDKR.resources.getString(id);
        } else {
            if(TextUtils.isEmpty(error_message)||TextUtils.equals("invalid response",error_message)){
                return "unknown error";
            }
            return error_message;
        }
    }

}
