/*
 * Signs in through each third-party way. tap() opens the login dialog and presses the way, looking
 * under "More" when needed. The SignInActivity screen takes an account name, and after the terms
 * are agreed, the test checks the payload's userType and the server's bind for that provider.
 * Other tests cover a cancelled sign-in, apps that are not installed, and providers left without
 * configuration.
 */
package com.kr.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.view.LoadingDialog;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import stub.standin.SignInActivity;
import support.AppTest;

/** Google, Facebook, Twitter (X), LINE and Naver: their sign-in screens, then the server login. */
public class ThirdPartyLoginTest extends AppTest {

    /**
     * The shadow package manager reports the package as installed, which lets X and NAVER go on to
     * their sign-in screens.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(device.app().getPackageManager()).installPackage(info);
    }

    /** Opens the login dialog and taps the way, under "More" when the dialog has no room for it. */
    private void tap(String way) {
        HgSdkAgent.Login();
        device.settle();
        // A null find means the dialog's own list does not show this way, so it must be under
        // "More".
        if (device.find(way) == null) {
            device.press("More");
        }
        assertTrue(device.press(way));
    }

    @Test
    public void eachSignInServiceLogsInThroughItsScreenAndTheServer() {
        install("com.twitter.android");
        install("com.nhn.android.search");
        ready();
        // Each row holds the button's label, the key the server stores the bind under, and the
        // userType the game receives.
        String[][] ways = {{"Google", "google", "Google"}, {"Facebook", "facebook", "Facebook"},
                {"X", "twitter", "Twitter"}, {"LINE", "line", "Line"}, {"NAVER", "naver", "Naver"}};
        for (String[] way : ways) {
            tap(way[0]);
            assertTrue(way[0], device.top() instanceof SignInActivity);
            device.type("Account name", "kim");
            device.press("Confirm");
            device.press("cb_accept_all");
            device.press("tv_agree");
            JSONObject user = JSON.parseObject(expect("SdkAgent.OnLoginSuccess"));
            assertEquals(way[2], user.getString("userType"));
            assertEquals("kim", server.sdk().accountOf(user.getString("token")).binds.get(way[1]));
            // Logging out each round lets the next Login open the dialog instead of doing nothing.
            HgSdkAgent.Logout();
            expect("SdkAgent.OnLogoutSuccess");
        }
    }

    @Test
    public void aCancelledSignInOnlySaysSoAndMissingAppsAreNamed() {
        ready();
        tap("Facebook");
        device.press("Cancel");
        assertTrue(device.takeToasts().contains("Sign-in cancelled."));
        assertNotNull(device.find("editEmail"));

        assertTrue(device.press("X"));
        device.advance(Duration.ofSeconds(1));
        device.press("More");
        assertTrue(device.press("NAVER"));
        List<String> toasts = device.takeToasts();
        assertTrue(toasts.contains("X is not installed."));
        assertTrue(toasts.contains("Naver is not installed."));
        // Nothing went past the toasts: no login request reached the server and the game got no
        // login message.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("/sdk/login/")));
        assertTrue(unity().stream().noneMatch(m -> m.startsWith("SdkAgent.OnLogin")));
    }

    @Test
    public void aSignInServiceLeftUnconfiguredClosesItsLoading() {
        ready();
        // An empty channel id leaves LINE unconfigured. Its loading dialog is the latest one
        // shown, and it must already be closed.
        CommonUtils.getConfig().setKrLineChannelId("");
        tap("LINE");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no Google token: no client was built
        ReflectionHelpers.setStaticField(KuroLoginManger.class, "mGoogleSignInClient", null);
        // With the client set to null, Google's sign-in fails at once, closes its loading dialog
        // and toasts the failure.
        tap("Google");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(device.takeToasts().contains("Sign-in failed."));
    }
}
