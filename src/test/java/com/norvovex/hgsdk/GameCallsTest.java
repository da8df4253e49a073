/*
 * Exercises calls a game makes after start, through HgSdkAgent and KrImp, and checks each against
 * what the server received or what StandIn recorded. Some state is process-wide: the device id
 * cached in DeviceUtil.sDeviceId is cleared by reflection to behave like a new process. Most tests
 * call ready() or agree() first, so that init has run before the call under test.
 */
package com.norvovex.hgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.sdk.web.KRWebViewActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.standin.StandIn;
import support.AppTest;

/** The game's calls after start: marketing events, deep link, device id, language, KrImp's answers. */
public class GameCallsTest extends AppTest {

    @Test
    public void appLogEventReachesTheMarketingSdksWhoseSwitchIsOn() {
        // Turns one marketing switch off before init, so the event reaches only the others.
        server.settings().getJSONObject("clientSwitch").put("marketFirebase", false);
        ready();
        // Clears what init recorded, so only this event's calls are checked.
        StandIn.clearRecorded();
        HgSdkAgent.appLogEvent("{\"eventname\":\"e1\",\"jsonStr\":{\"level\":3}}");
        List<String> sent = StandIn.recorded();
        assertTrue(sent.toString(), sent.contains("appsflyer logEvent e1 {jsonStr={\"level\":3}}"));
        assertTrue(sent.contains("facebook logEvent e1 {jsonStr={\"level\":3}}"));
        assertFalse(sent.toString().contains("firebase"));
        // A body without eventname fails, and the JSONException comes out wrapped in a
        // RuntimeException.
        try {
            HgSdkAgent.appLogEvent("{\"jsonStr\":{\"level\":3}}");
            fail("an event without a name was taken");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }

    @Test
    public void getDeepLinkValueGivesTheLinkTheAppWasOpenedWithOnce() throws Exception {
        agree();
        // The app is opened with the link before Init, which reads deep_link_value from it.
        device.open(Uri.parse("hgsdk://open?deep_link_value=event42"));
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
        assertEquals("event42", HgSdkAgent.getDeepLinkValue());
        // A second read gives the empty string, so the value is handed out once.
        assertEquals("", HgSdkAgent.getDeepLinkValue());
    }

    @Test
    public void getDeviceId2IsTheSameOnEveryCallAndLaunch() {
        // This test's fresh device has no id yet (the JVM still holds the last test's in memory).
        ReflectionHelpers.setStaticField(DeviceUtil.class, "sDeviceId", null);
        ready();
        // The id must be non-empty, stable across calls, and the same one the init request sent as
        // Kr-Device-Id.
        String id = HgSdkAgent.getDeviceId_2();
        assertFalse(id.isEmpty());
        assertEquals(id, HgSdkAgent.getDeviceId_2());
        assertEquals(id, server.requests("/sdk/init").get(0).header("Kr-Device-Id"));
        // A later launch: a new process, which has only what was stored.
        ReflectionHelpers.setStaticField(DeviceUtil.class, "sDeviceId", null);
        // With the cached field cleared, reopening without a link forces the id to come from
        // storage.
        device.open(null);
        assertEquals(id, HgSdkAgent.getDeviceId_2());
    }

    @Test
    public void setLanguageJaIsWhatRequestsAndScreensUse() {
        // SDKApplication runs SetLanguage("ja") at start, before the terms dialog.
        HgSdkAgent.SetLanguage("ja");
        // The terms dialog's resources already use the Japanese locale.
        assertEquals("ja", device.find("btn_agreement_agree").getResources().getConfiguration()
                .getLocales().get(0).getLanguage());
        assertTrue(device.press("tv_agreement_terms"));
        WebViewInfo page = device.top().getIntent().getParcelableExtra("INTENT_WEB_INFO");
        assertTrue(device.top() instanceof KRWebViewActivity);
        assertTrue(page.getUrl(), page.getUrl().endsWith("terms_of_service.html?language=ja"));
        // Going back leaves the terms page, so ready() can agree and initialise.
        device.back();
        ready();
        assertEquals("ja", server.requests("/sdk/init").get(0).header("Accept-Language"));
    }

    @Test
    public void krImpAnswersFromTheRealState() {
        // These channel values are read before ready() runs, straight from the app's
        // configuration.
        ChannelInfo channel = KrImp.getInstance().getChannelInfo();
        assertEquals("1001", channel.getGameId());
        assertEquals(1, channel.getChannelId());
        assertEquals("google", channel.getChannelOp());
        assertEquals("A1001", channel.getPkgId());
        // False until ready() agrees; the agreement is then stored, and the same context reads
        // true.
        assertFalse(KrImp.getInstance().getIsAgreeProtocol(device.app()));
        ready();
        assertTrue(KrImp.getInstance().getIsAgreeProtocol(device.app()));
        assertFalse(KrImp.getInstance().isLogined());
        loginByEmail("a@b.c", "secret");
        assertTrue(KrImp.getInstance().isLogined());
        // The access token KrImp holds maps, on the server, to the account just logged in.
        assertEquals("a@b.c", server.sdk().accountOf(KrImp.getInstance().getAccessToken()).email);

        // The JSON text is sent unchanged as the data property of an upload_cp_event event.
        KrImp.getInstance().uploadEventWithJSONString("{\"stage\":\"1-1\"}");
        assertTrue(device.waitFor(() -> !server.te().events("upload_cp_event").isEmpty(), 10000));
        assertEquals("{\"stage\":\"1-1\"}",
                server.te().events("upload_cp_event").get(0).getJSONObject("properties").getString("data"));
    }
}
