/*
 * Runs the account flow against the stub server: register, one failing and one succeeding login, a
 * custom property and logout, checking the session binding request that the login sends. It also
 * checks that an error result or a missing user does not throw, and the rules of
 * LoginData.isSessionValid.
 */
package com.fendavan.sdk.account;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.account.model.LoginData;
import com.fendavan.sdk.http.RokoHttpTest;
import com.fendavan.sdk.http.RokoHttpTest.Rec;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoAccountTest {

    @Test
    public void registerLoginSetPropertyLogout() {
        StubServer s = SdkTestSupport.startSdk();
        Context ctx = RuntimeEnvironment.getApplication();
        // Each Rec records which callback ran, and each waitFor checks the field that call is
        // expected to set.
        Rec reg = new Rec(), bad = new Rec(), login = new Rec(), prop = new Rec(), out = new Rec();
        RokoAccount.register("carol", "carol-pass", "carol@example.com", null, reg);
        waitFor(() -> reg.ok != null);
        // Both logins run at the same time; the wrong password must end in a failure with status
        // 401 while the right one succeeds.
        RokoAccount.login(ctx, "carol", "wrong", bad);
        RokoAccount.login(ctx, "carol", "carol-pass", login);
        waitFor(() -> login.ok != null && bad.fail != null);
        assertEquals(401, bad.fail.code);
        assertTrue(RokoAccount.mLoginData.isSessionValid());
        assertEquals("carol", RokoAccount.getLastUserName());
        String session = RokoMobi.getSettings().getSessionId();
        // The successful login is expected to send a bindApplicationSession request carrying the
        // current session id.
        waitFor(() -> s.requests().stream().anyMatch(r -> r.contains("bindApplicationSession") && r.contains(session)));

        RokoAccount.setUserCustomProperty("plan", "pro", prop);
        waitFor(() -> prop.ok != null);
        assertTrue(prop.ok.body.contains("\"plan\":\"pro\""));
        RokoAccount.logout(ctx, out);
        waitFor(() -> out.ok != null);
        assertTrue(RokoAccount.anonymous());
    }

    @Test
    public void anErrorResultOrNoUserIsNoCrash() throws Exception {
        SdkTestSupport.startSdk();
        // No user is logged in, so the call must return without error.
        RokoAccount.setUserCustomProperty("plan", "pro"); // no user yet: skipped
        HttpServer http = RokoHttpTest.replying();
        // Points the API at the replying server under /200, which answers status 200 with an error
        // result; login must still end in failure and leave the account anonymous.
        RokoMobi.getSettings().apiUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/200";
        Rec login = new Rec();
        RokoAccount.login(RuntimeEnvironment.getApplication(), "dave", "dave-pass", login);
        waitFor(() -> login.fail != null);
        assertTrue(RokoAccount.anonymous());
        http.stop(0);
    }

    @Test
    public void sessionIsValidWithKeyUntilExpiry() {
        LoginData d = new Gson().fromJson("{\"data\":{\"sessionKey\":\"k\"}}", LoginData.class);
        assertTrue(d.isSessionValid()); // no expiry date: never expires
        d.data.sessionExpirationDate = "2020-01-01T00:00:00.000Z";
        // An expiration time in the past makes the key invalid; the later check shows the time may
        // also come without milliseconds.
        assertFalse(d.isSessionValid());
        d.data.sessionExpirationDate = "2999-01-01T00:00:00Z";
        assertTrue(d.isSessionValid());
        d.data.sessionKey = "";
        assertFalse(d.isSessionValid());
    }
}
