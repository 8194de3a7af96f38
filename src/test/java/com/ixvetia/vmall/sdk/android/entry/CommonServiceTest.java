/*
 * Checks CommonService's setup: init gets a token that later capability calls carry; an empty app
 * key or a token reply that is not JSON ends in an error; an unknown token is refused; resizing
 * and destroying the thread pool do not stop later requests; and the log level controls Android
 * log output. The weather helper makes one call through CapabilityService, and that call needs a
 * valid token. CommonService is reached through getInstance, so every test here works on the same
 * instance.
 */
package com.ixvetia.vmall.sdk.android.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceAdapater;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.Logger.LogLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Init and the token, the thread pool, the log level. */
@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {

    /**
     * Runs after every test. Logger.setLogLevel is static, so a level raised in one test would
     * otherwise carry into later tests in the same process.
     */
    @After
    public void quiet() {
        Logger.setLogLevel(LogLevel.OFF);
    }

    /**
     * Returns the callback without reading it. Tests then use json(...) or error, depending on the
     * outcome they expect.
     */
    private static Reply weather() {
        Reply reply = new Reply();
        CapabilityService.getWeatherServiceInstance().getWeather("116.4", "39.9", reply);
        return reply;
    }

    @Test
    public void initGetsTheTokenThatLaterCallsSend() throws Exception {
        String token = StandIn.init();
        // The token is 32 characters, and Capability must hold the same token that init returned.
        assertEquals(32, token.length());
        assertEquals(token, Capability.getImaxToken());
        // The reply echoes the lng that was sent. That shows the call went through with the token
        // and its params unchanged.
        assertEquals("116.4", weather().json("0").getString("lng"));
    }

    @Test
    public void initWithAnEmptyAppKeyFails() throws Exception {
        // Only start is called here, not init. The empty app key must still end with the reply's
        // error set to "1".
        StandIn.start();
        Reply reply = new Reply();
        CommonService.getInstance().init(RuntimeEnvironment.getApplication(), "demo_app", "", reply);
        assertTrue(reply.arrived());
        assertEquals("1", reply.error);
    }

    @Test
    public void aTokenReplyThatIsNotJsonIsAnError() throws Exception {
        CommonService common = CommonService.getInstance();
        // The adapter is swapped for one that answers with HTML. It is put back in finally because
        // the instance is shared, so a throw inside init cannot leave later tests on this adapter.
        ServiceAdapater http = common.getSa();
        common.setSa(StandIn.answering("<html>busy</html>"));
        Reply reply = new Reply();
        try {
            common.init(RuntimeEnvironment.getApplication(), "demo_app", "demo_key", reply);
        } finally {
            common.setSa(http);
        }
        assertTrue(reply.arrived());
        // A body that is not JSON is passed on unchanged as the error text.
        assertEquals("<html>busy</html>", reply.error);
    }

    @Test
    public void anUnknownTokenIsRefused() throws Exception {
        StandIn.init();
        // This overrides the token from init with one the server never issued. The request must
        // fail with HTTP 401, reported as the text "http error:401".
        CommonService.getInstance().setAccessToken("not-issued");
        Reply reply = weather();
        assertTrue(reply.arrived());
        assertEquals("http error:401", reply.error);
    }

    @Test
    public void requestsStillRunAfterThePoolIsSizedAndDestroyed() throws Exception {
        StandIn.init();
        // After a pool of one thread is destroyed, the weather call must still complete with ret
        // "0".
        CommonService.getInstance().setThreadPoolSize(1);
        CommonService.getInstance().destory();
        weather().json("0");
    }

    @Test
    public void theLogLevelDecidesWhatIsLogged() throws Exception {
        Logger.setLogLevel(LogLevel.OFF);
        // The log is cleared first so that output from earlier tests does not count. With OFF,
        // init must write nothing.
        ShadowLog.clear();
        StandIn.init();
        assertTrue(ShadowLog.getLogs().isEmpty());

        Logger.setLogLevel(LogLevel.INFO);
        StandIn.init();
        // At INFO, every entry must start with the SDK's tag prefix. At least one message must
        // hold device_model with the running Build.MODEL, which shows that the token request sends
        // the device fields.
        assertFalse(ShadowLog.getLogs().isEmpty());
        boolean loggedDevice = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.tag.startsWith("huawei_imax_sdk_android->"));
            loggedDevice |= item.msg.contains("device_model=" + Build.MODEL);
        }
        assertTrue("the token request carries the device fields", loggedDevice);
    }
}
