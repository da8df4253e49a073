/*
 * Checks the receipt sweep on role login: updateRoleInfo with ROLE_LOGIN reports the stored
 * receipt still marked unreported, consumes the one marked reported, and clears both from the
 * local table. The first half makes an unreported receipt by failing its report; the second stores
 * a reported one by hand.
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;
import com.kr.pay.database.KrPayReceiptDao;
import com.kr.pay.database.bean.KrPayReceipt;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import stub.server.PayRoutes;
import stub.standin.StandIn;
import support.AppTest;

public class ReceiptCheckTest extends AppTest {
    /**
     * Shared with PayRulesTest, which sends the same role update to start the check.
     */
    static final String ROLE_LOGIN = "{\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":\"s1\","
            + "\"serverName\":\"sn\",\"setBalanceLevelOne\":1,\"setBalanceLevelTwo\":2,\"scene\":\"1\"}";

    @Test
    public void roleLoginReportsTheReceiptWhoseReportFailedAndOnlyConsumesAReportedOne() {
        ready();
        loginByEmail("check@b.c", "secret");
        KrPayReceiptDao stored = new KrPayReceiptDao(device.app());
        // With receipt reporting down, the paid purchase still reaches OnPaySuccess, but its
        // receipt stays stored with reported 0 and cpOrderId 007.
        server.pay().setReceiptsUp(false);
        StandInBilling.payNextPurchase(Purchase.PurchaseState.PURCHASED);
        HgSdkAgent.pay(PayTest.order("007", "g3"));
        expect("SdkAgent.OnPaySuccess");
        // Waiting for the report attempt and then settling makes sure the failure was handled
        // before the table is read.
        assertTrue(device.waitFor(() -> !server.requests(PayRoutes.REPORT_RECEIPT).isEmpty(), 15000));
        device.settle();
        assertEquals(0, stored.queryAll().get(0).getReported());
        assertEquals("007", stored.queryAll().get(0).getCpOrderId());

        // Reported before, not consumed yet: stored with the same token as Play's purchase.
        Purchase reported = StandInBilling.grantPurchase(device.app().getPackageName(), "gp.g1");
        KrPayReceipt receipt = new KrPayReceipt();
        receipt.setPurchaseToken(reported.getPurchaseToken());
        receipt.setOriginalJson(reported.getOriginalJson());
        receipt.setSignature(reported.getSignature());
        receipt.setReported(1);
        stored.save(receipt, false);

        server.pay().setReceiptsUp(true);
        HgSdkAgent.updateRoleInfo(ROLE_LOGIN);
        assertTrue(device.waitFor(() -> stored.queryAll().isEmpty(), 15000));
        // Only the g3 receipt is sent to the server; the hand-stored one, already reported, is
        // consumed instead.
        assertEquals(1, server.pay().receipts().size());
        assertEquals("gp.g3", server.pay().receipts().get(0).getString("productId"));
        assertTrue(StandIn.recorded().contains("billing consume " + reported.getPurchaseToken()));
    }
}
