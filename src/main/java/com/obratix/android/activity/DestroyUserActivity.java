/*
 * Collects an account deletion request. The user must type a keyword taken from resources, and
 * only then does a background task ask the server to delete the current account; the outcome is
 * handed back to a waiting caller. The session token comes from the tourist login if one is
 * active, otherwise from the regular user login. On a server code of 0 the local session is logged
 * out, and for a regular user its cached entry is also removed. Success and cancel both end in
 * finishing, which stores a JSON string in ObraTixHelper.resultMap under the caller's pid and
 * wakes threads waiting on that pid's lock object.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.TouristUserModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCacheModel;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * 
 * 注销申请
 *
 */
public class DestroyUserActivity extends Activity {

	private Bundle mBundle;// 输入参数
	private int callingpid;

	private EditText gsAccountDeleteKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BSGameSDKR.layout.obratix_activity_delete_user);
		gsAccountDeleteKey = (EditText) findViewById(BSGameSDKR.id.gs_account_delete_key);
		mBundle = getIntent().getExtras();
		// The launching intent must carry extras. A missing CallingPid reads as 0, and this pid is
		// the key into both ObraTixHelper maps.
		callingpid = Integer.valueOf(mBundle.getInt("CallingPid"));
	}

	public void back(View view) {
		onCancel();
	}

	@Override
	public void onBackPressed() {
		// The default back handling closes the screen, and onCancel then records the cancel result
		// for the waiting caller.
		super.onBackPressed();
		onCancel();
	}

	public void submit(View view) {
		// The typed text must equal the resource keyword exactly, with no trimming or case
		// folding, before any network call is made.
		if (!gsAccountDeleteKey.getText().toString()
				.equals(this.getResources().getString(BSGameSDKR.string.obratix_delete_role_keyword))) {
			ToastUtil.showCustomToast(DestroyUserActivity.this, getString(BSGameSDKR.string.obratix_please_input_revoke_apply));
			return;
		}
		// Login state is read once on the main thread; the background task and onPostExecute both
		// use these same snapshots.
		final TouristUserParceable mTourist = new TouristUserModel(DestroyUserActivity.this).getTouristUserinfo();
		final UserParcelable mUser = new UserModel(DestroyUserActivity.this).getUserinfo();
		final boolean resTourist = ObraTixLoader.utils.checkIsTouristLogined(mTourist);
		final boolean res = ObraTixLoader.utils.checkIsLogined(DestroyUserActivity.this);
		DialogUtil.showProgress(DestroyUserActivity.this, null, BSGameSDKR.string.obratix_loading, true, false);
		new AsyncTask<Void, String, DestroyUserEntity>() {
			@Override
			protected DestroyUserEntity doInBackground(Void... params) {
				DestroyUserEntity userEntity;
				try {
					// If neither login check passes, the request is sent with an empty token.
					String access_token = "";
					if (resTourist) {
						access_token = mTourist.access_token;
					}else if (res) {
						access_token = mUser.access_token;
					}
					userEntity = ObraTixLoader.authApi.callDestroyUser(DestroyUserActivity.this,
							access_token);
					LogUtils.d("userEntity",userEntity.toString());
					return userEntity;
				}catch (ObraTixExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
					int code = e.mCode;
					String message2 = e.getMessage();
					if (e.mCode != -1) {
						message2 = ObraTixExceptionCode.getErrorMessage(code);
					}
					LogUtils.d(message2);
					return new DestroyUserEntity(-1, message2);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String message2 = DestroyUserActivity.this.getResources().getString(BSGameSDKR.string.obratix_please_check_net);
				return new DestroyUserEntity(-1, message2);
			}

			protected void onPostExecute(DestroyUserEntity result) {
				DialogUtil.dismissDialog();
				if (result != null) {
					// Only code 0 counts as success. Any other code shows the server's message and
					// leaves the screen open for another try.
					if (result.getCode() == 0) {
						// 成功了
						if (resTourist) {
							ObraTixLoader.utils.loginoutTourist(DestroyUserActivity.this);
						}else if (res) {
							// The cache entry is removed before logging out, while mUser still
							// names the account.
							UserinfoCacheModel mUserinfoCacheModel = new UserinfoCacheModel(DestroyUserActivity.this);
							mUserinfoCacheModel.removeCacheWithUname(mUser.username, mUser);
							ObraTixLoader.utils.loginoutUser(DestroyUserActivity.this);
						}
						ToastUtil.showCustomToast(DestroyUserActivity.this, getString(BSGameSDKR.string.obratix_revoke_success));
						DestroyUserActivity.this.onSuccess(result.getVoucher_no());
					}else {
						ToastUtil.showCustomToast(DestroyUserActivity.this, result.getMessage());
					}
				}else {
					ToastUtil.showCustomToast(DestroyUserActivity.this, getString(BSGameSDKR.string.obratix_server_return_error));
				}
			}
		}.executeOnExecutor(ObraTixLoader.httpExecutorService);
	}

	private void onSuccess(String accountNo) {
		JSONObject mJson = new JSONObject();
		try {
			mJson.put("result", 1);
			mJson.put("voucher_no", accountNo);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		finishing(mJson);
	}

	private void onCancel() {
		JSONObject mJson = new JSONObject();
		try {
			mJson.put("result", -1);
			mJson.put("error_msg", this.getResources().getString(BSGameSDKR.string.obratix__destroy_user_cancel));
			// The cancel result always carries result -1 and error_code 7000, together with the
			// localized cancel text.
			mJson.put("error_code", 7000);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		finishing(mJson);
	}

	protected void finishing(JSONObject mJson) {
		// The result must be in resultMap before notifyAll, so that a woken waiter finds it when
		// it reads the map.
		if (mJson != null)
			ObraTixHelper.resultMap.put(callingpid, mJson.toString());
		Integer mInteger = ObraTixHelper.lockMap.get(callingpid);
		try {
			// Waiters are woken by synchronizing on the Integer stored for this pid. If no lock
			// was stored, synchronizing on null throws, the catch below swallows it, and the
			// activity still finishes.
			synchronized (mInteger) {
				mInteger.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
}
