/*
 * Keeps three SpUtils values: the last-login puid that enables auto login, the current puid used
 * to read the active account, and a flag that marks the saved token dead. login chooses between
 * auto login and the dialog; saveDB stores a login's account and clears the flag;
 * setAutoTokenInvalid sets the flag so the next login skips auto login.
 */
package com.kr.sdk.overseaslibrary;

import android.app.Activity;
import android.text.TextUtils;

import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.entity.SdkUser;
import com.kr.sdk.overseaslibrary.dialog.KuroLoginDialog;
import com.kr.sdk.overseaslibrary.persistence.SdkUserTable;
import com.kr.sdk.tools.KuroLoginManger;

/**
 * Entry of the login UI. The puid of the last successful login is kept across launches; while it
 * is set and its account is saved, login signs that account in again with its saved token instead
 * of showing the login dialog. Every fall back to the dialog clears it first.
 */
public class SDKLogin {
    private static final String TAG = "SDKLogin";
    private static final String SP_KEY_LAST_LOGIN_PUID = "SP_KEY_LAST_LOGIN_PUID";
    /**
     * The puid of the current or last account. Unlike the last-login puid it is not cleared on
     * logout, which reads the account afterwards to sign out of its provider.
     */
    private static final String SP_KEY_CURRENT_PUID = "SP_KEY_CURRENT_PUID";
    /**
     * Set by setAutoTokenInvalid and reset by saveDB or by the next login that reads it.
     */
    private static final String SP_KEY_AUTO_TOKEN_INVALID = "SP_KEY_AUTO_TOKEN_INVALID";

    private SDKLogin() {
    }

    public static SDKLogin getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final SDKLogin instance = new SDKLogin();
    }

    /**
     * Callers may be on any thread (the game's calls arrive on the Unity thread), so the work is
     * posted to the UI thread. A null activity shows nothing.
     */
    public void login(Activity activity) {
        ThreadManager.runOnUiThread(() -> {
            // Checked on the UI thread, since the activity may have finished between the call and
            // the moment this post runs.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                CpLogger.e(TAG, "login: no live activity");
                return;
            }
            // A token found dead since the last call is not tried again.
            boolean tokenInvalid = SpUtils.getBoolean(SP_KEY_AUTO_TOKEN_INVALID, false);
            if (tokenInvalid) {
                // Reset as soon as it is read, so only this one call skips auto login.
                SpUtils.putValue(SP_KEY_AUTO_TOKEN_INVALID, false);
            }
            String puid = SpUtils.getString(SP_KEY_LAST_LOGIN_PUID, "");
            // Example: flag false and puid "42" look up row "42"; a true flag or an empty puid
            // skips the lookup and shows the dialog.
            SdkUser user = tokenInvalid || TextUtils.isEmpty(puid)
                    ? null : SdkUserTable.getInstance(activity).getSdkUserByPUid(puid);
            // Only loginType 3 may auto-login with an empty token; any other saved account without
            // a token falls back to the dialog.
            if (user != null && (user.loginType == 3 || !TextUtils.isEmpty(user.token))) {
                // Set before the call so getSdkUser returns this account while auto login is in
                // flight.
                SpUtils.putValue(SP_KEY_CURRENT_PUID, puid);
                // The auto-login call takes the saved token as "account" and the puid as
                // "password"; a guest account signs in by device instead.
                KuroLoginManger.autoLogin(activity, user.loginType, user.token, puid);
            } else {
                KuroLoginDialog.showKuroLoginDialog(activity);
            }
        });
    }

    /**
     * Saves the account of a successful login (and its auto-login token) and makes it the current
     * account. A reply without a token keeps the token saved before.
     */
    public void saveDB(LoginAccountResult loginAccountResult) {
        // A reply with null data leaves the table and both puid keys unchanged.
        if (loginAccountResult == null || loginAccountResult.getData() == null) {
            return;
        }
        LoginAccountResult.DataDTO data = loginAccountResult.getData();
        SdkUser user = new SdkUser();
        user.id = data.getId();
        user.idStr = String.valueOf(data.getId());
        user.loginType = data.getLoginType();
        user.loginName = data.getUsername();
        user.cuid = data.getCuid();
        user.thirdNickName = data.getThirdNickName();
        user.email = data.getEmail();
        user.token = data.getToken();
        SdkUserTable table = SdkUserTable.getInstance(null);
        // Example: a reply with token "" for id 42, whose saved row holds "t1", saves row 42 with
        // "t1", so auto login keeps working.
        if (TextUtils.isEmpty(user.token)) {
            SdkUser saved = table.getSdkUserByPUid(user.idStr);
            if (saved != null) {
                user.token = saved.token;
            }
        }
        table.saveSdkUser(user);
        // Only the current puid changes here; the last-login puid is set separately through
        // setLastLoginPUid.
        SpUtils.putValue(SP_KEY_CURRENT_PUID, user.idStr);
        // A successful login clears any dead-token mark, so the next login may auto-login again.
        SpUtils.putValue(SP_KEY_AUTO_TOKEN_INVALID, false);
    }

    public void setLastLoginPUid(String puid) {
        // Null is stored as empty, which login reads as no last account.
        SpUtils.putValue(SP_KEY_LAST_LOGIN_PUID, puid == null ? "" : puid);
    }

    /**
     * The saved account of the current or last login, also after the last-login puid was cleared;
     * null when there is none (or it was removed).
     */
    public SdkUser getSdkUser() {
        return SdkUserTable.getInstance(null).getSdkUserByPUid(SpUtils.getString(SP_KEY_CURRENT_PUID, ""));
    }

    /**
     * Set when the server called the saved auto-login token dead (its account is removed at the
     * same time); the next login then shows the dialog.
     */
    public void setAutoTokenInvalid(boolean autoTokenInvalid) {
        // Writes only the flag; both puid keys stay as they are.
        SpUtils.putValue(SP_KEY_AUTO_TOKEN_INVALID, autoTokenInvalid);
    }
}
