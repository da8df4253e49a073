/*
 * Exercises ApiService and JsonCallback against AppTest's local SDK server. Test routes are
 * registered before each test, callbacks push [success flag, response] pairs into a blocking
 * queue, and answer() takes them one by one with a timeout because answers may arrive after
 * execute returns. Tests cover parsing into the callback's type argument, HTTP and connection
 * errors, the host switch and the Accept-Language header.
 */
package com.kr.libnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kr.libcommon.model.TokenCheckResult;
import com.kr.libcommon.tools.CommonUtils;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.SdkServer;
import support.AppTest;

/**
 * The network layer against the SDK server stand-in on this machine: the answer parsed into the
 * callback's type argument, the error path, the host switch and the language requests send.
 */
public class NetworkTest extends AppTest {
    private static final String ECHO = "/test/echo";
    /** [Boolean onSuccess, ApiResponse] per answer, in the order they came. */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    @Before
    public void addPaths() {
        // The echo route puts the who parameter into msg, so each answer shows which request it
        // belongs to; who=ann gives msg "ann" with data.valid true.
        server.route(ECHO, r -> "{\"code\":0,\"msg\":\"" + r.param("who") + "\",\"data\":{\"valid\":true}}");
        // Always answers 403 with an error body whose message is "denied".
        server.route("/test/refuse", r -> new SdkServer.Reply(403, "application/json", SdkServer.error(403, "denied")));
    }

    /** Written as the callers write theirs: an anonymous subclass naming the type. */
    private JsonCallback<TokenCheckResult> tokenCallback() {
        // The anonymous subclass keeps TokenCheckResult as its superclass's type argument, which
        // Java keeps readable at run time; the parsed body asserted below depends on it.
        return new JsonCallback<TokenCheckResult>() {
            @Override
            public void onSuccess(ApiResponse<TokenCheckResult> response) {
                answers.add(new Object[]{true, response});
            }

            @Override
            public void onError(ApiResponse<TokenCheckResult> response) {
                answers.add(new Object[]{false, response});
            }
        };
    }

    private JsonCallback<String> textCallback() {
        return new JsonCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                answers.add(new Object[]{true, response});
            }

            @Override
            public void onError(ApiResponse<String> response) {
                answers.add(new Object[]{false, response});
            }
        };
    }

    /** The next answer, which must have come the given way. */
    private ApiResponse<?> answer(boolean success) throws InterruptedException {
        // Waits at most 15 seconds; null means no callback fired and fails with "no answer"
        // instead of blocking forever.
        Object[] answer = answers.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        assertEquals(success, answer[0]);
        return (ApiResponse<?>) answer[1];
    }

    @Test
    public void answerIsParsedIntoTheCallbacksTypeArgument() throws Exception {
        ApiService.post(ECHO).addParam("who", "ann").execute(tokenCallback());
        TokenCheckResult parsed = (TokenCheckResult) answer(true).body;
        assertEquals(Integer.valueOf(0), parsed.code);
        assertEquals("ann", parsed.msg);
        assertTrue(parsed.data.valid);

        // A String callback (the share platforms) gets the text as it came.
        ApiService.postJson(ECHO).addParam("who", "bob").execute(textCallback());
        // With postJson and a String callback the body is the raw text, byte for byte.
        assertEquals("{\"code\":0,\"msg\":\"bob\",\"data\":{\"valid\":true}}", answer(true).body);
    }

    @Test
    public void httpErrorAndRefusedConnectionComeToOnError() throws Exception {
        ApiService.get("/test/refuse").execute(tokenCallback());
        ApiResponse<?> denied = answer(false);
        assertEquals(403, denied.status);
        assertEquals("denied", ((TokenCheckResult) denied.body).msg);

        // With the primary host down the request never gets an HTTP status: status -1, no body,
        // and the network failure tips as message.
        server.setPrimaryUp(false);
        ApiService.get(ECHO).execute(tokenCallback());
        ApiResponse<?> refused = answer(false);
        assertEquals(-1, refused.status);
        assertNull(refused.body);
        assertFalse(refused.message.isEmpty());
        assertEquals(CommonUtils.getNetworkConnectionFailureTips(), refused.message);
    }

    @Test
    public void switchHostSendsToTheStandByAndBack() throws Exception {
        // The host choice is shared state; switchHost toggles it, and the test switches back so
        // later tests start on the primary.
        assertFalse(ApiService.isStandBy());
        ApiService.switchHost();
        assertTrue(ApiService.isStandBy());
        ApiService.get(ECHO).execute(tokenCallback());
        answer(true);
        ApiService.switchHost();
        assertFalse(ApiService.isStandBy());
        ApiService.get(ECHO).execute(tokenCallback());
        answer(true);
        List<SdkServer.Req> sent = server.requests(ECHO);
        // Requests are read in arrival order: index 0 went to the stand-by port, index 1 to the
        // primary.
        assertEquals(SdkServer.STANDBY_PORT, sent.get(0).port);
        assertEquals(SdkServer.PRIMARY_PORT, sent.get(1).port);
    }

    @Test
    public void requestsSendTheGamesLanguageElseTheDevicesAsAcceptLanguage() throws Exception {
        // Init sets up the public headers (the app's own "ja" is GameCallsTest's).
        ready();
        // Worked cases: game language zh_TW is sent as zh-Hant, pt-BR falls back to en, and an
        // empty one uses the device locale, here Korea's, giving ko.
        assertEquals("zh-Hant", languageSent("zh_TW"));
        assertEquals("en", languageSent("pt-BR"));
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREA);
            assertEquals("ko", languageSent(""));
        } finally {
            // The default locale is restored in finally so later tests keep the original.
            Locale.setDefault(device);
        }
    }

    private String languageSent(String gameLanguage) throws InterruptedException {
        HgSdkAgent.SetLanguage(gameLanguage);
        ApiService.get(ECHO).execute(textCallback());
        answer(true);
        List<SdkServer.Req> sent = server.requests(ECHO);
        // Only the last recorded echo request is read, since each call here adds one more to the
        // same path.
        return sent.get(sent.size() - 1).header("Accept-Language");
    }
}
