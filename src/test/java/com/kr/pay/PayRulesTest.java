/*
 * Checks two pay rules using simulated time and the billing calls StandIn records: reconnecting to
 * a lost billing service stops after twenty attempts, and a receipt with no SDK order is kept
 * locally until a user is logged in, then reported.
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInBilling;
import com.kr.pay.database.KrPayReceiptDao;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import java.time.Duration;

import stub.server.PayRoutes;
import stub.standin.StandIn;
import support.AppTest;

public class PayRulesTest extends AppTest {

    /**
     * Counts recorded startConnection calls; tests compare with a count taken first because
     * ready() may already have connected.
     */
    private static long connectionAttempts() {
        return StandIn.recorded().stream().filter("billing startConnection"::equals).count();
    }

    @Test
    public void lostBillingConnectionIsRetriedTwentyTimesThenLeft() {
        ready();
        long before = connectionAttempts();
        StandInBilling.setServiceUp(false);
        try {
            // After 70 simulated seconds exactly twenty more attempts exist, and ten more minutes
            // add none, so the attempts stop rather than slow down.
            device.advance(Duration.ofSeconds(70));
            assertEquals(before + 20, connectionAttempts());
            device.advance(Duration.ofMinutes(10));
            assertEquals(before + 20, connectionAttempts());
        } finally {
            // Restored in finally so later tests find the service up.
            StandInBilling.setServiceUp(true);
        }
    }

    @Test
    public void pointsReceiptIsReportedOnlyOnceLoggedIn() {
        ready();
        KrPayReceiptDao stored = new KrPayReceiptDao(device.app());
        // A Play Points reward: a purchase with no order of the SDK.
        StandInBilling.grantPurchase(device.app().getPackageName(), "gp.g2");
        HgSdkAgent.updateRoleInfo(ReceiptCheckTest.ROLE_LOGIN);
        assertTrue(device.waitFor(() -> stored.queryAll().size() == 1, 15000));
        device.settle();
        // Without a login the receipt is stored but no report request is sent, even after settle.
        assertTrue(server.requests(PayRoutes.REPORT_RECEIPT).isEmpty());

        loginByEmail("points@b.c", "secret");
        HgSdkAgent.updateRoleInfo(ReceiptCheckTest.ROLE_LOGIN);
        assertTrue(device.waitFor(() -> stored.queryAll().isEmpty() && server.pay().receipts().size() == 1, 15000));
        assertFalse(server.pay().receipts().get(0).containsKey("obfuscatedProfileId"));
    }
}
