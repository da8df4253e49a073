/*
 * Builds the signed request body and the headers sent to the payment server. generateParams merges
 * device and app fields from getPublicParams into the caller's map and turns that map into Base64
 * JSON through markDataFlag. It then adds the time in seconds and signs pcode, data and timestamp
 * with the product key through markSign and markSignFlag. generateHeaders works on its own and
 * returns plain identity headers, and every value is read from shared helpers such as
 * ConfigManager.
 */
package com.kr.libcommon.pay.server;

import android.text.TextUtils;
import android.util.Base64;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.marketing.AppFlyersHelper;
import com.kr.libcommon.tools.AdvertisingIdClient;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PixUtils;
import com.kr.libcommon.tools.SignUtil;
import com.kr.libcommon.tools.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KrPayRequestParamsHelper {

    private static final String CHAR_CODE = "UTF-8";
    /**
     * Key under which the signature is returned; markSignFlag drops it, so a signature never
     * covers itself.
     */
    private static final String K_SIGN = "sign";

    /**
     * Returns a new map of five identity headers on each call.
     */
    public static Map<String, String> generateHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("kuro_gid", ConfigManager.GetInstance().getGameID());
        params.put("kuro_app_id", ConfigManager.GetInstance().getPackageID());
        params.put("kuro_version", CommonUtils.getAppVersionName());
        params.put("kuro_sdk_version", CommonManager.getInstance().getVERSION_NAME());
        params.put("kuro_lang", MultiLanguageUtil.getInstance().getLanguage());
        return params;
    }

    /**
     * Mutates the caller's map, because the public fields overwrite any caller entry with the same
     * key. The result always holds pcode, timestamp and sign, but holds data only when encoding
     * succeeds.
     */
    public static HashMap<String, Object> generateParams(Map<String, Object> paramsMap) {
        HashMap<String, Object> paramsRet = new HashMap<>();

        String pcode = ConfigManager.GetInstance().getGameID();
        paramsRet.put("pcode", pcode);

        //基本数据
        paramsMap.putAll(getPublicParams());

        //构造data参数
        String data = "";
        // If encoding fails, for example on a null key, data stays empty and is left out of the
        // result, yet it is still signed as "data=".
        try {

            data = markDataFlag(paramsMap);
            paramsRet.put("data", data);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        //获取时间戳
        String timestamp = getTimestamp();
        paramsRet.put("timestamp", timestamp);

        //获取sign
        String productKey = ConfigManager.GetInstance().getProductKey();
        // Individual fields enter the signature only as part of the encoded data string.
        String sign = markSign(productKey,
                "pcode", pcode,
                "data", data,
                "timestamp", timestamp);
        paramsRet.put(K_SIGN, sign);

        return paramsRet;
    }

    /**
     * Puts each entry into a JSON object and Base64-encodes its UTF-8 bytes without line breaks. A
     * null key throws, and with Android's JSONObject a null value removes the key, so it never
     * appears in the output.
     */
    public static String markDataFlag(Map<String, Object> paramsMap) throws Exception {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();

            if (null == key) {
                throw new NullPointerException("key == null");
            }

            json.put(key, entry.getValue());
        }

        //使用base64编码
        String data = Base64.encodeToString(json.toString().getBytes(CHAR_CODE), Base64.NO_WRAP);
        LogUtil.i("markDataFlag and json to base64 is" + data);
        int base64Length = data.length();

        //这里是开启对Base64编码后数据的混淆
        if (base64Length > 42) {
            char[] base64Array = data.toCharArray();
            //进行算法混淆计算
            char[] changedBase64Array = changeArray(base64Array, 1, 33, 10,
                    42, 18, 50, 19, 51);
            return new String(changedBase64Array);
        }

        return data;
    }

    /**
     * Reads the varargs as index pairs and swaps each pair in place, returning the same array; an
     * odd last index is ignored. For example, "ABCD" with indexes 0, 3 becomes "DBCA".
     */
    private static char[] changeArray(char[] a, int... indexs) {
        for (int i = 1; i < indexs.length; i += 2) {
            int indexPre = indexs[i - 1];
            int indexNow = indexs[i];
            char temp = a[indexPre];
            a[indexPre] = a[indexNow];
            a[indexNow] = temp;
        }

        return a;
    }

    /**
     * 获取配置参数
     */
    private static HashMap<String, Object> getPublicParams() {

        HashMap<String, Object> params = new HashMap<>();

        //项目id
        String packageId = ConfigManager.GetInstance().getPackageID();
        params.put("productId", packageId);

        //渠道id
        String channelID = ConfigManager.GetInstance().getChannelID();
        params.put("channelId", channelID);

        //设备id
        String deviceId = DeviceUtil.getDeviceID();
        // dn and aid both carry DeviceUtil.getDeviceID(), which is read twice.
        params.put("dn", deviceId);

        //app包名
        params.put("pk", AppGlobals.getApplication().getPackageName());
        //appVersionCode
        params.put("vc", CommonUtils.getAppVersionCode());
        //appVersion
        params.put("vn", CommonUtils.getAppVersionName());
        //sdk版本
        params.put("svn", CommonManager.getInstance().getVERSION_NAME());

        params.put("plat", 0);

        //os系统版本
        String osVersion = DeviceUtil.getVersionRelease();
        params.put("ov", osVersion);

        //device model(型号)
        String osModel = DeviceUtil.getPhoneModel();
        params.put("om", osModel);

        //屏幕高度
        params.put("osh", PixUtils.getScreenHeight());
        //屏幕宽度
        params.put("osw", PixUtils.getScreenWidth());

        String aid = DeviceUtil.getDeviceID();
        params.put("aid", aid);
        params.put("afStatus", AppFlyersHelper.getAfStatus());
        params.put("afData", AppFlyersHelper.getAfData());
        // "" is passed as the fallback for this preference.
        params.put("jyDid", SpUtils.getString("SP_KEY_GEE_GUARD_DID", ""));

        String googleAdid = AdvertisingIdClient.getGoogleAdid();
        // adid is left out entirely, rather than sent empty, when the lookup gives null or "".
        if (!TextUtils.isEmpty(googleAdid)) {
            params.put("adid", googleAdid);
        }

        return params;
    }

    /**
     * 获取当前的时间戳
     */
    public static String getTimestamp() {
        // Seconds since the epoch as text: 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 产生签名
     */
    public static String markSign(String productkey, String... params) {
        // Pairs params as name, value, and a null value or null name drops the pair. A trailing
        // unpaired name is ignored, and a repeated name keeps its last value, so
        // ("a","1","b",null,"c") keeps only a=1.
        Map<String, String> paramsMap = new HashMap<>();
        for (int i = 1; i < params.length; i += 2) {
            String value = params[i];

            if (null == value) {
                continue;
            }

            String key = params[i - 1];
            if (null != key) {
                paramsMap.put(key, value);
            }
        }

        return markSignFlag(productkey, paramsMap);
    }

    /**
     * The keys are sorted with any "sign" key removed, and each non-empty key is joined as "k=v&".
     * The product key is appended and the whole string is MD5-hashed. For example, pcode=G,
     * data=D, timestamp=T with key K hashes "data=D&pcode=G&timestamp=T&K".
     */
    private static String markSignFlag(String productKey, Map<String, String> paramsMap) {
        ArrayList<String> keys = new ArrayList<>(paramsMap.keySet());
        keys.remove(K_SIGN);
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String attrName = keys.get(i);
            String value = paramsMap.get(attrName);

            if (null != attrName && attrName.length() > 0) {
                sb.append(attrName).append("=").append(value).append('&');
            }
        }

        //拼接产品key
        sb.append(productKey);
        return SignUtil.encrypt("MD5", sb.toString());
    }

}
