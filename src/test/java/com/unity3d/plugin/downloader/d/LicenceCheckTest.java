/*
 * Runs the licence check on Robolectric's main looper, which the test must idle for binds, replies
 * and timeouts to run. startDownloader builds service j as Android would, idles the looper and
 * reads the state field from its notification. The other tests register a binder under STORE
 * first, which decides what the bind returns. The last test drives checker d directly to see the
 * timeout verdict, and that a reply arriving later changes nothing.
 */
package com.unity3d.plugin.downloader.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.unity3d.plugin.downloader.c.j;
import com.unity3d.plugin.downloader.c.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.standin.LicensingServiceStandIn;

/** The expansion downloader's licence check: started as Android starts the service, it ends refused. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    /**
     * The component the check binds to; registering a binder under it decides what the bind gets
     * back.
     */
    private static final ComponentName STORE = new ComponentName("com.android.vending", "licensing");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The main looper runs posted work only when the test idles it, so timing is under the test's
     * control.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /** Starts the downloader service and returns the state it reported on its notification. */
    private int startDownloader() {
        j service = Robolectric.buildService(j.class, new Intent(app, j.class)).create().startCommand(0, 1).get();
        looper.idle();
        // The service must have stopped itself once the check ended.
        assertTrue(shadowOf(service).isStoppedBySelf());
        return ReflectionHelpers.<k>getField(service, "mNotification").b;
    }

    @Test
    public void startingTheDownloaderRunsTheCheckWhichEndsRefused() {
        // No licensing service on this machine: the bind gives no binder, the error path.
        assertEquals(k.STATE_FAILED_UNLICENSED, startDownloader());
    }

    @Test
    public void theLicensingServicesAnswerIsRefusedWithoutThePublishersKey() {
        // This binder answers the request; the answer fails signature verification, which is
        // logged, and the state is still unlicensed.
        shadowOf(app).setComponentNameAndServiceForBindService(STORE,
                Robolectric.setupService(LicensingServiceStandIn.class).onBind(null));
        assertEquals(k.STATE_FAILED_UNLICENSED, startDownloader());
        assertTrue(ShadowLog.getLogsForTag("LicenseChecker").stream()
                .anyMatch(item -> item.msg.equals("Signature verification failed.")));
    }

    @Test
    public void aCheckWithNoAnswerTimesOutRefusedAndALateAnswerIsIgnored() throws Exception {
        IBinder[] listener = new IBinder[1];
        // A licensing service that takes the request and does not answer in time.
        shadowOf(app).setComponentNameAndServiceForBindService(STORE, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the request in its order: interface token, a long, a string, then the
                // listener binder kept for the late reply.
                data.enforceInterface(d.SERVICE);
                data.readLong();
                data.readString();
                listener[0] = data.readStrongBinder();
                // Returning true without writing an answer leaves the check waiting.
                return true;
            }
        });
        b policy = new b(app, new a_2(new byte[]{1, 2}, app.getPackageName(), "android-id"));
        policy.a();
        d checker = new d(app, policy, "");
        List<String> verdicts = new ArrayList<>();
        // The callback records a() calls as allowed and b() calls as refused, with the reason, so
        // the list shows every verdict in order.
        checker.a(new c() {
            @Override
            public void a(int reason) {
                verdicts.add("allowed " + reason);
            }

            @Override
            public void b(int reason) {
                verdicts.add("refused " + reason);
            }
        });
        // Idling lets the bind and the request run, which stores the listener.
        looper.idle();
        assertNotNull(listener[0]);
        // One millisecond short of d.TIMEOUT_MS nothing is decided; the last millisecond brings
        // exactly one refusal with reason b.RETRY.
        looper.idleFor(Duration.ofMillis(d.TIMEOUT_MS - 1));
        assertEquals(new ArrayList<String>(), verdicts);
        looper.idleFor(Duration.ofMillis(1));
        List<String> refused = Arrays.asList("refused " + b.RETRY);
        assertEquals(refused, verdicts);
        assertTrue(checker.i.isEmpty());
        // The answer comes after all, even "licensed": the check is over, nothing happens.
        Parcel answer = Parcel.obtain();
        // The late reply is written in order: interface token, an int, a data string and a
        // signature string, then sent one-way to the stored listener.
        answer.writeInterfaceToken(e.LISTENER);
        answer.writeInt(0);
        answer.writeString("0|1|" + app.getPackageName() + "|1|user|1");
        answer.writeString("c2lnbmF0dXJl");
        listener[0].transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
        looper.idle();
        // The verdict list is unchanged: still the single refusal.
        assertEquals(refused, verdicts);
    }
}
