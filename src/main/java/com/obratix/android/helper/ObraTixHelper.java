/*
 * Connects SDK entry points to the account screens and to locally stored session state. The
 * blocking flows (register, notice, destroy user and game exit) take the Binder calling pid as a
 * key in the static lockMap. Each one starts an activity whose extras carry the app settings from
 * CoreModel, waits on that pid's lock object, and then returns whatever resultMap holds for the
 * pid. Logout, check and user-info build JSON strings straight away from the stored login state.
 * Config, pay config and switch data are fetched on an AsyncTask or a plain thread, and config
 * failures are reported through CollectApi. The mIsRunning flag makes a guarded call on an
 * instance return early while another guarded call on it is still in progress. The single Bundle
 * field is reused, so it carries extras from earlier launches.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.activity.DestroyUserActivity;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PointActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.ResetPwSwitchModel;
import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class ObraTixHelper {

	private static final String CALLINGPID = "CallingPid";
	private static final String LOGINED = "logined";
	private static final String INTENT = "intent";
	private static final String SERVERID = "serverId";
	private static final String KEY = "key";
	private static final String CHANNEL = "channel";
	private static final String APPKEY = "appKey";
	private static final String APPID = "appId";
	private static final String MERCHANTID = "merchantId";
	private static final String RESULT = "result";

	/**
	 * Returned in place of a result by the guarded methods when mIsRunning is already set.
	 */
	private static final String IS_RUNNING = "is runing";

	/**
	 * Keyed by calling pid. The value is the same Integer object as the key, and the blocking
	 * flows synchronize, wait and expect a notify on that object.
	 */
	public static final HashMap<Integer, Integer> lockMap = new HashMap<Integer, Integer>();
	/**
	 * Filled by the screens that finish a blocking flow, keyed by pid. This class only reads it
	 * and never removes entries, so a value can still be present from an earlier flow for the same
	 * pid.
	 */
	public static final HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
	/**
	 * Set on entry to each guarded method and cleared on every return path, including the
	 * exception paths.
	 */
	private boolean mIsRunning = false;
	/**
	 * Created lazily and then shared by all launches from this instance. Keys put by one call,
	 * such as isSwitchUser, username or password, stay in it and travel with later intents unless
	 * a later call overwrites them.
	 */
	private Bundle bundle = null;
	private Activity mContext;
	private CollectApi collectApi;

	public ObraTixHelper(Activity context) {
		mContext = context;
		// Used only by the background config fetches, to report their failures.
		collectApi=new CollectApi(mContext,"");
	}

	/**
	 * Fetches the config on an AsyncTask and returns at once without a result. On an
	 * ObraTixExceptionCode, the failure is reported as (1, 0, code, mapped message). HTTP and IO
	 * failures are reported as (1, 0, 1000, exception message).
	 */
	public void doGetConfig() {
		@SuppressWarnings("unchecked")
		AsyncTask<String, String, String> c = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					ObraTixLoader.authApi.callGetConfig(mContext);
				} catch (ObraTixExceptionCode e) {
					collectApi.config(1, 0, e.mCode,ObraTixExceptionCode.getErrorMessage(e.mCode));
					LogUtils.printExceptionStackTrace(e);
				} catch (HttpException e) {
					collectApi.config(1, 0, 1000,e.getMessage());
					LogUtils.printExceptionStackTrace(e);
				} catch (IOException e) {
					collectApi.config(1, 0, 1000,e.getMessage());
					LogUtils.printExceptionStackTrace(e);
				}
				return null;
			}

		}.execute(new String[]{""});
	}	

	/**
	 * The default state "0" with an empty url is saved before the fetch starts, so readers see a
	 * value even while the thread is running or if it fails.
	 */
	public void doGetSwitchInfo() {
    	ResetPwSwitchPreference mResetPwSwitchPreference = new ResetPwSwitchPreference(this.mContext);
    	
    	if (mResetPwSwitchPreference.get() == null) {
    		ResetPwSwitchModel model = new ResetPwSwitchModel("0", "");
        	mResetPwSwitchPreference.save(model);
    	}
    	
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The array is read positionally: element 0 is the state, element 1 the url,
					// element 2 the agreement value.
					String[] arr = ObraTixLoader.authApi
							.callGetSwitch(mContext);
					
					if (arr != null) {
						ResetPwSwitchModel model = new ResetPwSwitchModel();
						model.state = arr[0];
						model.url = arr[1];
						// This runs before the state check, so the agreement value is applied even
						// when the switch model itself is not saved.
						handleValOfSwitchAgreement(arr[2]);
						
						ResetPwSwitchPreference preference = new ResetPwSwitchPreference(mContext);
						// A fetched model is saved only for state "0", or for state "1" with a
						// non-empty url. For example, ["1", "", "0"] leaves the stored switch
						// unchanged, and so does any other state.
						if (model.state.equals("0")) {
							preference.save(model);
						} else if (model.state.equals("1") && !TextUtils.isEmpty(model.url)) {
							preference.save(model);
						}
					}
					
				} catch (ObraTixExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}).start();
	}
	
	/**
	 * A null or non-numeric protocol is taken as -1. If storing the given value fails, as it does
	 * for -1, 1 is stored instead.
	 */
	public void handleValOfSwitchAgreement(String protocol) {
    	int isAgree = -1;
    	try {
    		isAgree = Integer.valueOf(protocol);
    	} catch (NumberFormatException e) {
    		LogUtils.printExceptionStackTrace(e);
    	}
		if (!Utils.updateSwitchOfAgreement(mContext, isAgree)) {
			Utils.updateSwitchOfAgreement(mContext, 1);
		}
    }

	/**
	 * Blocks until the registration screen notifies this pid's lock. It returns the stored
	 * result's toString(), "" when no result was stored, or "localInterruptedException" if the
	 * wait is interrupted.
	 */
	public String doReg() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		// Inside a binder transaction this is the remote caller's pid; otherwise it is this
		// process's own pid.
		int CallingPid = Binder.getCallingPid();
		Integer key = Integer.valueOf(CallingPid);
		// An existing entry is kept, so any thread already waiting for this pid and this call use
		// the same monitor object.
		if (!lockMap.containsKey(key)) {
			lockMap.put(key, key);
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			// The settings are copied from CoreModel's static fields at call time, so they must be
			// set before this runs.
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, key.intValue());
			bundle.putString(INTENT, "register");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		try {
			// The finishing side must put the result into resultMap and then notify on
			// lockMap.get(pid). The screen is started while the lock is held, so its notify cannot
			// come before the wait. Waiting on the main thread would block the activity just
			// started, so callers need a worker thread.
			synchronized (lockMap.get(key)) {
				startActivity(mContext, Login_RegActivity.class, CallingPid, bundle);
				lockMap.get(key).wait();
				// The entry is removed once the wait ends, so the next flow for this pid gets a
				// fresh lock object.
				lockMap.remove(key);
			}
			// Read after the monitor is released. A pid with no entry yields "".
			Object obj = resultMap.get(key);
			if (obj == null) {
				mIsRunning = false;
				return "";
			}
			mIsRunning = false;
			return obj.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			mIsRunning = false;
		}
		mIsRunning = false;
		return "localInterruptedException";
	}

	/**
	 * Same blocking pattern as doReg, but it opens NoticeActivity with intent "notice" rather than
	 * the login screen.
	 */
	public String doLogin() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		int CallingPid = Binder.getCallingPid();
		Integer key = Integer.valueOf(CallingPid);
		if (!lockMap.containsKey(key)) {
			lockMap.put(key, key);
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, key.intValue());
			bundle.putString(INTENT, "notice");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		try {
			synchronized (lockMap.get(key)) {
				startActivity(mContext, NoticeActivity.class, CallingPid, bundle);
				lockMap.get(key).wait();
				lockMap.remove(key);
			}
			Object obj = resultMap.get(key);
			if (obj == null) {
				mIsRunning = false;
				return "";
			}
			mIsRunning = false;
			return obj.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			mIsRunning = false;
		}
		mIsRunning = false;
		return "localInterruptedException";
	}

	/**
	 * When neither a tourist nor a regular account is logged in, it returns a JSON error with code
	 * 7002 and no screen is started. Otherwise it runs the same blocking pattern as doReg on
	 * DestroyUserActivity.
	 */
	public String destroyUser() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		TouristUserModel touristUserModel = new TouristUserModel(mContext);
		TouristUserParceable touristuser = touristUserModel.getTouristUserinfo();
		// The tourist check takes the stored tourist record, while the regular check reads through
		// the context.
		boolean resTourist = ObraTixLoader.utils
				.checkIsTouristLogined(touristuser);
		boolean res = ObraTixLoader.utils.checkIsLogined(mContext);
		if (!resTourist && !res) {
			LogUtils.d("ObraTixHelper", "is not login");
			JSONObject obj = new JSONObject();
			try {
				obj.put(RESULT, -1);
				obj.put("error_msg", "user is not login");
				obj.put("error_code", 7002);
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
			mIsRunning = false;
			return obj.toString();
		}
		LogUtils.d("ObraTixHelper", "is login");
		int CallingPid = Binder.getCallingPid();
		Integer key = Integer.valueOf(CallingPid);
		if (!lockMap.containsKey(key)) {
			lockMap.put(key, key);
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, key.intValue());
			bundle.putString(INTENT, "destroyUser");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		try {
			synchronized (lockMap.get(key)) {
				startActivity(mContext, DestroyUserActivity.class, CallingPid, bundle);
				lockMap.get(key).wait();
				lockMap.remove(key);
			}
			Object obj = resultMap.get(key);
			if (obj == null) {
				mIsRunning = false;
				return "";
			}
			mIsRunning = false;
			return obj.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			mIsRunning = false;
		}
		mIsRunning = false;
		return "localInterruptedException";
	}

	/**
	 * Clears both the regular and the tourist session and resets CoreModel.role. On success it
	 * returns result as the string "1" with a localized tip. Any exception gives result -1 as a
	 * number with error code 3003. If even that JSON cannot be built, the exception message is
	 * returned instead.
	 */
	public String doLogout() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		try {
			JSONObject obj = new JSONObject();
			// Both sessions are cleared in sequence. If the first call throws, the tourist session
			// is not cleared and the failure JSON is returned.
			ObraTixLoader.utils.loginoutUser(mContext);
			ObraTixLoader.utils.loginoutTourist(mContext);
			obj.put(RESULT, "1");
			obj.put("tips", mContext.getResources().getString(
					BSGameSDKR.string.obratix_logout_success));
			CoreModel.role = "";
			LogUtils.e("tag", "logout=" + CoreModel.role);
			String result = obj.toString();
			mIsRunning = false;
			return result;
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put(RESULT, -1);
			obj.put("error_msg", mContext.getResources().getString(
					BSGameSDKR.string.obratix_logout_failed));
			obj.put("error_code", 3003);
			String result = obj.toString();
			mIsRunning = false;
			return result;
		} catch (Exception e) {
			mIsRunning = false;
			return e.getMessage();
		}
	}

	/**
	 * The result is always 1. logined is "true" when either a regular or a tourist session is
	 * found, otherwise "false". An exception during the check is also reported as logined "false"
	 * rather than as an error.
	 */
	public String doCheck() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		try {
			JSONObject res = new JSONObject();
			boolean resLogin = ObraTixLoader.utils
					.checkIsLogined(mContext);
			boolean resTourist = ObraTixLoader.utils
					.checkIsTouristLogined(mContext);
			LogUtils.d("resTourist", resTourist + "");

			if (resLogin) {
				res.put(RESULT, 1);
				res.put(LOGINED, String.valueOf(resLogin));
			} else if (resTourist) {
				res.put(RESULT, 1);
				res.put(LOGINED, String.valueOf(resTourist));
			} else {
				res.put(RESULT, 1);
				res.put(LOGINED, "false");
			}
			String result = res.toString();
			mIsRunning = false;
			return result;
		} catch (Exception e) {
			try {
				JSONObject obj = new JSONObject();
				obj.put(RESULT, 1);
				obj.put(LOGINED, "false");
				String result = obj.toString();
				mIsRunning = false;
				return result;
			} catch (Exception e1) {
				mIsRunning = false;
				return e1.getMessage();
			}
		}
	}

	/**
	 * Returns the session's fields as JSON, or error code 3002 when no session is found or
	 * anything throws.
	 */
	public String getUserInfo() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		String result = "";
		TouristUserModel touristUserModel = new TouristUserModel(mContext);
		try {
			TouristUserParceable touristUser = touristUserModel
					.getTouristUserinfo();
			boolean resTourist = ObraTixLoader.utils
					.checkIsTouristLogined(touristUser);
			boolean res=ObraTixLoader.utils.checkIsLogined(mContext);			
			// The tourist session is checked first, so when both sessions are present the
			// tourist's data is returned.
			if (resTourist) {
				JSONObject obj = new JSONObject();
				obj.put(RESULT, "1");
				obj.put("uid", touristUser.uid);
				// Tourists supply nickname as "username", and for both kinds expire_in is
				// published as "expire_times".
				obj.put("username", touristUser.nickname);
				obj.put("access_token", touristUser.access_token);
				obj.put("avatar", touristUser.avatar);
				obj.put("s_avatar", touristUser.s_avatar);
				obj.put("expire_times", touristUser.expire_in);
				obj.put("refresh_token", touristUser.refresh_token);
				obj.put("last_login_time", touristUser.last_login_time);
				result = obj.toString();
				mIsRunning = false;
				return result;
			} else if(res){
				UserModel UserModel = new UserModel(mContext);
				UserParcelable user = UserModel.getUserinfo();
				JSONObject obj = new JSONObject();
				obj.put(RESULT, "1");
				obj.put("uid", user.uid);
				obj.put("username", user.username);
				obj.put("access_token", user.access_token);
				obj.put("avatar", user.avatar);
				obj.put("s_avatar", user.s_avatar);
				obj.put("expire_times", user.expire_in);
				obj.put("refresh_token", user.refresh_token);
				obj.put("last_login_time", user.last_login_time);
				result = obj.toString();
				mIsRunning = false;
				return result;
			} else {
				JSONObject obj = new JSONObject();
				obj.put(RESULT, -1);
				obj.put(
						"error_msg",
						mContext.getResources().getString(
								BSGameSDKR.string.obratix_user_not_login_or_login_timeout));
				obj.put("error_code", 3002);
				result = obj.toString();
				mIsRunning = false;
				return result;
			}
		} catch (Exception e) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(RESULT, -1);
				obj.put(
						"error_msg",
						mContext.getResources().getString(
								BSGameSDKR.string.obratix_user_not_login_or_login_timeout));
				obj.put("error_code", 3002);
				result = obj.toString();
				mIsRunning = false;
				return result;
			} catch (Exception e1) {
				mIsRunning = false;
				return e1.getMessage();
			}
		}
	}

	/**
	 * Only the pid and the intent are put here, so ExitActivity also receives any settings left in
	 * the shared bundle by earlier calls.
	 */
	public String doGameout() {
		if (mIsRunning)
			return IS_RUNNING;
		mIsRunning = true;
		int CallingPid = Binder.getCallingPid();
		Integer key = Integer.valueOf(CallingPid);
		if (!lockMap.containsKey(key)) {
			lockMap.put(key, key);
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putInt(CALLINGPID, key.intValue());
			bundle.putString(INTENT, "gameout");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		try {
			synchronized (lockMap.get(key)) {
				startActivity(mContext, ExitActivity.class, CallingPid, bundle);
				lockMap.get(key).wait();
				lockMap.remove(key);
			}
			Object obj = resultMap.get(key);
			if (obj == null) {
				mIsRunning = false;
				return "";
			}
			mIsRunning = false;
			return obj.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
			mIsRunning = false;
		}
		mIsRunning = false;
		return "localInterruptedException";
	}

	/**
	 * Static and independent of the instance bundle. A null bundle is replaced by a new one, and
	 * CallingPid is always overwritten with the argument. The callers here pass the Activity
	 * mContext, so no new-task flag is needed.
	 */
	public static void startActivity(Context context, Class<?> cls,
			int CallingPid, Bundle bundle) {
		Intent it = new Intent(context, cls);
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt(CALLINGPID, CallingPid);
		it.putExtras(bundle);
		context.startActivity(it);
	}

	/**
	 * Starts the login/register screen with intent "login" without blocking, without taking a lock
	 * and without checking mIsRunning. The pid passed in is forwarded so the screen can report to
	 * a flow waiting for it.
	 */
	public void intentLogReg4Notice(int CallingPid) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			// Channel is stored with putSerializable here, unlike the putString used by the later
			// intent builders.
			bundle.putSerializable(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "login");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, Login_RegActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Opens the tourist screen with intent "tourist", forwarding the caller's pid in the same way.
	 */
	public void intentTourist4LogReg(int CallingPid) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putSerializable(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "tourist");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, TouristActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Same extras and target as intentLogReg4Notice, but the channel is stored with putString.
	 */
	public void intentLogReg4Tourist(int CallingPid) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "login");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, Login_RegActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Opens the login/register screen with intent "tourist_bind" and passes the bound username and
	 * password along.
	 */
	public void intentLogReg4BindSuccess(int CallingPid, final String username,
			final String password) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "tourist_bind");
			// These credentials stay in the shared bundle afterwards and are included in every
			// later launch from this instance.
			bundle.putString("username", username);
			bundle.putString("password", password);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, Login_RegActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Opens WelcomeActivity with intent "welcome" and the forwarded pid.
	 */
	public void intentWelcome4LogReg(int CallingPid) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "welcome");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, WelcomeActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Opens the login/register screen with intent "login" and adds the isSwitchUser flag, which
	 * remains in the shared bundle for later launches.
	 */
	public void intentLogReg4Welcome(int CallingPid, boolean isSwitchUser) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "login");
			bundle.putBoolean("isSwitchUser", isSwitchUser);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, Login_RegActivity.class);		
		
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Opens PointActivity with intent "point" and the forwarded pid.
	 */
	public void intentPoint4LogReg(int CallingPid) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		try {
			bundle.putString(APPID, CoreModel.appId);
			bundle.putString(CHANNEL, CoreModel.channel);
			bundle.putString(SERVERID, CoreModel.serverId);
			bundle.putString(MERCHANTID, CoreModel.merchantId);
			bundle.putString(KEY, CoreModel.key);
			bundle.putString(APPKEY, CoreModel.appKey);
			bundle.putInt(CALLINGPID, CallingPid);
			bundle.putString(INTENT, "point");
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		Intent intent = new Intent(mContext, PointActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Same as doGetConfig but calls callGetPayConfig, and reports failures with 1 as the second
	 * argument instead of 0, which tells the two fetches apart.
	 */
	public void doGetPayConfig() {
		@SuppressWarnings("unchecked")
		AsyncTask<String, String, String> c = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					ObraTixLoader.authApi.callGetPayConfig(mContext);
				} catch (ObraTixExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
					collectApi.config(1, 1, e.mCode,ObraTixExceptionCode.getErrorMessage(e.mCode));
				} catch (HttpException e) {
					LogUtils.printExceptionStackTrace(e);
					collectApi.config(1, 1, 1000,e.getMessage());
				} catch (IOException e) {
					LogUtils.printExceptionStackTrace(e);
					collectApi.config(1, 1, 1000,e.getMessage());
				}
				return null;
			}

		}.execute(new String[]{""});
	}
}
