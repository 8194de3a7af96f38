/*
 * Shows the app-side sequence against the server that StandIn starts. It initialises the SDK, and
 * only once that succeeds does it ask the weather at two coordinates. A latch of two lets the test
 * thread wait until both replies, or the init failure, have arrived.
 */
package com.ixvetia.vmall.sdk.android;

import android.content.Context;

import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;
import com.ixvetia.vmall.sdk.android.entry.CommonService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does: init the SDK with its application context, then ask the weather at two
 * coordinates and print each reply. Run with `mvn -B test -Dtest=Example` (the stand-in server of
 * stubs/ plays the API server); the plain `mvn -B test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        // One count for each weather reply, whether it arrives through onComplete or onError.
        final CountDownLatch done = new CountDownLatch(2);
        final ServiceCallback print = new ServiceCallback() {
            @Override
            public void onComplete(String response) {
                System.out.println("reply: " + response);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                System.out.println("error: " + message);
                done.countDown();
            }
        };
        CommonService.getInstance().init(app, "example_app", "example_key", new ServiceCallback() {
            @Override
            public void onComplete(String token) {
                System.out.println("signed in, imax token " + token);
                // The weather calls sit inside init's onComplete, so they are made only after
                // sign-in has produced a token.
                CapabilityService.getWeatherServiceInstance().getWeather("116.40", "39.90", print);
                CapabilityService.getWeatherServiceInstance().getWeather("-122.68", "45.52", print);
            }

            @Override
            public void onError(String message) {
                System.out.println("init failed: " + message);
                // No weather call follows a failed init, so both counts are released here to let
                // the wait end at once.
                done.countDown();
                done.countDown();
            }
        });
        // Returns after both counts or after 30 seconds, whichever comes first.
        done.await(30, TimeUnit.SECONDS);
    }
}
