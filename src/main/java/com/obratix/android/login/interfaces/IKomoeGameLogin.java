package com.obratix.android.login.interfaces;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public interface IKomoeGameLogin {
    /**
     * Requires an AndroidX FragmentActivity; a plain android.app.Activity will not satisfy this
     * signature.
     */
    void init(FragmentActivity activity);

    /**
     * 绑定登陆
     *
     * @param layout
     */
    void bindLogin(View layout);

    /**
     * 处理绑定登陆结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    boolean handleLoginResult(int requestCode, int resultCode, Intent data);


    void signOut();
}
