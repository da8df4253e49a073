/*
 * Drives SDKActivity's static entry points, which route a game's JSON message by its type id to
 * the plug-in owning that id range. Replies are checked through UnityPlayer.takeMessages, and the
 * plug-in's calls through its log lines. setUp starts a fresh activity, which creates the
 * plug-ins, and drains messages left from earlier tests, so each test sees only its own. Unknown
 * ids, gaps and malformed JSON give no message and an empty back string.
 */
package com.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sdk.base.PluginService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The com.sdk plug-in framework through SDKActivity, with the shipped BaseFunc.json: ExamplePlugin
 * (examples/) owns ids 1001 (greet) and 1003 (upperName), gap 1002; MissingPlugin (no class) owns 2001.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {
    /**
     * Holds the activity for the whole test, so lifecycle steps and destroy can be driven from it.
     */
    private ActivityController<SDKActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SDKActivity.class).setup();
        UnityPlayer.takeMessages();
    }

    /**
     * Collects the DemoPlugin log messages in order; they mirror the lifecycle calls the plug-in
     * received.
     */
    private static List<String> pluginLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoPlugin")) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void onCreateCreatesNamedPluginsAndLeavesOutMissingOnes() {
        // ExamplePlugin was made and got activity_create with this activity.
        assertSame(controller.get(), PluginChannelBase.mainActivity);

        // 2001 belongs to MissingPlugin, which could not be created, so nothing answers and the
        // miss is logged.
        SDKActivity.GameSendMessageToSDK("{\"type\":2001}");
        assertEquals(List.of(), UnityPlayer.takeMessages());
        assertTrue(ShadowLog.getLogsForTag("SDKPlugin").stream()
                .anyMatch(item -> item.msg.endsWith(":MissingPlugin")));
    }

    @Test
    public void messageReachesPluginWhoseAnswerReachesUnity() {
        // A type given as a string still routes, and the reply carries it back.
        SDKActivity.GameSendMessageToSDK("{\"type\":\"1001\",\"name\":\"Ann\"}");
        assertEquals(List.of("XSDKReceive.SDKtoGameMessage {\"type\":\"1001\",\"text\":\"Hello, Ann\"}"),
                UnityPlayer.takeMessages());

        SDKActivity.GameSendMessageToSDK("{\"type\":3000,\"name\":\"Ann\"}"); // outside every range
        SDKActivity.GameSendMessageToSDK("{\"type\":1001,"); // malformed: only logged
        assertEquals(List.of(), UnityPlayer.takeMessages());
    }

    @Test
    public void backStringReturnsPluginStringOrEmpty() {
        // The back-string path returns the plug-in's result directly instead of sending it to
        // Unity: "ANN" from "Ann".
        assertEquals("ANN", SDKActivity.GameSendMessageToSDKBackString("{\"type\":1003,\"name\":\"Ann\"}"));
        assertEquals("", SDKActivity.GameSendMessageToSDKBackString("{\"type\":3000,\"name\":\"Ann\"}"));
        assertEquals("", SDKActivity.GameSendMessageToSDKBackString("{\"type\":1003,"));
    }

    @Test
    public void lifecycleKeysAndHomeKey() {
        // Runs a full pause-to-resume cycle, so the plug-in log gets each step.
        controller.pause().stop().restart().resume();
        SDKActivity activity = controller.get();

        // A listener sees each key first; consuming the back key keeps it from the activity.
        List<KeyEvent> seen = new ArrayList<>();
        activity.setControlListener(new IActivityControlListener() {
            public boolean dispatchKeyEvent(KeyEvent keyEvent) {
                seen.add(keyEvent);
                // Returning true consumes the key, so dispatchKeyEvent reports it as handled.
                return true;
            }

            public boolean dispatchGenericMotionEvent(MotionEvent genericMotionEvent) {
                return false;
            }
        });
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, seen.size());
        // A back key the listener consumed never produces onBackPressed.
        assertFalse(pluginLogs().contains("onBackPressed: "));

        activity.setControlListener(null); // now the back key reaches the activity and the plug-in
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // CallHomeKey starts the home screen with ACTION_MAIN and CATEGORY_HOME.
        activity.CallHomeKey();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        controller.destroy();
        List<String> logs = pluginLogs();
        // subList(1, ...) skips the first DemoPlugin line; onBackPressed appears once, from the
        // pair of keys sent with no listener.
        assertEquals(List.of("onCreate: ", "onStart: ", "onResume: ", "onPause: ", "onStop: ", "onRestart: ",
                "onStart: ", "onResume: ", "onBackPressed: ", "onDestroy: "), logs.subList(1, logs.size()));
    }

    @Test
    public void routingByIdRangeAndReverseLookup() {
        // 1002 lies in ExamplePlugin's range [1001, 1003] but names no method: nothing answers.
        SDKActivity.GameSendMessageToSDK("{\"type\":1002,\"name\":\"Ann\"}");
        assertEquals(List.of(), UnityPlayer.takeMessages());
        assertEquals("", SDKActivity.GameSendMessageToSDKBackString("{\"type\":1002,\"name\":\"Ann\"}"));

        // Both plug-ins have a "greet": the lookup takes the id inside the named plug-in's range.
        assertEquals("1001", PluginService.getPluginMethodID("ExamplePlugin", "greet"));
        assertEquals("2001", PluginService.getPluginMethodID("MissingPlugin", "greet"));
        assertEquals("1003", PluginService.getPluginMethodID("ExamplePlugin", "upperName"));
        // A method missing from the plug-in's range, or an unknown plug-in, gives the empty
        // string.
        assertEquals("", PluginService.getPluginMethodID("MissingPlugin", "upperName"));
        assertEquals("", PluginService.getPluginMethodID("NoPlugin", "greet"));
    }
}
