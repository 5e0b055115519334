/*
 * Splash screen that, when the day of the month has changed since its last run, stores the new day
 * and schedules the daily notification alarm. It then pauses for two seconds on a separate thread,
 * opens flash2 and finishes. Running the wait on its own thread lets onCreate return, so the
 * layout is drawn during the pause.
 */
package com.ixroto.vbdb1;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class flash extends Activity {

    protected int _splashTime = 2000;
    private Thread splashTread;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash);

        // Only the two-digit day of the month is kept and compared, for example "05".
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String dt = sdf.format(new Date());
        String dt1 = PreferenceManager.getDefaultSharedPreferences(this).getString("date", "");
        // When no value is stored yet, the padded text can never equal a two-digit day, so the
        // first launch always schedules the alarm.
        if (dt1.equals("")) {
            dt1 += "  Example";
        }


        // For example, if "05" is stored and today is "06", the code stores "06" and reschedules,
        // and later launches on the 6th skip this block. The same day number in a later month also
        // skips it.
        if (!dt.equals(dt1)) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("date",dt);
            editor.apply();
            // the thought of the day: AlarmReceiver notifies once a day
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The same request code and target, together with FLAG_UPDATE_CURRENT, make each
            // reschedule replace the existing alarm rather than add a second one.
            PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // The first notification comes one day from now, then again every day. RTC_WAKEUP
            // wakes the device when each alarm is due.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this){
                        // A timed wait on the thread's own monitor, with nothing to notify it,
                        // works as a 2000 ms pause.
                        wait(_splashTime);
                    }

                } catch(InterruptedException e) {}
                finally {


                    // The code sits in finally, so an interrupted pause still moves on to flash2.
                    Intent i = new Intent();
                    i.setClass(flash.this,flash2.class);

                    startActivity(i);
                    flash.this.finish();


                }
            }
        };

        splashTread.start();

    }


}
