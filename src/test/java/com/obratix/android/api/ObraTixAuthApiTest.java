/*
 * Calls ObraTixAuthApi and CollectApi directly, not through screens, against the server kept by
 * GameTestSupport. It covers config and switches, the country list, captcha, the collector and its
 * cache file, phone accounts, SMS flows, deletion and revert, tourist and third-party login,
 * activation and orders. setUp initializes the SDK, keeps the returned activity for ObraTixHelper
 * and makes a fresh api. Failures are caught as ObraTixExceptionCode and checked by mCode.
 * refusingHost gives an address nobody listens on, which is put into the live host lists to force
 * failures.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.GameTestSupport;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.net.NetPath;
import com.obratix.android.server.StandInServer;
import com.obratix.android.userinforbind.model.SmsData;
import com.obratix.android.utils.AreaDefault;
import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.SerializeUtils;
import com.obratix.android.utils.Utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ObraTixAuthApi and CollectApi against the stand-in server, called as the SDK's tasks call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObraTixAuthApiTest {
    /**
     * The shared server, so its records also hold the requests sent by initialize.
     */
    private final StandInServer server = GameTestSupport.server;
    private IBSGameSdkAuthApi api;
    private Context context;
    private Activity game;

    @Before
    public void setUp() {
        game = GameTestSupport.initialize();
        api = new ObraTixAuthApi();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configSwitchCountryCaptchaAndCollector() throws Exception {
        // The config request is sent by initialize, so the test waits until the pay config is
        // complete before reading the records.
        GameTestSupport.waitFor("pay config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BSAuthApiConifg.isCompletePayConfig;
            }
        });
        List<Map<String, String>> configs = server.received(NetPath.CONFIG);
        // The latest config request must carry this device's udid.
        assertEquals(CoreModel.udid, configs.get(configs.size() - 1).get("udid"));
        assertArrayEquals(new String[]{"0", "", "1"}, api.callGetSwitch(context));
        // a reply without a numeric agreement value keeps the agreement asked
        Utils.updateSwitchOfAgreement(context, 0);
        // The value is set to 0 first, so reading 1 afterwards proves that the empty reply reset
        // it.
        new ObraTixHelper(game).handleValOfSwitchAgreement("");
        assertEquals(1, Utils.getSwitchOfAgreement(context));
        // Cleared so that a non-empty list proves callGetCountry filled it.
        AreaDefault.mCountries.clear();
        api.callGetCountry(context);
        assertFalse(AreaDefault.mCountries.isEmpty());
        assertNotNull(api.callGetCaptcha(context));
        assertNotNull(server.captchaCode());

        // A collector event that cannot be sent waits in the cache file, which CollectApiTask replays.
        final String name = "cached-" + CoreModel.udid;
        // This is the live list, so only the refusing host is left for the send. The saved copy is
        // put back afterwards, or later tests would fail too.
        LinkedList<String> hosts = BSAuthApiConifg.sharedConfig().currentCollectNetList();
        List<String> saved = new ArrayList<>(hosts);
        hosts.clear();
        hosts.add(refusingHost());
        new CollectApi(context, "7").reg(1, name, 500003);
        GameTestSupport.waitFor("the cache", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return event(cached(), name) != null;
            }
        });
        hosts.clear();
        hosts.addAll(saved);
        // The cached event is replayed through load with the real hosts. The server must then
        // record event "reg" with uid "7", both taken from the original call.
        new CollectApi(context).load(context, event(cached(), name));
        GameTestSupport.waitFor("the collector", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> event = event(server.received(NetPath.COLLECT), name);
                return event != null && "reg".equals(event.get("event")) && "7".equals(event.get("uid"));
            }
        });
    }

    @Test
    public void phoneAccountAndUserCentre() throws Exception {
        String tel = GameTestSupport.newPhone();
        String uid = register(tel, "secret1");
        // Login also accepts the nickname "n" + tel and yields the registered uid.
        ObraTixAuth auth = api.callLogin(context, "n" + tel, "secret1", "", "");
        assertEquals(uid, auth.mMid);
        try {
            api.callLogin(context, tel, "wrong1", "", "");
            fail("a wrong password logs in");
        } catch (ObraTixExceptionCode e) {
            assertEquals(ObraTixExceptionCode.E_PASSWORD_ERROR, e.mCode);
        }
        // The refreshed key is the one used for every account call that follows.
        String token = api.callRefreshToken(context, auth.mAccessKey).mAccessKey;
        assertEquals("n" + tel, api.callGetMyInfo(context, "", token, "", "", 0, "", 2, null).mUName);
        api.notifyZone(context, uid, token, "1", "server 1", "r1", "role");

        assertEquals(tel, api.getUserInfor(context, token).tel);
        // A single SMS ticket is used for both the verify and the reset, each with the latest code
        // the server sent to tel.
        SmsData sms = api.sendSmsCode(context, 4, 1, tel);
        assertEquals(0, api.changePwdVerify(context, sms.smsTicket, server.smsCode(tel)).getCode());
        assertEquals(0, api.resetPwd(context, sms.smsTicket, server.smsCode(tel), "secret2").getCode());
        sms = api.sendSmsCode(context, 9, 1, tel);
        assertEquals(0, api.safeVerify(context, token, sms.smsTicket, server.smsCode(tel)).getCode());
        String tel2 = GameTestSupport.newPhone();
        sms = api.sendSmsCode(context, 3, 1, tel2);
        // A second number is bound to the account here, and the rest of the test works through it.
        assertEquals(0, api.sendSmsBind(context, token, sms.smsTicket, server.smsCode(tel2), "", "", "").getCode());

        api.callPhoneCaptcha(context, tel2, "1", "", "1");
        // Resetting by tel2 and logging in with it reaches the original account, as the final
        // assert checks.
        assertTrue(api.callResetPwd(context, tel2, "1", server.smsCode(tel2), "secret3"));
        token = api.callLogin(context, tel2, "secret3", "", "").mAccessKey;

        assertNotNull(api.callDestroyUser(context, token).getVoucher_no());
        try {
            // A deleted account is in its cool-off period. Its login error carries an access key
            // that callRevertUser accepts, after which login works again.
            api.callLogin(context, tel2, "secret3", "", "");
            fail("a deleted account logs in");
        } catch (ObraTixExceptionCode e) {
            assertEquals(ObraTixExceptionCode.E_CODE_USERO_IN_COOL_OFF_PERIOD, e.mCode);
            assertTrue(api.callRevertUser(context, e.getAccessKey()).isSuccess());
        }
        assertEquals(uid, api.callLogin(context, tel2, "secret3", "", "").mMid);
    }

    @Test
    public void touristThirdPartyAndActivation() throws Exception {
        ObraTixAuth tourist = api.callTouristLogin(context, "");
        String tel = GameTestSupport.newPhone();
        api.callPhoneCaptcha(context, tel, "1", "", "");
        // The tourist binds a phone with a password, and a password login by that phone then
        // yields the tourist's mid.
        assertTrue(api.callTouristBind(context, tel, "1", server.smsCode(tel), tourist.mAccessKey, "secret1"));
        assertEquals(tourist.mMid, api.callLogin(context, tel, "secret1", "", "").mMid);

        ObraTixAuth google = api.callGetMyInfo(context, "g" + tel, "", "code", "", 1, "", 2, null);
        // The second call passes the first one's mid and both keys, and gets back the same
        // account.
        ObraTixAuth renewed = api.callGetMyInfo(context, google.mMid, google.mAccessKey, "", google.third_accessKey,
                1, "", 2, null);
        assertEquals(google.mMid, renewed.mMid);

        // While an activation code is set, new accounts come back inactive until they are
        // activated with it. The finally block clears the code so later tests on the shared server
        // are unaffected.
        server.setActivationCode("A1");
        try {
            ObraTixAuth fresh = api.callGetMyInfo(context, "g2" + tel, "", "code", "", 1, "", 2, null);
            assertFalse(fresh.mActivate);
            assertTrue(api.callActivate(context, fresh.mAccessKey, "A1").mActivate);
        } finally {
            server.setActivationCode(null);
        }
    }

    @Test
    public void payOrder() throws Exception {
        String tel = GameTestSupport.newPhone();
        String uid = register(tel, "secret1");
        String token = api.callLogin(context, tel, "secret1", "", "").mAccessKey;
        String[] order = api.buildOrderForeign(context, uid, uid, token, "n" + tel, "role", "1", "1", "1", "1",
                "30", "300", "out-" + tel, "gems", "300 gems", "", "google");
        for (String field : order) {
            assertFalse(field.isEmpty());
        }
        String purchase = new JSONObject().put("obfuscatedProfileId", order[4]).put("productId", order[1])
                .put("purchaseToken", "token-" + tel).toString();
        assertTrue(api.pay(context, Arrays.asList(order[2], order[1], uid, "30", order[3], order[4]), purchase, "sig"));
        assertTrue(api.pay(context, new ArrayList<String>(), purchase, "sig"));
        assertTrue(api.uploadGooglePayInfo(context, order[2], uid, "30", "TWD"));
        assertFalse(api.buildOrderMyCard(context, uid, uid, token, "n" + tel, "role", "1", "1", "1", "1", "30",
                "300", "out2-" + tel, "gems", "300 gems", "", "TWD").getAuth_code().isEmpty());

        String tourist = api.callTouristLogin(context, "").mAccessKey;
        // A tourist's token cannot place an order and is refused with E_TOURIST_RECHARGE_CLOSED.
        try {
            api.buildOrderForeign(context, uid, uid, tourist, "", "role", "1", "1", "1", "1", "30", "300", "out3",
                    "gems", "", "", "google");
            fail("a tourist order");
        } catch (ObraTixExceptionCode e) {
            assertEquals(ObraTixExceptionCode.E_TOURIST_RECHARGE_CLOSED, e.mCode);
        }
    }

    @Test
    public void aRefusingHostIsPassedOverAndMovedLast() throws Exception {
        // The live login list. The refusing host goes first, login must still succeed, and the
        // host ends up last. It is then removed, so later tests never meet it.
        LinkedList<String> hosts = BSAuthApiConifg.sharedConfig().currentLoginNetList();
        String refusing = refusingHost();
        hosts.addFirst(refusing);
        assertNotNull(api.callTouristLogin(context, "").mAccessKey);
        assertEquals(refusing, hosts.getLast());
        hosts.remove(refusing);
    }

    private String register(String tel, String password) throws ObraTixExceptionCode {
        // A captcha request first makes the server issue an SMS code for tel, and registration
        // then uses it.
        api.callPhoneCaptcha(context, tel, "1", "", "");
        return api.callPhoneRegister(context, tel, "1", "n" + tel, server.smsCode(tel), password);
    }

    private static Map<String, String> event(List<Map<String, String>> events, String username) {
        // A null list, for example when the cache cannot be read, gives null. Otherwise the first
        // event whose username matches is returned.
        for (int i = 0; events != null && i < events.size(); i++) {
            if (username.equals(events.get(i).get("username"))) {
                return events.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> cached() {
        // The collector cache file is deserialized and cast to a list of parameter maps.
        return (List<Map<String, String>>) SerializeUtils.deSerialization(
                FileUtils.readFileData(context, "collectApi_params_cache"));
    }

    /**
     * A local address nothing listens on.
     */
    private static String refusingHost() throws IOException {
        // Port 0 lets the system pick a free port. The socket is closed on return, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
