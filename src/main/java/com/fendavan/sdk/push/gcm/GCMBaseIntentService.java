package com.fendavan.sdk.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents Google's push service delivers, one at a time on the service's worker
 * thread: REGISTRATION results go to onRegistered, onUnregistered or onError, RECEIVE messages
 * to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = GCMBaseIntentService.class.getSimpleName();

    public GCMBaseIntentService() {
        super(TAG);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            // A registration result holds exactly one of these extras.
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        } else {
            Log.w(TAG, "Unknown intent action " + action);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);
}
