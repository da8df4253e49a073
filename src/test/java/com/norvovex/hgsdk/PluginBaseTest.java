/*
 * Calls PluginBase's static helpers directly, with no SDK start: tryGetJsonValue returns a present
 * value as text even when it is empty and uses the default only for an absent key, and
 * GetMainStringXMLData reads a string resource by name or gives empty.
 */
package com.norvovex.hgsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What HgSdkAgent's pay, updateRoleInfo and getshopGoods rely on in PluginBase.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBaseTest {

    @Test
    public void tryGetJsonValueDefaultsOnlyForAMissingKey() throws Exception {
        JSONObject json = new JSONObject("{\"currencyType\":\"\",\"price\":120}");
        assertEquals("", PluginBase.tryGetJsonValue(json, "currencyType", "JPY"));
        // productCurrency is absent, so the default "JPY" is returned.
        assertEquals("JPY", PluginBase.tryGetJsonValue(json, "productCurrency", "JPY"));
        // Without a default, an absent key gives the empty string.
        assertEquals("", PluginBase.tryGetJsonValue(json, "roleId"));
        // pay parses the price from the text it gets.
        assertEquals("120", PluginBase.tryGetJsonValue(json, "price"));
    }

    @Test
    public void getshopGoodsFindsThePayChannelInTheAppsStrings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("google", PluginBase.GetMainStringXMLData(activity, "PAY_CHANNEL"));
        // A name with no resource gives the empty string instead of throwing.
        assertEquals("", PluginBase.GetMainStringXMLData(activity, "NO_SUCH_STRING"));
    }
}
