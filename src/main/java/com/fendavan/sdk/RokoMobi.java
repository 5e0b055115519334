/*
 * Sets up the SDK once per process. The first start call opens a private preferences file and
 * wraps the application context in one shared RokoMobi. If the caller is an Activity, it asks for
 * phone-state permission when needed. It then builds Settings and starts event logging. Later
 * calls skip all of that and only run the optional callback. Other classes reach the shared state
 * through getInstance and getSettings, which return null until start has run.
 */
package com.fendavan.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.sdk.rokomobi.Settings;

public class RokoMobi extends ContextWrapper {

    private static RokoMobi instance;
    private static SharedPreferences sp;
    public Settings settings;
    public static boolean appActive = false;

    private RokoMobi(Context base) {
        super(base);
    }

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, CallbackStart callback) {

        if(RokoMobi.instance == null) {
            Log.d("RokoMobi", "RokoMobi starting");
            sp = context.getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE);
            // The wrapper holds the application context rather than the caller's, so the static
            // instance keeps no reference to an Activity passed in.
            RokoMobi.instance = new RokoMobi(context.getApplicationContext());
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                ActivityCompat.requestPermissions((Activity) context, permissions, 1);
            }
            // Settings is built only after instance is assigned, because it is given that
            // instance.
            RokoMobi.instance.settings = new Settings(RokoMobi.instance);
            RokoLogger.start(context);
            RokoLogger.addEvents(new Event("_ROKO.SDK.Init"));
            RokoMobi.appActive = true;
            AppLifecycle.init();
        }

        // Runs on every call, including repeat ones, on the calling thread right after any setup.
        if (callback != null) {
            callback.start();
        }

    }

    public interface CallbackStart {
        void start();
    }

    public SharedPreferences getSharedPreferences() {
        return sp;
    }

    public boolean isAppActive() { return appActive; }

    public static RokoMobi getInstance() {
        return instance;
    }

    public static Settings getSettings() {
        return getInstance() == null ? null : getInstance().settings;
    }

}
