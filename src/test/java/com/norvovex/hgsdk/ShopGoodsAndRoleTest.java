/*
 * Checks two HgSdkAgent calls against the servers. getshopGoods queries the pay server only when
 * given productListJson and sends the store prices to Unity as an XSDKReceive message.
 * updateRoleInfo stores the role on the logged-in account and reports login_role, except for scene
 * 3, which only keeps it in HgSdkAgent.roleInfo. Both tests need ready(), and the role test also
 * needs a logged-in account.
 */
package com.norvovex.hgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.kr.sdk.constans.ApiUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stub.server.PayRoutes;
import stub.server.SdkApi;
import support.AppTest;

public class ShopGoodsAndRoleTest extends AppTest {

    @Test
    public void shopGoodsReachTheGameWithTheirStorePrices() {
        ready();
        // The empty request comes first, to show that it sends nothing to the pay server.
        HgSdkAgent.getshopGoods("{}");
        HgSdkAgent.getshopGoods("{\"productListJson\":\"{\\\"productId\\\":[\\\"g1\\\",\\\"g2\\\"]}\"}");
        // A one-element array lets the lambda keep the latest queryProduct log line across polls.
        String[] logged = new String[1];
        assertTrue(device.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KrSDK")) {
                // Keeps the last matching message, so a later line replaces an earlier one.
                logged[0] = item.msg.startsWith("queryProduct ") ? item.msg : logged[0];
            }
            return logged[0] != null;
        }, 15000));
        assertTrue(logged[0], logged[0].startsWith("queryProduct success:"));
        assertTrue(logged[0], logged[0].contains("goodsId='g1'") && logged[0].contains("price=160.0"));
        assertTrue(logged[0], logged[0].contains("goodsId='g2'") && logged[0].contains("price=800.0"));
        // Only the call with productListJson asked the pay server; the game gets the prices.
        assertEquals(1, server.requests(PayRoutes.QUERY_GOODS).size());
        JSONObject prices = JSONObject.parseObject(expect("XSDKReceive.SDKtoGameMessage"));
        // The game receives type 2002, and its msg is a JSON object mapping each goods id to its
        // price.
        assertEquals(2002, prices.getIntValue("type"));
        assertEquals(800.0, JSONObject.parseObject(prices.getString("msg")).getDoubleValue("g2"), 0);
    }

    @Test
    public void roleIsSentWhenLoggedInAndItsSceneReported() {
        ready();
        // Registering first gives the Account whose roles list the server fills in.
        SdkApi.Account account = server.sdk().registerEmail("role@b.c", "secret");
        loginByEmail("role@b.c", "secret");
        HgSdkAgent.updateRoleInfo("{\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":\"s1\",\"serverName\":\"sn\","
                + "\"roleLevel\":\"3\",\"setBalanceLevelOne\":1,\"setBalanceLevelTwo\":2,\"scene\":\"1\"}");
        // Waits for both the stored role and the login_role event, since they arrive separately.
        assertTrue(device.waitFor(() -> !account.roles.isEmpty() && !server.te().events("login_role").isEmpty(), 15000));
        JSONObject role = account.roles.get(0);
        assertEquals("r1", role.getString("roleId"));
        assertEquals("3", role.getString("roleLevel"));

        // Scene 3 keeps the role for a later pay without telling anyone.
        HgSdkAgent.updateRoleInfo("{\"roleId\":\"r2\",\"setBalanceLevelOne\":1,\"setBalanceLevelTwo\":2,\"scene\":\"3\"}");
        device.settle();
        assertEquals("r2", HgSdkAgent.roleInfo.getRoleId());
        // Still one ROLE_INFO request, so the scene 3 call sent none.
        assertEquals(1, server.requests(ApiUrl.ROLE_INFO).size());

        // A scene that is not a number makes updateRoleInfo throw NumberFormatException.
        assertThrows(NumberFormatException.class, () -> HgSdkAgent.updateRoleInfo(
                "{\"setBalanceLevelOne\":1,\"setBalanceLevelTwo\":2,\"scene\":\"x\"}"));
    }
}
