package com.norvovex.hgsdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kr.libcommon.tools.CommonManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.runner.Device;
import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForTheTermsThenLeadsToTheUnityActivity() throws Exception {
        SdkServer.start().reset();
        Device device = Device.launch();
        assertTrue(device.press("btn_agreement_agree"));
        assertTrue(device.waitFor(() -> device.top() instanceof HgSdkAgent, 10000));
        assertSame(device.top(), UnityPlayer.currentActivity);
        // KrImp saw onCreate: it recorded the game activity.
        assertSame(UnityPlayer.currentActivity, CommonManager.getInstance().getGameActivity());
    }
}
