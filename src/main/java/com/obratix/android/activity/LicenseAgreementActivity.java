package com.obratix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.login.LoginConstant;
import com.obratix.android.userinforbind.utils.ResourceUtil;
import com.obratix.android.utils.Utils;

/**
 * Terms of service asked before a tourist, Google, Facebook or Apple login
 * (Utils.skip2LicenseActivity; the login type, 2211-2215, comes in bundle_name_type_to_license
 * and is the request code). Agree stores the consent for that type and answers 1202; close or
 * back answers 1201; a page that fails to load answers 1203.
 */
public class LicenseAgreementActivity extends Activity {

    /**
     * Placeholder address, like ObraTixAgreementActivity's.
     */
    private static final String url = "https://policy.example/terms/";

    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "obratix_activity_license"));
        mType = getIntent().getIntExtra(LoginConstant.BUNDLE_NAME_TYPE_TO_LICENSE, LoginConstant.UNKNOWN_TO_LICENSE_REQUEST_CODE);
        findViewById(ResourceUtil.getId(this, "obratix_license_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ResourceUtil.getId(this, "obratix_license_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.completeAgreeLicense(LicenseAgreementActivity.this, mType);
                close(LoginConstant.ACTIVITY_RESULT_AGREEMENT_AGREE);
            }
        });
        WebView webView = (WebView) findViewById(ResourceUtil.getId(this, "obratix_license_webView"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                close(LoginConstant.ACTIVITY_RESULT_AGREEMENT_ERROR);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        close(LoginConstant.ACTIVITY_RESULT_AGREEMENT_CLOSE);
    }

    private void close(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
