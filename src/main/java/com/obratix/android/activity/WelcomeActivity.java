/*
 * Welcome screen shown after login. It copies the app and merchant settings from the intent extras
 * into CoreModel's static fields, then shows the user's name and avatar. FinishThread waits three
 * seconds and then calls onBackPressed. If the user is logged in, onBackPressed builds a JSON
 * login result, and finishing stores it in ObraTixHelper.resultMap under callingpid and wakes
 * whoever waits on that pid's lock. Tapping the change-account link logs out, reopens the login
 * flow and marks the screen as returned, so the timer then delivers nothing.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.ObraTixLoader;
import com.obratix.android.helper.ObraTixHelper;
import com.obratix.android.model.CoreModel;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

/**
 * 欢迎界面
 *
 */
@SuppressWarnings("ALL")
public class WelcomeActivity extends BaseActivity {
	private Context mContext = this;
	private TextView mChange;
	
	private TextView mWelcomeName ;
	private ImageView mWelcomeAvatar ;
	private Bundle mBundle;
	private UserModel mUserModel;
	private UserParcelable mUser;
	/**
	 * Set once a result has been delivered or the account was switched, so any later onBackPressed
	 * does nothing.
	 */
	private boolean isReturn = false;
	/**
	 * Key into both ObraTixHelper.resultMap and lockMap; stays 0 if the extras lack it or the
	 * intent is not "welcome".
	 */
	private int callingpid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		* 避免某些场景导致BSGameSdkManager被回收
		* */
		if(ObraTix.getInstance() == null){
			finish();
			return;
		}
		setContentView(BSGameSDKR.layout.obratix_activity_welcome);
		
		// Pins the window to the top of the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
		
		//实例化工具类
		mUserModel = new UserModel(mContext);
		Intent intent = getIntent();
		//接收intent传递的内容
		mBundle = intent.getExtras();
		
		//切换账号
		mChange = findViewById(BSGameSDKR.id.obratix_id_welcome_change);
		//昵称
		mWelcomeName = findViewById(BSGameSDKR.id.obratix_id_welcome_name);
		//头像
		mWelcomeAvatar = findViewById(BSGameSDKR.id.obratix_id_welcome_avatar);
		//配置appId,appKey，channel
		if (mBundle != null)
		{
			// Config and user display are loaded only for the "welcome" intent; the change-account
			// listener below is attached for any non-null bundle.
			if (mBundle.getString("intent").equals("welcome")){
				try {
					CoreModel.appId = mBundle.getString("appId");
					CoreModel.channel = mBundle.getString("channel");
					CoreModel.serverId = mBundle.getString("serverId");
					CoreModel.merchantId = mBundle.getString("merchantId");
					CoreModel.key = mBundle.getString("key");
					CoreModel.appKey = mBundle.getString("appKey");
					// Bundle.getInt returns 0 when the key is absent.
					callingpid = Integer.valueOf(mBundle.getInt("CallingPid"));
				} catch (Exception e1) {
					LogUtils.printExceptionStackTrace(e1);
				}
				
				//设置昵称
				UserParcelable user = mUserModel.getUserinfo();
				// Name falls back from nickname to username to uid, e.g. an empty nickname with
				// username "abc" shows "abc".
				String login_info = user.nickname;
				if (!TextUtils.isEmpty(login_info)) {
					mWelcomeName.setText(login_info);
				} else {
					login_info = user.username;
					if (!TextUtils.isEmpty(login_info)) {
						mWelcomeName.setText(login_info);
					} else {
						login_info = user.uid + "";
						mWelcomeName.setText(login_info);
					}
				}

				//设置头像
				mUser = mUserModel.getUserinfo();
				
				doGetImage4Url(mWelcomeAvatar, mUser.avatar,BSGameSDKR.drawable.obratix_default_head);
			}
			mChange.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					//注销当前账号并重新打开登录界面
					ObraTixLoader.utils.loginout(mContext);
					// callingpid is passed on to the login flow; isReturn is set so this screen
					// never writes a result for that pid.
					ObraTixHelper mObraTixHelper = new ObraTixHelper((Activity) mContext);
					mObraTixHelper.intentLogReg4Welcome(callingpid,true);
					isReturn = true;
					finish();
				}
			});
		}
		

		// After 3000 ms the thread calls onBackPressed, which delivers the result if the user is
		// still logged in.
		FinishThread mFinishThread = new FinishThread(this);
		mFinishThread.start();

	}
	
	static class FinishThread extends Thread {

		private Activity mActivity;

		public FinishThread(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			try {
				sleep(3000);
				if (mActivity != null) {
					mActivity.onBackPressed();
				}
			} catch (InterruptedException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}

	}

	/*
	*@des 定义结果写入操作
	*/
	protected void finishing(JSONObject jsonObject){
		// A null result still notifies the waiter; only the map write is skipped.
		if(jsonObject != null){
			//将结果写入结果Map
			ObraTixHelper.resultMap.put(callingpid,jsonObject.toString());
		}
		//获取互斥变量
		Integer muter = ObraTixHelper.lockMap.get(callingpid);
		try {
			synchronized(muter){
				//通知登录接口获取结果
				muter.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		isReturn = true;
		finish();
	}
	
	@Override
	public void onBackPressed() {
		//判断是否已返回结果
		if(isReturn == false){
			// onBackPressed never calls super, so the back key alone does not close this screen;
			// it closes only through finishing.
			boolean booleanIsSuccess  = ObraTixLoader.utils.checkIsLogined(mContext);
			JSONObject object = new JSONObject();
			if(booleanIsSuccess==true){

				mUser = mUserModel.getUserinfo();
				// With uid 42 and no nickname or username, uid, nickname and username all become
				// "42".
				String uid = mUser.uid + "";
				String nick = uid;
				if(!TextUtils.isEmpty(mUser.nickname)){
					nick = mUser.nickname;
				}
				String username = nick;
				if(!TextUtils.isEmpty(mUser.username)){
					username = mUser.username;
				}
				try {
					object.put("result","1");
					object.put("uid",uid);
					object.put("username",username);
					object.put("nickname",nick);
					object.put("access_token",mUser.access_token);
					object.put("expire_times",mUser.expire_in);
					String refresh_token = "";
					// Platform 0 sends refresh_token; any other platform sends third_accessKey in
					// the same field.
					if(mUser.platform == 0){
						refresh_token = mUser.refresh_token;
					}else{
						refresh_token = mUser.third_accessKey;
					}
					object.put("refresh_token",refresh_token);
					// Runs only if every put succeeded; a JSON error is logged and isReturn stays
					// false.
					finishing(object);
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}
	}

}
