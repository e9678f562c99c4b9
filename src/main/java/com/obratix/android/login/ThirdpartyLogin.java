/*
 * Front for the three provider login handlers. The constructor builds one Facebook, one Google and
 * one Apple handler around the same activity and callback. bindLogin attaches one provider's click
 * handler to a view, handleResult routes activity results to the handlers, and signOut picks a
 * handler by channel code. The host must pass its onActivityResult arguments to handleResult, or
 * no sign-in or license result is processed.
 */
package com.obratix.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obratix.android.login.loginImp.AppleLoginImp;
import com.obratix.android.login.loginImp.FacebookLoginImp;
import com.obratix.android.login.loginImp.GoogleLoginImp;
import com.obratix.android.model.UserModel;
import com.obratix.android.model.UserParcelable;

/**
 * 第三方登录处理逻辑关联类
 */
public class ThirdpartyLogin {

    private GoogleLoginImp gImp;
    private FacebookLoginImp fbImp;
    private AppleLoginImp aImp;


    /**
     * All three handlers share pii, so the host tells providers apart only by the channel_type
     * they report: 1 Google, 2 Facebook, 4 Apple.
     */
    public ThirdpartyLogin(FragmentActivity activity, PendIntentInterface pii) {
        fbImp = new FacebookLoginImp(activity, pii);
        gImp = new GoogleLoginImp(activity, pii);
        aImp = new AppleLoginImp(activity, pii);
    }

    /**
     * 绑定登陆
     *
     * @param loginType 0: facebook, 1: google, 2: apple
     */
    public void bindLogin(int loginType, View view) {
        // These codes differ from the signOut codes (1, 2, 4); any other value leaves the view
        // unbound.
        if (loginType == 0) {
            fbImp.bindLogin(view);
        } else if (loginType == 1) {
            gImp.bindLogin(view);
        } else if (loginType == 2) {
            aImp.bindLogin(view);
        }
    }


    /**
     * 处理登陆结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Short-circuit order matters: Google's 10086 stops at gImp, while Apple's 10011 passes
        // gImp, reaches fbImp, which may forward it to the Facebook SDK but returns false, and is
        // then handled by aImp.
        boolean handled = gImp.handleLoginResult(requestCode, resultCode, data)
                || fbImp.handleLoginResult(requestCode, resultCode, data)
                || aImp.handleLoginResult(requestCode, resultCode, data);
        return handled;
    }

    /**
     * 退出登录
     */
    public void signOut(FragmentActivity activity) {
        UserModel mUserModel = new UserModel(activity);
        UserParcelable userParcelable = mUserModel.getUserinfo();
        // platform is compared with the handlers' channel codes, so a stored Google user (1) signs
        // out through gImp; any other value does nothing.
        if (userParcelable.platform == 1) {
            gImp.signOut();
        } else if (userParcelable.platform == 2) {
            fbImp.signOut();
        } else if (userParcelable.platform == 4) {
            aImp.signOut();
        }
    }

    /**
     * 退出登录
     *
     * @param loginType 1: google, 2: facebook, 4: apple
     */
    public void signOut(int loginType) {
        if (loginType == 1) {
            gImp.signOut();
        } else if (loginType == 2) {
            fbImp.signOut();
        } else if (loginType == 4) {
            aImp.signOut();
        }
    }
    /********************************************************************************************************
     * ************************************************* 内部类 **********************************************
     ********************************************************************************************************/

    public interface PendIntentInterface {
        /**
         * 第三方登陆在弹出框之前执行
         */
        void doBeforeLogin();

        /**
         * 第三方登陆登陆成功的时候执行
         *
         * @param params
         * @param channel_type 登陆方式
         */
        void doAfterLoginSuccess(Bundle params, int channel_type);

        /**
         * 第三方登陆登陆失败的时候执行
         *
         * @param params
         * @param channel_type 登陆方式
         */
        void doAfterLoginFail(Bundle params, int channel_type);
    }

}
