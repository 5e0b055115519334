package com.fendavan.sdk.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendavan.sdk.push.GCMIntentService;

/**
 * Receives Google's push broadcasts (declared in the app manifest) and hands each one to
 * GCMIntentService with the same action and extras.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction());
        service.setClass(context, GCMIntentService.class);
        service.putExtras(intent);
        context.startService(service);
    }
}
