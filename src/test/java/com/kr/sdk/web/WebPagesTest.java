/*
 * Drives the SDK's web pages through HgSdkAgent and KrImp and checks each page's type from page(),
 * its URL against the test server's settings, and what reaches the game afterwards. Each test
 * calls ready() first, and the account and customer-service pages also need loginByEmail, whose
 * reply gives the token and uid the URL must carry. Pages are shut with close(), which is also
 * what fires close listeners and the red-dot request. Announcement red ids and customer-service
 * notices carry over from one page to the next within a test.
 */
package com.kr.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's web pages as the game opens them: account center, openWebView, announcements, customer service, real name. */
public class WebPagesTest extends WebPageCase {

    private static String withoutQuery(String url) {
        return Uri.parse(url).buildUpon().clearQuery().build().toString();
    }

    @Test
    public void userCenterOpensTheAccountCenterOnlyWhileLoggedIn() {
        // Before login, userCenter opens nothing: after settling, the top activity is still not
        // the web view.
        ready();
        HgSdkAgent.userCenter();
        device.settle();
        assertFalse(device.top() instanceof KRWebViewActivity);

        // The token and uid in this login reply are what the account-center URL must carry.
        JSONObject user = JSON.parseObject(loginByEmail("a@b.c", "secret"));
        HgSdkAgent.userCenter();
        assertEquals("INTENT_TYPE_PERSONAL", page());
        Uri url = Uri.parse(url());
        // The base address is the server's clientUrl.accCenterUrl; identity and language travel
        // only in the query parameters checked below.
        assertEquals(server.settings().getJSONObject("clientUrl").getString("accCenterUrl"), withoutQuery(url()));
        assertEquals(ConfigManager.GetInstance().getProductKey(), url.getQueryParameter("client_id"));
        assertEquals(user.getString("token"), url.getQueryParameter("accessToken"));
        assertEquals(user.getString("uid"), url.getQueryParameter("userID"));
        assertEquals(MultiLanguageUtil.getInstance().getLanguage(), url.getQueryParameter("language"));
    }

    @Test
    public void openWebViewOpensThePageOrTheUrlItNamesAndWantsATitle() {
        ready();
        // openWebView returns "0" when it opens; with onlyUrl false the page still loads exactly
        // the given URL and shows the title.
        assertEquals("0", HgSdkAgent.openWebView("{\"title\":\"t\",\"url\":\"http://127.0.0.1/x\",\"onlyUrl\":false}"));
        assertEquals("INTENT_TYPE_NORMAL", page());
        assertEquals("http://127.0.0.1/x", url());
        assertEquals("t", text("titleTv"));
        // The web view must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, device.webView().getSettings().getMixedContentMode());
        close();

        // onlyUrl true also leaves the URL unchanged; here the page type is not asserted.
        assertEquals("0", HgSdkAgent.openWebView("{\"title\":\"t\",\"url\":\"http://127.0.0.1/x\",\"onlyUrl\":true}"));
        page();
        assertEquals("http://127.0.0.1/x", url());
        close();

        // Without a title the call throws a RuntimeException instead of returning a code.
        assertThrows(RuntimeException.class,
                () -> HgSdkAgent.openWebView("{\"url\":\"http://127.0.0.1/x\",\"onlyUrl\":false}"));
    }

    @Test
    public void showWebviewWithUrlOpensThePageAndItsCloseIsHeard() {
        ready();
        // A one-element array lets the lambda count the closes.
        int[] closed = {0};
        KrImp.getInstance().setCloseWebViewListener(() -> closed[0]++);
        KrImp.getInstance().showWebviewWithUrl("T3", "http://127.0.0.1/three");
        assertEquals("INTENT_TYPE_NORMAL", page());
        assertEquals("http://127.0.0.1/three", url());
        assertEquals("T3", text("titleTv"));
        // Opening does not call the listener; closing calls it exactly once.
        assertEquals(0, closed[0]);
        close();
        assertEquals(1, closed[0]);
    }

    @Test
    public void announcementBoardKeepsTheRedIdsItsPageReports() throws Exception {
        ready();
        List<String> heard = new ArrayList<>();
        // Each initializePostWebView and openPostWebView callback appends "code data" to heard, so
        // the list below records every showRed report in order.
        KrImp.getInstance().initializePostWebView("{}", (code, data) -> heard.add(code + " " + data));
        KrImp.getInstance().openPostWebView("{\"playerId\":\"p1\"}", (code, data) -> heard.add(code + " " + data));
        assertEquals("INTENT_TYPE_ANNOUNCEMENT", page());
        assertEquals(CommonUtils.getConfig().kr_host + AnnouncementManager.ANNOUNCEMENT_PATH, withoutQuery(url()));
        assertEquals("p1", Uri.parse(url()).getQueryParameter("playerId"));
        // shown, the page is told the ids still red: none yet
        device.pageLoaded();
        assertEquals("{\"redIds\":[]}", JSON.parseObject(device.pageGot()).getString("data"));
        // The page reports ids 3 and 7 as still red, and the call must be accepted.
        assertTrue(device.pageAsks("updateAnnouncementContentWithRedIds", "{\"redIds\":[3,7]}"));
        close();
        KrImp.getInstance().initializePostWebView("{}", (code, data) -> heard.add(code + " " + data));
        // Trace: the first initialize heard false with no ids, the open's callback heard true once
        // the page reported [3,7], and the second initialize heard true because the ids were kept.
        assertEquals(Arrays.asList("0 {\"showRed\":false}", "0 {\"showRed\":true}", "0 {\"showRed\":true}"), heard);

        // as Unity opens it: the game's own player and language reach the page
        HgSdkAgent.openPostWebView("{\"playerId\":\"p2\",\"language\":\"en\"}");
        page();
        assertEquals("p2", Uri.parse(url()).getQueryParameter("playerId"));
        assertEquals("en", Uri.parse(url()).getQueryParameter("language"));
        device.pageLoaded();
        // The ids from the earlier page are sent to this new page, so they outlive close.
        assertEquals("{\"redIds\":[3,7]}", JSON.parseObject(device.pageGot()).getString("data"));
    }

    @Test
    public void customerServiceFollowsKefuOpensItsPageAndTellsARedDotOnceUntilLogout() {
        // With kefu off at init, customer service is unavailable; turning it on is seen only after
        // a second Init.
        server.settings().getJSONObject("clientSwitch").put("kefu", false);
        ready();
        assertFalse(KrImp.getInstance().isCustomerServiceAvailable());
        server.settings().getJSONObject("clientSwitch").put("kefu", true);
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
        assertTrue(KrImp.getInstance().isCustomerServiceAvailable());

        // The server reports the red dot on every check, so only the once-per-account rule limits
        // the notices.
        server.settings().put("customerServiceRed", true);
        List<Boolean> red = new ArrayList<>();
        KrImp.getInstance().setCustomerServiceListener(red::add);
        loginByEmail("a@b.c", "secret");
        openAndCloseCustomerService();
        openAndCloseCustomerService();
        // told on the first close only, while the dot stays on; the next account is told again
        assertEquals(Arrays.asList(true), red);
        // Logout resets the once-only notice, so the next account hears true again.
        HgSdkAgent.Logout();
        expect("SdkAgent.OnLogoutSuccess");
        loginByEmail("b@b.c", "secret");
        openAndCloseCustomerService();
        assertEquals(Arrays.asList(true, true), red);
    }

    private void openAndCloseCustomerService() {
        CustomerServiceParams params = new CustomerServiceParams();
        params.setFrom(2);
        params.setIsLogin(1);
        KrImp.getInstance().showCustomerService(params);
        assertEquals("INTENT_TYPE_CUSTOM", page());
        assertEquals("2", Uri.parse(url()).getQueryParameter("from"));
        // Counts the reddot requests before closing, so the wait below sees a new request made by
        // the close.
        int asked = server.requests("/sdk/kefu/reddot").size();
        close();
        assertTrue(device.waitFor(() -> server.requests("/sdk/kefu/reddot").size() > asked, 5000));
        // Lets the listener callback run before the next open or assertion.
        device.settle();
    }

    @Test
    public void realNamePageAsksBeforeItIsLeft() {
        // With realNameWay bizsiren, login itself opens the real-name page at clientUrl.bizsiren.
        server.settings().put("realNameWay", "bizsiren");
        ready();
        loginByEmail("a@b.c", "secret");
        assertEquals("INTENT_TYPE_REAL_NAME", page());
        assertEquals(server.settings().getJSONObject("clientUrl").getString("bizsiren"), withoutQuery(url()));
        // The back button raises a warning, and its positive button dismisses only the warning:
        // the page stays.
        assertTrue(device.press("iv_goback"));
        assertTrue(device.press("btn_warning_positive"));
        assertNull(device.find("btn_warning_positive"));
        assertEquals("INTENT_TYPE_REAL_NAME", page());

        // The close button's warning, answered negative, logs the player out and returns to the
        // email login screen.
        assertTrue(device.press("iv_close"));
        assertTrue(device.press("btn_warning_negative"));
        expect("SdkAgent.OnLogoutSuccess");
        assertTrue(device.waitFor(() -> device.find("editEmail") != null, 5000));
        assertFalse(device.top() instanceof KRWebViewActivity);
    }
}
