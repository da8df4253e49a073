package com.kr.libcommon.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomerServiceParams {
    /**
     * SOURCE retention means these annotations exist only for compile-time lint checks. At runtime
     * any int is accepted by setFrom and setIsLogin.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface From {
        /**
         * Zero also matches the default of mFrom when setFrom is never called.
         */
        int UNKNOWN = 0;
        /**
         * game login after come to customerservice
         */
        int GAME_LOGIN = 1;

        /**
         * game setting after come to customerservice
         */
        int GAME_SETTING = 2;

        /**
         * game pay after come to customerservice
         */
        int GAME_PAY = 3;

        /**
         * sdk forget password come to customerservice
         */
        int SDK_LOGIN_FORGET_PSW = 4;

        /**
         * sdk account exception come to customerservice
         */
        int SDK_LOGIN_ACCOUNT_EXCEPTION = 5;

        /**
         * sdk real name come to customerservice
         */
        int SDK_REAL_NAME = 6;

        /**
         * parent real name come to customerservice
         */
        int SDK_PARENT_REAL_NAME = 7;

        /**
         * pay param error come to customerservice
         */
        int SDK_PAY_FAILED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface IsLogin {
        /**
         * NO is zero, which is also the default of mIsLogin.
         */
        int NO = 0;
        int YES = 1;
    }

    /**
     * Defaults to portrait when setIsLandscape is never called.
     */
    private boolean mIsLandscape = false;

    private int mFrom;
    private int mIsLogin;
    /**
     * Null until setRoleInfo is called.
     */
    private RoleInfo mRoleInfo;

    public int getIsLogin() {
        return mIsLogin;
    }

    public void setIsLogin(@IsLogin int isLogin) {
        mIsLogin = isLogin;
    }

    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(@From int from) {
        mFrom = from;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }

    public void setIsLandscape(boolean landscape) {
        mIsLandscape = landscape;
    }
}
