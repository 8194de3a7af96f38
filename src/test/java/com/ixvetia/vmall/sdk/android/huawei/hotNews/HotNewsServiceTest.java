/*
 * Drives HotNewsService's four calls with their Msg objects and checks the echoed request. Fields
 * that were set are sent under the server's param names, and unset fields are left out rather than
 * sent empty. A Msg without its city gives ret "1". Each Msg has only some fields set, so each
 * test also asserts that the others are absent.
 */
package com.ixvetia.vmall.sdk.android.huawei.hotNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetCelebWeibo;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetCityPicByLngLat;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetCityPicByName;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetHotNews;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hot news, city pictures, pictures near coordinates, celebrity weibo. */
@RunWith(RobolectricTestRunner.class)
public class HotNewsServiceTest {

    private HotNewsService news;

    @Before
    public void init() throws Exception {
        StandIn.init();
        news = CapabilityService.getHotNewsServiceInstance();
    }

    @Test
    public void hotNewsOfACity() throws Exception {
        // Only city and starttime are set, so num, page and endtime must not appear.
        MsgGetHotNews msg = new MsgGetHotNews();
        msg.setCity("portland");
        msg.setStarttime("20260101");
        Reply reply = new Reply();
        news.getHotNews(msg, reply);
        JSONObject json = reply.json("0");
        assertEquals("portland", json.getString("city"));
        assertEquals("20260101", json.getString("starttime"));
        // One assertion covers all three fields; any one of them being present fails it.
        assertFalse(json.has("num") || json.has("page") || json.has("endtime"));
    }

    @Test
    public void picturesOfACitySendPioNumAsPionum() throws Exception {
        MsgGetCityPicByName msg = new MsgGetCityPicByName();
        msg.setCity("portland");
        // The Msg field is pioNum, but the param that arrives is the lowercase pionum.
        msg.setPioNum("3");
        msg.setFilter("1");
        Reply reply = new Reply();
        news.getCityPicByName(msg, reply);
        JSONObject json = reply.json("0");
        assertEquals("3", json.getString("pionum"));
        assertEquals("1", json.getString("filter"));
        assertFalse(json.has("range"));

        Reply noCity = new Reply();
        // A Msg with no fields set lacks the required city, so the reply is ret "1" naming city.
        news.getCityPicByName(new MsgGetCityPicByName(), noCity);
        assertEquals("city is required", noCity.json("1").getString("msg"));
    }

    @Test
    public void picturesNearCoordinates() throws Exception {
        MsgGetCityPicByLngLat msg = new MsgGetCityPicByLngLat();
        // The coordinates are strings, so the negative longitude and every digit must come back
        // exactly as sent.
        msg.setLat("45.004829");
        msg.setLng("-122.390101");
        msg.setRange("2");
        Reply reply = new Reply();
        news.getCityPicByLngLat(msg, reply);
        JSONObject json = reply.json("0");
        assertEquals("-122.390101", json.getString("lng"));
        assertEquals("45.004829", json.getString("lat"));
        assertEquals("2", json.getString("range"));
        assertFalse(json.has("count") || json.has("filter"));
    }

    @Test
    public void celebrityWeiboOfACity() throws Exception {
        MsgGetCelebWeibo msg = new MsgGetCelebWeibo();
        // A non-ASCII city must be encoded and decoded back to the same text.
        msg.setCity("北京");
        msg.setCount("10");
        Reply reply = new Reply();
        news.getCelebWeibo(msg, reply);
        JSONObject json = reply.json("0");
        assertEquals("北京", json.getString("city"));
        assertEquals("10", json.getString("count"));
        assertFalse(json.has("page"));
    }
}
