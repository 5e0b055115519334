/*
 * Tests the event logger against the stub server: events are posted and trigger their configured
 * actions, and a batch the API rejects is neither kept nor sent again. It also checks that
 * EventAction.isTimeInRange treats start and end dates and send times as optional bounds that
 * include both ends.
 */
package com.fendavan.sdk.analytics;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.instabot.InstabotActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoLoggerTest {

    private StubServer s;

    /**
     * True when any recorded request contains every given fragment.
     */
    private boolean got(String... parts) {
        return s.requests().stream().anyMatch(r -> Arrays.stream(parts).allMatch(r::contains));
    }

    private void start() {
        s = SdkTestSupport.startSdk();
        // Waits until the event actions are loaded, so that events sent later are matched against
        // them.
        waitFor(() -> !RokoMobi.getSettings().eventActionList.isEmpty());
    }

    @Test
    public void eventsAreSentAndFireTheirActions() {
        start();
        RokoLogger.addEvents(new Event("Tour Requested").set("step", 1), new Event("Offer Viewed"));
        // Besides the event post, the events must trigger an action that fetches a notification
        // from the API.
        waitFor(() -> got("POST /v1/events", "Tour Requested", "\"step\":1", "Offer Viewed")
                && got("GET /v1/notifications/601"));
        // the conversation action opens Instabot; the app going to the background ends its session
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] bot = new Intent[1];
        // getNextStartedActivity returns started intents one at a time, so polling continues until
        // the Instabot intent comes up.
        waitFor(() -> {
            Intent i = app.getNextStartedActivity();
            if (i != null && InstabotActivity.class.getName().equals(i.getComponent().getClassName())) bot[0] = i;
            return bot[0] != null;
        });
        // Taking the Instabot activity through stop drops the started count to zero, which makes
        // AppLifecycle clear appActive and fire the session end event.
        Robolectric.buildActivity(InstabotActivity.class, bot[0]).setup().pause().stop();
        assertFalse(RokoMobi.appActive);
        waitFor(() -> got("POST /v1/events", "_ROKO.Conversation.SessionEnded"));
    }

    @Test
    public void rejectedBatchIsDroppedNotResent() {
        start();
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("_ROKO_EVENTS", Context.MODE_PRIVATE);
        RokoMobi.getSettings().apiToken = "wrong"; // the API answers 401
        RokoLogger.addEvents(new Event("Rejected"));
        // The failed post still rewrites the pending store, and the rejected event must not be in
        // it.
        waitFor(() -> got("POST /v1/events", "Rejected") && store.contains("_pending_events"));
        assertFalse(store.getString("_pending_events", "").contains("Rejected"));
        RokoMobi.getSettings().apiToken = "stub-api-token";
        RokoLogger.addEvents(new Event("Accepted"));
        waitFor(() -> got("POST /v1/events", "Accepted"));
        // Even after a later post succeeds, the rejected event appears in only one request.
        assertEquals(1, s.requests().stream().filter(r -> r.contains("Rejected")).count());
    }

    @Test
    public void actionWindowsHaveOptionalInclusiveBounds() {
        ResponseEventActions.EventAction a = new ResponseEventActions.EventAction();
        long day = 1710028800000L; // 2024-03-10T00:00:00Z
        // With no bounds set, any time is in range, even 0.
        assertTrue(a.isTimeInRange(0));
        a.startDate = "2024-03-10T00:00:00Z";
        a.startSendTime = "09:30:00";
        // 570 minutes is 9 h 30 min, so open is the start time on the start day, and one
        // millisecond before it is out of range.
        long open = day + 570 * 60_000L;
        assertFalse(a.isTimeInRange(open - 1));
        assertTrue(a.isTimeInRange(open));
        // With no end date, the range has no upper bound.
        assertTrue(a.isTimeInRange(Long.MAX_VALUE));
        a.endDate = "2024-03-12T00:00:00.000Z"; // without an end time the whole end day counts
        // Two days after the start day plus 86 399 000 ms is 23:59:59 on the end day, the last
        // instant counted; one millisecond later is out.
        long end = day + 2 * 86_400_000L + 86_399_000L;
        assertTrue(a.isTimeInRange(end));
        assertFalse(a.isTimeInRange(end + 1));
        a.endSendTime = "18:00:00";
        // With an end time of 18:00:00, one millisecond past it on the end day is out of range.
        assertFalse(a.isTimeInRange(day + 2 * 86_400_000L + 18 * 3_600_000L + 1));
    }
}
