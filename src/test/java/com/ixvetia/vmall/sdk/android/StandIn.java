/*
 * Test helpers around the server launched from stubs/StandIn.java. start makes sure something
 * answers on localhost:443, init signs the SDK in and returns its token, and Reply turns
 * asynchronous callbacks into blocking waits with assertions.
 */
package com.ixvetia.vmall.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.ixvetia.vmall.sdk.android.common.adapter.ServiceAdapater;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.entry.CommonService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server of stubs/ (unless one already answers) and waits for SDK callbacks.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Synchronized so that two tests starting at once do not launch two servers.
     */
    public static synchronized void start() throws Exception {
        // Any process already listening on port 443 counts, and no new server is launched.
        if (answers()) {
            return;
        }
        // Runs the source file directly with the current JVM's java launcher; its combined output
        // goes to target/standin.log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StandIn.java").redirectErrorStream(true)
                .redirectOutput(new File("target/standin.log")).start();
        // Stops the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for at most 600 rounds, so about 60 seconds.
        for (int i = 0; i < 600 && !answers(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the stand-in server did not start", answers());
    }

    /**
     * True when a TCP connection to localhost:443 succeeds; the socket is closed at once.
     */
    private static boolean answers() {
        try (Socket s = new Socket("localhost", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the stand-in and runs CommonService.init as an app does; returns the token. */
    public static String init() throws Exception {
        // Blocks until init reports back, and fails the test if onError came or nothing arrived
        // within 20 seconds.
        start();
        Context app = RuntimeEnvironment.getApplication();
        Reply token = new Reply();
        CommonService.getInstance().init(app, "demo_app", "demo_key", token);
        return token.await();
    }

    /** The bytes a plain GET of url gets. */
    public static byte[] fetch(String url) throws IOException {
        // Reads the whole body into memory; an error status throws from getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** An adapter whose server answers every request with this body. */
    public static ServiceAdapater answering(final String body) {
        // The callback runs on the caller's thread before loadHttpRequest returns, with no network
        // involved.
        return new ServiceAdapater() {
            @Override
            public void loadHttpRequest(ServiceRequest request, ServiceCallback callback) {
                callback.onComplete(body);
            }
        };
    }

    /** A ServiceCallback that a test waits on. */
    public static class Reply implements ServiceCallback {
        /**
         * A count of one means only the first callback is awaited.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callback thread writes these fields and the test thread reads them.
         */
        public volatile String complete;
        public volatile String error;

        @Override
        public void onComplete(String response) {
            complete = response;
            done.countDown();
        }

        @Override
        public void onError(String message) {
            error = message;
            done.countDown();
        }

        /** Waits for the callback; true when it came. */
        public boolean arrived() throws InterruptedException {
            // False after 20 seconds without a callback.
            return done.await(20, TimeUnit.SECONDS);
        }

        /** Waits for onComplete and returns what it got. */
        public String await() throws InterruptedException {
            assertTrue("no callback", arrived());
            // Puts the error text into the failure message.
            assertNull("onError: " + error, error);
            return complete;
        }

        /** Waits for onComplete and returns its reply, asserting its ret. */
        public JSONObject json(String ret) throws Exception {
            JSONObject json = new JSONObject(await());
            // A missing "ret" reads as "", so it fails any non-empty expected value.
            assertEquals(json.toString(), ret, json.optString("ret"));
            return json;
        }
    }
}
