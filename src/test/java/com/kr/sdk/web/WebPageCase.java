/*
 * Base class for the web page tests. It adds the per-test logout and helpers that wait for
 * KRWebViewActivity to show with its WebView, then read its INTENT_TYPE extra, its last loaded URL
 * and a view's text, or close the page.
 */
package com.kr.sdk.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.After;

import support.AppTest;

/** The app as AppTest launches it, with the SDK's web page on top looked at as its user sees it. */
public abstract class WebPageCase extends AppTest {

    /** The login state is process-wide: each test ends logged out. */
    @After
    public void logout() {
        HgSdkAgent.Logout();
    }

    /** Waits for the SDK's web page to show and answers its page type. */
    protected String page() {
        // Both conditions must hold, because the activity can be on top before its WebView exists;
        // they are polled for up to ten seconds.
        assertTrue(device.waitFor(() -> device.top() instanceof KRWebViewActivity && device.webView() != null, 10000));
        // The page type is the INTENT_TYPE extra that the page's activity was started with.
        return device.top().getIntent().getStringExtra("INTENT_TYPE");
    }

    /** The URL the page on top was given. */
    protected String url() {
        // The shadow reports the last URL given to loadUrl, so a URL changed inside the page is
        // not seen here.
        return shadowOf(device.webView()).getLastLoadedUrl();
    }

    protected String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Closes the page on top with its close button. */
    protected void close() {
        assertTrue(device.press("iv_close"));
        // The page closes some time after the press, so this waits up to five seconds for its
        // activity to leave the top.
        assertTrue(device.waitFor(() -> !(device.top() instanceof KRWebViewActivity), 5000));
    }
}
