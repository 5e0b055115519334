package com.fendavan.sdk.rokomobi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.instabot.InstabotActivity;

/**
 * Follows the app's activities: RokoMobi.appActive stays true while at least one is started and
 * turns false when the last one stops, which also ends the Instabot session.
 */
public class AppLifecycle {

    /**
     * Registers on the Application of the started SDK; RokoMobi.start calls it once.
     */
    public static void init() {
        Application app = (Application) RokoMobi.getInstance().getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                RokoMobi.appActive = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started > 0 && --started == 0) {
                    RokoMobi.appActive = false;
                    InstabotActivity.fireSessionEndEvent();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
