package com.obratix.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obratix.android.api.BSAuthApiConifg;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The records a login leaves through UserDAO, read back by the checks ObraTix's local jobs make.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDAOTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Utils utils = new Utils();
    private final UserDAO userDAO = UserDAO.getInstance().init(context);

    private static ObraTixAuth auth(String uid, String accessKey, String expires) {
        ObraTixAuth auth = new ObraTixAuth();
        auth.mMid = uid;
        auth.mAccessKey = accessKey;
        auth.mExpires = expires;
        auth.mUName = "nick" + uid;
        auth.mActivate = true;
        return auth;
    }

    @Test
    public void accountLoginHoldsUntilLogoutOrExpiry() {
        long expires = BSAuthApiConifg.getSystemTime() + 3600000;
        userDAO.saveUserInfo(auth("1001", "key-1", String.valueOf(expires)), "alice", "secret1");
        assertTrue(utils.checkIsLogined(context));
        UserParcelable user = new UserModel(context).getUserinfo();
        assertEquals("1001", user.uid);
        assertEquals("alice", user.username);
        assertEquals("key-1", user.access_token);
        assertEquals(expires, utils.getUserParcelable(context).expire_in);

        utils.loginout(context);
        assertFalse(utils.checkIsLogined(context));
        user = new UserModel(context).getUserinfo();
        assertNull(user.access_token);
        assertEquals("alice", user.username);

        userDAO.saveUserInfo(auth("1001", "key-2", String.valueOf(BSAuthApiConifg.getSystemTime() - 1)), "alice", "secret1");
        assertFalse(utils.checkIsLogined(context));
    }

    @Test
    public void thirdPartyLoginWithoutExpiryCountsAsLoggedIn() {
        userDAO.clearAllUserinfo();
        userDAO.saveUserInfo(auth("2002", "key-g", null), 1);
        assertTrue(utils.checkIsLogined(context));
        assertEquals(1, new UserModel(context).getUserinfo().platform);
    }

    @Test
    public void cachedAccountKeepsItsPasswordForAnOfflineLogin() {
        UserParcelable typed = new UserParcelable();
        typed.username = "bob";
        typed.password = "secret2";
        userDAO.saveUserCacheWithUname(typed, auth("3003", "key-3", "1"));

        UserParcelable refreshed = new UserParcelable();
        refreshed.uid = "3003";
        refreshed.access_token = "key-4";
        userDAO.saveUserCacheWithUid(refreshed, auth("3003", "key-4", null));

        UserinfoCacheModel model = new UserinfoCacheModel(context);
        UserParcelable cached = model.getUserinfoCache().mUserinfoList.get("bob");
        assertEquals("secret2", cached.password);
        assertEquals("key-4", cached.access_token);

        model.removeCacheWithUname("bob", cached);
        assertTrue(model.getUserinfoCache().mUserinfoList.isEmpty());
    }
}
