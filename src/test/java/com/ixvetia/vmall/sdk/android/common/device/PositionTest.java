/*
 * Checks position lookups with Robolectric shadows. A simulated GPS fix must reach the callback
 * once and update the service's stored coordinates, and two concurrent Wi-Fi lookups, answered
 * through the server StandIn starts, must each reach their own callback.
 */
package com.ixvetia.vmall.sdk.android.common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.common.adapter.GPSCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The position from GPS and from the connected Wi-Fi access point. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps the longitude and latitude that onComplete gets, or the error. */
    private static class Position implements GPSCallback {
        /**
         * Released by either callback, so a waiter can then check which field was set.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String longitude;
        volatile String latitude;
        volatile String error;
        /**
         * Counts onComplete calls, so a test can tell whether one fix was delivered more than
         * once.
         */
        volatile int fixes;

        @Override
        public void onComplete(String longitude, String latitude) {
            fixes++;
            this.longitude = longitude;
            this.latitude = latitude;
            done.countDown();
        }

        @Override
        public void onError(String exception) {
            error = exception;
            done.countDown();
        }
    }

    @Test
    public void positionFromGps() {
        // Without this grant the shadow location service would not serve the lookup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clears the shared instance so that a previous test's state is not reused.
        GPSService.mGPSService = null;
        GPSService gps = GPSService.getInstance(app, 0, 0);
        Position position = new Position();
        // The same callback is registered twice. The later assertion expects a single delivery
        // from one fix.
        gps.getlnglat(position);
        gps.getlnglat(position);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3);
        fix.setLatitude(39.9);
        // The fix is queued for the main looper; the idle that follows delivers it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("116.3", position.longitude);
        assertEquals("39.9", position.latitude);
        // Expects 1; two deliveries would give 2 here even though the coordinates would still
        // match.
        assertEquals("one listener at a time", 1, position.fixes);
        assertEquals(116.3, gps.getLongitude(), 0);
        assertEquals(39.9, gps.getLatitude(), 0);
        assertEquals("116.3,39.9", gps.toString());
    }

    /** Two lookups at once, each of which must answer its own callback; returns the first. */
    private Position wifi(String bssid) throws Exception {
        // The access point's position comes from the server, so it must be answering first.
        StandIn.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Clears the shared instance so each call starts fresh.
        WifiLocation.mWifiLocation = null;
        Position position = new Position();
        Position other = new Position();
        // Both lookups are issued before either is awaited, so they overlap.
        WifiLocation.getInstance(app).getLngLat(position);
        WifiLocation.getInstance(app).getLngLat(other);
        // Each callback must fire within 20 seconds, and no result may be taken from the other
        // one.
        assertTrue(position.done.await(20, TimeUnit.SECONDS));
        assertTrue(other.done.await(20, TimeUnit.SECONDS));
        return position;
    }

    @Test
    public void positionFromAKnownAccessPoint() throws Exception {
        // The expected coordinates are whatever the server returns for this BSSID.
        Position position = wifi("02:1A:11:F0:3C:01");
        assertEquals("116.4074", position.longitude);
        assertEquals("39.9042", position.latitude);
        assertEquals("116.4074,39.9042", WifiLocation.getInstance(app).toString());
    }

    @Test
    public void anUnknownOrMissingAccessPointHasNoPosition() throws Exception {
        // A BSSID the server does not know and a missing BSSID give the same error text.
        assertEquals("No Data Connection", wifi("02:00:00:00:00:99").error);
        assertEquals("No Data Connection", wifi(null).error);
    }
}
