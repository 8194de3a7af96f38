/*
 * Runs each LBS call after init and checks, from the echoed reply, which params the SDK sends.
 * Given values arrive unchanged, and null optional params are left out rather than sent empty. A
 * missing required param gives ret "1" with a message naming it. For the nearby timeline, ep_id
 * falls back to "default" when none is given.
 */
package com.ixvetia.vmall.sdk.android.huawei.LBS;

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

/** The place calls. */
@RunWith(RobolectricTestRunner.class)
public class LBSTest {

    private LBS lbs;

    /**
     * An init before each test gives every call a valid token, and the LBS that the calls go
     * through is fetched after it.
     */
    @Before
    public void init() throws Exception {
        StandIn.init();
        lbs = CapabilityService.getLBSInstance();
    }

    @Test
    public void placeAtCoordinates() throws Exception {
        Reply reply = new Reply();
        lbs.getLocation("116.40,39.90", reply);
        assertEquals("116.40,39.90", reply.json("0").getString("lnglat"));
    }

    @Test
    public void coordinatesOfAnAddressKeepItsSpacesAndText() throws Exception {
        Reply reply = new Reply();
        // The address mixes spaces, an apostrophe, an ampersand, a plus and non-ASCII text.
        // Missing or doubled URL encoding of any of them would change the echoed value.
        lbs.getLngLat("Rue de l'Église 5 & 北京 +1", reply);
        assertEquals("Rue de l'Église 5 & 北京 +1", reply.json("0").getString("address"));

        Reply noAddress = new Reply();
        // A null address gives ret "1", with the message naming address.
        lbs.getLngLat(null, noAddress);
        assertEquals("address is required", noAddress.json("1").getString("msg"));
    }

    @Test
    public void pointsOfInterestNearCoordinates() throws Exception {
        Reply reply = new Reply();
        lbs.getInterestPoint("116.40,39.90", "5", reply);
        JSONObject json = reply.json("0");
        assertEquals("116.40,39.90", json.getString("lnglat"));
        assertEquals("5", json.getString("count"));

        Reply noCount = new Reply();
        // A null count is left out of the request; it is not sent as an empty or "null" value.
        lbs.getInterestPoint("116.40,39.90", null, noCount);
        assertFalse(noCount.json("0").has("count"));
    }

    @Test
    public void staticMapLeavesOutWhatIsNotGiven() throws Exception {
        Reply reply = new Reply();
        // Null markers and height are left out, while center and width are sent.
        lbs.getStaticImage("116.40,39.90", null, "640", null, reply);
        JSONObject json = reply.json("0");
        assertEquals("116.40,39.90", json.getString("center"));
        assertEquals("640", json.getString("width"));
        assertFalse(json.has("markers"));
        assertFalse(json.has("height"));
    }

    @Test
    public void nearbyWeiboTakesAGivenEpId() throws Exception {
        Reply own = new Reply();
        // With a null ep_id the reply shows "default", and count is sent as given.
        lbs.getLocationNearbyWeibo("116.40,39.90", "20", null, own);
        JSONObject json = own.json("0");
        assertEquals("default", json.getString("ep_id"));
        assertEquals("20", json.getString("count"));

        Reply given = new Reply();
        // A given ep_id is sent as it is.
        lbs.getLocationNearbyWeibo("116.40,39.90", null, "sina", given);
        assertEquals("sina", given.json("0").getString("ep_id"));
    }
}
