/*
 * Follows a paid purchase from Unity's pay call to the reported receipt and its consume, then a
 * pending purchase that only shows an order notice. StandInBilling.payNextPurchase sets how the
 * next purchase ends, and waitFor polls for up to 15000 because reporting and consuming may finish
 * after OnPaySuccess.
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;
import com.kr.pay.database.KrPayReceiptDao;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import stub.standin.StandIn;
import support.AppTest;

public class PaidPurchaseTest extends AppTest {

    @Test
    public void paidPurchaseIsReportedAndConsumedAndAPendingOneShowsTheNotice() {
        ready();
        loginByEmail("paid@b.c", "secret");
        StandInBilling.payNextPurchase(Purchase.PurchaseState.PURCHASED);
        HgSdkAgent.pay(PayTest.order("c1", "g1"));
        assertEquals("c1", JSON.parseObject(expect("SdkAgent.OnPaySuccess")).getString("cpOrderId"));
        KrPayReceiptDao stored = new KrPayReceiptDao(device.app());
        // Both sides must hold at once: the local receipt table empty and exactly one receipt on
        // the server, so a check caught halfway does not pass.
        assertTrue(device.waitFor(() -> stored.queryAll().isEmpty() && server.pay().receipts().size() == 1, 15000));
        JSONObject receipt = server.pay().receipts().get(0);
        assertEquals("gp.g1", receipt.getString("productId"));
        // The recorded consume must use the reported receipt's purchase token.
        assertTrue(StandIn.recorded().contains("billing consume " + receipt.getString("purchaseToken")));

        StandInBilling.payNextPurchase(Purchase.PurchaseState.PENDING);
        HgSdkAgent.pay(PayTest.order("c2", "g2"));
        assertTrue(device.waitFor(() -> device.find("tv_order_number") != null, 15000));
        assertEquals("Order No.: c2", ((TextView) device.find("tv_order_number")).getText().toString());
        assertTrue(device.press("btn_order_ok"));
        assertNull(device.find("tv_order_number"));
        // The pending purchase adds no receipt, and no OnPay message is left in unity().
        assertEquals(1, server.pay().receipts().size());
        assertFalse(unity().toString().contains("OnPay"));
    }
}
