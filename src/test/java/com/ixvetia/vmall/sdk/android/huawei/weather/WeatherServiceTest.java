/*
 * Checks the two getWeather overloads through the echoed request. The coordinate form sends lng,
 * lat and an ep_id of "default", and imax_token never shows among the echoed params. The place
 * form sends country and city, drops a null province and keeps an empty address. A null city gives
 * ret "1" naming city.
 */
package com.ixvetia.vmall.sdk.android.huawei.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weather at coordinates and at a named place. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    private WeatherService weather;

    @Before
    public void init() throws Exception {
        StandIn.init();
        weather = CapabilityService.getWeatherServiceInstance();
    }

    @Test
    public void weatherAtCoordinates() throws Exception {
        Reply reply = new Reply();
        weather.getWeather("-122.39", "45.00", reply);
        JSONObject json = reply.json("0");
        assertEquals("-122.39", json.getString("lng"));
        assertEquals("45.00", json.getString("lat"));
        assertEquals("default", json.getString("ep_id"));
        assertFalse(json.has("imax_token"));
    }

    @Test
    public void weatherAtANamedPlace() throws Exception {
        Reply reply = new Reply();
        weather.getWeather("US", null, "Portland", "", reply);
        JSONObject json = reply.json("0");
        assertEquals("Portland", json.getString("city"));
        assertEquals("US", json.getString("country"));
        assertFalse(json.has("province"));
        // Unlike null, an empty address is still sent, as an empty value.
        assertEquals("", json.getString("address"));

        Reply noCity = new Reply();
        weather.getWeather("US", "Oregon", null, null, noCity);
        assertEquals("city is required", noCity.json("1").getString("msg"));
    }
}
