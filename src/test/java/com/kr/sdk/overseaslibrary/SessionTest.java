/*
 * Follows a session across launches. loginByEmail saves the account in SdkUserTable and the last
 * login's id in preferences. relaunch() then clears only the in-memory login flag and the game's
 * messages, so the next Login behaves as it would in a new process. The tests check auto-login
 * with the saved token, removal of an account whose token has died, switching account, logging
 * out, and a second Login while logged in.
 */
package com.kr.sdk.overseaslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.entity.SdkUser;
import com.kr.sdk.overseaslibrary.persistence.SdkUserTable;
import com.kr.sdk.tools.KRSDKManager;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.After;
import org.junit.Test;

import stub.server.SdkApi;
import stub.standin.SignInActivity;
import support.AppTest;

/** Auto-login with the saved account, switch account, logout, and Login while logged in. */
public class SessionTest extends AppTest {
    /**
     * The preference key that holds the id of the last account to log in. The tests read it with a
     * default of "" to see whether it was removed.
     */
    private static final String LAST_LOGIN = "SP_KEY_LAST_LOGIN_PUID";

    /** The login state is process-wide: each test ends logged out. */
    @After
    public void logout() {
        HgSdkAgent.Logout();
    }

    /** What a new launch starts with: a new process is logged out; saved accounts and settings stay. */
    private void relaunch() {
        // Only the in-memory flag is reset. Preferences and SdkUserTable keep what the earlier
        // login saved, just as they would across a real restart.
        KRSDKManager.getInstance().setLogin(false);
        // Clearing the game's messages makes expect and the contains checks see only what comes
        // after the relaunch.
        unity().clear();
    }

    @Test
    public void afterANewLaunchLoginSignsTheSavedAccountInWithoutTheDialog() {
        ready();
        String token = JSON.parseObject(loginByEmail("a@b.c", "secret")).getString("token");
        SdkApi.Account account = server.sdk().accountOf(token);
        // saved: the account with the server's auto-login token, and its id as the last login
        assertEquals(String.valueOf(account.id), SpUtils.getString(LAST_LOGIN, ""));
        // The saved record is keyed by the server account's id as a string, the same value that
        // LAST_LOGIN holds.
        SdkUser saved = SdkUserTable.getInstance(null).getSdkUserByPUid(String.valueOf(account.id));
        assertEquals("a@b.c", saved.email);

        relaunch();
        HgSdkAgent.Login();
        String again = expect("SdkAgent.OnLoginSuccess");
        assertEquals(account, server.sdk().accountOf(JSON.parseObject(again).getString("token")));
        // The auto-login request carried the token saved in the table, and the server mapped it
        // back to the same account.
        assertEquals(saved.token, server.requests("/sdk/login/auto").get(0).param("token"));
        // There is still only one email login; the second session came from auto-login alone.
        assertEquals(1, server.requests("/sdk/login/email").size());
        assertNull(device.find("editEmail"));
    }

    @Test
    public void aDeadAutoLoginTokenRemovesTheSavedAccountAndShowsTheDialog() {
        ready();
        String uid = JSON.parseObject(loginByEmail("a@b.c", "secret")).getString("uid");
        String puid = String.valueOf(server.sdk().accounts().get(0).id);
        // After this, the token saved on the device is refused by the auto-login that follows.
        server.sdk().expireTokens();

        relaunch();
        HgSdkAgent.Login();
        device.settle();
        assertTrue(device.takeToasts().contains("Your sign-in has expired. Please sign in again."));
        assertNotNull(device.find("editEmail"));
        assertNull(SdkUserTable.getInstance(null).getSdkUserByPUid(puid));
        assertEquals("", SpUtils.getString(LAST_LOGIN, ""));
        // No message carrying the dead account's uid reaches the game after the relaunch.
        assertFalse(unity().toString().contains(uid));
    }

    @Test
    public void switchAccountOnTheTipLogsOutAndShowsTheDialog() {
        ready();
        submitEmailLogin("a@b.c", "secret");
        device.press("cb_accept_all");
        device.settleUntil(() -> device.find("btnChange") != null);
        device.press("tv_agree");
        device.settleUntil(null);
        // Pressing switch account after agreeing leaves the SDK logged out and clears the
        // last-login id. The game never receives OnLoginSuccess.
        assertTrue(device.press("btnChange"));
        assertNotNull(device.find("editEmail"));
        assertFalse(KRSDKManager.getInstance().isLogin());
        assertEquals("", SpUtils.getString(LAST_LOGIN, ""));
        assertFalse(unity().toString().contains("OnLoginSuccess"));
    }

    @Test
    public void logoutSignsOutOfTheProviderAndTheNextLoginShowsTheDialog() {
        ready();
        HgSdkAgent.Login();
        device.settle();
        device.press("Google");
        device.type("Account name", "kim");
        device.press("Confirm");
        device.press("cb_accept_all");
        device.press("tv_agree");
        expect("SdkAgent.OnLoginSuccess");

        HgSdkAgent.Logout();
        expect("SdkAgent.OnLogoutSuccess");
        HgSdkAgent.Login();
        device.settle();
        assertNotNull(device.find("editEmail"));
        // Logout cleared the saved last login, so this Login shows the dialog and sends no
        // auto-login.
        assertEquals(0, server.requests("/sdk/login/auto").size());
        // signed out of Google: its sign-in no longer offers the account
        device.press("Google");
        assertTrue(device.top() instanceof SignInActivity);
        // An empty account name shows that the provider no longer remembers "kim".
        assertEquals("", ((EditText) device.find("Account name")).getText().toString());
        // Cancel closes the sign-in screen that this test opened.
        device.press("Cancel");
    }

    @Test
    public void loginWhileLoggedInDoesNothing() {
        ready();
        loginByEmail("a@b.c", "secret");
        device.settle();
        HgSdkAgent.Login();
        device.settle();
        assertNull(device.find("editEmail"));
        // The second Login sent neither an email login nor an auto-login, so only the first
        // request was ever logged.
        assertEquals(1, server.requests("/sdk/login/email").size());
        assertEquals(0, server.requests("/sdk/login/auto").size());
    }
}
