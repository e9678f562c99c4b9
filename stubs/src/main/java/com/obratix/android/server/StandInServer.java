package com.obratix.android.server;

import com.obratix.android.net.NetPath;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's own servers, which cannot be reached here: the account and pay server
 * (every NetPath the built-in ObraTixAuthApi calls), the collector (CollectApi), the push-token
 * server (GSPushReportHelper) and the tracking server (Track, through Host.trackApm*Host). A JDK
 * HttpServer on 127.0.0.1 keeps everything in memory: no persistence, no signing, no TLS. Answers
 * carry code (0 = ok, else an ObraTixExceptionCode value) and message plus the fields the
 * ObraTixAuth parser of each call reads, computed from the request and the state:
 * <ul>
 * <li>accounts: register by phone after an SMS code; login by nickname or phone with the password
 * RSA-encrypted (hash + password) with the fresh key pair of the RSA call, whose hash comes back
 * with the login; an unknown or used hash answers -662 with a fresh key. Tourist login by udid
 * (a device whose tourist was bound or deleted must solve the image captcha for a new one, -105).
 * Asking a second SMS code for a phone before the first was used needs the image captcha too.
 * Errors: unknown user 500003, wrong password 500002, unknown or expired token -101, unknown
 * third-party refresh token 900000, bad SMS code or captcha -105, phone taken 500016, nickname
 * taken 500022, deleted in cool-off (7 days) 500101 with an access_key for revert, after it 500100,
 * tourist paying -15, unknown order -404.</li>
 * <li>third-party login (my-info with channel_type 1/2/4): the account of the channel id handed in
 * is made on first sight; its refresh_token renews it.</li>
 * <li>pay: an order's obfuscated_profile_id is its recharge_order_no, so a purchase JSON alone
 * (obfuscatedProfileId) finds it; verify answers check_result "0" unless the purchase names
 * another productId.</li>
 * <li>collector, push-token and tracking posts are only stored (form fields, or the top-level
 * fields of a JSON object, or one map per element of a JSON array); tracking config answers code 0.</li>
 * </ul>
 * Beyond start/stop/received/smsCode/captchaCode it offers: {@link #setActivationCode(String)}
 * (accounts made afterwards log in with 500001 until activated with that code) and
 * {@link #expireTokens()} (every access token handed out so far answers -101) and
 * {@link #setNotice(int, int, String, String)} (the login notice; at first login is open, no notice).
 */
public class StandInServer {
    private static final long COOL_OFF = 7L * 24 * 3600 * 1000;
    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;
    private static final String FACE = "/face.png";
    private static final String[][] COUNTRIES = {{"1", "台灣", "886"}, {"2", "香港", "852"}, {"3", "澳門", "853"},
            {"4", "日本", "81"}, {"5", "中国大陆", "86"}};

    private HttpServer server;
    private String base;
    private final Random random = new Random();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> channelIds = new HashMap<>();
    private final Map<String, String> tourists = new HashMap<>();
    private final Set<String> touristDevices = new HashSet<>();
    private final Map<String, KeyPair> rsaKeys = new HashMap<>();
    private final Map<String, String> smsInbox = new HashMap<>();
    private final Set<String> smsPending = new HashSet<>();
    private final Map<String, String[]> tickets = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private String captcha;
    private boolean captchaPending;
    private String activationCode;
    private JSONObject notice = ok("open_login", 1, "has_notice", 0);
    private int nextId = 10001;

    private static class Account {
        String uid, nickname, tel = "", countryId = "", pwd = "";
        boolean tourist, activated = true;
        long deletedAt;
    }

    private static class Order {
        String rechargeNo, bsNo, productId, uid, purchaseToken;
    }

    /**
     * Request fields, "" for one the request lacks.
     */
    private static class Fields extends HashMap<String, String> {
        Fields(Map<String, String> fields) {
            super(fields);
        }

        @Override
        public String get(Object name) {
            String value = super.get(name);
            return value == null ? "" : value;
        }
    }

    /**
     * An answer with a non-zero code; extra fields ride along (e.g. access_key).
     */
    private static class Fail extends Exception {
        final JSONObject answer;

        Fail(int code, String message) {
            answer = json("code", code, "message", message);
        }

        Fail with(String name, Object value) {
            put(answer, name, value);
            return this;
        }
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        for (Field field : NetPath.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    server.createContext((String) field.get(null), handler);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        server.createContext(FACE, handler);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public synchronized String smsCode(String tel) {
        return smsInbox.get(tel);
    }

    public synchronized String captchaCode() {
        return captcha;
    }

    public synchronized void setActivationCode(String code) {
        activationCode = code;
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    /**
     * What the notice call answers from now on: open_login 0 closes login, has_notice 1 shows
     * title and content.
     */
    public synchronized void setNotice(int openLogin, int hasNotice, String title, String content) {
        notice = ok("open_login", openLogin, "has_notice", hasNotice, "title", title, "content", content);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<Map<String, String>> requests = fields(exchange.getRequestURI().getRawQuery(),
                read(exchange.getRequestBody()));
        Object answer;
        synchronized (this) {
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<Map<String, String>>());
            }
            received.get(path).addAll(requests);
            try {
                answer = answer(path, new Fields(requests.get(0)));
            } catch (Fail fail) {
                answer = fail.answer;
            } catch (GeneralSecurityException | RuntimeException e) {
                answer = new Fail(-400, String.valueOf(e)).answer;
            }
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : String.valueOf(answer == null ? json("code", -404, "message", path) : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> f) throws Fail, GeneralSecurityException {
        long now = System.currentTimeMillis();
        Account account;
        switch (path) {
            case NetPath.CONFIG:
                return ok("timestamp", now, "config_https", 0, "http_list", "", "https_list", "",
                        "config_waterMark", 0, "config_dns", 0, "config_tourist_register", 1,
                        "config_namepwd_register", 1, "config_login_android_https", 0, "config_login_http", "",
                        "config_login_https", "", "config_pay_report", 1, "config_enable_apple_login", 1,
                        "config_gameinfoc", "");
            case NetPath.PAY_CONFIG:
                return ok("timestamp", now, "config_pay_android_https", 0, "config_pay_http", "",
                        "config_pay_https", "");
            case NetPath.NOTICE:
                return notice;
            case NetPath.SWITCH:
                return ok("find_password_state", "0", "find_password_url", "", "user_agreement_state", "1");
            case NetPath.COUNTRY:
                JSONArray list = new JSONArray();
                for (String[] c : COUNTRIES) {
                    list.put(json("id", Integer.parseInt(c[0]), "cname", c[1], "country_id", Integer.parseInt(c[2])));
                }
                return ok("countryList", json("list", list).toString());
            case NetPath.NOTIFY_ZONE:
                active(byToken(f));
                return ok();
            case NetPath.CAPTCHA:
                captcha = String.valueOf(1000 + random.nextInt(9000));
                captchaPending = true;
                return png(captcha);
            case FACE:
                return png("");
            case NetPath.RSA:
                return rsaKey(ok());
            case NetPath.LOGIN:
                return login(f);
            case NetPath.TOURIST_LOGIN:
                return touristLogin(f);
            case NetPath.REFRESH_TOKEN:
                account = active(byToken(f));
                tokens.remove(f.get("access_key"));
                return ok("uid", account.uid, "access_key", token(account), "expires", now + TOKEN_LIFE);
            case NetPath.MY_INFO:
                return myInfo(f);
            case NetPath.ACTIVATE:
                account = active(byToken(f));
                if (account.activated) {
                    throw new Fail(500012, "activation unnecessary");
                }
                if (!f.get("activation").equals(activationCode)) {
                    throw new Fail(500014, "activation code does not match");
                }
                account.activated = true;
                return ok();
            case NetPath.PHONE_CAPTCHA:
                return phoneCaptcha(f);
            case NetPath.PHONE_REGISTER:
                if (byTel(f.get("tel")) != null) {
                    throw new Fail(500016, "tel exists");
                }
                if (byNickname(f.get("nickname")) != null) {
                    throw new Fail(500022, "nickname exists");
                }
                checkSms(f.get("tel"), f.get("captcha"));
                account = newAccount(f.get("nickname"), false);
                account.tel = f.get("tel");
                account.countryId = f.get("country_id");
                account.pwd = f.get("pwd");
                return ok("uid", account.uid);
            case NetPath.RESET_PWD:
                account = known(byTel(f.get("tel")));
                checkSms(account.tel, f.get("captcha"));
                account.pwd = f.get("pwd");
                return ok();
            case NetPath.TOURIST_BIND:
                account = active(byToken(f));
                if (!account.tourist) {
                    throw new Fail(-400, "not a tourist");
                }
                if (byTel(f.get("tel")) != null) {
                    throw new Fail(500016, "tel exists");
                }
                checkSms(f.get("tel"), f.get("captcha"));
                account.tourist = false;
                account.tel = f.get("tel");
                account.countryId = f.get("country_id");
                account.pwd = f.get("pwd");
                tourists.values().remove(account.uid);
                return ok();
            case NetPath.DESTROY_USER:
                account = active(byToken(f));
                account.deletedAt = now;
                return ok("request_id", "req" + now, "data", json("voucher_no", "V" + account.uid + "-" + now));
            case NetPath.REVERT_USER:
                account = byToken(f);
                boolean deleting = account.deletedAt > 0;
                if (deleting && now - account.deletedAt >= COOL_OFF) {
                    throw new Fail(500100, "account deleted");
                }
                account.deletedAt = 0;
                return ok("request_id", "req" + now, "data", json("success", deleting));
            case NetPath.USER_INFOR:
                account = active(byToken(f));
                String tel = account.tel;
                return ok("data", json("tel", tel, "country_code", countryCode(account.countryId),
                        "country_id", account.countryId.isEmpty() ? 0 : Integer.parseInt(account.countryId),
                        "tel_display_name", tel.length() < 5 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 2),
                        "tel_effective_state", tel.isEmpty() ? 0 : 1, "empty_pwd", account.pwd.isEmpty(),
                        "nickname", account.nickname));
            case NetPath.SMS_CODE:
                return smsCode(f);
            case NetPath.SMS_BIND:
                account = active(byToken(f));
                String[] ticket = ticket(f);
                Account owner = byTel(ticket[0]);
                if (owner != null && owner != account) {
                    throw new Fail(500016, "tel exists");
                }
                if (!f.get("nickname").isEmpty()) {
                    if (byNickname(f.get("nickname")) != null && byNickname(f.get("nickname")) != account) {
                        throw new Fail(500022, "nickname exists");
                    }
                    account.nickname = f.get("nickname");
                }
                if (!f.get("pwd").isEmpty()) {
                    account.pwd = f.get("pwd");
                }
                account.tel = ticket[0];
                account.countryId = ticket[2];
                return ok();
            case NetPath.SAFE_VERIFY:
                account = active(byToken(f));
                if (!ticket(f)[0].equals(account.tel)) {
                    throw new Fail(-105, "not the bound phone");
                }
                return ok();
            case NetPath.CHANGE_PWD_VERIFY:
                ticket(f);
                return ok();
            case NetPath.CHANGE_PWD:
                account = known(byTel(ticket(f)[0]));
                account.pwd = f.get("pwd");
                return ok();
            case NetPath.ORDER_FOREIGN:
                Order order = order(f);
                return ok("order_no", order.bsNo, "product_id", order.productId, "recharge_order_no", order.rechargeNo,
                        "obfuscated_account_id", "acc" + order.uid, "obfuscated_profile_id", order.rechargeNo);
            case NetPath.ORDER_MYCARD:
                return ok("order_no", order(f).bsNo, "auth_code", "AC" + random.nextInt(1000000));
            case NetPath.PAY_VERIFY:
                JSONObject purchase;
                try {
                    purchase = new JSONObject(f.get("purchase_data"));
                } catch (JSONException e) {
                    throw new Fail(-400, "bad purchase data");
                }
                String rechargeNo = f.containsKey("recharge_order_no") ? f.get("recharge_order_no")
                        : purchase.optString("obfuscatedProfileId");
                order = knownOrder(rechargeNo);
                String token = purchase.optString("purchaseToken");
                if (!purchase.optString("productId", order.productId).equals(order.productId)
                        || order.purchaseToken != null && !order.purchaseToken.equals(token)) {
                    return ok("check_result", "1");
                }
                order.purchaseToken = token;
                return ok("check_result", "0");
            case NetPath.PAY_UPLOAD:
                knownOrder(f.get("recharge_order_no"));
                return ok();
            case NetPath.LOG_ACTIVATE:
            case NetPath.COLLECT:
            case NetPath.APP_PUSH:
            case NetPath.TRACK_CONFIG:
            case NetPath.TRACK_REPORT:
                return ok();
            default:
                return null;
        }
    }

    /**
     * Puts a fresh key pair's public key (PEM), the hash it is kept under and the time (s) into
     * answer.
     */
    private <T> T rsaKey(T answer) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String hash = Long.toHexString(random.nextLong());
        rsaKeys.put(hash, pair);
        JSONObject json = answer instanceof Fail ? ((Fail) answer).answer : (JSONObject) answer;
        put(json, "rsa_key", "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'})
                .encodeToString(pair.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----");
        put(json, "hash", hash);
        put(json, "timestamp", System.currentTimeMillis() / 1000);
        return answer;
    }

    private JSONObject login(Map<String, String> f) throws Fail, GeneralSecurityException {
        String hash = f.get("hash");
        KeyPair key = rsaKeys.remove(hash);
        if (key == null) {
            throw rsaKey(new Fail(-662, "rsa key timed out"));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(f.get("pwd"))), StandardCharsets.UTF_8);
        if (!plain.startsWith(hash)) {
            throw new Fail(-400, "password not encrypted with this key");
        }
        Account account = byTel(f.get("user"));
        account = known(account != null ? account : byNickname(f.get("user")));
        if (!account.pwd.equals(plain.substring(hash.length()))) {
            throw new Fail(500002, "wrong password");
        }
        return loggedIn(active(account));
    }

    /**
     * uid, a new access_key and its expiry (ms); code 500001 while the account awaits activation.
     */
    private JSONObject loggedIn(Account account) {
        JSONObject answer = ok("uid", account.uid, "access_key", token(account),
                "expires", System.currentTimeMillis() + TOKEN_LIFE);
        if (!account.activated) {
            put(answer, "code", 500001);
            put(answer, "message", "not activated");
        }
        return answer;
    }

    private JSONObject touristLogin(Map<String, String> f) throws Fail {
        String udid = f.get("udid");
        Account account = accounts.get(tourists.get(udid));
        if (account == null) {
            if (touristDevices.contains(udid)) {
                checkCaptcha(f.get("captcha"));
            }
            account = newAccount(null, true);
            tourists.put(udid, account.uid);
            touristDevices.add(udid);
        }
        return loggedIn(active(account));
    }

    private JSONObject myInfo(Map<String, String> f) throws Fail {
        String type = f.get("channel_type");
        if (type.equals("0")) {
            return info(active(byToken(f)), f.get("access_key"), "");
        }
        String uid;
        if (!f.get("refresh_token").isEmpty()) {
            uid = refreshTokens.get(f.get("refresh_token"));
            if (uid == null) {
                throw new Fail(900000, "refresh token invalid");
            }
        } else {
            String id = f.get("channel_user_id");
            for (String other : new String[]{f.get("apple_auth_code"), f.get("google_code"), f.get("access_key")}) {
                id = id.isEmpty() ? other : id;
            }
            if (id.isEmpty()) {
                throw new Fail(-400, "no channel user");
            }
            uid = channelIds.get(type + ":" + id);
            if (uid == null) {
                uid = newAccount(null, false).uid;
                channelIds.put(type + ":" + id, uid);
            }
        }
        Account account = active(accounts.get(uid));
        String refresh = "r" + Long.toHexString(random.nextLong());
        refreshTokens.put(refresh, uid);
        return info(account, token(account), refresh);
    }

    private JSONObject info(Account account, String accessKey, String refreshToken) {
        return ok("uid", account.uid, "uname", account.nickname, "face", base + FACE, "s_face", base + FACE,
                "access_key", accessKey, "refresh_token", refreshToken, "is_bind", account.activated ? 1 : 0);
    }

    /**
     * SMS code for register (reset_pwd "") or password reset ("1"); a second one for a phone
     * whose code is still unused needs the image captcha.
     */
    private JSONObject phoneCaptcha(Map<String, String> f) throws Fail {
        String tel = f.get("tel");
        if (tel.isEmpty()) {
            throw new Fail(500015, "tel invalid");
        }
        boolean reset = f.get("reset_pwd").equals("1");
        if (reset && byTel(tel) == null) {
            throw new Fail(500003, "user does not exist");
        }
        if (!reset && byTel(tel) != null) {
            throw new Fail(500016, "tel exists");
        }
        if (smsPending.contains(tel) || !f.get("captcha").isEmpty()) {
            checkCaptcha(f.get("captcha"));
        }
        sendSms(tel);
        smsPending.add(tel);
        return ok();
    }

    /**
     * User-centre SMS: types 1 (bind) and 3 (change bind) need a free phone, the others (verify)
     * a bound one.
     */
    private JSONObject smsCode(Map<String, String> f) throws Fail {
        String tel = f.get("tel");
        if (tel.isEmpty()) {
            throw new Fail(500015, "tel invalid");
        }
        boolean bind = f.get("type").equals("1") || f.get("type").equals("3");
        if (bind && byTel(tel) != null) {
            throw new Fail(500016, "tel exists");
        }
        if (!bind) {
            known(byTel(tel));
        }
        String ticket = "t" + Long.toHexString(random.nextLong());
        tickets.put(ticket, new String[]{tel, sendSms(tel), f.get("country_id")});
        return ok("data", json("sms_ticket", ticket));
    }

    private String sendSms(String tel) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsInbox.put(tel, code);
        return code;
    }

    private void checkSms(String tel, String code) throws Fail {
        if (!smsPending.contains(tel) || !smsInbox.get(tel).equals(code)) {
            throw new Fail(-105, "sms code does not match");
        }
        smsPending.remove(tel);
    }

    /**
     * [tel, code, country_id] of the ticket, whose code must match.
     */
    private String[] ticket(Map<String, String> f) throws Fail {
        String[] ticket = tickets.get(f.get("sms_ticket"));
        if (ticket == null || !ticket[1].equals(f.get("sms_code"))) {
            throw new Fail(-105, "sms code does not match");
        }
        return ticket;
    }

    private void checkCaptcha(String given) throws Fail {
        if (!captchaPending || !given.equalsIgnoreCase(captcha)) {
            throw new Fail(-105, "captcha needed");
        }
        captchaPending = false;
    }

    private Order order(Map<String, String> f) throws Fail {
        Account account = active(byToken(f));
        if (account.tourist) {
            throw new Fail(-15, "tourist recharge closed");
        }
        Order order = new Order();
        int id = nextId++;
        order.bsNo = "BS" + id;
        order.rechargeNo = "RC" + id;
        order.productId = "obratix_item_" + Integer.parseInt(f.get("total_fee"));
        order.uid = account.uid;
        orders.put(order.rechargeNo, order);
        return order;
    }

    private Order knownOrder(String rechargeNo) throws Fail {
        Order order = orders.get(rechargeNo);
        if (order == null) {
            throw new Fail(-404, "order does not exist");
        }
        return order;
    }

    private Account newAccount(String nickname, boolean tourist) {
        Account account = new Account();
        account.uid = String.valueOf(nextId++);
        account.nickname = nickname != null ? nickname : (tourist ? "guest" : "player") + account.uid;
        account.tourist = tourist;
        account.activated = activationCode == null;
        accounts.put(account.uid, account);
        return account;
    }

    private String token(Account account) {
        String token = "k" + Long.toHexString(random.nextLong());
        tokens.put(token, account.uid);
        return token;
    }

    private Account byToken(Map<String, String> f) throws Fail {
        Account account = accounts.get(tokens.get(f.get("access_key")));
        if (account == null) {
            throw new Fail(-101, "token expired");
        }
        return account;
    }

    private Account byTel(String tel) {
        for (Account account : accounts.values()) {
            if (!tel.isEmpty() && tel.equals(account.tel)) {
                return account;
            }
        }
        return null;
    }

    private Account byNickname(String nickname) {
        for (Account account : accounts.values()) {
            if (nickname.equals(account.nickname)) {
                return account;
            }
        }
        return null;
    }

    private static Account known(Account account) throws Fail {
        if (account == null) {
            throw new Fail(500003, "user does not exist");
        }
        return account;
    }

    /**
     * A deleted account answers 500101 (with an access_key to revert with) in its cool-off, then
     * 500100.
     */
    private Account active(Account account) throws Fail {
        if (account.deletedAt > 0) {
            if (System.currentTimeMillis() - account.deletedAt < COOL_OFF) {
                throw new Fail(500101, "account in cool-off period").with("access_key", token(account));
            }
            throw new Fail(500100, "account deleted");
        }
        return account;
    }

    private static String countryCode(String countryId) {
        for (String[] country : COUNTRIES) {
            if (country[0].equals(countryId)) {
                return country[2];
            }
        }
        return "";
    }

    private static final int[][] SEGMENTS = {{0, 0, 14, 3}, {11, 0, 3, 14}, {11, 13, 3, 14}, {0, 24, 14, 3},
            {0, 13, 3, 14}, {0, 0, 3, 14}, {0, 12, 14, 3}};
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /**
     * A PNG of the digits drawn as seven-segment figures, dark on light.
     */
    private static byte[] png(String digits) {
        BufferedImage image = new BufferedImage(16 + 20 * digits.length(), 32, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, image.getWidth(), 32, 0xE8EEF4);
        for (int i = 0; i < digits.length(); i++) {
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[digits.charAt(i) - '0'] >> s & 1) != 0) {
                    int[] r = SEGMENTS[s];
                    fill(image, 8 + 20 * i + r[0], 3 + r[1], r[2], r[3], 0x1F3A5F);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void fill(BufferedImage image, int x, int y, int width, int height, int rgb) {
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                image.setRGB(i, j, rgb);
            }
        }
    }

    /**
     * One map per request: its query and form fields, or the top-level fields of a JSON object,
     * or one map per element of a JSON array.
     */
    private static List<Map<String, String>> fields(String query, byte[] body) {
        List<Map<String, String>> list = new ArrayList<>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    list.add(map(array.getJSONObject(i)));
                }
                return list;
            } else if (text.startsWith("{")) {
                list.add(map(new JSONObject(text)));
                return list;
            }
        } catch (JSONException e) {
            list.clear();
        }
        Map<String, String> form = new HashMap<>();
        for (String encoded : new String[]{query, text}) {
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    int eq = pair.indexOf('=');
                    form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        list.add(form);
        return list;
    }

    private static Map<String, String> map(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject json(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            put(json, (String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return json;
    }

    private static JSONObject ok(Object... namesAndValues) {
        JSONObject json = json(namesAndValues);
        put(json, "code", 0);
        put(json, "message", "ok");
        return json;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
