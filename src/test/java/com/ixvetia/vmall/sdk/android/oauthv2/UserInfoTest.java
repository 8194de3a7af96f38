/*
 * Checks that getUserInfo picks its API by ep_id: "sina" and "tencent" go to the microblog
 * users/show path and the others go to the sns one. The request url is read from the INFO log,
 * which is why the level is raised in the test and reset to OFF afterwards. A null uid gives ret
 * "1" with a message naming uid.
 */
package com.ixvetia.vmall.sdk.android.oauthv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.StandIn.Reply;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.Logger.LogLevel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A user's profile from an SNS or a microblog. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @After
    public void quiet() {
        Logger.setLogLevel(LogLevel.OFF);
    }

    /**
     * Clears the log first so that only this call's url is searched. ret is the outcome that json
     * must find.
     */
    private static JSONObject profile(String epId, String uid, String ret, String api) throws Exception {
        ShadowLog.clear();
        Reply reply = new Reply();
        UserInfo.getInstance().getUserInfo(epId, uid, reply);
        JSONObject json = reply.json(ret);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.contains("url=https://imax.vmall.com/" + api + "/users/show")));
        return json;
    }

    @Test
    public void profilesComeFromTheMicroblogOrTheSnsApi() throws Exception {
        StandIn.init();
        Logger.setLogLevel(LogLevel.INFO);
        JSONObject sina = profile("sina", "1001", "0", "microblog");
        assertEquals("sina", sina.getString("ep_id"));
        assertEquals("1001", sina.getString("uid"));
        profile("tencent", "7", "0", "microblog");
        assertEquals("douban", profile("douban", "8", "0", "sns").getString("ep_id"));
        assertEquals("uid is required", profile("kaixin", null, "1", "sns").getString("msg"));
    }
}
