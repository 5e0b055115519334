/*
 * Feeds GCM-style intents through the app's receiver and GCMIntentService and checks what each
 * payload does. A registration id is posted to the server; an overlay opens the in-app screen or
 * posts a notification depending on RokoMobi.appActive; a promo posts a notification; a
 * conversation opens Instabot; a plain message posts a notification. setUp starts the SDK against
 * a fresh stub server before each test. deliver idles the main looper on both sides of running the
 * service, so the broadcast and posted work finish before assertions read shadow state.
 */
package com.fendavan.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;
import com.ixroto.vbdb1.flash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = SdkTestSupport.startSdk();
    }

    /** Broadcasts what GCM would send to the manifest's receiver, then runs the service it started. */
    private void deliver(String action, String... extras) {
        Intent gcm = new Intent(action).addCategory(app.getPackageName());
        // extras alternate key and value, so "rkMsgId", "5" becomes one string extra; an odd count
        // fails with an index error on the last key.
        for (int i = 0; i < extras.length; i += 2) gcm.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not run started services by itself, so the recorded service intent is
        // taken and handleIntent is called directly on a built GCMIntentService.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // Tests look notifications up by the number sent as rkMsgId: rkMsgId 5 is read back as
        // notification 5.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void registrationReachesTheServer() {
        deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-42");
        String deviceId = RokoMobi.getSettings().getDeviceId();
        // Registration is sent asynchronously, so poll for a POST whose body holds both the GCM id
        // and this device's id.
        SdkTestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /v1/push/register ")
                && r.contains("\"registrationId\":\"reg-42\"") && r.contains(deviceId)));
    }

    @Test
    public void overlayOpensInAppWhileActiveElseNotifies() {
        // appActive is a static flag; while it is true the overlay payload starts InAppActivity
        // directly.
        RokoMobi.appActive = true;
        deliver("com.google.android.c2dm.intent.RECEIVE", "overlayId", "701", "message", "Sale", "rkMsgId", "5");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("701", started.getStringExtra("_id"));

        RokoMobi.appActive = false;
        // Same payload with the app inactive: nothing is started, and the notification's content
        // intent targets InAppActivity instead.
        deliver("com.google.android.c2dm.intent.RECEIVE", "overlayId", "701", "message", "Sale", "rkMsgId", "5");
        assertNull(shadowOf(app).getNextStartedActivity());
        // getSavedIntent reads the Intent wrapped in the notification's PendingIntent.
        Intent content = shadowOf(notification(5).contentIntent).getSavedIntent();
        assertEquals(InAppActivity.class.getName(), content.getComponent().getClassName());
    }

    @Test
    public void promoNotifiesAndOpensInAppAsPromo() {
        deliver("com.google.android.c2dm.intent.RECEIVE", "promoCampaignId", "801", "message", "Promo", "rkMsgId", "6");
        Intent content = shadowOf(notification(6).contentIntent).getSavedIntent();
        assertEquals(InAppActivity.class.getName(), content.getComponent().getClassName());
        // data_type tells InAppActivity to treat the id as a promo campaign rather than an
        // overlay.
        assertEquals(InAppType.TYPE_PROMO, content.getSerializableExtra("data_type"));
        SdkTestSupport.waitFor(() -> server.requests().toString().contains("_ROKO.Promo.Opened"));
    }

    @Test
    public void conversationOpensInstabot() {
        deliver("com.google.android.c2dm.intent.RECEIVE", "conversationId", "301");
        // Instabot is started asynchronously after delivery, so poll before reading the started
        // activity.
        SdkTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(InstabotActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainMessageNotifies() {
        deliver("com.google.android.c2dm.intent.RECEIVE", "message", "Hello there", "rkMsgId", "7");
        assertEquals("Hello there", notification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification(7).contentIntent).getSavedIntent();
        // resolveActivity maps the tap intent to the activity the manifest declares for it.
        assertEquals(flash.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void inAppShowsTheOverlayAndCloses() {
        InAppActivity.show(app, "701", InAppType.TYPE_OVERLAY);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Opened from a notification in a fresh process: the screen itself starts the SDK.
        InAppActivity[] opened = new InAppActivity[1];
        // The activity is built inside startSdk's callback; the one-slot array lets the lambda
        // hand the built activity out.
        SdkTestSupport.startSdk(() -> opened[0] = Robolectric.buildActivity(InAppActivity.class, intent).setup().get());
        InAppActivity activity = opened[0];
        TextView name = activity.findViewById(R.id.inapp_name);
        // Overlay content arrives from the server after creation, so poll for the name before
        // reading the body text.
        SdkTestSupport.waitFor(() -> "Summer sale".equals(name.getText().toString()));
        assertEquals("Everything is 20% off this week.", ((TextView) activity.findViewById(R.id.inapp_text)).getText().toString());
        activity.findViewById(R.id.inapp_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
