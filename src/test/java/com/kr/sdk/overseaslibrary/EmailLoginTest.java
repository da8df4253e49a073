/*
 * Drives the login dialog end to end through HgSdkAgent.Login, the device's taps and typing, and
 * the server's log of requests. Each test changes server settings or registers accounts before
 * ready(), so the dialog is built from them. It then checks three things: the views shown, the
 * JSON payload that expect hands back for the game's message, and the number and parameters of the
 * login requests. The @After logout resets the shared login state, so no test depends on the order
 * in which tests run.
 */
package com.kr.sdk.overseaslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kr.libcommon.independentprocess.IndependentProcessActivity;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.feature.independentprocess.IndependentProcessBroadcastReceiver;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stub.server.SdkApi;
import stub.server.SdkServer;
import stub.standin.CaptchaActivity;
import support.AppTest;

/** The login dialog: email (with the captcha), guest, "more" and the preamble code. */
public class EmailLoginTest extends AppTest {

    /** The login state is process-wide: each test ends logged out. */
    @After
    public void logout() {
        // Without this, a later test's Login would find a user still signed in and do nothing, as
        // SessionTest's loginWhileLoggedInDoesNothing shows.
        HgSdkAgent.Logout();
    }

    @Test
    public void loginShowsTheEmailFormAndOneButtonPerEnabledWay() {
        // The switches are changed before ready(), so the dialog that Login opens is built from
        // the changed settings.
        JSONObject ways = server.settings().getJSONObject("thirdLogin");
        ways.put("googleLogin", 0);
        ways.put("fbLogin", 0);
        ready();
        HgSdkAgent.Login();
        device.settle();
        assertNotNull(device.find("editEmail"));
        assertNotNull(device.find("editPsw"));
        // With Google and Facebook switched off, five ways remain and all of them fit in the
        // dialog's own list. The order checked is the order of the list's children, as ways()
        // reads them.
        assertEquals(List.of("Transfer code", "X", "LINE", "NAVER", "Guest"), ways());
    }

    @Test
    public void emailLoginSendsOnLoginSuccessThenOffersTheDeviceBind() {
        ready();
        // loginByEmail answers the success payload as JSON text. This account is the first and
        // only one the server holds, so index 0 is the account just created.
        JSONObject user = JSON.parseObject(loginByEmail("a@b.c", "secret"));
        SdkApi.Account account = server.sdk().accounts().get(0);
        assertEquals(account.cuid, user.getString("uid"));
        assertEquals("a@b.c", user.getString("username"));
        assertEquals(account, server.sdk().accountOf(user.getString("token")));
        assertEquals(0, user.getIntValue("pwdStatus"));
        assertEquals("Email", user.getString("userType"));
        // The offer to bind the device comes after the success message, so it is polled for up to
        // five seconds instead of waited for with one settle.
        assertTrue(device.waitFor(() -> device.find("btnBindConfirm") != null, 5000));
        // the password isn't kept on the device
        assertEquals("", SpUtils.getString("emailPsd", ""));
    }

    @Test
    public void withoutTheAgeRowTheProtocolRowsTickedOneByOneAgree() {
        // With the age setting off, this test never presses cb_accept_all. It ticks the service
        // and privacy boxes one at a time before agreeing.
        server.settings().put("ageCheckBox", false);
        ready();
        submitEmailLogin("a@b.c", "secret");
        device.press("cb_accept_service_user");
        device.press("cb_accept_privacy_policy");
        device.press("tv_agree");
        expect("SdkAgent.OnLoginSuccess");
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordNeedsTheCaptchaOnTheNextTry() {
        // The email is registered first, so the wrong password is refused by the server as a wrong
        // password and not as an unknown account.
        server.sdk().registerEmail("a@b.c", "secret");
        ready();
        HgSdkAgent.Login();
        device.settle();
        // Both fields are empty on the first press and the password is empty on the second. The
        // assertions below show that neither press sent a request, and that the second one raised
        // a toast.
        device.press("btn_login");
        device.type("editEmail", "a@b.c");
        device.press("btn_login");
        assertTrue(device.takeToasts().contains("Enter your password"));
        assertEquals(0, server.requests("/sdk/login/email").size());

        device.type("editPsw", "wrong");
        device.press("btn_login");
        assertEquals("Incorrect password.", expect("SdkAgent.OnLoginFailed"));
        // Even the correct password is refused after one failure. The captcha screen opens, and
        // the login is sent again once the captcha is confirmed.
        device.type("editPsw", "secret");
        device.press("btn_login");
        assertTrue(device.top() instanceof CaptchaActivity);
        device.press("Confirm");
        device.press("cb_accept_all");
        device.press("tv_agree");
        expect("SdkAgent.OnLoginSuccess");
        // wrong, refused for want of the captcha, then once more with the captcha's fields
        List<SdkServer.Req> logins = server.requests("/sdk/login/email");
        assertEquals(3, logins.size());
        // Index 2 is the third request, the only one sent after the captcha was confirmed.
        assertNotNull(logins.get(2).param("geetestPassToken"));
        // its result is taken from this app alone
        assertTrue(shadowOf(device.app()).getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter
                .hasAction(IndependentProcessBroadcastReceiver.ACTION) && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        // the captcha also starts from a context that is not an activity
        IndependentProcessActivity.start(device.app(), "TASK_SHOW_GEE_TEST", "{\"scene\":7}");
        // Settling lets the started activity come to the top before it is checked.
        device.settle();
        assertTrue(device.top() instanceof CaptchaActivity);
    }

    @Test
    public void moreListsTheEnabledWaysAndGuestSignsInThisDevice() {
        // Only LINE is switched off here. With Google and Facebook still on, some ways are listed
        // only under "More".
        server.settings().getJSONObject("thirdLogin").put("lineLogin", 0);
        ready();
        HgSdkAgent.Login();
        device.settle();
        device.press("More");
        // "More" lists all six enabled ways. LINE is missing and Guest comes last.
        assertEquals(List.of("Transfer code", "Google", "Facebook", "X", "NAVER", "Guest"), ways());
        device.press("Guest");
        device.press("cb_accept_all");
        device.press("tv_agree");
        JSONObject user = JSON.parseObject(expect("SdkAgent.OnLoginSuccess"));
        assertEquals("Guest", user.getString("userType"));
        // The guest sign-in creates the server's first account, so that account's cuid must be the
        // uid the game receives.
        assertEquals(server.sdk().accounts().get(0).cuid, user.getString("uid"));
    }

    @Test
    public void preambleCodeLogsInAndAsksTheCaptchaAfterAWrongPassword() {
        // The returned account is kept so that its cuid can be compared with the uid in the final
        // success payload.
        SdkApi.Account account = server.sdk().registerPreambleCode("CODE1", "pw1", 0);
        ready();
        HgSdkAgent.Login();
        device.settle();
        device.press("Transfer code");
        device.type("edtPreambleCode", "CODE1");
        device.type("edtPassword", "nope");
        device.press("btnLogin");
        assertEquals("Incorrect password.", expect("SdkAgent.OnLoginFailed"));
        device.type("edtPassword", "pw1");
        device.press("btnLogin");
        // After a wrong password, the correct one opens the captcha, and Cancel closes it without
        // confirming.
        device.press("Cancel");
        // a cancelled captcha sends nothing; the next try asks it again
        assertEquals(2, server.requests("/sdk/login/preamble").size());
        device.press("btnLogin");
        assertTrue(device.top() instanceof CaptchaActivity);
        device.press("Confirm");
        device.press("cb_accept_all");
        device.press("tv_agree");
        assertEquals(account.cuid, JSON.parseObject(expect("SdkAgent.OnLoginSuccess")).getString("uid"));
        // The retry after the cancel and the confirmed captcha add two requests, taking the count
        // from 2 to 4.
        assertEquals(4, server.requests("/sdk/login/preamble").size());
    }

    /** The names of the login ways the open dialog lists. */
    private List<String> ways() {
        // The label in each row is looked up by its resource name in the app's package. Only the
        // children the ViewGroup holds right now are read, and a row without tvLoginWay would fail
        // on getText.
        ViewGroup list = (ViewGroup) device.find("fastLoginRlv");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(
                    list.getResources().getIdentifier("tvLoginWay", "id", list.getContext().getPackageName()));
            names.add(name.getText().toString());
        }
        return names;
    }
}
