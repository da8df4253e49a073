/*
 * Covers pay as Unity calls it and the request envelope the pay server receives. order() builds
 * Unity's JSON argument; the first test checks how failures reach the game through expect(), and
 * the second recomputes the envelope's MD5 sign and unscrambles data to read the params back.
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kr.libcommon.pay.server.KrPayRequestParamsHelper;
import com.norvovex.hgsdk.HgSdkAgent;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import stub.standin.StandIn;
import support.AppTest;

/** Pay as Unity calls it, with the billing stand-in's unpaid answer; the pay server's envelope. */
public class PayTest extends AppTest {

    /** Unity's pay argument; cpOrder left out when null. */
    static String order(String cpOrder, String goodsId) {
        // Leaving out cpOrder removes the key entirely; order(null, "g1") starts with
        // {"goodsId":"g1".
        return "{" + (cpOrder == null ? "" : "\"cpOrder\":\"" + cpOrder + "\",") + "\"goodsId\":\"" + goodsId
                + "\",\"callbackUrl\":\"http://127.0.0.1/cb\",\"price\":\"120\",\"balanceLevelOne\":1,"
                + "\"balanceLevelTwo\":1,\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":\"s1\",\"serverName\":\"sn\"}";
    }

    @Test
    public void unpaidPurchaseFailsTheOrderAndServerErrorsReachTheGame() {
        ready();
        loginByEmail("pay@b.c", "secret");
        HgSdkAgent.pay(order("c1", "g1"));
        assertEquals("c1", JSON.parseObject(expect("SdkAgent.OnPayFailed")).getString("cpOrderId"));
        // The Play purchase was opened for the goods' channel product, under the server's order.
        assertTrue(StandIn.recorded().stream().anyMatch(line ->
                line.matches("billing launchBillingFlow gp\\.g1 profile SO\\d+: cancelled")));

        // A missing cpOrder throws straight out of pay instead of reaching OnPayFailed.
        assertThrows(RuntimeException.class, () -> HgSdkAgent.pay(order(null, "g1")));

        // An unknown goods id reaches the game as OnPayFailed carrying the server's message.
        HgSdkAgent.pay(order("c2", "zz"));
        JSONObject failed = JSON.parseObject(expect("SdkAgent.OnPayFailed"));
        assertEquals("c2", failed.getString("cpOrderId"));
        assertEquals("Unknown goods id: zz", failed.getString("msg"));
    }

    @Test
    public void envelopeSignsPcodeDataAndTimestampWithTheProductKey() throws Exception {
        ready();
        Map<String, Object> params = new HashMap<>();
        params.put("goodsIds", "g1");
        Map<String, Object> envelope = KrPayRequestParamsHelper.generateParams(params);
        String data = (String) envelope.get("data");
        // The signed string joins data, pcode and timestamp in that order, then appends "&pk1001".
        String signed = "data=" + data + "&pcode=1001&timestamp=" + envelope.get("timestamp") + "&pk1001";
        // BigInteger with signum 1 keeps the digest positive and %032x pads leading zeros, giving
        // 32 hex digits; sign is lowercased before comparing.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
        assertEquals("1001", envelope.get("pcode"));
        assertEquals(md5, ((String) envelope.get("sign")).toLowerCase());
        // data is Base64 of the params' JSON (public params added) with four character pairs swapped.
        char[] chars = data.toCharArray();
        // Each pair is swapped once; the pairs share no position, so applying the same swaps again
        // restores the original Base64 text.
        int[] pairs = {1, 33, 10, 42, 18, 50, 19, 51};
        for (int i = 0; i < pairs.length; i += 2) {
            char c = chars[pairs[i]];
            chars[pairs[i]] = chars[pairs[i + 1]];
            chars[pairs[i + 1]] = c;
        }
        // The restored text is decoded as standard Base64 and read as UTF-8 JSON; pk holding the
        // package name shows the public params are inside.
        JSONObject json = JSON.parseObject(new String(Base64.getDecoder().decode(new String(chars)), StandardCharsets.UTF_8));
        assertEquals("g1", json.getString("goodsIds"));
        assertEquals(device.app().getPackageName(), json.getString("pk"));
    }
}
