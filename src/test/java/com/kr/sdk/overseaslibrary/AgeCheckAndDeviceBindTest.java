/*
 * Walks the screens that follow an email login: a birthday form when the server settings ask for
 * the SDK's own age check, and, in the second test, a device-bind offer. Each flow is repeated
 * after logout to show that the state the server now holds keeps the screen from coming back.
 */
package com.kr.sdk.overseaslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.After;
import org.junit.Test;

import java.time.LocalDate;

import support.AppTest;

/** What follows the login tip: the age check the login reply asks for, and the device-bind offer. */
public class AgeCheckAndDeviceBindTest extends AppTest {

    /** The login state is process-wide: each test ends logged out. */
    @After
    public void logout() {
        HgSdkAgent.Logout();
    }

    @Test
    public void theAgeCheckSendsTheBirthdayAndShowsWhyTheServerRefusesOne() {
        // realNameWay is set before ready() so the setting is in place when the SDK starts.
        server.settings().put("realNameWay", "SDK");
        ready();
        loginByEmail("a@b.c", "secret");
        assertTrue(device.waitFor(() -> device.find("edtBirthday") != null, 5000));
        // A birthday exactly ten years ago is under the 16-year limit, so the server refuses it,
        // the toast shows why and the form stays.
        device.type("edtBirthday", LocalDate.now().minusYears(10).toString());
        device.press("btnConfirm");
        assertTrue(device.takeToasts().contains("You must be at least 16 years old."));
        assertNotNull(device.find("edtBirthday"));

        device.type("edtBirthday", "2000-01-02");
        device.press("btnConfirm");
        assertTrue(device.takeToasts().contains("Your date of birth has been confirmed."));
        assertNull(device.find("edtBirthday"));
        // The accepted birthday is stored on the server's first account in the same yyyy-MM-dd
        // form it was typed.
        assertEquals("2000-01-02", server.sdk().accounts().get(0).birthday);

        // answered once, the account's next login asks no more
        HgSdkAgent.Logout();
        loginByEmail("a@b.c", "secret");
        device.settle();
        assertNull(device.find("edtBirthday"));
    }

    @Test
    public void theDeviceBindIsOfferedOnlyWhileTheDeviceIsNotBound() {
        ready();
        loginByEmail("a@b.c", "secret");
        assertTrue(device.waitFor(() -> device.find("btnBindConfirm") != null, 5000));
        device.press("btnBindConfirm");
        assertTrue(device.takeToasts().contains("This device is now bound to your account."));
        // Binding adds exactly one device to the account on the server.
        assertEquals(1, server.sdk().accounts().get(0).devices.size());

        HgSdkAgent.Logout();
        loginByEmail("a@b.c", "secret");
        device.settle();
        assertNull(device.find("btnBindConfirm"));
        // Two status requests, one per login, show the check ran again and found the device bound.
        assertEquals(2, server.requests("/sdk/device/status").size());
    }
}
