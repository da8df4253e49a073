/*
 * Turns each SDK analytics event into a ThinkingData track call. Each per-event method passes an
 * event name and alternating key/value arguments to report, which builds a JSONObject. send then
 * tracks it at once or, while ThinkingDataHelper is not initialised, appends it to mCache. Nothing
 * here retries on its own: tryReportCacheEvent must be called after initialisation to replay the
 * cache in arrival order. The cache and both init checks share one lock, so an event is never
 * added while the drain copies and clears the list.
 */
package com.kr.libcommon.tools;

import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's analytics events, one method per event, sent through ThinkingDataHelper. Events raised
 * before ThinkingData is initialised (or while it never is) are kept and sent by
 * tryReportCacheEvent once it is.
 */
public class EventsReportedUtil {
    /**
     * Created eagerly, so the static shortcuts and getInstance always reach the same cache.
     */
    private static final EventsReportedUtil INSTANCE = new EventsReportedUtil();

    /**
     * Each entry is {event name, JSONObject properties}, and tryReportCacheEvent casts the two
     * slots back in that order; the list grows without limit until drained.
     */
    private final List<Object[]> mCache = new ArrayList<>();

    public static EventsReportedUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Static, unlike the other events, so callers need no instance; it still goes through the same
     * report path and cache.
     */
    public static void shareSucc(int platform) {
        INSTANCE.report("share_succ", "platform", platform);
    }

    public static void shareFail(int platform, String errorCode, String errorMsg) {
        INSTANCE.report("share_fail", "platform", platform, "code", errorCode, "msg", errorMsg);
    }

    /**
     * The game's own event, its JSON text sent as it came.
     */
    public void uploadCpEvent(String json) {
        // The text goes in as a string value and is not parsed, so an object from the game arrives
        // as quoted text under "data".
        report("upload_cp_event", "data", json);
    }

    /**
     * Re-reads the public parameters (they hold the logged-in user_id) into every later event.
     */
    public void refreshSuperProperties() {
        ThinkingDataHelper.getInstance().setSuperProperties(CommonHttpApi.getInstance().genPublicParams());
    }

    /**
     * Sends what was raised before ThinkingData could take it.
     */
    public void tryReportCacheEvent() {
        List<Object[]> cached;
        synchronized (mCache) {
            // Before init this returns with the cache intact, and a later call is needed to send
            // it.
            if (!ThinkingDataHelper.getInstance().isInit()) {
                return;
            }
            // Copying and clearing under the lock, then tracking outside it, keeps track calls
            // from holding the lock; events raised during the replay go straight to track, so they
            // can reach ThinkingData before older cached ones.
            cached = new ArrayList<>(mCache);
            mCache.clear();
        }
        for (Object[] event : cached) {
            ThinkingDataHelper.getInstance().track((String) event[0], (JSONObject) event[1]);
        }
    }

    /**
     * No-argument events like this one send an empty properties object.
     */
    public void game_launch() {
        report("game_launch");
    }

    public void krsdk_login() {
        report("krsdk_login");
    }

    public void pay_store_succ(OrderInfo orderInfo, String orderNum, String channel) {
        // A null orderInfo sends cpOrderId as JSON null rather than failing; pay_store,
        // pay_store_fail and submit_paybill do the same.
        report("pay_store_succ", "cpOrderId", orderInfo == null ? null : orderInfo.getCpOrderId(), "orderNum", orderNum, "channel", channel);
    }

    public void pay_store_fail(OrderInfo orderInfo, String orderNum, String channel, String state, String reason) {
        report("pay_store_fail", "cpOrderId", orderInfo == null ? null : orderInfo.getCpOrderId(), "orderNum", orderNum, "channel", channel, "state", state, "reason", reason);
    }

    public void get_paybill() {
        report("get_paybill");
    }

    public void get_paybill_fail(String code, String msg) {
        report("get_paybill_fail", "code", code, "msg", msg);
    }

    public void get_paybill_succ() {
        report("get_paybill_succ");
    }

    public void pay_store(OrderInfo orderInfo, String orderNum, String channel) {
        report("pay_store", "cpOrderId", orderInfo == null ? null : orderInfo.getCpOrderId(), "orderNum", orderNum, "channel", channel);
    }

    public void sdkPurchaseOrder() {
        report("sdk_purchase_order");
    }

    public void sdkPurchaseOrderFail(String code, String msg) {
        report("sdk_purchase_order_fail", "code", code, "msg", msg);
    }

    public void sdkPurchaseOrderSucc() {
        report("sdk_purchase_order_succ");
    }

    public void submit_paybill(OrderInfo orderInfo, String orderNum, String channel) {
        report("submit_paybill", "cpOrderId", orderInfo == null ? null : orderInfo.getCpOrderId(), "orderNum", orderNum, "channel", channel);
    }

    public void submit_paybill_succ() {
        report("submit_paybill_succ");
    }

    public void submit_paybill_fail(String code, String msg) {
        report("submit_paybill_fail", "code", code, "msg", msg);
    }

    public void create_role() {
        report("create_role");
    }

    public void login_role() {
        report("login_role");
    }

    public void upgrade_role(String roleLevel) {
        report("upgrade_role", "roleLevel", roleLevel);
    }

    public void sdkGetDeeplinkSucc() {
        report("sdk_get_deeplink_succ");
    }

    public void slideCaptchaPass(int scene) {
        report("slide_captcha_pass", "scene", scene);
    }

    public void slideCaptchaShow(int scene) {
        report("slide_captcha_show", "scene", scene);
    }

    public void slideCaptchaShowFail(String errorJson) {
        report("slide_captcha_show_fail", "errorJson", errorJson);
    }

    public void preamble_code_show() {
        report("preamble_code_show");
    }

    public void preamble_code_show_login() {
        report("preamble_code_show_login");
    }

    /**
     * firstLgn is put as a JSON number, e.g. 1, while the other three go in as strings or null.
     */
    public void login_succ(String loginType, String loginWay, String puid, int firstLgn) {
        report("login_succ", "loginType", loginType, "loginWay", loginWay, "puid", puid, "firstLgn", firstLgn);
    }

    public void login_fail(String code, String msg, String loginType, String loginWay) {
        report("login_fail", "code", code, "msg", msg, "loginType", loginType, "loginWay", loginWay);
    }

    public void age_show_succ() {
        report("age_show_succ");
    }

    /**
     * code is boxed, so a null Integer is sent as JSON null, just like a null String.
     */
    public void age_show_fail(Integer code, String msg) {
        report("age_show_fail", "code", code, "msg", msg);
    }

    public void krsdk_init() {
        report("krsdk_init");
    }

    public void krsdk_init_fail(String code, String msg) {
        report("krsdk_init_fail", "code", code, "msg", msg);
    }

    public void krsdk_init_succ() {
        report("krsdk_init_succ");
    }

    public void get_jydid_succ(String did) {
        report("get_jydid_succ", "did", did);
    }

    public void first_jydid(String did) {
        report("first_jydid", "did", did);
    }

    public void get_advertise_succ(String source) {
        report("get_advertise_succ", "source", source);
    }

    public void appsflyer_init_succ() {
        report("appsflyer_init_succ");
    }

    public void appsflyer_init_fail(int code, String msg) {
        report("appsflyer_init_fail", "code", code, "msg", msg);
    }

    public void sdkGetDeeplinkFail(String reason) {
        report("sdk_get_deeplink_fail", "reason", reason);
    }

    public void account_show() {
        report("account_show");
    }

    public void login_method_click(String type) {
        report("login_method_click", "type", type);
    }

    public void registerEmailClick() {
        report("register_email_click");
    }

    public void forgetPasswordClick() {
        report("forget_password_click");
    }

    public void preamble_code_click() {
        report("preamble_code_click");
    }

    public void loginAgreementShow() {
        report("login_agreement_show");
    }

    /**
     * Both values keep their JSON types, e.g. {"checked":true,"source":2}.
     */
    public void protocolCheck(boolean checked, int source) {
        report("protocol_check", "checked", checked, "source", source);
    }

    public void loginAgreementClose() {
        report("login_agreement_close");
    }

    public void loginAgreementAccept(boolean allChecked) {
        report("login_agreement_accept", "allChecked", allChecked);
    }

    public void account_switch() {
        report("account_switch");
    }

    public void gameExitShowCancel() {
        report("game_exit_show_cancel");
    }

    public void gameExitShowExit() {
        report("game_exit_show_exit");
    }

    public void gameExitShow() {
        report("game_exit_show");
    }

    public void auto_login() {
        report("auto_login");
    }

    public void loginsucc_callback() {
        report("loginsucc_callback");
    }

    public void gameOpenWebViewFail(String pageType, String source, String code, String msg) {
        report("game_open_webview_fail", "pageType", pageType, "source", source, "code", code, "msg", msg);
    }

    public void customerservice_fail(int code, String msg) {
        report("customerservice_fail", "code", code, "msg", msg);
    }

    public void tripartite_age_show_fail(int code, String msg) {
        report("tripartite_age_show_fail", "code", code, "msg", msg);
    }

    public void gameOpenWebViewSucc(String pageType, String source) {
        report("game_open_webview_succ", "pageType", pageType, "source", source);
    }

    public void customerservice_succ(int isLogin, int from) {
        report("customerservice_succ", "isLogin", isLogin, "from", from);
    }

    public void tripartite_age_show() {
        report("tripartite_age_show");
    }

    private void report(String eventName, Object... keyValues) {
        JSONObject properties = new JSONObject();
        try {
            // Reads the arguments as name/value pairs, and an odd trailing name has no value and
            // is skipped. Example: ("code", "E1", "msg", null) builds {"code":"E1","msg":null}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A null value is turned into JSONObject.NULL so the key is kept, because put with
                // a plain null removes the mapping.
                properties.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // If put throws, the pairs already added stay and the event is still sent with them.
            LogUtil.e(e);
        }
        send(eventName, properties);
    }

    private void send(String eventName, JSONObject properties) {
        // The init check and the add run under the lock that tryReportCacheEvent uses, so no add
        // can slip between its copy and its clear.
        synchronized (mCache) {
            if (!ThinkingDataHelper.getInstance().isInit()) {
                mCache.add(new Object[]{eventName, properties});
                return;
            }
        }
        // Tracking happens outside the lock, so a slow track call does not block other events.
        ThinkingDataHelper.getInstance().track(eventName, properties);
    }
}
