/*
 * Receives GCM registration and message events and turns each message into something shown on
 * screen. onMessage waits for RokoMobi.start to call back, then moves to the main thread and takes
 * one route. An overlayId extra logs a _ROKO.Notifications.Sent event from the fetched overlay and
 * shows the overlay in-app when the app is active. A conversationId opens an Instabot
 * conversation. Anything else becomes a system notification. showDefaultNotification builds that
 * notification, pointing its tap at InAppActivity for overlay or promo-campaign pushes, or else at
 * the push activity from settings.
 */
package com.fendavan.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.push.gcm.GCMBaseIntentService;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = GCMIntentService.class.getSimpleName();

    /**
     * Tied to the main looper so the UI work in onMessage runs on the UI thread, whatever thread
     * the start callback arrives on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "register "+registrationId);
        RokoPush.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        Log.d(TAG, "Message in");

        // Handling waits until the SDK has started, because every branch below reads RokoMobi
        // settings or instance state.
        RokoMobi.start(context, new RokoMobi.CallbackStart() {
            @Override
            public void start() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // overlayId is checked first, so a push with both overlayId and
                        // conversationId shows the overlay. A push with only promoCampaignId falls
                        // through to the default notification.
                        if (intent.hasExtra("overlayId")) {
                            pulNotificationSent(intent.getStringExtra("overlayId"));
                            showInApp(context, intent, "overlayId");
                        } else if (intent.hasExtra("conversationId")) {
                            showInstabot(intent);
                        } else {
                            showDefaultNotification(context, intent);
                        }
                    }
                });
            }
        });
    }


    /**
     * Fetches the overlay by id only to fill the analytics event with its name and campaign
     * fields. It runs alongside showInApp and does not change what is displayed.
     */
    private void pulNotificationSent(String overlayID) {
        if (overlayID == null) {
            return;
        }
        String url = RokoMobi.getSettings().apiUrl + "/overlays/" + overlayID;
        RokoHttp.GET(url, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                if (response.body != null) {
                    Log.i("GCMIntentService","pulNotificationSent response success:\n" + response);
                    InAppResponse resp = new Gson().fromJson(response.body, InAppResponse.class);
                    Event event = new Event("_ROKO.Notifications.Sent");
                    // Assumes the parsed body has a data object. The campaign fields are optional
                    // and are added only when present.
                    event.set("messageId", resp.data.objectId);
                    event.set("notificationId", overlayID);
                    event.set("notificationName", resp.data.name);
                    if (resp.data.campaignId != null) {
                        event.set("campaignId", resp.data.campaignId);
                    }
                    if (resp.data.campaignName != null) {
                        event.set("campaignName", resp.data.campaignName);
                    }
                    RokoLogger.addEvents(event);

                }
            }
            @Override
            public void failure(Response response) {
                Log.i("GCMIntentService","pulNotificationSent response failure:\n" + response);
            }
        });
    }


    protected void showInApp(final Context context, Intent data, String extraType) {
        // With no SDK instance or the app not active, the overlay is offered as a system
        // notification instead, and its tap opens InAppActivity.
        if (RokoMobi.getInstance() == null || !RokoMobi.getInstance().isAppActive()) {
            showDefaultNotification(context, data);
        } else {
            String overlayID = data.getStringExtra(extraType);
            // Any extraType other than overlayId is treated as a promo.
            InAppActivity.show(context, overlayID, "overlayId".equals(extraType) ? InAppType.TYPE_OVERLAY : InAppType.TYPE_PROMO);
        }
    }

    private void showInstabot(Intent data) {
        Log.i(TAG, "showInstabot: ");
        String conversationId = data.getStringExtra("conversationId");
        new Instabot().show(conversationId);
    }

    @Override
    protected void onError(Context context, String errorId) {

    }

    protected void showDefaultNotification(Context context, Intent data){
        String nMessage = data.getStringExtra("message");
        // rkMsgId must be a decimal integer string, and a missing or non-numeric value throws
        // NumberFormatException. It becomes the notification id, so a later push with the same id
        // replaces the earlier notification instead of stacking.
        int mesID = Integer.parseInt(data.getStringExtra("rkMsgId"));

        // The title is always the app's own label; only the text varies per push.
        CharSequence nTitle = getApplicationInfo().loadLabel(getPackageManager());

        Intent notificationIntent;
        if (data.hasExtra("overlayId") || data.hasExtra("promoCampaignId")) {
            notificationIntent = new Intent(context, InAppActivity.class);
            String overlayID;
            InAppType dataType;
            // overlayId takes precedence over promoCampaignId when both are present.
            if (data.hasExtra("overlayId")) {
                overlayID = data.getStringExtra("overlayId");
                dataType = InAppType.TYPE_OVERLAY;
            } else {
                overlayID = data.getStringExtra("promoCampaignId");
                dataType = InAppType.TYPE_PROMO;
            }
            notificationIntent.putExtra("_id", overlayID);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            notificationIntent.putExtra("data_type", dataType);
            // The promo open is logged when the notification is built, not when it is tapped. The
            // campaign id must parse as a long, so "42" is logged as 42.
            if (InAppType.TYPE_PROMO.equals(dataType)) {
                RokoLogger.addEvents(new Event("_ROKO.Promo.Opened")
                        .set("promoCampaignId", Long.parseLong(overlayID)));
            }
        } else {
            // For all other pushes the settings value is used as the intent action.
            notificationIntent = new Intent(RokoMobi.getSettings().getPushActivity());
        }

        // Every original push extra is copied onto the tap intent so the opened activity can read
        // them.
        notificationIntent.putExtras(data);

        // With request code 0 and FLAG_CANCEL_CURRENT, all notifications share one pending-intent
        // slot. Each call cancels the previously issued PendingIntent and creates one carrying
        // these extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent);


        // The icon comes from the ROKOMobiNotificationIcon meta-data entry. A missing entry reads
        // as 0, and a missing metaData bundle throws the caught NullPointerException; both cases
        // fall back to the app icon below.
        int notificationIcon = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            notificationIcon = bundle.getInt("ROKOMobiNotificationIcon");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (notificationIcon == 0) {
            notificationIcon = context.getApplicationInfo().icon;
        }

        builder.setSmallIcon(notificationIcon);
        builder.setContentTitle(nTitle);
        builder.setContentText(nMessage);
        builder.setAutoCancel(true);
        // Sound and vibration defaults are turned on only when isPlaySound is exactly the string
        // "true".
        if (data.hasExtra("isPlaySound") && "true".equals(data.getStringExtra("isPlaySound"))) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(mesID, notification);
    }
}
