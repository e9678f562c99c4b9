package com.obratix.android;

import static com.obratix.android.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.UserDAO;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.net.NetPath;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local jobs (isLogin, getUserInfo, logout) read the record a login saved through UserDAO;
 * notifyZone, createRole and trackEvent report the logged-in player's role and events.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {
    /**
     * The Robolectric application, which UserModel, UserDAO and the package manager shadow all
     * use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calls ObraTix.isLogin, runs the main looper until the listener answers, then reads the
     * "logined" flag; succeeded fails the test if an error came back instead.
     */
    private static boolean isLogin() {
        Result result = new Result();
        ObraTix.getInstance().isLogin(result);
        await(result);
        return succeeded(result).getBoolean("logined");
    }

    /**
     * Returns the Result as is, so a caller can assert on either the bundle or the error.
     */
    private static Result userInfo() {
        Result result = new Result();
        ObraTix.getInstance().getUserInfo(result);
        await(result);
        return result;
    }

    @Test
    public void loginIsReportedUntilItsTokenExpiresOrTheUserLogsOut() {
        initialize();
        assertEquals("2.4.0", ObraTix.getInstance().SdkVersion());
        String phone = newPhone();
        register(phone, "secret123");
        Result login = new Result();
        // Logs in through the real login screen; register and passwordLogin drive the screens as a
        // user would.
        passwordLogin(startLogin(login), phone, "secret123");
        await(login);
        Bundle account = succeeded(login);

        assertTrue(isLogin());
        Bundle info = succeeded(userInfo());
        assertEquals(account.getString("uid"), info.getString("uid"));
        assertEquals(phone, info.getString("username"));
        assertEquals(account.getString("access_token"), info.getString("access_token"));

        UserModel model = new UserModel(context);
        UserParcelable user = model.getUserinfo();
        long expires = user.expire_in;
        // Setting expire_in one unit below BSAuthApiConifg.getSystemTime makes the saved token
        // count as expired, and isLogin then answers false.
        user.expire_in = BSAuthApiConifg.getSystemTime() - 1;
        model.putUserinfo(user);
        assertFalse(isLogin());
        // Putting the original expiry back makes isLogin true again, so expiry alone caused the
        // false above.
        user.expire_in = expires;
        model.putUserinfo(user);
        assertTrue(isLogin());

        Result logout = new Result();
        ObraTix.getInstance().logout(logout);
        await(logout);
        assertNotNull(succeeded(logout).getString("tips"));
        assertFalse(isLogin());
        // Once logged out, getUserInfo fails with error code 3002 and returns no bundle.
        assertEquals(3002, userInfo().error.getErrorCode());
    }

    @Test
    public void zoneRoleAndEventsReachTheServerForTheLoggedInPlayer() throws Exception {
        // the game's manifest carries its AppsFlyer key; without one trackEvent sends nothing
        PackageInfo game = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A fresh Bundle replaces the metadata, so the dev key is the only entry.
        game.applicationInfo.metaData = new Bundle();
        game.applicationInfo.metaData.putString("appsflyer_dev_key", "test-dev-key");
        shadowOf(context.getPackageManager()).installPackage(game);
        initialize();
        String phone = newPhone();
        register(phone, "secret123");
        Result login = new Result();
        passwordLogin(startLogin(login), phone, "secret123");
        await(login);
        String uid = succeeded(login).getString("uid");

        List<Map<String, String>> zones = server.received(NetPath.NOTIFY_ZONE);
        // The server lives for the whole test JVM and earlier tests may have sent zones, so counts
        // are taken relative to this baseline.
        int before = zones.size();
        ObraTix.getInstance().notifyZone("s1", "Server 1", "r1", "Hero");
        waitFor("the zone", () -> server.received(NetPath.NOTIFY_ZONE).size() == before + 1);
        ObraTix.getInstance().createRole("Mage", "r2");
        waitFor("the new role", () -> server.received(NetPath.NOTIFY_ZONE).size() == before + 2);
        // Index before + 1 is the notice sent by createRole, after the one from notifyZone.
        Map<String, String> role = server.received(NetPath.NOTIFY_ZONE).get(before + 1);
        assertEquals(uid, role.get("uid"));
        assertEquals("test_app_key", role.get("app_id"));
        // createRole was given no server, yet its notice carries "s1" from the earlier notifyZone
        // call.
        assertEquals("s1", role.get("server_id"));
        assertEquals("r2", role.get("role_id"));
        assertEquals("Mage", role.get("role_name"));

        ObraTix.getInstance().trackEvent(context, "level_up", Collections.singletonMap("level", (Object) 2));
        waitFor("the event", () -> {
            for (Map<String, String> event : server.received(NetPath.COLLECT)) {
                if ("level_up".equals(event.get("name"))) {
                    // The values map arrives serialized as JSON, so {level=2} becomes {"level":2}.
                    return "{\"level\":2}".equals(event.get("values")) && uid.equals(event.get("uid"));
                }
            }
            return false;
        });
    }

    @Test
    public void cachedAccountKeepsItsPasswordForAnOfflineLogin() {
        // This test uses no server; it only works against the local cache store.
        UserDAO userDAO = UserDAO.getInstance().init(context);
        UserParcelable typed = new UserParcelable();
        typed.username = "bob";
        typed.password = "secret2";
        ObraTixAuth auth = new ObraTixAuth();
        auth.mMid = "3003";
        auth.mAccessKey = "key-3";
        // Saves the account under the name "bob" together with the typed password.
        userDAO.saveUserCacheWithUname(typed, auth);

        UserParcelable refreshed = new UserParcelable();
        refreshed.uid = "3003";
        refreshed.access_token = "key-4";
        // A second save carries uid 3003, the same as auth.mMid, and a new token. The test expects
        // it to update the "bob" entry, not to add another.
        userDAO.saveUserCacheWithUid(refreshed, auth);

        UserinfoCacheModel model = new UserinfoCacheModel(context);
        UserParcelable cached = model.getUserinfoCache().mUserinfoList.get("bob");
        // The password from the first save survives the second save, which had none.
        assertEquals("secret2", cached.password);
        assertEquals("key-4", cached.access_token);

        model.removeCacheWithUname("bob", cached);
        // Removing by name empties the cache, so the two saves left a single entry.
        assertTrue(model.getUserinfoCache().mUserinfoList.isEmpty());
    }
}
