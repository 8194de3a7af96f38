/*
 * Tests OAuth2 sign-in through a Robolectric WebView. authorize loads the sign-in url into the
 * WebView, and follow plays the browser: it fetches the last loaded url without following
 * redirects and passes the Location header to the WebViewClient's onPageStarted. The first follow
 * reaches the redirect url with a code, which the client turns into a load of the access_token
 * url. The second follow reaches the redirect url again with the token, uid and expiry, which ends
 * in onComplete. The listener keeps only the last event, so tests check event, getAuthState and
 * the token after driving each step.
 */
package com.ixvetia.vmall.sdk.android.oauthv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvetia.vmall.sdk.android.StandIn;
import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.log.Logger.LogLevel;
import com.ixvetia.vmall.sdk.android.entry.CapabilityService;
import com.ixvetia.vmall.sdk.android.oauthv2.OAuth2.AuthState;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** OAuth2 sign-in in a WebView, against the stand-in's sign-in pages. */
@RunWith(RobolectricTestRunner.class)
public class OAuth2Test {

    /**
     * Only pages under this url are acted on by the client; other urls are ignored.
     */
    private static final String REDIRECT = "https://app.example/callback";

    private WebView webView;
    private OAuth2 oauth;
    /**
     * Null until the listener fires; after that it holds the name of the last callback.
     */
    private String event;

    private final OAuth2Listener listener = new OAuth2Listener() {
        @Override
        public void onComplete() {
            event = "complete";
        }

        @Override
        public void onCancel() {
            event = "cancel";
        }

        @Override
        public void onError() {
            event = "error";
        }
    };

    /**
     * Each test starts just after authorize, with a new init and a new WebView, so the state is
     * AUTH_INIT and no event has fired.
     */
    @Before
    public void authorize() throws Exception {
        StandIn.init();
        webView = new WebView(RuntimeEnvironment.getApplication());
        oauth = CapabilityService.getOAuth2Instance("sina", "app key", "secret", REDIRECT);
        oauth.authorize(webView, listener);
    }

    /** The browser's part: fetches the url the WebView was told to load, and starts its redirect. */
    private void follow() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // With redirects off, getResponseCode returns the 302 itself, and its Location is handed
        // on the way a WebView starts the redirected page.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        webView.getWebViewClient().onPageStarted(webView, c.getHeaderField("Location"), null);
    }

    @Test
    public void signInGivesTokenUidAndAValidSession() throws Exception {
        follow();
        // After the first redirect, the client must load the access_token url carrying the code,
        // the current imax token and the ep_id, and fire no callback yet.
        String accessTokenUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(accessTokenUrl.startsWith("https://imax.vmall.com/imax/access_token?code="));
        assertTrue(accessTokenUrl.endsWith("&imax_token=" + Capability.getImaxToken() + "&ep_id=sina"));
        assertNull(event);
        follow();
        assertEquals("complete", event);
        assertEquals(AuthState.AUTH_SUCCESS, oauth.getAuthState());
        assertEquals(32, oauth.getToken().getAccessToken().length());
        // The access token is 32 characters and the uid is 10.
        assertEquals(10, oauth.getUid().length());
        // getExpiresIn is an absolute time in milliseconds. A one-hour lifetime is 3,600,000 ms,
        // and the lower bound leaves up to ten seconds for the requests.
        long expires = oauth.getToken().getExpiresIn() - System.currentTimeMillis();
        assertTrue(expires > 3590_000 && expires <= 3600_000);
        assertTrue(oauth.isSessionValid());
        // Moving the expiry one second into the past ends the session.
        oauth.getToken().setExpiresIn(System.currentTimeMillis() - 1000);
        assertFalse(oauth.isSessionValid());
    }

    @Test
    public void theLogShowsNoSecretOrToken() throws Exception {
        // ALL logs everything, and the level goes back to OFF in finally. authorize is called
        // again so the whole flow runs while logging is on.
        Logger.setLogLevel(LogLevel.ALL);
        try {
            oauth.authorize(webView, listener);
            follow();
            follow();
        } finally {
            Logger.setLogLevel(LogLevel.OFF);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No message may contain the app secret, the imax token or the access token that was
            // obtained.
            for (String secret : new String[] {"secret", Capability.getImaxToken(), oauth.getToken().getAccessToken()}) {
                assertFalse(item.msg, item.msg.contains(secret));
            }
        }
    }

    @Test
    public void aFormResubmissionIsDeclinedOnce() {
        Handler handler = new Handler(Looper.getMainLooper());
        // onFormResubmission must send only the dontResend message (1); the resend message (2)
        // must never reach the handler.
        webView.getWebViewClient().onFormResubmission(webView, handler.obtainMessage(1), handler.obtainMessage(2));
        assertTrue(handler.hasMessages(1));
        assertFalse(handler.hasMessages(2));
    }

    @Test
    public void anUnknownCodeIsAnErrorAndACancelIsACancel() throws Exception {
        follow();
        // A forged code arrives at the redirect url, so the client loads the access_token url with
        // that code. The next follow brings back error 21323 and its description, which reach
        // onError and getLastError.
        webView.getWebViewClient().onPageStarted(webView, REDIRECT + "?code=forged", null);
        follow();
        assertEquals("error", event);
        assertEquals("21323", oauth.getLastError());
        assertEquals("invalid code", oauth.getLastErrorMsg());
        assertEquals(AuthState.AUTH_FAILD, oauth.getAuthState());

        // access_token_status=cancel in the fragment ends in onCancel and leaves no valid session.
        webView.getWebViewClient().onPageStarted(webView, REDIRECT + "#access_token_status=cancel", null);
        assertEquals("cancel", event);
        assertFalse(oauth.isSessionValid());
    }

    @Test
    public void pagesNotUnderTheRedirectUrlAreLeftAlone() {
        String first = shadowOf(webView).getLastLoadedUrl();
        // A url outside the redirect url, even one with a success status, must load nothing, fire
        // nothing and leave the state AUTH_INIT.
        webView.getWebViewClient().onPageStarted(webView, "https://other.example/?access_token_status=success", null);
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        assertNull(event);
        assertEquals(AuthState.AUTH_INIT, oauth.getAuthState());
    }

    @Test
    public void expiryIsAnAbsoluteTimeAndAnExpiredTokenIsNoSession() throws Exception {
        long now = System.currentTimeMillis();
        // Both constructors turn an expires_in of 60 seconds into now plus 60,000 ms. The upper
        // bound of 70,000 leaves time for the test to run.
        Token fromText = new Token("access_token=abc&expires_in=60");
        Token fromJson = new Token(new JSONObject("{\"access_token\":\"abc\",\"expires_in\":60}"));
        for (Token token : new Token[] {fromText, fromJson}) {
            assertEquals("abc", token.getAccessToken());
            assertTrue(token.getExpiresIn() >= now + 60_000 && token.getExpiresIn() < now + 70_000);
        }
        // Without expires_in, the expiry stays 0.
        assertEquals(0, new Token(new JSONObject("{\"access_token\":\"abc\"}")).getExpiresIn());

        oauth.getToken().setAccessToken("abc");
        oauth.getToken().setExpiresIn(now - 1000);
        assertFalse(oauth.isSessionValid());
        // An expiry of 0 counts as no expiry, so with an access token set the session is valid.
        oauth.getToken().setExpiresIn(0);
        assertTrue(oauth.isSessionValid());
    }
}
