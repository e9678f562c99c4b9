package com.obratix.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.obratix.android.activity.ForeignPayActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.LogUtils;

/**
 * Opens the pay screen and blocks, as ObraTixHelper.doReg does, until the screen posts its result
 * for the calling pid.
 */
public class PayHelper {

	private static final String INTENT = "intent";

	private Activity mContext;

	public PayHelper(Activity context) {
		mContext = context;
	}

	/**
	 * Returns the result string ForeignPayActivity (or TouristActivity on the upgrade detour) put
	 * in ObraTixHelper.resultMap; "" if none; "localInterruptedException" if interrupted. Must run
	 * on a worker thread.
	 */
	public String pay(String uid, String username, String role, String serverId, int total_fee,
			int game_money, String out_trade_no, String subject, String body,
			String extension_info, String currency) {
		int CallingPid = Binder.getCallingPid();
		Integer key = Integer.valueOf(CallingPid);
		if (!ObraTixHelper.lockMap.containsKey(key)) {
			ObraTixHelper.lockMap.put(key, key);
		}
		PayRequest request = new PayRequest();
		request.uid = uid;
		request.username = username;
		request.role = role;
		request.money = total_fee;
		request.game_money = game_money;
		request.out_trade_no = out_trade_no;
		request.item_name = subject;
		request.item_desc = body;
		request.extension_info = extension_info;
		request.currency = currency;
		request.version = CoreModel.app_ver;
		Bundle bundle = new Bundle();
		bundle.putString("appId", CoreModel.appId);
		bundle.putString("merchantId", CoreModel.merchantId);
		// The game's serverId argument, so the order is built for the server it names.
		bundle.putString("serverId", serverId);
		bundle.putString("key", CoreModel.key);
		bundle.putString("channel", CoreModel.channel);
		bundle.putString("appKey", CoreModel.appKey);
		bundle.putParcelable("request", request);
		try {
			synchronized (ObraTixHelper.lockMap.get(key)) {
				ObraTixHelper.startActivity(mContext, ForeignPayActivity.class, CallingPid, bundle);
				ObraTixHelper.lockMap.get(key).wait();
				ObraTixHelper.lockMap.remove(key);
			}
			Object obj = ObraTixHelper.resultMap.get(key);
			return obj == null ? "" : obj.toString();
		} catch (InterruptedException e) {
			LogUtils.printExceptionStackTrace(e);
		}
		return "localInterruptedException";
	}

	/**
	 * The server closed recharge to tourists: opens the tourist upgrade screen with the pay bundle,
	 * which keeps CallingPid, so the waiting pay call gets the upgrade screen's result.
	 */
	public static void intentTourist4Payment(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, TouristActivity.class);
		intent.putExtras(bundle);
		intent.putExtra(INTENT, "touristpay");
		activity.startActivity(intent);
	}

	/**
	 * After the tourist upgraded and logged in: reopens the pay screen with the same pay bundle.
	 */
	public static void intentPayment4Tourist(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, ForeignPayActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
