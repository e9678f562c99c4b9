/*
 * Serves as a shared FragmentActivity base that opens the agreement screen, ignores touches that
 * start outside its window, and loads images into ImageViews off the main thread. Both image
 * loaders follow the same AsyncTask pattern. doInBackground calls ObraTixLoader.authApi with
 * mContext, catches ObraTixExceptionCode and returns the bitmap or null. onPostExecute then
 * applies the result to the ImageView on the main thread.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.BitmapUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtil;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set at construction to this activity itself; the loaders pass it to authApi and ToastUtil.
	 */
	public Context mContext = this;
	public Animation anim_from_right, anim_to_left;

	public final String STATUS_RESET_PWD = "1";
	public final String STATUS_NO_RESET_PWD = "";

	public BaseActivity() {
	}

	public void showAgreement() {
		Intent mIntent = new Intent(mContext, ObraTixAgreementActivity.class);
		startActivity(mIntent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press that starts outside the window is swallowed. Returning true keeps
		// Activity.onTouchEvent from acting on it, for example by closing a window that finishes
		// on outside touches.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The slop widens the window edge. With slop 16 and a decor view 600 px wide, x = -20 or x
		// = 620 counts as outside, while x = -10 or x = 610 does not.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	public void doGetCaptcha(final ImageView view) {
		new AsyncTask<View, String, Bitmap>() {

			private ImageView mImageView;

			@Override
			protected Bitmap doInBackground(View... param) {
				// The view is captured here and read later in onPostExecute, which AsyncTask runs
				// after this method completes.
				mImageView = (ImageView) param[0];
				Bitmap mBitmap = null;
				try {
					mBitmap = ObraTixLoader.authApi.callGetCaptcha(mContext);
				} catch (ObraTixExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
					int code = e.mCode;
					String message = e.getMessage();
					// A code of -1 keeps the exception's own message; any other code is replaced
					// by the text mapped from that code.
					if (e.mCode != -1) {
						message = ObraTixExceptionCode.getErrorMessage(code);
					}
					// Sends the failure text to onProgressUpdate so the toast is shown on the main
					// thread; the method still returns null.
					publishProgress(getString(BSGameSDKR.string.obratix_load_failed) + message);
				}
				return mBitmap;
			}

			@Override
			protected void onProgressUpdate(String... param) {
				if (param == null)
					return;
				ToastUtil.showCustomToastLong(mContext, param[0]);
			}

			protected void onPostExecute(Bitmap param) {
				BitmapUtils.setImageBitmap(mImageView, param);
			}
		}.execute(view);
	}

	protected void doGetImage4Url(final ImageView view, final String url, final int defaultImage) {
		new AsyncTask<View, String, Bitmap>() {

			private ImageView mImageView;

			@Override
			protected Bitmap doInBackground(View... param) {
				mImageView = (ImageView) param[0];
				Bitmap mBitmap = null;
				try {
					mBitmap = ObraTixLoader.authApi.callGetBitMap4Url(mContext, url);
				} catch (ObraTixExceptionCode e) {
					int code = e.mCode;
					String message = e.getMessage();
					if (e.mCode != -1) {
						message = ObraTixExceptionCode.getErrorMessage(code);
					}
					LogUtils.printExceptionStackTrace(e);
				}
				return mBitmap;
			}

			@Override
			protected void onProgressUpdate(String... param) {
				if (param == null)
					return;
				ToastUtil.showCustomToastLong(mContext, param[0]);
			}

			@Override
			protected void onPostExecute(Bitmap param) {
				// A failed download falls back to defaultImage, and a defaultImage of 0 leaves the
				// view unchanged.
				if (param != null) {
					BitmapUtils.setImageBitmap(mImageView, param);
				} else {
					if (defaultImage != 0) {
						mImageView.setImageResource(defaultImage);
					}
				}
			}
		}.execute(view);

	}
}
