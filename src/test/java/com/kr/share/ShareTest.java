/*
 * Checks GetSharePlatform and Share as the game calls them. The platform list comes from the
 * server's sharePlatforms setting and returns as JSON. Share sends an ACTION_SEND intent to the
 * chosen platform's package, with the picture exposed as a content Uri. Results reach Unity as
 * SdkAgent.OnShareResult and are recorded as share_succ or share_fail events, read back through
 * event(). Each test calls ready() and usually loginByEmail, and the logout after each test keeps
 * the next one from starting signed in.
 */
package com.kr.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import support.AppTest;

/** GetSharePlatform and Share as Unity calls them, after Init and Login. */
public class ShareTest extends AppTest {
    /**
     * Bytes written into each temporary picture; the shared stream must read back exactly these.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    /** The login state is process-wide: each test ends logged out. */
    @After
    public void logout() {
        HgSdkAgent.Logout();
    }

    /**
     * Writes a fresh temp file on every call, so each Share gets its own readable path.
     */
    private String picture() throws Exception {
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), PICTURE);
        return file.getPath();
    }

    /**
     * Waits up to 10 seconds for at least one event with that name and returns the properties of
     * the latest, so repeated events yield the last one.
     */
    private JSONObject event(String name) {
        assertTrue(name, device.waitFor(() -> !server.te().events(name).isEmpty(), 10000));
        List<JSONObject> events = server.te().events(name);
        return events.get(events.size() - 1).getJSONObject("properties");
    }

    @Test
    public void getSharePlatformGivesTheServersPlatformsOrItsError() {
        ready();
        // Not signed in: the server refuses the token, Unity gets the error text.
        HgSdkAgent.GetSharePlatform();
        assertEquals("Your sign-in has expired. Please sign in again.", expect("SdkAgent.OnSharePlatform"));
        loginByEmail("s@b.c", "pw1");
        // Set after login, so only the second call sees [2,7]; the data comes back as that list,
        // in order.
        server.settings().put("sharePlatforms", JSON.parseArray("[2,7]"));
        HgSdkAgent.GetSharePlatform();
        JSONObject reply = JSON.parseObject(expect("SdkAgent.OnSharePlatform"));
        assertEquals(0, reply.getIntValue("code"));
        assertEquals(Arrays.asList(2, 7), reply.getJSONArray("data"));
    }

    @Test
    public void shareHandsThePictureToThePlatformsAppAndSucceedsWhenTheGameIsBack() throws Exception {
        ready();
        loginByEmail("s@b.c", "pw1");
        // Marks the target package as installed, so the share is sent instead of failing as
        // missing.
        device.install("com.facebook.katana");
        // As on a device (target API 24+): a file:// Uri handed to another app throws.
        StrictMode.enableDeathOnFileUriExposure();
        HgSdkAgent.Share(picture(), "2");
        // Share starts the activity directly, so the next started activity is the send intent.
        Intent sent = shadowOf(device.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The receiving app needs this read grant to open the content Uri.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows that the Uri maps back to the written file.
        try (InputStream in = device.app().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }
        // The system share gives no answer: the result comes when the game is back on screen.
        device.settle();
        assertTrue(unity().stream().noneMatch(m -> m.startsWith("SdkAgent.OnShareResult")));
        // Going back brings the game to the screen again, which is when success is reported.
        device.back();
        assertEquals("success", expect("SdkAgent.OnShareResult"));
        assertEquals(2, event("share_succ").getIntValue("platform"));
    }

    @Test
    public void eachPlatformCodeAimsAtItsAppAndAMissingAppOrBadCodeFails() throws Exception {
        ready();
        loginByEmail("s@b.c", "pw1");
        // Codes 1 to 7 index these arrays at code - 1; none of the packages is installed, so every
        // code fails with its own package and toast.
        String[] apps = {"com.twitter.android", "com.facebook.katana", "com.instagram.android",
                "com.zhiliaoapp.musically", "com.kakao.story", "com.nhn.android.search", "com.kakao.talk"};
        String[] names = {"Twitter", "Facebook", "Instagram", "TikTok", "KakaoStory", "", ""};
        // Drains toasts left from setup, so each loop step sees only its own.
        device.takeToasts();
        for (int code = 1; code <= 7; code++) {
            HgSdkAgent.Share(picture(), String.valueOf(code));
            device.settle();
            assertEquals("app not installed: " + apps[code - 1], expect("SdkAgent.OnShareResult"));
            assertEquals(Arrays.asList(names[code - 1] + " is not installed."), device.takeToasts());
        }
        // After the loop, the latest share_fail carries code "102" for the missing app.
        JSONObject failed = event("share_fail");
        assertEquals("102", failed.getString("code"));
        // Code 9 falls outside 1 to 7 and gets the generic failure text and toast.
        HgSdkAgent.Share(picture(), "9");
        device.settle();
        assertEquals("unknown share platform: 9", expect("SdkAgent.OnShareResult"));
        assertEquals(Arrays.asList("Sharing failed."), device.takeToasts());
        // A file that cannot be read is only logged: Unity hears nothing.
        HgSdkAgent.Share("/no/such/shot.png", "2");
        device.settle();
        assertTrue(unity().stream().noneMatch(m -> m.startsWith("SdkAgent.OnShareResult")));
    }
}
