/*
 * Runs the launcher through the terms agreement and checks that the Unity activity ends on top and
 * is the very object that UnityPlayer.currentActivity and CommonManager hold.
 */
package com.norvovex.hgsdk;

import static org.junit.Assert.assertSame;

import com.kr.libcommon.tools.CommonManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import support.AppTest;

public class StartTest extends AppTest {

    @Test
    public void launcherAsksForTheTermsThenLeadsToTheUnityActivity() {
        agree();
        assertSame(device.top(), UnityPlayer.currentActivity);
        // KrImp saw onCreate: it recorded the game activity.
        assertSame(UnityPlayer.currentActivity, CommonManager.getInstance().getGameActivity());
    }
}
