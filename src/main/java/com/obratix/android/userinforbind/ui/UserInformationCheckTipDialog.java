/*
 * Dialog that shows the currently bound account and reports whether the user keeps it or changes
 * it. Build it with create, then chain setUserName and setCallBackListener before showing it. The
 * name is formatted into the tip text when onCreate builds the view, so setting the name later
 * does not update the shown text. Each button first dismisses the dialog, then calls onResult with
 * 2 for the using button or 1 for the change button.
 */
package com.obratix.android.userinforbind.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.userinforbind.utils.DensityUtil;
import com.obratix.android.userinforbind.utils.ResourceUtil;

/**
 * 绑定信息检查提示框
 * 展示原绑定账号, 提供继续使用(2)/更改(1)两个选项
 */
public class UserInformationCheckTipDialog extends Dialog {

    private Context mContext;
    private Button mUsing;
    private Button mChange;
    private TextView mCheckTip;
    /**
     * Defaults to empty, so the tip is formatted with an empty string when setUserName is never
     * called.
     */
    private String userName = "";
    /**
     * May stay null; the buttons then only dismiss the dialog.
     */
    private InformationCheckCallBack clickCallBack;

    public UserInformationCheckTipDialog(Context context) {
        // Uses the dialog style resource looked up by name.
        super(context, ResourceUtil.getStyleId(context, "obratix_style_base_customDialog"));
        mContext = context;
    }

    public static UserInformationCheckTipDialog create(Context context) {
        UserInformationCheckTipDialog checkTipDialog = new UserInformationCheckTipDialog(context);
        return checkTipDialog;
    }

    //创建view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initClick, because initClick attaches listeners to the buttons
        // that initView finds.
        initView();
        initClick();
    }

    public UserInformationCheckTipDialog setCallBackListener(InformationCheckCallBack clickCallBack){
        this.clickCallBack = clickCallBack;
        return this;
    }

    public UserInformationCheckTipDialog setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    private void initClick() {
        mUsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the callback runs after the dialog is already
                // closing.
                UserInformationCheckTipDialog.this.dismiss();
                if (null != clickCallBack) {
                    clickCallBack.onResult(v, 2);
                }
            }
        });
        mChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInformationCheckTipDialog.this.dismiss();
                if (null != clickCallBack) {
                    clickCallBack.onResult(v, 1);
                }
            }
        });
    }

    private void initView(){
        // The fixed size of 276 by 210 dp is converted to pixels through DensityUtil and applied
        // as the content view's layout params.
        int width = DensityUtil.dip2px(mContext, 276.0F);
        int height = DensityUtil.dip2px(mContext, 210.0F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        View msgView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "obratix_dialog_user_infor_check_tip"), null);
        setContentView(msgView, params);
        mUsing = findViewById(ResourceUtil.getId(mContext, "gs_id_user_infor_using"));
        mChange = findViewById(ResourceUtil.getId(mContext, "gs_id_user_infor_change"));
        mCheckTip = findViewById(ResourceUtil.getId(mContext, "gs_id_user_infor_check_tip"));
        String checkString = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_bind_check_tip"));
        // String.format fills the placeholder in the tip string with userName; if the string has
        // no placeholder, the name is simply not shown.
        String tipStr = String.format(checkString, userName);
        mCheckTip.setText(tipStr);
    }

    /**
     * type is 2 when the user keeps the current binding and 1 when the user chooses to change it.
     */
    public interface InformationCheckCallBack{
        void onResult(View v, int type);
    }
}
