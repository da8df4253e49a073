/*
 * Base for tests that drive the app through Device and the static HgSdkAgent calls, then check the
 * messages that reach UnityPlayer. Before each test it clears the click throttle, starts and
 * resets the server, drops any waiting Unity messages and launches the app, in that order. The
 * helpers build on each other: ready runs agree, and loginByEmail runs submitEmailLogin, which
 * registers the account on the server before Login opens the dialog. Unity messages gather in one
 * list that expect cuts back at each match, so a later expect sees only what came after.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kr.libcommon.tools.FastClickChecker;
import com.norvovex.hgsdk.HgSdkAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.runner.Device;
import stub.server.SdkServer;

/**
 * Launches the app as the runner does, with the SDK server stand-in, and reads what reaches Unity.
 * Each test class runs in a JVM of its own (see the pom), since the SDK keeps process-wide state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SdkServer server;
    protected Device device;
    /**
     * Messages taken from UnityPlayer that expect has not yet passed over; they are kept across
     * unity() calls, and expect removes them up to each match.
     */
    private final List<String> unity = new ArrayList<>();

    @Before
    public void launchApp() throws Exception {
        // The test clock starts over in each test, so clicks the last test left in the process's
        // click throttle would seem to lie in the future and drop this test's clicks.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FastClickChecker.class, "sLastClick")).clear();
        server = SdkServer.start();
        server.reset();
        // The messages taken here are thrown away, so this test's list holds only what arrives
        // after launch.
        UnityPlayer.takeMessages();
        device = Device.launch();
    }

    /** Agrees to the terms on the first launch and waits for the game's activity. */
    protected void agree() {
        assertTrue(device.press("btn_agreement_agree"));
        // Fails unless the game's activity is on top within 10000 ms of the press.
        assertTrue(device.waitFor(() -> device.top() instanceof HgSdkAgent, 10000));
    }

    /** Launch, terms, Init: the SDK is ready for the game. */
    protected void ready() {
        agree();
        HgSdkAgent.Init();
        expect("SdkAgent.OnInitSuccess");
    }

    /** Registers an email account and signs in with it in the login dialog, up to the terms. */
    protected void submitEmailLogin(String email, String password) {
        server.sdk().registerEmail(email, password);
        HgSdkAgent.Login();
        // Lets the dialog that Login opens show before its fields are typed into.
        device.settle();
        assertTrue(device.type("editEmail", email));
        assertTrue(device.type("editPsw", password));
        assertTrue(device.press("btn_login"));
    }

    /** Logs in with a registered email account, through the login dialog. */
    protected String loginByEmail(String email, String password) {
        submitEmailLogin(email, password);
        // The terms appear after the login press, and both boxes are pressed in this order before
        // OnLoginSuccess is awaited.
        assertTrue(device.press("cb_accept_all"));
        assertTrue(device.press("tv_agree"));
        return expect("SdkAgent.OnLoginSuccess");
    }

    /** Every message Unity got so far, "Object.Method payload". */
    protected List<String> unity() {
        unity.addAll(UnityPlayer.takeMessages());
        return unity;
    }

    /**
     * Waits for the next Unity message that starts with the given "Object.Method", returns its
     * payload and forgets the messages up to it.
     */
    protected String expect(String objectAndMethod) {
        // A one-slot array, because the lambda cannot assign a local.
        String[] found = new String[1];
        device.waitFor(() -> {
            List<String> messages = unity();
            for (int i = 0; i < messages.size(); i++) {
                // The space after the name keeps "SdkAgent.OnLogin" from matching
                // "SdkAgent.OnLoginSuccess ...". For example, "SdkAgent.OnInitSuccess {}" searched
                // as "SdkAgent.OnInitSuccess" gives the payload "{}". A message with no payload
                // never matches.
                if (messages.get(i).startsWith(objectAndMethod + " ")) {
                    found[0] = messages.get(i).substring(objectAndMethod.length() + 1);
                    // Drops the match and everything before it, so a second expect for the same
                    // name waits for a new message.
                    messages.subList(0, i + 1).clear();
                    return true;
                }
            }
            return false;
        }, 15000);
        // The result of waitFor is not used: null here means nothing matched within 15000 ms, and
        // the failure lists every message still kept.
        if (found[0] == null) {
            fail("Unity got no " + objectAndMethod + "; it got " + unity());
        }
        return found[0];
    }
}
