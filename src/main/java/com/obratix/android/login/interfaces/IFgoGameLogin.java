package com.obratix.android.login.interfaces;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * 登陆公共接口
 */
public interface IFgoGameLogin {
    /**
     * 初始化
     */
    void init(FragmentActivity activity);

    /**
     * 绑定登陆事件
     * @param view 绑定的view
     */
    void bindLogin(View view);

    /**
     * 处理登陆结果
     * @return
     */
    boolean handleLoginResult(int requestCode, int resultCode, Intent data);

    /**
     * 注销登陆
     */
    void signOut();
}
