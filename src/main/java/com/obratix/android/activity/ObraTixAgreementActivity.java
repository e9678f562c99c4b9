/*
 * Shows a fixed policy page in a WebView with a title bar, a loading indicator and a back button
 * that always closes the screen. onCreate builds the screen only when ObraTix.getInstance() is
 * non-null. onCreateContent binds the views, applies the same density-based WebView settings as
 * the Apple login screen, and loads the page. Every link the page follows is loaded in place, load
 * errors open a DialogUtil dialog, and orientation is set on each resume from
 * CoreModel.game_orientation.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.model.CoreModel;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;

/**
 * 
 * 用户协议
 *
 */
public class ObraTixAgreementActivity extends Activity {
	private static final String url = "https://policy.example/privacy/";
	private Context mContext;
	private ImageButton ib;
	private TextView tv;
	private WebView wv;
	private LinearLayout LinearLayoutLoad;
	private Animation load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ObraTix.getInstance() == null) {
			finish();
		} else {
			onCreateContent();
		}
	}

	private void onCreateContent() {
		this.setContentView(BSGameSDKR.layout.obratix_activity_agreement);
		mContext = this;
		wv = (WebView) findViewById(BSGameSDKR.id.obratix_agreement_webView);
		tv = (TextView)findViewById(BSGameSDKR.id.obratix_agreement_titler_title);
		ib = (ImageButton)findViewById(BSGameSDKR.id.obratix_id_buttonBack);
		LinearLayoutLoad = (LinearLayout)findViewById(BSGameSDKR.id.obratix_linearLayoutLoad);
		load = AnimationUtils.loadAnimation(mContext,BSGameSDKR.anim.obratix_loading);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initWebView();
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress spans 0 to 10000, so a page at 60 reports 6000.
				ObraTixAgreementActivity.this.setProgress(newProgress * 100);
				// Below 100 the loading panel shows and the animation restarts on each update. At
				// 100 the panel hides and the title bar takes the page title.
				if(newProgress == 100){
					LinearLayoutLoad.setVisibility(View.GONE);
					tv.setText(wv.getTitle());
				}else{
					LinearLayoutLoad.setVisibility(View.VISIBLE);
					wv.startAnimation(load);
				}
			}
		});
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
				String errorMessage_noerror = getResources().getString(BSGameSDKR.string.obratix_network_error);
				// No dialog is shown for a window that is closing.
				if (!isFinishing()) {
					DialogUtil.showDialog((Activity) mContext, errorMessage_noerror, description,
							BSGameSDKR.drawable.obratix_icon_info);
				}
			}
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps links inside this screen rather
				// than opening another app.
				view.loadUrl(url);
				return true;
			}
		});
		wv.loadUrl(url);
	}


	private void initScreenOrientation() {
		// A value of 2 requests landscape and 1 requests portrait; any other value leaves the
		// current orientation request unchanged.
		if (CoreModel.game_orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (CoreModel.game_orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		wv.getSettings().setJavaScriptEnabled(true);
		WebSettings setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadsImagesAutomatically(true);
		int mDensity = getResources().getDisplayMetrics().densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		// Low density maps to CLOSE and high density to FAR; medium and any other density stay
		// MEDIUM.
		switch (mDensity) {
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = ZoomDensity.FAR;
				break;
		}
		setting.setDefaultZoom(zoomDensity);
		
		int mTextZoom = 16;
		// Font size is 20 for low and medium density and 16 for everything else.
		switch (mDensity) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				mTextZoom = 20;
				break;
			default :
				break;
		}
		setting.setDefaultFontSize(mTextZoom);
		setting.setDomStorageEnabled(true);
		setting.setPluginState(PluginState.OFF);
		setting.setDefaultTextEncodingName("utf-8");
		wv.setLongClickable(true);
		wv.setScrollbarFadingEnabled(true);
		wv.setDrawingCacheEnabled(true);
		wv.requestFocus();
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);
	}


	@Override
	protected void onDestroy() {
		// Dismisses any DialogUtil dialog, such as one raised by onReceivedError, before the
		// activity is destroyed.
		DialogUtil.dismissDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on each resume so the game's orientation setting still holds after returning
		// to this screen.
		initScreenOrientation();
	}

}
