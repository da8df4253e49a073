/*
 * Drives KrImp's window-facing calls through AppTest's shared device and server and checks what
 * the game would observe: the exit dialog and its listener, the process exit when no game activity
 * exists, the window status strings, the log callback's lines, the font path in dialogs and web
 * pages, and the push notification channel. Listeners write into heard, which JUnit recreates for
 * each test method, so assertions compare the exact order of events.
 */
package com.kr.libcommon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.kr.libcommon.listener.IExitListener;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.KRWebViewActivity;
import com.norvovex.hgsdk.HgSdkAgent;
import com.pushService.PushAgent;

import org.junit.Test;
import org.robolectric.Shadows;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.AppTest;

/** KrImp's calls for the game window: exit, window status, log callback, font; and the push set-up. */
public class KrImpCallsTest extends AppTest {
    /**
     * The two strings a status listener receives, compared exactly: status "0" while SDK dialogs
     * cover the game window and "1" once it is uncovered.
     */
    private static final String LOST = "{\"status\":\"0\"}";
    private static final String BACK = "{\"status\":\"1\"}";

    private final List<String> heard = new ArrayList<>();

    @Test
    public void exitGameAsksFirstAndTellsTheListenerWhichButton() {
        agree();
        KrImp.getInstance().setExitListener(new IExitListener() {
            @Override
            public void onFailed(String msg) {
                heard.add("failed " + msg);
            }

            @Override
            public void onSuccess() {
                heard.add("success");
            }
        });
        // The first exitGame is answered Cancel and the second OK, so heard must hold the cancel
        // failure before the success.
        KrImp.getInstance().exitGame();
        device.settle();
        assertNotNull(device.find("Do you want to exit the game?"));
        assertTrue(device.press("Cancel"));
        assertNull(device.find("Do you want to exit the game?"));
        KrImp.getInstance().exitGame();
        device.settle();
        assertTrue(device.press("OK"));
        assertEquals(Arrays.asList("failed cancel", "success"), heard);
    }

    @Test
    public void exitGameWithNoGameActivityEndsTheProcess() {
        // Still on the splash: no game activity has been created (earlier tests' is dropped).
        KRSDKManager.getInstance().setGameActivity(null);
        // status stays -1 if exit is never called, so the assertion below tells "not called" apart
        // from "called with 0".
        int[] status = {-1};
        // System.exit is trapped by a SecurityManager whose checkExit records the code and throws;
        // checkPermission is overridden empty so installing it blocks nothing else the test does.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            KrImp.getInstance().exitGame();
            device.settle();
        } catch (SecurityException trapped) {
            // System.exit was called.
        } finally {
            // Removed in finally so later tests run without it even if exitGame fails another way.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }

    @Test
    public void theGameWindowIsLostWhileSdkDialogsAreUpAndBackWhenTheLastCloses() {
        ready();
        KrImp.getInstance().setGameWindowStatusListener(heard::add);
        HgSdkAgent.Login();
        device.settle();
        assertEquals(Arrays.asList(LOST), heard);
        // A second dialog over the first, then closed: the window is still covered, nothing new.
        KrImp.getInstance().exitGame();
        device.settle();
        assertTrue(device.press("Cancel"));
        assertEquals(Arrays.asList(LOST), heard);
        assertTrue(device.press("iv_close"));
        assertEquals(Arrays.asList(LOST, BACK), heard);
    }

    @Test
    public void withTheInitRepliesFocusSwitchOffTheListenerHearsNothing() {
        // The init reply's clientSwitch.clientFocus is turned off before ready(), so the setting
        // is in place when init runs; heard must then stay empty through the login dialog opening
        // and closing.
        server.settings().getJSONObject("clientSwitch").put("clientFocus", false);
        ready();
        KrImp.getInstance().setGameWindowStatusListener(heard::add);
        HgSdkAgent.Login();
        device.settle();
        assertTrue(device.press("iv_close"));
        assertEquals(new ArrayList<String>(), heard);
    }

    @Test
    public void theLogCallbackGetsTheSdksLinesWithLevelAndTag() {
        // Set before ready() so init's own lines are caught; each line is level, tag and message
        // joined by spaces, e.g. level I, tag SDKInit and message "callback cp init success".
        KrImp.getInstance().setLogCallback((level, tag, msg) -> heard.add(level + " " + tag + " " + msg));
        ready();
        HgSdkAgent.GetSharePlatform();
        expect("SdkAgent.OnSharePlatform");
        assertTrue(heard.toString(), heard.contains("I SDKInit callback cp init success"));
        assertTrue(heard.toString(), heard.stream().anyMatch(l -> l.startsWith("E SharePlatformLoader ")));
        // Cleared because KrImp.getInstance() is shared across tests and this lambda holds this
        // test's list.
        KrImp.getInstance().setLogCallback(null);
    }

    @Test
    public void theFontPathReachesTheSdksDialogsAndWebPages() {
        String path = "/data/game/fonts/kr_font.ttf";
        ready();
        // The typefaces in the login dialog must report kr_font.ttf as family name, while the
        // registration page gets the full path and type 0 as intent extras; the -1 default tells a
        // missing extra apart from 0.
        KrImp.getInstance().setFontPath(0, path);
        HgSdkAgent.Login();
        device.settle();
        TextView button = (TextView) device.find("btn_login");
        assertEquals("kr_font.ttf", Shadows.shadowOf(button.getTypeface()).getFontDescription().getFamilyName());
        TextView way = (TextView) device.find("tvLoginWay");
        assertEquals("kr_font.ttf", Shadows.shadowOf(way.getTypeface()).getFontDescription().getFamilyName());
        assertTrue(device.press("registerBtn"));
        Intent page = device.top().getIntent();
        assertTrue(device.top() instanceof KRWebViewActivity);
        assertEquals(path, page.getStringExtra("INTENT_FONT_PATH"));
        assertEquals(0, page.getIntExtra("INTENT_FONT_PATH_TYPE", -1));
    }

    @Test
    public void theGameActivityStartsThePushAgentsChannel() {
        NotificationManager notifications = device.app().getSystemService(NotificationManager.class);
        // The channel must be absent before agree(), showing that the game activity's start, not
        // app start-up, creates it.
        assertNull(notifications.getNotificationChannel(PushAgent.CHANNEL_ID));
        agree();
        assertNotNull(notifications.getNotificationChannel(PushAgent.CHANNEL_ID));
    }
}
