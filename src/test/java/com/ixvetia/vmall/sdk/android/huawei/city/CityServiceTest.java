/*
 * Checks CityService.getCountryProvince in one test. The given country and capital are echoed, a
 * null language is left out, and an empty country gives ret "1" with a message naming country.
 */
package com.ixvetia.vmall.sdk.android.huawei.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provinces of a country. */
@RunWith(RobolectricTestRunner.class)
public class CityServiceTest {

    @Test
    public void provincesOfACountry() throws Exception {
        StandIn.init();
        CityService city = CapabilityService.getCityServiceInstance();
        Reply reply = new Reply();
        city.getCountryProvince("CN", "true", null, reply);
        JSONObject json = reply.json("0");
        assertEquals("CN", json.getString("country"));
        assertEquals("true", json.getString("capital"));
        assertFalse(json.has("language"));

        Reply noCountry = new Reply();
        // An empty country counts as missing, just like null, even though a language is given.
        city.getCountryProvince("", null, "en", noCountry);
        assertEquals("country is required", noCountry.json("1").getString("msg"));
    }
}
