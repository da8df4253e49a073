/*
 * Tracks the customer-service channel in static fields only. initQiYuSDKConfig reads the app key,
 * initQiYuSdk marks the channel started when a key is present, and setUserInfo then builds a map
 * of account and role fields. The calls must come in that order, because each step does nothing
 * without the one before it. logout clears the user map and the unread flag but leaves the channel
 * marked as started.
 */
package com.kr.sdk.tools;

import android.app.Application;
import android.text.TextUtils;

import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.tools.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the QiYu customer-service channel: configured in the Application (an app key is
 * needed), started in the activity, and the user it serves.
 */
public class QiYuSdkManager {
    /**
     * Null or empty means there is no key; initQiYuSdk reads it.
     */
    private static volatile String sAppKey;
    private static volatile boolean sInit = false;
    private static volatile boolean sListenUnread = false;
    /**
     * setUserInfo replaces the whole map rather than changing it in place, so a reader never sees
     * a half-built map.
     */
    private static volatile Map<String, String> sUserInfo;

    /**
     * Keeps the app key from the config; without one the channel never starts.
     */
    public static void initQiYuSDKConfig(Application application) {
        ConfingInfo config = CommonUtils.getConfig();
        sAppKey = config != null ? config.getKrQiYuAppKey() : null;
    }

    public static void initQiYuSdk() {
        if (TextUtils.isEmpty(sAppKey)) {
            return;
        }
        // Nothing in this class ever sets the flag back to false, not even logout.
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }

    /**
     * The logged-in account and, once set, its role. Does nothing before the channel started.
     */
    public static void setUserInfo() {
        if (!sInit) {
            return;
        }
        // Built fresh on each call, so a role from an earlier login does not linger once
        // getRoleInfo returns null.
        Map<String, String> info = new HashMap<>();
        info.put("cuid", KRSDKManager.getInstance().getCuid());
        info.put("puid", String.valueOf(KRSDKManager.getInstance().getPuid()));
        UserInfo userInfo = KuroLoginManger.getUserInfo();
        if (userInfo != null) {
            info.put("userName", userInfo.getUserName());
        }
        RoleInfo roleInfo = KRSDKManager.getInstance().getRoleInfo();
        if (roleInfo != null) {
            info.put("roleId", roleInfo.getRoleId());
            info.put("roleName", roleInfo.getRoleName());
            info.put("serverId", roleInfo.getServerId());
        }
        sUserInfo = info;
    }

    /**
     * Whether the channel's unread-reply count is followed. No count reaches the SDK without the
     * QiYu service; the game's red dot comes from CustomerServiceCacheManager.
     */
    public static void addUnreadCountChangeListener(boolean add) {
        sListenUnread = add;
    }

    /**
     * Forgets the user and stops following the unread count.
     */
    public static void logout() {
        sUserInfo = null;
        sListenUnread = false;
    }
}
