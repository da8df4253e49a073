/*
 * Each public method builds a parameter map, wraps it through post and runs it with a
 * JsonCallback. That callback's two branches lead into deliver and deliverError, so a caller sees
 * only onSuccess with a code-0 body or onError with a message. The class holds no state, and every
 * call is asynchronous. BasePayServices chains queryProduct, createOrder and queryPayType in that
 * order, because each needs the previous reply. The access token is read at each call, so it must
 * already be set by login.
 */
package com.kr.libcommon.pay.server;

import android.text.TextUtils;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.model.BaseResult;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.QueryProductResult;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.JsonCallback;
import com.kr.libnetwork.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The pay server's calls. Every request is a form POST of KrPayRequestParamsHelper's envelope
 * (pcode, data, timestamp, sign) with its kuro_* headers; the logged-in user's access token goes
 * inside data. A reply with code 0 reaches onSuccess, any other code or a failed request reaches
 * onError with the server's msg, or the network message when there is none.
 */
public class KrPayServer {
    private static final String TAG = "KrPayServer";

    private static final String PATH_QUERY_PRODUCT = "/pay/v1/goods/query";
    private static final String PATH_CREATE_ORDER = "/pay/v1/order/create";
    private static final String PATH_PAY_TYPE = "/pay/v1/payType/query";
    private static final String PATH_REPORT_RECEIPT = "/pay/v1/receipt/google/report";

    /**
     * In every request here, each JsonCallback branch leads to exactly one call on this interface.
     */
    public interface CallBack<T> {
        void onSuccess(T result);

        void onError(String msg);
    }

    /**
     * 查询商品：每个 goodsId 在支付渠道的商品 id 和价格
     */
    public static void queryProduct(List<String> goodsIds, CallBack<QueryProductResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // Wrapped in a JSONArray so the list is serialised as a JSON array, for example ["a","b"].
        params.put("goodsIds", new JSONArray(goodsIds));
        post(PATH_QUERY_PRODUCT, params).execute(new JsonCallback<QueryProductResult>() {
            @Override
            public void onSuccess(ApiResponse<QueryProductResult> response) {
                super.onSuccess(response);
                deliver(response.body, callBack);
            }

            @Override
            public void onError(ApiResponse<QueryProductResult> response) {
                super.onError(response);
                deliverError(response, callBack);
            }
        });
    }

    /**
     * 创建订单，需要登录后的 access token
     */
    public static void createOrder(OrderInfo orderInfo, String channelName, CallBack<OrderResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        // Read at call time, so whatever token KrImp holds at that moment is sent.
        params.put("access_token", KrImp.getInstance().getAccessToken());
        params.put("channel", channelName);
        params.put("goodsId", orderInfo.getProductId());
        params.put("cpOrderId", orderInfo.getCpOrderId());
        params.put("callbackUrl", orderInfo.getCallbackUrl());
        params.put("price", orderInfo.getPrice());
        params.put("currency", orderInfo.getCurrency());
        params.put("goodsName", orderInfo.getGoodsName());
        params.put("extraParams", orderInfo.getExtraParams());
        RoleInfo roleInfo = orderInfo.getRoleInfo();
        // Role fields are added only when the order carries a role; otherwise the keys are absent
        // rather than null.
        if (roleInfo != null) {
            params.put("roleId", roleInfo.getRoleId());
            params.put("roleName", roleInfo.getRoleName());
            params.put("serverId", roleInfo.getServerId());
            params.put("serverName", roleInfo.getServerName());
        }
        post(PATH_CREATE_ORDER, params).execute(new JsonCallback<OrderResult>() {
            @Override
            public void onSuccess(ApiResponse<OrderResult> response) {
                super.onSuccess(response);
                deliver(response.body, callBack);
            }

            @Override
            public void onError(ApiResponse<OrderResult> response) {
                super.onError(response);
                deliverError(response, callBack);
            }
        });
    }

    /**
     * 查询订单可用的支付方式
     */
    public static void queryPayType(String orderNum, CallBack<PayTypeResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", KrImp.getInstance().getAccessToken());
        // The order number that createOrder returned.
        params.put("orderNum", orderNum);
        post(PATH_PAY_TYPE, params).execute(new JsonCallback<PayTypeResult>() {
            @Override
            public void onSuccess(ApiResponse<PayTypeResult> response) {
                super.onSuccess(response);
                deliver(response.body, callBack);
            }

            @Override
            public void onError(ApiResponse<PayTypeResult> response) {
                super.onError(response);
                deliverError(response, callBack);
            }
        });
    }

    /**
     * 上报 Google Play 票据。服务端根据 originalJson 里的 obfuscatedProfileId 找到订单
     */
    public static void reportReceipt(String signature, String originalJson, CallBack<BaseResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", KrImp.getInstance().getAccessToken());
        params.put("signature", signature);
        // Both values are sent unchanged as strings.
        params.put("originalJson", originalJson);
        post(PATH_REPORT_RECEIPT, params).execute(new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(ApiResponse<BaseResult> response) {
                super.onSuccess(response);
                deliver(response.body, callBack);
            }

            @Override
            public void onError(ApiResponse<BaseResult> response) {
                super.onError(response);
                deliverError(response, callBack);
            }
        });
    }

    /**
     * The caller's map goes through generateParams, and generateHeaders is called once per
     * request, so each call gets its own headers.
     */
    private static Request post(String path, HashMap<String, Object> params) {
        Request request = ApiService.post(path)
                .addParam(KrPayRequestParamsHelper.generateParams(params));
        for (Map.Entry<String, String> header : KrPayRequestParamsHelper.generateHeaders().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        return request;
    }

    /**
     * A null body fails with a fixed message, and a body with code 0 succeeds. Any other code, for
     * example 1001, fails with the server's msg after it is logged.
     */
    private static <T extends BaseResult> void deliver(T body, CallBack<T> callBack) {
        if (body == null) {
            callBack.onError("null of response");
        } else if (body.getCode() == 0) {
            callBack.onSuccess(body);
        } else {
            CpLogger.i(TAG, "pay server error, code:" + body.getCode() + " msg:" + body.getMsg());
            callBack.onError(body.getMsg());
        }
    }

    private static void deliverError(ApiResponse<? extends BaseResult> response, CallBack<?> callBack) {
        BaseResult body = response.body;
        // The server's msg is preferred whenever a body came back with text. For example, a body
        // with code 500 and an empty msg reports response.message instead.
        String msg = body != null && !TextUtils.isEmpty(body.getMsg()) ? body.getMsg() : response.message;
        CpLogger.i(TAG, "pay server request failed: " + msg);
        callBack.onError(msg);
    }
}
