/*
 * Starts from the terms dialog that AppTest's launch shows, then follows agreeing, refusing and a
 * failed fetch of the terms. Agreement is read from preferences under the current key, and an
 * older key is accepted too. A later launch is simulated by clearing ProtocolManager's cached
 * result and calling device.open. That launch must go straight to HgSdkAgent without fetching the
 * protocol list again.
 */
package com.kr.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.constans.Constants;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import stub.standin.StandIn;
import support.AppTest;

/** The terms at first launch: the splash, ProtocolManager, AgreementDialog and what they store. */
public class AgreementTest extends AppTest {
    /**
     * The number of requests to this path shows whether a launch fetched the protocol list.
     */
    private static final String PROTOCOLS = "/protocol/1001/1/agreement.json";

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void agreeingIsStoredTellsTheGameAndALaterLaunchSkipsTheDialog() {
        assertEquals("Terms of Service", text("tv_agreement_terms"));
        assertEquals("Privacy Policy", text("tv_agreement_privacy"));
        agree();
        // The default of false means the check passes only if agreeing stored true under the
        // current key.
        assertTrue(SpUtils.getBoolean(Constants.getAgreeProtocolKeyV2(), false));
        // The game's protocol listener logged Game_Privacy; it goes out once init has started marketing.
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
        assertTrue(StandIn.recorded().contains("appsflyer logEvent Game_Privacy {}"));

        // A later launch: a new process, which has only what was stored.
        ProtocolManager.setProtocolResult(null);
        int fetched = server.requests(PROTOCOLS).size();
        device.open(null);
        assertTrue(device.top() instanceof HgSdkAgent);
        assertNull(device.find("btn_agreement_agree"));
        // The count is unchanged, so the stored agreement was enough and the list was not fetched
        // again.
        assertEquals(fetched, server.requests(PROTOCOLS).size());
    }

    @Test
    public void anAgreementStoredByAnOlderVersionCountsToo() {
        // Only the older key is set, and the launch still skips the dialog.
        SpUtils.putValue(Constants.getAgreeProtocolKey(), true);
        device.open(null);
        assertTrue(device.top() instanceof HgSdkAgent);
    }

    @Test
    public void aEuropeanUserChoosesConsentWhichTheMarketingSdksGet() {
        server.settings().put("europeUser", true);
        device.open(null);
        // The consent checkbox is pressed only after the server marks the user as European.
        // Ticking it grants each of the three consent values checked below.
        assertTrue(device.press("cb_agreement_consent"));
        agree();
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
        assertTrue(StandIn.recorded().contains("appsflyer setConsentData "
                + "{isGDPR=true, hasConsentForDataUsage=true, hasConsentForAdsPersonalization=true}"));
    }

    @Test
    public void refusingShowsTheRejectTipsAndDoesNotGoOn() {
        assertTrue(device.press("btn_agreement_refuse"));
        assertEquals(ResourcesUtil.getString(device.app(), "kr_agreement_reject_dialog_msg"),
                text("tv_warning_message"));
        // The reject tip's positive button returns to the agreement dialog instead of going on to
        // HgSdkAgent.
        assertTrue(device.press("btn_warning_positive"));
        assertTrue(device.find("btn_agreement_agree") != null);
        assertFalse(device.top() instanceof HgSdkAgent);
        // Refusing stores nothing, so the SDK still reports the terms as not agreed.
        assertFalse(KrImp.getInstance().getIsAgreeProtocol(device.app()));
    }

    @Test
    public void withTheServerDownAndNothingCachedTheWarningOffersRetry() {
        // The user closes the app, clears its data and starts it again while the server is down.
        device.top().finish();
        device.settle();
        // Clearing this preferences file removes both the stored agreement and anything cached, so
        // the launch has to fetch.
        device.app().getSharedPreferences("kr_sdk_sp", Context.MODE_PRIVATE).edit().clear().commit();
        ProtocolManager.setProtocolResult(null);
        server.setPrimaryUp(false);
        // With the primary host down and nothing cached, the launch cannot get the terms and shows
        // the network warning.
        device.open(null);
        assertEquals(ResourcesUtil.getString(device.app(), "kr_network_connection_failure"),
                text("tv_warning_message"));
        assertEquals("Exit", text("btn_warning_negative"));

        server.setPrimaryUp(true);
        // The retry runs after the host is back, so it reaches the agreement dialog that agree()
        // then completes.
        assertTrue(device.press("btn_warning_positive"));
        agree();
    }
}
