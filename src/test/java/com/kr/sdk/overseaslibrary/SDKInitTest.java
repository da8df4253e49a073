/*
 * Checks HgSdkAgent.Init after agree() in four cases. On success it checks the marketing and
 * analytics calls that are recorded. It also covers the server's error code with one silent retry,
 * the move from the primary host to the stand-by port, and the warning dialog's buttons when init
 * fails. Server switches and host states are set before Init, so its first request already meets
 * them.
 */
package com.kr.sdk.overseaslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.kr.libcommon.api.KrImp;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialog;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import java.util.List;

import stub.server.SdkServer;
import stub.standin.StandIn;
import support.AppTest;

/** Init as Unity runs it: the set-up on success, the silent retry, the host switch, the dialogs. */
public class SDKInitTest extends AppTest {

    /**
     * The cast fails if the view is not a TextView, and getText fails if no view has that id.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void initSetsUpWhatTheSwitchesNameThenAnswersSuccess() {
        agree();
        // Clearing first leaves in recorded only the calls made by this Init.
        StandIn.clearRecorded();
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
        List<String> sent = StandIn.recorded();
        assertTrue(sent.toString(), sent.contains("appsflyer start af1001"));
        assertTrue(sent.contains("firebase setAnalyticsCollectionEnabled true"));
        assertTrue(sent.contains("facebook fullyInitialize"));
        assertTrue(sent.contains("appsflyer logEvent sdk_Initialize {}"));
        // ThinkingData runs: the init event reaches the analytics host; didGt: GeeGuard's id is kept.
        assertTrue(device.waitFor(() -> !server.te().events("krsdk_init_succ").isEmpty(), 10000));
        // Both of these arrive after OnInitSuccess, so each is polled for up to ten seconds.
        assertTrue(device.waitFor(() -> !KrImp.getInstance().getDeviceInfo().getJyDid().isEmpty(), 10000));
    }

    @Test
    public void aBadCodeIsRetriedOnceThenFailsWithTheServersMessageAndAnExitOnlyDialog() {
        server.settings().put("initCode", 500);
        server.settings().put("initMsg", "Server under maintenance");
        agree();
        HgSdkAgent.Init();
        assertEquals("Server under maintenance", expect("SdkAgent.OnInitFailed"));
        // Two requests: the first one, and the single retry made before failing.
        assertEquals(2, server.requests("/sdk/init").size());
        device.settle();
        assertEquals("Server under maintenance", text("tv_warning_message"));
        assertEquals("Exit", text("btn_warning_negative"));
        // The failure dialog offers only Exit, with no positive button.
        assertNull(device.find("btn_warning_positive"));

        // a dialog that was never shown is dismissed at once
        new WarningDialog(device.top()).dismiss();
        // Settling runs whatever the dismiss posted, so that it finishes inside this test.
        device.settle();
    }

    @Test
    public void aHostThatDoesNotAnswerIsSwitchedForTheStandBy() {
        agree();
        server.setPrimaryUp(false);
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
        // Requests are logged only when a host answers, so the first logged request is the one
        // that reached the stand-by port.
        assertEquals(SdkServer.STANDBY_PORT, server.requests("/sdk/init").get(0).port);
    }

    @Test
    public void bothHostsDownFailWithARetryThatRunsInitAgain() {
        agree();
        server.setPrimaryUp(false);
        server.setStandByUp(false);
        HgSdkAgent.Init();
        assertFalse(expect("SdkAgent.OnInitFailed").isEmpty());
        // Neither host answered, so the server logged no init request at all.
        assertTrue(server.requests("/sdk/init").isEmpty());
        // The primary host is brought back before the retry is pressed, so the retried Init
        // reaches it and succeeds.
        server.setPrimaryUp(true);
        device.settle();
        assertEquals("Try again", text("btn_warning_positive"));
        assertTrue(device.press("btn_warning_positive"));
        expect("SdkAgent.OnInitSuccess");
        assertEquals(SdkServer.PRIMARY_PORT, server.requests("/sdk/init").get(0).port);
        // After the retry succeeds, the warning dialog is gone, including its Exit button.
        assertNull(device.find("btn_warning_negative"));
    }
}
