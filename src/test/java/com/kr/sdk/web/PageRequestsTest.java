/*
 * Exercises what a web page asks of the SDK. Some tests go through the page bridge (pageAsks,
 * pageGot) on a page opened by login, the user center or register. Others call
 * WebViewBinder.callFunction directly with names built by getLifeFuncStr. Page requests are
 * checked by their answers and by server binds, logouts, stored accounts and recorded consent.
 * Direct calls are checked by SUCCESS, FAIL or null results and by the listeners they reach.
 */
package com.kr.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.model.WebResult;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.overseaslibrary.persistence.SdkUserTable;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.aidl.WebViewBinder;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stub.standin.SignInActivity;
import stub.standin.StandIn;

import static com.kr.sdk.web.chain.base.WebBaseChain.getLifeFuncStr;

/** What a page asks the SDK, through its bridge and WebViewBinder, and the chain that answers. */
public class PageRequestsTest extends WebPageCase {

    /** Logs in and opens the account center, loaded; answers the login token. */
    private String accountCenter(String email) throws Exception {
        // The login token is returned so that callers can look up the account's binds on the
        // server.
        String token = JSON.parseObject(loginByEmail(email, "secret")).getString("token");
        HgSdkAgent.userCenter();
        assertEquals("INTENT_TYPE_PERSONAL", page());
        // The page is marked loaded before returning, so that the tests' pageAsks go to a loaded
        // page.
        device.pageLoaded();
        return token;
    }

    /** The data of the SDK's answer to the page's last request. */
    private String answer() {
        // pageGot is the last message sent to the page. Only its responseData is returned, which
        // may be JSON or a bare FAIL.
        return JSON.parseObject(device.pageGot()).getString("responseData");
    }

    @Test
    public void accountCenterBindsAThirdPartyAccountAndGetsTheServersResult() throws Exception {
        ready();
        String token = accountCenter("a@b.c");
        // Asking to bind Google opens the provider's sign-in screen on top of the account center.
        assertTrue(device.pageAsks("bindAccount", "Google"));
        assertTrue(device.top() instanceof SignInActivity);
        device.type("Account name", "g1");
        device.press("Confirm");
        // Code 0 in the answer means the server accepted the bind, which the next line confirms
        // through the account's binds.
        assertEquals(0, JSON.parseObject(answer()).getIntValue("code"));
        assertEquals("g1", server.sdk().accountOf(token).binds.get("google"));
        device.pageAsks("bindStatus", "");
        assertTrue(JSON.parseObject(answer()).getJSONObject("data").getBooleanValue("google"));
        device.pageAsks("noSuchRequest", "");
        // A request name that no handler owns is answered with FAIL.
        assertEquals("FAIL", answer());
        // the open page's heartbeat reached the main process
        assertTrue(ShadowLog.getLogsForTag("krsdk.webHeart").stream().anyMatch(l -> l.msg.endsWith("ON_RESUME")));
    }

    @Test
    public void pageLogoutCancelAndSwitchLogTheUserOut() throws Exception {
        ready();
        accountCenter("a@b.c");
        device.pageAsks("logout", "");
        expect("SdkAgent.OnLogoutSuccess");
        // The page closes some time after the logout, so this is polled.
        assertTrue(device.waitFor(() -> !(device.top() instanceof KRWebViewActivity), 5000));

        accountCenter("b@b.c");
        // The second account's puid is taken while it is still saved, so that its removal can be
        // shown after the cancel.
        String puid = String.valueOf(KRSDKManager.getInstance().getPuid());
        assertNotNull(SdkUserTable.getInstance(null).getSdkUserByPUid(puid));
        device.pageAsks("cancelAccountSuccess", "");
        expect("SdkAgent.OnLogoutSuccess");
        // the cancelled account is forgotten on this device
        assertNull(SdkUserTable.getInstance(null).getSdkUserByPUid(puid));
        assertEquals("", SpUtils.getString("SP_KEY_LAST_LOGIN_PUID", ""));

        accountCenter("c@b.c");
        device.pageAsks("switchAccount", "");
        expect("SdkAgent.OnLogoutSuccess");
        // Switching account closes the page and reopens the login dialog, which is polled for.
        assertTrue(device.waitFor(() -> device.find("editEmail") != null, 5000));
        assertFalse(device.top() instanceof KRWebViewActivity);
    }

    @Test
    public void pagesReturnAnEmailGiveConsentAndOpenAnotherPage() throws Exception {
        ready();
        HgSdkAgent.Login();
        device.settle();
        // The register button on the login dialog opens a normal SDK page.
        assertTrue(device.press("registerBtn"));
        assertEquals("INTENT_TYPE_SDK_NORMAL", page());
        device.pageLoaded();

        // Clearing first leaves in recorded only the consent call this request makes.
        StandIn.clearRecorded();
        device.pageAsks("updateMarketingConsent", "");
        assertTrue(StandIn.recorded().toString(), StandIn.recorded().contains("firebase setConsent {AD_STORAGE=GRANTED, "
                + "ANALYTICS_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}"));

        // The register page's activity is kept so that the test can see it leave the top and come
        // back.
        Object register = device.top();
        device.pageAsks("newOpenPage", "{\"url\":\"http://127.0.0.1/other\",\"type\":\"webView\"}");
        assertTrue(device.waitFor(() -> device.top() != register, 5000));
        assertEquals("INTENT_TYPE_SDK_NORMAL", page());
        assertEquals("http://127.0.0.1/other", url());
        assertTrue(device.press("iv_close"));
        assertTrue(device.waitFor(() -> device.top() == register, 5000));

        device.pageAsks("onEmailReturn", "new@b.c");
        // Closing the register page returns to the login dialog, whose email field now holds the
        // returned address.
        close();
        // back on the login dialog, in its email field
        assertNotNull(device.find("new@b.c"));
    }

    @Test
    public void theChainAnswersByNameAndLifeEventsByNameAndPageType() {
        ready();
        // The binder is called directly, without a page or another process.
        WebViewBinder binder = new WebViewBinder();
        // A life event's name is built by joining the event and the page type with a comma.
        assertEquals("FUN_WEB_DISMISS,INTENT_TYPE_PAY", getLifeFuncStr("FUN_WEB_DISMISS", "INTENT_TYPE_PAY"));
        // a name no handler owns, or a life event without its page type: no answer
        assertNull(binder.callFunction("FUN_NOBODY", ""));
        // A trailing comma leaves the page type empty, so nothing answers.
        assertNull(binder.callFunction("FUN_WEB_DISMISS,", ""));
        assertNull(binder.callFunction("FUN_WEB_SHOW_SUCCESS", "PARAMS_EMPTY"));
        assertEquals("SUCCESS", binder.callFunction("FUN_WEB_HEART", "ON_RESUME"));
        assertEquals("SUCCESS", binder.callFunction(getLifeFuncStr("FUN_WEB_LOAD_URL", "INTENT_TYPE_NORMAL"), "http://x"));
        assertEquals("SUCCESS", binder.callFunction(getLifeFuncStr("FUN_WEB_PAGE_FINISHED", "INTENT_TYPE_NORMAL"), "http://x"));

        // a show failure is reported with the page's kind; one the handler cannot read ends in FAIL
        String fail = getLifeFuncStr("FUN_WEB_SHOW_FAIL", "INTENT_TYPE_NORMAL");
        // Empty params cannot be read as a result, so the answer is FAIL. A WebResult given as
        // JSON is accepted, and its message reaches the analytics event.
        assertEquals("FAIL", binder.callFunction(fail, ""));
        assertEquals("SUCCESS", binder.callFunction(fail, new Gson().toJson(new WebResult(-1, "load timeout"))));
        assertTrue(device.waitFor(() -> server.te().events("game_open_webview_fail").stream()
                .anyMatch(e -> e.toString().contains("load timeout")), 10000));

        // the announcement page's show is answered with the ids still red
        AnnouncementManager.getInstance().updateRedIds("[5]");
        // The answer lists the id still red, 5, as JSON.
        assertEquals("{\"redIds\":[5]}", binder.callFunction(getLifeFuncStr("FUN_WEB_SHOW_SUCCESS", "INTENT_TYPE_ANNOUNCEMENT"), "PARAMS_EMPTY"));

        // a normal page's close is heard by the game; a customer-service page's is not
        int[] closed = {0};
        KrImp.getInstance().setCloseWebViewListener(() -> closed[0]++);
        binder.callFunction(getLifeFuncStr("FUN_WEB_DISMISS", "INTENT_TYPE_CUSTOM"), "");
        // Settling runs the dismissal's callback before the count is read.
        device.settle();
        assertEquals(0, closed[0]);
        binder.callFunction(getLifeFuncStr("FUN_WEB_DISMISS", "INTENT_TYPE_NORMAL"), "");
        device.settle();
        assertEquals(1, closed[0]);

        // a page's process opens another page
        assertEquals("SUCCESS", binder.callFunction("FUN_WEB_NEW_OPEN_PAGE", "{\"url\":\"http://127.0.0.1/o\",\"type\":\"webView\"}"));
        // page() waits for the new page to show before its type and URL are read.
        assertEquals("INTENT_TYPE_SDK_NORMAL", page());
        assertEquals("http://127.0.0.1/o", url());
    }
}
