/*
 * Drives the Instabot conversation screen end to end under Robolectric against a stub server. open
 * starts the SDK, calls Instabot.show, waits for the activity it starts and builds that activity
 * from the kept intent. The first test walks conversation 301 through two answers into the share
 * dialog and checks the tracked events. The second checks that the close button, a close action, a
 * link action and an app-page action each finish the screen. build reuses the intent in shown, so
 * it only works after open has set it.
 */
package com.fendavan.sdk.instabot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.rokomobi.Settings;
import com.fendavan.sdk.share.RokoShareViewController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InstabotTest {

    /**
     * Set by open; waitForEvents reads its recorded requests, so open must run before any event
     * check.
     */
    private StubServer server;
    /**
     * Intent from the last open; build reuses it, so a test can get a fresh activity on the same
     * conversation without calling show again.
     */
    private Intent shown;

    /** Instabot.show against a fresh stub server; the intent it starts is kept in shown. */
    private InstabotActivity open(long conversationId) {
        server = SdkTestSupport.startSdk();
        new Instabot().show(conversationId);
        // show starts the activity asynchronously, so poll until the shadow application has
        // recorded one; getNextStartedActivity then takes it off that queue.
        SdkTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return build();
    }

    private InstabotActivity build() {
        // setup runs the create, start and resume steps; idle then gives posted work two seconds
        // of simulated time to run before the test reads the views.
        InstabotActivity a = Robolectric.buildActivity(InstabotActivity.class, shown).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String balloon(InstabotActivity a, int position) {
        // getChildAt counts the recycler's attached child views, so position equals the message
        // index only while no earlier balloon has scrolled off.
        return ((TextView) a.recyclerView.getChildAt(position).findViewById(R.id.balloon)).getText().toString();
    }

    private void waitForEvents(String... names) {
        // Joins all recorded requests into one string and succeeds once every name appears
        // anywhere in it; order is not checked, and a match inside another request's body also
        // counts.
        SdkTestSupport.waitFor(() -> {
            String sent = server.requests().toString();
            for (String name : names) if (!sent.contains(name)) return false;
            return true;
        });
    }

    @Test
    public void conversationAsksAnswersAndShares() {
        InstabotActivity a = open(301);
        assertEquals(InstabotActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Hi! Want a quick tour?", balloon(a, 0));
        assertEquals("Yes", a.btLeft.getText().toString());
        assertEquals("Later", a.btRight.getText().toString());

        // Choosing Yes echoes the answer as balloon 1 and shows the next question as balloon 2,
        // with new labels on both buttons.
        a.btLeft.performClick();
        idle();
        assertEquals("Yes", balloon(a, 1));
        assertEquals("Great. Share the app with a friend?", balloon(a, 2));
        assertEquals("Share", a.btLeft.getText().toString());
        assertEquals("No thanks", a.btRight.getText().toString());

        // the share action opens the share dialog; sending runs the post action "close"
        a.btLeft.performClick();
        idle();
        RokoShareViewController share = (RokoShareViewController) a.getFragmentManager().findFragmentByTag("roko_share");
        // The share dialog adds its channel buttons only after its scheme loads, so poll for five
        // children before clicking the first.
        SdkTestSupport.waitFor(() -> ((ViewGroup) share.getView()).getChildCount() == 5);
        ((ViewGroup) share.getView()).getChildAt(0).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // The post action close finishes the Instabot screen itself once the share has been sent.
        assertTrue(a.isFinishing());
        // The GET with markAsSent=true is the conversation fetch made by show; the other names are
        // events from sending, answering, completing and sharing.
        waitForEvents("GET /v1/instabot/conversations/301?markAsSent=true", "_ROKO.Conversation.Sent",
                "_ROKO.Conversation.UserInput", "_ROKO.Conversation.Completed", "_ROKO.Share.Shared");
    }

    @Test
    public void actionsLeaveTheConversation() {
        InstabotActivity a = open(301);
        a.btClose.performClick();
        assertTrue(a.isFinishing());
        waitForEvents("_ROKO.Conversation.Closed");

        // Rebuilds from the intent kept by open(301), giving a new activity on the same
        // conversation without another show call.
        a = build();
        a.btRight.performClick(); // "Later": close
        assertTrue(a.isFinishing());

        a = open(302);
        a.btLeft.performClick(); // link
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "/about", link.getDataString());
        assertTrue(a.isFinishing());

        // The app-page action starts whatever action name the settings hold; a new Settings
        // instance is made so the value is read back rather than taken from the old object.
        RokoMobi.getSettings().setInstabotActivity("com.ixroto.vbdb1.PAGE");
        RokoMobi.getInstance().settings = new Settings(RokoMobi.getInstance()); // as after a restart
        a = build();
        a.btRight.performClick(); // appPage
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ixroto.vbdb1.PAGE", page.getAction());
        // The action's parameters reach the page as a JSON string in the parameters extra.
        assertEquals("{\"page\":\"videos\"}", page.getStringExtra("parameters"));
        assertTrue(a.isFinishing());
    }
}
