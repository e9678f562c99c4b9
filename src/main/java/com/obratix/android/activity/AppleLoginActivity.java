/*
 * Runs the Sign in with Apple web flow inside a WebView and returns its outcome to the caller
 * through setResult. onCreate builds the screen only when ObraTix.getInstance() is non-null.
 * onCreateContent then reads the client id and redirect URL from resources, fills them into the
 * authorize URL, wires the back button, progress and error handling, and loads the page. The
 * WebViewClient checks every navigation: a URL that starts with the configured redirect ends the
 * activity with the code and id_token as extras, and any other URL is loaded in the same view.
 * onResume asks for portrait each time the activity returns to the foreground.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.DialogUtil;
import com.obratix.android.utils.LogUtils;

/**
 * 
 * Apple 登录
 *
 */
public class AppleLoginActivity extends Activity {
	private String apple_login_client_id;
	private String apple_login_redirect_url;
	/**
	 * Format template with two %s slots, filled in order by the client id and then the redirect
	 * URL. After onCreateContent this field holds the finished URL, not the template.
	 */
	private String url = "https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=code id_token";
	private Context mContext;
	private ImageButton ib;
	private TextView tv;
	private WebView wv;
	private LinearLayout LinearLayoutLoad;
	private Animation load;
	private final String TAG = getClass().getSimpleName();
	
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
		// A resource id of 0 is treated as an entry the host app never defined, so creation stops
		// with an exception before any string lookup.
		if(BSGameSDKR.string.apple_login_client_id == 0 || BSGameSDKR.string.apple_login_redirect_url== 0){
			throw new IllegalArgumentException("apple_login_client_id or apple_login_redirect_url isn't configured");
		}
		apple_login_client_id = getString(BSGameSDKR.string.apple_login_client_id);
		apple_login_redirect_url = getString(BSGameSDKR.string.apple_login_redirect_url);
		// For client id A and redirect R the result begins
		// ...client_id=A&redirect_uri=R&response_type=..., and R is later matched as a prefix of
		// the callback URL.
		url = String.format(url, apple_login_client_id,apple_login_redirect_url);
		LogUtils.i(TAG, "apple_login_url:" + url);
		mContext = this;
		wv = (WebView) findViewById(BSGameSDKR.id.obratix_agreement_webView);
		tv = (TextView)findViewById(BSGameSDKR.id.obratix_agreement_titler_title);
		ib = (ImageButton)findViewById(BSGameSDKR.id.obratix_id_buttonBack);
		LinearLayoutLoad = (LinearLayout)findViewById(BSGameSDKR.id.obratix_linearLayoutLoad);
		load = AnimationUtils.loadAnimation(mContext,BSGameSDKR.anim.obratix_loading);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back through the page history first and closes the screen only when there
				// is nothing left to go back to.
				if(!wv.canGoBack()){
					finish();
				}else{
					wv.goBack();
				}
				
			}
		});
		initWebView();
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress runs from 0 to 10000, so a WebView value of 45 becomes 4500.
				AppleLoginActivity.this.setProgress(newProgress * 100);
				// The loading panel and animation stay up until the page reports 100, when the
				// title bar takes the page title.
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
                String errorMessage = getResources().getString(BSGameSDKR.string.obratix_network_error);
				// Skips the dialog once the activity is closing, because it could not be shown on
				// a window that is being torn down.
				if (!isFinishing()) {
					DialogUtil.showDialog((Activity) mContext, errorMessage, description,
							BSGameSDKR.drawable.obratix_icon_info);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the redirect prefix ends the flow; the Apple pages before it stay inside
				// this WebView.
				if (url != null && url.startsWith(apple_login_redirect_url)) {
					LogUtils.i(TAG, "apple_callback_url received");
					// Turns a fragment response into a query string so getQueryParameter can read
					// it: R#code=C&id_token=T becomes R?code=C&id_token=T, which yields code C and
					// id_token T.
					Uri responseUrl = Uri.parse(url.replace("#code=", "?code="));
					String idToken = responseUrl.getQueryParameter("id_token");
					String code = responseUrl.getQueryParameter("code");
					LogUtils.i(TAG, "id_token received:" + !TextUtils.isEmpty(idToken));
					LogUtils.i(TAG, "code received:" + !TextUtils.isEmpty(code));
					// Both extras are always set, possibly to null, so the caller can tell which
					// of the two values arrived.
					Intent i = new Intent();
					i.putExtra("code", code);
					i.putExtra("id_token", idToken);
					// The caller gets RESULT_CANCELED only when both values are empty; either
					// value alone is enough for RESULT_OK.
					if (TextUtils.isEmpty(idToken) && TextUtils.isEmpty(code)) {
						setResult(RESULT_CANCELED,i);
					} else {
						setResult(RESULT_OK,i);
					}
					finish();
					return true;
				}
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		wv.loadUrl(url);
	}


	/**
	 * Called from onResume, so portrait is requested again every time the activity resumes.
	 */
	private void initScreenOrientation() {
		setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {
		WebSettings setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadsImagesAutomatically(true);
		int mDensity = getResources().getDisplayMetrics().densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		// Low density maps to CLOSE and high density to FAR. Medium and every other density keep
		// MEDIUM, so a 480 dpi screen gets MEDIUM.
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
		// Low and medium density screens get a default font size of 20; all other densities keep
		// 16.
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
		// Closes the dialog that DialogUtil may still be showing, such as the network error
		// dialog, before the window goes away.
		DialogUtil.dismissDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initScreenOrientation();
	}

}
