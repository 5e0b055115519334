/*
 * Covers app start-up in Robolectric: flash records the day, schedules a daily alarm and moves on
 * to flash2. flash2 opens main or no_net depending on the connectivity state set on the shadow
 * ConnectivityManager. main sends a user with no stored email to login, and the alarm receiver
 * posts a notification that leads back to flash. The tests read shadows of system services and the
 * next started Intent rather than what is drawn on screen.
 */
package com.ixroto.vbdb1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The splash screens, no_net, main and the daily notification. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test method, so each test takes the application
     * context of its own Robolectric environment.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void flashSavesTheDaySetsTheDailyAlarmAndOpensFlash2() {
        Robolectric.buildActivity(flash.class).setup();
        // The stored "date" must be today's two-digit day of the month, in the default time zone
        // (on the 5th, "05"); the "" default makes a missing key fail.
        assertEquals(new SimpleDateFormat("dd").format(new Date()),
                PreferenceManager.getDefaultSharedPreferences(app).getString("date", ""));
        // The next scheduled alarm must repeat every AlarmManager.INTERVAL_DAY, and its
        // PendingIntent must target AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // getSavedIntent reads the Intent wrapped inside the alarm's PendingIntent.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(flash2.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void flash2OpensMainWhenConnected() {
        // on wifi, with no mobile network at all (a wifi-only tablet)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry models a device with no mobile network; flash2 must still choose
        // main when wifi alone is connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The arguments are the detailed state, the network type, subtype 0, available true and
        // the coarse state CONNECTED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(flash2.class).setup();
        assertEquals(main.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void flash2OpensNoNetWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types report DISCONNECTED while still marked available, so flash2 must
        // choose no_net.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Robolectric.buildActivity(flash2.class).setup();
        Intent next = nextStarted();
        assertEquals(no_net.class.getName(), next.getComponent().getClassName());
        // no_net is built from the Intent flash2 started; the first child of its content view must
        // be a TextView starting "No internet connection".
        ViewGroup content = Robolectric.buildActivity(no_net.class, next).setup().get().findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("No internet connection"));
    }

    @Test
    public void mainSendsANewUserToLoginAndShowsThreeTabsAfterwards() {
        // No email has been stored in this test, so this first main must start login and be
        // finishing.
        main first = Robolectric.buildActivity(main.class).setup().get();
        assertEquals(login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // apply() updates the in-memory preferences at once, so the second main built below
        // already sees the email.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("email", "a@b.c").apply();
        ViewPager pager = Robolectric.buildActivity(main.class).setup().get().findViewById(R.id.pager);
        // Three pages; the page at index 2 is titled "Random", the tab ListsTest opens for the
        // random list.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Random", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void alarmPostsTheThoughtOfTheDayThatOpensFlash() {
        // The receiver is called directly, without waiting for any alarm to fire.
        new AlarmReceiver().onReceive(app, new Intent());
        // get(0) throws if the receiver posted no notification, so an empty list also fails the
        // test.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Thought of the day", shadowOf(n).getContentText());
        // The notification's content intent must open flash, the screen that schedules this same
        // alarm.
        assertEquals(flash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
