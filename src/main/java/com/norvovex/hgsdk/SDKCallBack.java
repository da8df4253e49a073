/*
 * Registers the KrImp SDK's init, login, logout, pay, deep-link and share listeners on
 * construction. Most of them turn each result into a UnitySendMessage call to the "SdkAgent"
 * object, with either a JSON or a plain-text payload. The deep-link listener instead stores its
 * result in OneLinkValue, which HgSdkAgent.getDeepLinkValue reads and clears. webViewInitCallback
 * is registered separately when HgSdkAgent.initWebView calls it, and it only logs what it
 * receives.
 */
package com.norvovex.hgsdk;

import android.util.Log;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.listener.IGetAppFlyersDeepLinkListener;
import com.kr.libcommon.listener.IInitListener;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.listener.ILogoutListener;
import com.kr.libcommon.listener.IPayListener;
import com.kr.libcommon.listener.IShareListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.model.UserInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCallBack {

    public static String TAG = "gameSDK";
    /**
     * Holds the latest deep-link result; a newer link overwrites one that has not been read.
     */
    public String OneLinkValue;

    private static String SendMsgObj = "SdkAgent";

    /**
     * HgSdkAgent.Init builds one instance each time it runs, and each construction registers all
     * six listeners again on the new instance.
     */
    public SDKCallBack() {
        //1.初始化回调
        initCallback();
        //2.登录回调
        loginCallback();
        //3.退出回调
        logoutCallback();
        payCallback();
        deepLinkCallback();
        shareCallback();
    }


    public void deepLinkCallback() {

        KrImp.getInstance().setAppFlyersDeepLinkListener(new IGetAppFlyersDeepLinkListener() {
            @Override
            public void onResult(String result) {
                Log.i(TAG, "deep link value:" + result);
                OneLinkValue = result;

            }
        });

    }

    public void initCallback() {
        KrImp.getInstance().setInitListener(new IInitListener() {
            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "初始化失败:" + msg);
                // Init failure and success go to separate Unity methods; success sends an empty
                // payload.
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnInitFailed", msg);
            }

            @Override
            public void onSuccess() {
                Log.e(TAG, "初始化成功:");
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnInitSuccess", "");
            }
        });
    }

    public void loginCallback() {

        KrImp.getInstance().setLoginListener(new ILoginListener() {
            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "登录失败:" + msg);
                // Login failure passes the SDK message as plain text, while a cancel sends an
                // empty payload to its own method.
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnLoginFailed", msg);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "登录取消:");
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnLoginCancel", "");
            }

            @Override
            public void onSuccess(UserInfo info) {
                String uid = info.getUid();
                String username = info.getUserName();
                String token = info.getToken();
                String loginType = info.getLoginType();
                Log.e(TAG, "登录成功: uid" + uid + " username" + username);

                JSONObject json = new JSONObject();
                try {
                    json.put("uid", uid);
                    json.put("username", username);
                    json.put("token", token);
                    // pwdStatus is always sent as 0, and userType carries the SDK's login type.
                    json.put("pwdStatus", 0);
                    json.put("userType",loginType);
                    UnityPlayer.UnitySendMessage(SendMsgObj, "OnLoginSuccess", json.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }

    public void logoutCallback() {
        KrImp.getInstance().setLogoutListener(new ILogoutListener() {

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "注销失败:" + msg);
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnLogoutFailed", msg);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "注销成功:");
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnLogoutSuccess", "");

            }
        });
    }

    public void payCallback() {
        KrImp.getInstance().setPayListener(new IPayListener() {

            @Override
            public void onFailed(String cpOrderId, String msg) {
                Log.e(TAG, "cp收到支付失败回调：orderId :" + cpOrderId + " msg: " + msg);

                JSONObject json = new JSONObject();
                try {
                    // The failure payload is JSON with cpOrderId and msg, so the game can match
                    // the message to its own order.
                    json.put("cpOrderId", cpOrderId);
                    json.put("msg", msg);
                    UnityPlayer.UnitySendMessage(SendMsgObj, "OnPayFailed", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String msg) {
                Log.e(TAG, "cp收到支付成功回调：" + "sdkOrderId: " + sdkOrderId + " cpOrderId: " + cpOrderId);

                JSONObject json = new JSONObject();
                try {
                    // Success sends the same two fields; the SDK order id is only logged and is
                    // not forwarded.
                    json.put("cpOrderId", cpOrderId);
                    json.put("msg", msg);
                    UnityPlayer.UnitySendMessage(SendMsgObj, "OnPaySuccess", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("cat", "支付成功");
            }

        });

    }

    public void webViewInitCallback(String data) {
        KrImp.getInstance().initializePostWebView(data, new IinitializePostWebViewListener() {
            @Override
            public void onPostWebViewData(int resultCode, String resultData) {
                // Only result code 0 is handled: its data must be JSON with a boolean showRed, and
                // the outcome is only logged and never reaches the game; other codes are ignored.
                switch (resultCode) {
                    case 0:
                        try {
                            JSONObject result = new JSONObject(resultData);
                            if (result.getBoolean("showRed")) {
                                //显示红点
                                Log.i(TAG,"显示红点");
                            } else {
                                Log.i(TAG,"不显示红点");
                                //关闭红点
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * The platform id is not forwarded: success sends the literal "success" and an error sends the
     * SDK message, both to OnShareResult.
     */
    public static void shareCallback()
    {
        KrImp.getInstance().setShareListener(new IShareListener() {
            @Override
            public void onSuccess(int platform) {
                 UnityPlayer.UnitySendMessage(SendMsgObj, "OnShareResult","success");
            }

            @Override
            public void onError(int platform, String msg) {
                UnityPlayer.UnitySendMessage(SendMsgObj, "OnShareResult",msg);
            }
        });
    }

}
