/*
 * Bridges a Unity game to the KrImp SDK: Unity calls the static methods with JSON text, they parse
 * it into SDK requests, and results come back as return values, through MsgService.sendMsgToGame,
 * or through UnityPlayer.UnitySendMessage to the "SdkAgent" object. Init must run first, because
 * it builds the SDKCallBack that holds the SDK listeners and the deep-link value. The static
 * roleInfo is shared state: updateRoleInfo fills it, and pay overwrites part of it before
 * attaching it to each order. As an activity, the class also forwards each overridden lifecycle
 * and result callback to the SDK after calling super.
 */
package com.norvovex.hgsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.listener.IGetSharePlatformListener;
import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.listener.IQueryProductListener;
import com.kr.libcommon.model.DeviceInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.ProductInfo;
import com.kr.libcommon.model.RoleInfo;
import com.pushService.PushAgent;
import com.sdk.base.MsgService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HgSdkAgent extends UnityPlayerActivity {
    /**
     * Name of the Unity GameObject that receives UnitySendMessage calls from GetSharePlatform; the
     * receiver needs a method named OnSharePlatform.
     */
    private static  String SendMsgObj = "SdkAgent";
    /**
     * Created by Init; initWebView and getDeepLinkValue dereference it, so they need Init to have
     * run first.
     */
    public static SDKCallBack sdkCallBack;

    public static void SetLanguage(String language) {
        KrImp.getInstance().notiCurrentGameLanguage(language);
    }

    public static void SetProtocolListener()
    {
        // When the user agrees to the protocol, the agreement is recorded as the "Game_Privacy"
        // marketing event with no parameters.
        KrImp.getInstance().setProtocolListener(new IProtocolListener() {
            @Override
            public void onAgree() {
                Log.i("Cat", "点击同意协议");

                KrImp.getInstance().logMarketingEvent("Game_Privacy", new HashMap<>());
            }
        });
    }

    /**
     * 初始化
     */
    public static void Init() {
        Log.i("HG SDK","init: ");
        // The callback object is built before init, so its constructor has already registered the
        // init, login, logout, pay, deep-link and share listeners when the SDK starts reporting.
        sdkCallBack = new SDKCallBack();
        KrImp.getInstance().init(UnityPlayer.currentActivity);
    }

    /**
     * 登陆
     */
    public static void Login() {
        KrImp.getInstance().login(UnityPlayer.currentActivity);
    }

    /**
     * Last known role, shared by updateRoleInfo and pay; it stays null until one of them runs.
     */
    static RoleInfo roleInfo;

    /**
     * 更新角色信息
     */
    public static void updateRoleInfo(String data)
    {
        try {
            JSONObject json = new JSONObject(data);
            // With no default, tryGetJsonValue returns "" for a missing key, so absent text fields
            // become empty strings instead of failing.
            String roleId = PluginBase.tryGetJsonValue(json, "roleId");
            String roleName = PluginBase.tryGetJsonValue(json, "roleName");
            String serverId = PluginBase.tryGetJsonValue(json, "serverId");
            String serverName = PluginBase.tryGetJsonValue(json, "serverName");
            String roleLevel = PluginBase.tryGetJsonValue(json, "roleLevel");
            String vipLevel = PluginBase.tryGetJsonValue(json, "vipLevel");
            String partyName = PluginBase.tryGetJsonValue(json, "partyName");
            String roleCreateTime = PluginBase.tryGetJsonValue(json, "roleCreateTime");
            // Unlike the text fields, these two keys are required: a missing or non-numeric value
            // raises JSONException, which the catch rethrows as RuntimeException.
            int setBalanceLevelOne = json.getInt("setBalanceLevelOne");
            int setBalanceLevelTwo = json.getInt("setBalanceLevelTwo");

            String sceneText = PluginBase.tryGetJsonValue(json, "scene");
            int scene;
            // A missing scene means 0; a present one must parse as an integer, and text such as
            // "abc" throws NumberFormatException, which the JSONException catch does not handle.
            if (sceneText.isEmpty()) {
                scene = 0;
            } else {
                scene = Integer.parseInt(sceneText);
            }


            roleInfo = new RoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setVipLevel(vipLevel);
            roleInfo.setPartyName(partyName);
            roleInfo.setRoleCreateTime(roleCreateTime);
            roleInfo.setBalanceLevelOne(setBalanceLevelOne);
            roleInfo.setBalanceLevelTwo(setBalanceLevelTwo);
            // sumPay is reset to 0 on every update.
            roleInfo.setSumPay(0);

            // Scenes of 2 or less, negatives included, go to the SDK; for "scene":"3" the role is
            // still stored for later pay calls, but nothing is reported.
            if (scene <= 2) {
                KrImp.getInstance().updateRoleInfo(roleInfo, scene);
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 注销
     */
    public static void Logout() {
        Log.i("HG SDK","Logout: ");
        KrImp.getInstance().logout(UnityPlayer.currentActivity);
    }

    /**
     * 支付
     */

    public static void pay(String data) {
        try {
            JSONObject json = new JSONObject(data);

            // cpOrder, goodsId and callbackUrl are required; if any one is missing, the payment
            // ends in a RuntimeException before the SDK is called.
            String cpOrder = json.getString("cpOrder");
            String goodsId = json.getString("goodsId");
            String callbackUrl = json.getString("callbackUrl");
            String currencyType = PluginBase.tryGetJsonValue(json, "currencyType", "JPY");
            // A missing price becomes 0.0 and "480" gives 480.0, while unparseable text throws
            // NumberFormatException outside the JSONException catch.
            String priceText = PluginBase.tryGetJsonValue(json, "price");
            double price;
            if (priceText.isEmpty()) {
                price = 0;
            } else {
                price = Double.parseDouble(priceText);
            }
            String productName = PluginBase.tryGetJsonValue(json, "productName", "アイテム");
            PluginBase.tryGetJsonValue(json, "GoodDesc", "購入すると、アイテムが入手できます。");


            OrderInfo order = new OrderInfo();
            order.setCpOrderId(cpOrder);
            order.setProductId(goodsId);
            order.setCallbackUrl(callbackUrl);
            order.setCurrency(currencyType);
            order.setPrice(price);
            order.setGoodsName(productName);

            // CustomMsg is optional and is passed through unchanged as the order's extra
            // parameters.
            if (json.has("CustomMsg")) {
                order.setExtraParams(json.getString("CustomMsg"));
            }


            // Reuses the role from updateRoleInfo, so fields that pay does not set, such as
            // vipLevel, partyName and sumPay, keep their last updated values; a fresh RoleInfo is
            // used if no update has happened yet.
            if (roleInfo == null) {
                roleInfo = new RoleInfo();
            }

            String roleId = PluginBase.tryGetJsonValue(json, "roleId");
            String roleName = PluginBase.tryGetJsonValue(json, "roleName");
            String serverId = PluginBase.tryGetJsonValue(json, "serverId");
            String serverName = PluginBase.tryGetJsonValue(json, "serverName");
            String roleCreateTime = PluginBase.tryGetJsonValue(json, "roleCreateTime");
            // These keys are balanceLevelOne and balanceLevelTwo, not the setBalanceLevel names
            // that updateRoleInfo reads, and they are required here.
            int balanceLevelOne = json.getInt("balanceLevelOne");
            int balanceLevelTwo = json.getInt("balanceLevelTwo");
            String roleLevel = PluginBase.tryGetJsonValue(json, "roleLevel");
            // These setters change the shared roleInfo itself, so values from one payment stay in
            // place for later payments until updateRoleInfo replaces the object.
            roleInfo.setRoleId(roleId);
            roleInfo.setServerId(serverId);
            roleInfo.setRoleName(roleName);
            roleInfo.setServerName(serverName);
            roleInfo.setRoleCreateTime(roleCreateTime);
            roleInfo.setBalanceLevelOne(balanceLevelOne);
            roleInfo.setBalanceLevelTwo(balanceLevelTwo);
            roleInfo.setRoleLevel(roleLevel);

            order.setRoleInfo(roleInfo);

            // The outcome arrives later through the pay listener in SDKCallBack, not from this
            // call.
            KrImp.getInstance().pay(UnityPlayer.currentActivity, order);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 获取商品信息
     */
    public static void getshopGoods(String data)
    {
        try {
            JSONObject json = new JSONObject(data);
            // Reads the PAY_CHANNEL string resource; any value other than exactly "google",
            // including the "" returned when the resource is absent, is sent as an empty channel.
            String payChannel=PluginBase.GetMainStringXMLData(UnityPlayer.currentActivity,"PAY_CHANNEL");
            if(!"google".equals(payChannel)) payChannel = "";

            // productListJson holds JSON inside a string, so it is parsed a second time:
            // {"productListJson":"{\"productId\":[\"a1\",\"b2\"]}"} yields the list [a1, b2].
            // Without this key no query is made and the game gets no 2002 message.
            if (json.has("productListJson")) {
                String productListJson = json.getString("productListJson");
                JSONObject productList = new JSONObject(productListJson);
                JSONArray productIdArr = productList.getJSONArray("productId");

                ArrayList<String> productIds = new ArrayList<>();// 直接创建ArrayList实例

                for (int i = 0; i < productIdArr.length(); i++) {
                    productIds.add(productIdArr.getString(i)); // 直接调用add方法添加元素
                }

                KrImp.getInstance().queryProduct(productIds, payChannel, new IQueryProductListener() {
                    @Override
                    public void onSuccess(List<ProductInfo> list) {
                        Log.i("KrSDK", "queryProduct success:" + list.toString());

                        // A null or empty result sends nothing back, so in that case the game
                        // receives no 2002 reply at all.
                        if (list != null && list.size() > 0) {
                            JsonObject jsonObject = new JsonObject();
                            for (ProductInfo prodInfo : list) {
                                // Builds a goodsId-to-price map; if two products share a goodsId,
                                // the later price replaces the earlier one.
                                jsonObject.addProperty(prodInfo.getGoodsId(), prodInfo.getPrice());
                            }
                            JSONObject jsonRes = new JSONObject();
                            try {
                                // Message type 2002 uses result 1 for success and 0 for failure;
                                // on failure, msg carries the SDK's error text instead of the
                                // price map.
                                jsonRes.put("type", 2002);
                                jsonRes.put("result", 1);
                                jsonRes.put("msg", jsonObject);
                                MsgService.sendMsgToGame(jsonRes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        Log.i("KrSDK", "queryProduct failed:" + errorMsg);
                        JSONObject jsonRes = new JSONObject();
                        try {
                            jsonRes.put("type", 2002);
                            jsonRes.put("result", 0);
                            jsonRes.put("msg", errorMsg);
                            MsgService.sendMsgToGame(jsonRes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 用户中心
     */
    public static void userCenter() {
        KrImp.getInstance().showUsercenter();
    }

    public static String openWebView(String data)
    {
        try {
            JSONObject json = new JSONObject(data);
            String title = json.getString("title");
            String requestUrl = json.getString("url");
            boolean onlyUrl = json.getBoolean("onlyUrl");

            int result =0;
            // When onlyUrl is true, the URL goes to openURL and the title is ignored; otherwise
            // title and URL open in the SDK web view. A missing title, url or onlyUrl throws
            // RuntimeException.
            if(onlyUrl)
            {
              result =   KrImp.getInstance().openURL(requestUrl);
            }else{

               result =   KrImp.getInstance().openWebView(title, requestUrl,true,false);
            }

            // The caller receives the SDK's integer status as decimal text.
            return String.valueOf(result);

        } catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String scanQRCode()
    {

       // Returns "true" or "false" as text; the scan is started only when the SDK reports that
       // scanning is available.
       boolean isScan =  KrImp.getInstance().isScanQRCode();
       if (isScan)
       {
           KrImp.getInstance().scanQRCode(UnityPlayer.currentActivity);
       }
       return String.valueOf(isScan);
    }

    public static void appLogEvent(String data)
    {
        try {
            JSONObject json = new JSONObject(data);
            // The event-name key is lowercase "eventname", and a missing one throws
            // RuntimeException.
            String eventName = json.getString("eventname");
            Map<String, Object> eventValues = new HashMap<>();

            // jsonStr is copied under the same key with whatever type json.get returns (string,
            // number or nested object); without it, the event is logged with an empty map.
            if(json.has("jsonStr"))
            {
                eventValues.put("jsonStr",json.get("jsonStr"));
            }
            KrImp.getInstance().logMarketingEvent(eventName, eventValues);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    public static void initWebView(String data)
    {
        // Delegates to SDKCallBack so that its listener handles the web view's results.
        sdkCallBack.webViewInitCallback(data);
    }


    public static void openPostWebView(String data)
    {

        KrImp.getInstance().openPostWebView(data, new IOpenPostWebViewListener() {
            @Override
            public void onPostWebViewData(int resultCode, String resultData) {
            }
        });
    }

    /**
     * 获取appFlyer 深度链接回传的信息
     */
    public static String getDeepLinkValue() {
        // Read-once: returns the value stored by the deep-link listener and clears it, so a second
        // call returns "" until a new deep link arrives.
        if (HgSdkAgent.sdkCallBack.OneLinkValue == null) {
            return "";
        }
        String value = HgSdkAgent.sdkCallBack.OneLinkValue;
        HgSdkAgent.sdkCallBack.OneLinkValue = null;
        return value;
    }
    public static String getDeviceId_2()
    {
        DeviceInfo deviceInfo = KrImp.getInstance().getDeviceInfo();

        // Returns "" while the SDK has no device info.
        if(deviceInfo == null) return "";
        return deviceInfo.getDid();
    }


    public static void GetSharePlatform()
    {
         KrImp.getInstance().getSharePlatform(new IGetSharePlatformListener() {
           @Override
           public void onSuccess(String data)
           {
               // Success and error both call OnSharePlatform, so the Unity side must tell them
               // apart by the payload text.
               UnityPlayer.UnitySendMessage(SendMsgObj, "OnSharePlatform",data);
           }
           @Override
           public void onError(String error) {
               UnityPlayer.UnitySendMessage(SendMsgObj, "OnSharePlatform",error);
           }
         });
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; read returns -1 at end of file, which
     * ends the loop.
     */
    private static byte[] ReadStream(String path) throws Exception {
        FileInputStream inStream = new FileInputStream(path);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len=inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }


    /**
     * Any exception, including a missing file, is only logged and no share request is made; an
     * accepted request reports back to OnShareResult through SDKCallBack's share listener.
     */
    public static void Share(String filePath,String channel)
    {
         try {
             byte[] imgBytes =  ReadStream(filePath);
             KrImp.getInstance().share(channel,imgBytes);
         }catch (Exception e)
         {
            Log.e("Share Exception",e.toString());
         }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override calls super first and then forwards the same event to the SDK,
        // passing UnityPlayer.currentActivity rather than this.
        super.onCreate(savedInstanceState);
        KrImp.getInstance().onCreate(UnityPlayer.currentActivity, savedInstanceState);
        // Push setup runs after the SDK has handled onCreate.
        PushAgent.initPushAgent();
    }

    @Override
    public void onStart() {
        super.onStart();
        KrImp.getInstance().onStart(UnityPlayer.currentActivity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        KrImp.getInstance().onRestart(UnityPlayer.currentActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        KrImp.getInstance().onResume(UnityPlayer.currentActivity);
    }
    @Override
    public void onPause() {
        super.onPause();
        KrImp.getInstance().onPause(UnityPlayer.currentActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        KrImp.getInstance().onStop(UnityPlayer.currentActivity);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        KrImp.getInstance().onDestroy(UnityPlayer.currentActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KrImp.getInstance().onConfigurationChanged(UnityPlayer.currentActivity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KrImp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KrImp.getInstance().onNewIntent(UnityPlayer.currentActivity, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KrImp.getInstance().onSaveInstanceState(UnityPlayer.currentActivity, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KrImp.getInstance().onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // This forward passes the incoming base context rather than an activity.
        KrImp.getInstance().attachBaseContext(newBase);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        KrImp.getInstance().onWindowFocusChanged(hasFocus);
    }
}
