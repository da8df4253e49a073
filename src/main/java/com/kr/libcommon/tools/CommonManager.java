/*
 * Holds process-wide state in volatile fields, so a value set on one thread is visible on others.
 * Setters replace values whole, and getters return them as stored.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * libcommon's process-wide state: the game activity KrImp records, the logged-in user and role,
 * the SDK version and the main-thread Handler.
 */
public class CommonManager {
    /** The SDK's own version (the same one the requests send as Kr-Ver). */
    private static final String VERSION_NAME = "1.8.0";

    private static final CommonManager INSTANCE = new CommonManager();

    /**
     * Bound to the main looper at class load, so posts from any thread run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Returned as the live list, so entries one caller adds are seen by every later caller.
     */
    private final List<String> mWebViewUrlWhiteList = new ArrayList<>();
    /**
     * Keeps a strong reference to the activity until it is replaced; setGameActivity(null) clears
     * it.
     */
    private volatile Activity mGameActivity;
    private volatile UserInfo mUserInfo;
    private volatile RoleInfo mRoleInfo;
    private volatile int mPuid;
    private volatile String mAccessToken;
    private volatile HashMap<String, Object> mGeneralParameters;

    public static CommonManager getInstance() {
        return INSTANCE;
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public String getVERSION_NAME() {
        return VERSION_NAME;
    }

    public List<String> getWebViewUrlWhiteList() {
        return mWebViewUrlWhiteList;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void setPuid(int puid) {
        mPuid = puid;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setGeneralParameters(HashMap<String, Object> generalParameters) {
        mGeneralParameters = generalParameters;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }
}
