package com.fendavan.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a prepared share intent in a chooser with the given title.
 */
public class RokoIntentUtil {

    public static void shareViaEmail(Context context, String title, Intent intent) {
        send(context, title, intent, "message/rfc822");
    }

    public static void shareViaSms(Context context, String title, Intent intent) {
        send(context, title, intent, "text/plain");
    }

    public static void shareViaFaceBook(Context context, String title, Intent intent, String type) {
        send(context, title, intent, type);
    }

    public static void shareViaTwitter(Context context, String title, Intent intent) {
        send(context, title, intent, "text/plain");
    }

    /**
     * Sends the intent's content as the given type. A context that is no activity needs a new task
     * to start one.
     */
    private static void send(Context context, String title, Intent intent, String type) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(type);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
