/*
 * Posts the daily "Thought of the day" notification when the alarm set up by flash fires. Tapping
 * the notification opens the flash splash screen, which then leads on into the rest of the app.
 */
package com.ixroto.vbdb1;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    int MID=1;
    @Override
    public void onReceive(Context context, Intent intent) {

        long when=System.currentTimeMillis();
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent=new Intent(context,flash.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
        // contents, so repeated alarms don't pile up separate intents.
        PendingIntent pendingIntent=PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color=0xFF9800;


        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.vbdbkk)
                .setContentTitle("VICHAR BADALO DUNIYA BADALO").setContentText("Thought of the day")
                .setSound(alarmSound)
                .setAutoCancel(true).setWhen(when)
                .setColor(color)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] {100,250});

        // notify replaces any notification still showing under the same id, rather than adding a
        // second one.
        notificationManager.notify(MID, mNotifyBuilder.build());
        MID++;


    }

}
