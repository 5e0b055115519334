/*
 * Starts the SDK against a stub server and checks the stored settings, the initial event post, and
 * how RokoMobi.appActive follows the number of started activities.
 */
package com.fendavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendavan.sdk.rokomobi.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoMobiTest {

    @Test
    public void startUsesStoredSettingsAndFollowsActivities() {
        StubServer s = SdkTestSupport.startSdk();
        Settings st = RokoMobi.getSettings();
        assertEquals(s.url() + "/v1", st.apiUrl);
        assertEquals(st.getDeviceId(), RokoMobi.getInstance().getSharedPreferences().getString("deviceId", null));
        // the logger loads the event actions, then posts the queued init event with the session id
        SdkTestSupport.waitFor(() -> s.requests().stream().anyMatch(r -> r.startsWith("POST /v1/events")
                && r.contains("_ROKO.SDK.Init") && r.contains(st.getSessionId())));

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // With two activities started, stopping one leaves the count at one, so the app stays
        // active; stopping the second drops it to zero and clears the flag.
        a.pause().stop();
        assertTrue(RokoMobi.appActive);
        b.pause().stop();
        assertFalse(RokoMobi.appActive);
        // Starting again sets the flag back, since every start sets it true.
        b.start();
        assertTrue(RokoMobi.appActive);
    }
}
