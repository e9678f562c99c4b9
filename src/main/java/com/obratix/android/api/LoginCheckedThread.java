package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.model.UserParcelable;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Started when a password login was let in from the cached account because the server could
 * not be reached (LoginTask): it logs in with that name and password once the server answers.
 */
public class LoginCheckedThread extends OneLoginCheckedThread {

    private String mUid;
    private String mTargetAccessKey;

    public LoginCheckedThread(Context aContext, UserParcelable aUser, String uid, String targetAccessKey) {
        super(aContext, aUser);
        mUid = uid;
        mTargetAccessKey = targetAccessKey;
    }

    @Override
    protected void check() throws ObraTixExceptionCode, HttpException, IOException {
        saveUserInfo(mUser, ObraTixLoader.authApi.callLogin(mContext, mUser.username, mUser.password, mUid, mTargetAccessKey));
    }
}
