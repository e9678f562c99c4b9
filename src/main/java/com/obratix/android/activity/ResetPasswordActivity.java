/*
 * Shows a password-reset web page in a WebView, loading the URL kept in ResetPwSwitchPreference.
 * onCreate sets up the views, then initWebView installs settings and the progress and error
 * clients, and only then loads the URL, so the first load already reports progress and errors. A
 * loading layout stays visible until progress reaches 100. A failed load opens a cancel/retry
 * dialog. On API 17 and later the page can call a bridge named "FgoGameSdk" to close the screen or
 * show a message dialog.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obratix.android.ObraTix;
import com.obratix.android.model.ResetPwSwitchPreference;
import com.obratix.android.utils.BSGameSDKR;
import com.obratix.android.utils.LogUtils;

/**
 * 重置密码的webview界面
 *
 */
public class ResetPasswordActivity extends Activity {

    /**
     * Overlay shown while the page is loading; the Chrome client hides it only at progress 100.
     */
    private LinearLayout layoutLoading;
    private WebView wv;
    private ImageButton back;
    private static final String TAG = "ResetPasswordActivity";

    /**
     * Finishing and returning early when the SDK singleton is gone means none of the view setup
     * below runs in that case.
     */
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

        // Must come before the findViewById calls, which would otherwise return null.
        setContentView(BSGameSDKR.layout.obratix_activity_reset_pw);

        layoutLoading = findViewById(BSGameSDKR.id.obratix_linearLayoutLoad);
        wv = findViewById(BSGameSDKR.id.obratix_reset_pw_wv);
        back = findViewById(BSGameSDKR.id.obratix_id_buttonBack);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Settings and clients are installed before loadUrl so the first request already uses
        // them.
        initWebView();

        ResetPwSwitchPreference preference = new ResetPwSwitchPreference(this);
        String url = preference.getUrl();
        LogUtils.e(TAG,url);
        // With no stored URL nothing is loaded and the WebView stays empty.
        if(url!=null)
            wv.loadUrl(url);
    }

    /**
     * @des 弹出自定义Dialog
     */
    private void showCustomDialog(){
        // Custom cancel/retry dialog opened by the WebViewClient on a load error; each error opens
        // a new dialog.
        View view = View.inflate(this, BSGameSDKR.layout.obratix_dialog_layout, null);
        Button cancel = view.findViewById(BSGameSDKR.id.obratix_custom_dialog_cancel);
        Button retry = view.findViewById(BSGameSDKR.id.obratix_custom_dialog_retry);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, BSGameSDKR.style.obratix_custom_style)
                .create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            // The custom view is set after show(), because AlertDialog installs its own content
            // when it is first shown and would replace a view set earlier.
            window.setContentView(view);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Retry dismisses the dialog and reloads the current page; if the reload fails
                // again, onReceivedError opens another dialog.
                wv.reload();
            }
        });
    }

    private void initWebView(){

        WebSettings webSettings = wv.getSettings();
        // 设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 是否自动打开图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置默认允许打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 禁用缩放，使用宽视口
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        /*
         * 针对不同的分辨率设置缩放密度
         */
        int density = getResources().getDisplayMetrics().densityDpi;
        // Falls back to MEDIUM for any density not listed, e.g. 320 dpi keeps MEDIUM, while 240
        // dpi (HIGH) gives FAR.
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }

        webSettings.setDefaultZoom(zoomDensity);
        // Low and medium screens (120 and 160 dpi) get 20; high and every other density keep 16,
        // e.g. 480 dpi uses 16.
        int nFontSize = 16;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                nFontSize = 20;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                nFontSize = 20;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                nFontSize = 16;
                break;
        }

        webSettings.setDefaultFontSize(nFontSize);

        // 不支持多窗口
        webSettings.setSupportMultipleWindows(false);

        // 自适应屏幕  如果不设置当字体太小的时候会出现只显示左上角一小块
        webSettings.setLoadWithOverviewMode(true);

        // 构建滚动条
        wv.setLongClickable(true);
        wv.setScrollbarFadingEnabled(true);
        wv.setDrawingCacheEnabled(true);
        wv.requestFocus();
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setHorizontalScrollBarEnabled(false);

        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");

        //开启H5(APPCache)缓存功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true );
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT );
        webSettings.setDomStorageEnabled(true);

        //禁用插件
        webSettings.setPluginState(WebSettings.PluginState.OFF);

        // Page progress of 0–100 is multiplied by 100 to fit the window progress range of 0–10000,
        // so 45 becomes 4500.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    layoutLoading.setVisibility(View.GONE);
                } else {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showCustomDialog();
            }
        });

        // The bridge is only registered from API 17 on, where only methods marked
        // @JavascriptInterface are reachable from the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJSInterface();
        }

    }

    /**
     * 注册供网页调用的JS接口
    */
    private void addJSInterface(){
        // The page reaches these methods as FgoGameSdk.Close() and FgoGameSdk.Alert(text).
        wv.addJavascriptInterface(new Object(){
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void Close(){
                // Closing from the page ends the activity the same way the back button does.
                finish();
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void Alert(final String str){
                // The bridge is called on the WebView's own thread, so the dialog is built on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog if the activity is already closing, e.g. when Close was
                        // called just before.
                        if(!isFinishing()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this, BSGameSDKR.style.obratix_reset_pw_dialog)
                                    .setTitle(getString(BSGameSDKR.string.obratix_prompt))
                                    .setMessage(str)
                                    .setPositiveButton(getString(BSGameSDKR.string.obratix_sure), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            // Not cancelable, so only the positive button closes the message.
                            builder.setCancelable(false);
                            builder.create();
                            builder.show();
                        }
                    }
                });
            }
        },"FgoGameSdk");
    }

}
