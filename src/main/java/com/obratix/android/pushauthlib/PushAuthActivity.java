/*
 * Shows a prompt asking the user to enable notifications, records show, close and confirm tracking
 * events, and sends the user to system settings on confirm. However the screen ends (the close
 * button, back, or returning from settings), onDestroy fires the SDK's onInitSuccess callback, so
 * init completes only after this page goes away.
 */
package com.obratix.android.pushauthlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.activity.BaseActivity;
import com.obratix.android.trackdata.TrackDataApi;
import com.obratix.android.userinforbind.utils.ResourceUtil;

public class PushAuthActivity extends BaseActivity {

    public static final String TAG = "PushAuthActivity";
    private ImageView imgClose;
    private TextView tvSubmit;
    private ImageView mPermissionIcon;
    //点击跳转后，在onresume的时候关闭当前界面
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime, so these names must exist in
        // the app's resources.
        setContentView(ResourceUtil.getLayoutId(mContext, "obratix_layout_push_auth"));
        initView();
        setEvent();
    }

    protected void initView() {
        imgClose = (ImageView) findViewById(ResourceUtil.getId(mContext, "img_close"));
        tvSubmit = (TextView) findViewById(ResourceUtil.getId(mContext, "tv_submit"));
        mPermissionIcon = (ImageView) findViewById(ResourceUtil.getId(mContext, "img_permission_icon"));
        TrackDataApi.pageViewEvent(PushAuthConstants.PAGE_NAME, PushAuthConstants.EVENT_PUSH_AUTH_PV);
    }

    @Override
    public void onBackPressed() {
        // The back path records the same close event as the close button.
        super.onBackPressed();
        TrackDataApi.clickEvent(PushAuthConstants.PAGE_NAME, PushAuthConstants.EVENT_PUSH_AUTH_CLOSE);
    }

    protected void setEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackDataApi.clickEvent(PushAuthConstants.PAGE_NAME, PushAuthConstants.EVENT_PUSH_AUTH_CLOSE);
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackDataApi.clickEvent(PushAuthConstants.PAGE_NAME, PushAuthConstants.EVENT_PUSH_AUTH_CONFIRM);

                PushAuthDialogUtils.goToSystemSetting((Activity) mContext);
                // Set after settings is launched, so that the next onResume, when the user comes
                // back, closes this page.
                isClick = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume after onCreate sees false, so only a resume that follows the confirm
        // tap finishes the page.
        if (isClick) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //授权页关闭后继续走初始化回调
        if (ObraTix.getInstance().mGSCallback != null) {
            ObraTix.getInstance().mGSCallback.onInitSuccess();
        }
    }


}
