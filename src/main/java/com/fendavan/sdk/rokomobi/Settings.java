/*
 * Holds SDK configuration and device identity, assembled from shared preferences, manifest
 * metadata and build info. The constructor loads or creates a persistent device id and session id,
 * reads the API token from the manifest meta-data, and records the device model, OS release and
 * app version name. It then reads the saved push and Instabot activity names. Last, it replaces
 * apiUrl and apiToken with saved values only when both are stored. The setters write through to
 * shared preferences, so their values survive restarts.
 */
package com.fendavan.sdk.rokomobi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.ResponseEventActions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Settings {

    private RokoMobi rm;

    public static final String name = "RokoMobi";
    public static final String sdkVersion = "1.2.32";
    /**
     * Static, so one value is shared by every Settings instance.
     */
    public static boolean cacheImageInMemory = false;

    private String deviceId;
    private String sessionId;

    public String apiUrl = "https://api.mobile-backend.example/v1";
    public String apiToken;
    public String authSession =null;

    public String gcm_sender_id = null;
    public String deviceModel;
    public String operatingSystem;
    public String applicationVersion;

    private String pushActivity = null;
    private String instabotActivity;



    /**
     * Starts empty and is never filled within this class.
     */
    public List<ResponseEventActions.EventAction> eventActionList = new ArrayList<>();

    public Settings(RokoMobi rokoMobi) {
        this.rm = rokoMobi;

        // Generated once, then read back on each later start for as long as the preferences exist.
        deviceId = rokoMobi.getSharedPreferences().getString("deviceId", null);
        if (deviceId==null) {
            deviceId = UUID.randomUUID().toString();
            rokoMobi.getSharedPreferences().edit().putString("deviceId", deviceId).apply();
            Log.i("Settings", "new deviceId "+ deviceId);
        }
        sessionId = rokoMobi.getSharedPreferences().getString("sessionId", null);
        if (sessionId==null){
            // setSessionId both generates and persists the id, so a saved session id is reused
            // across restarts until setSessionId is called again.
            setSessionId();
        }

        try {
            ApplicationInfo ai = rokoMobi.getPackageManager().getApplicationInfo(rokoMobi.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data. The resulting
            // NullPointerException is caught, and apiToken stays null unless saved values below
            // replace it.
            apiToken = ai.metaData.getString("ROKOMobiAPIToken");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        // Manufacturer and model joined by a single space.
        deviceModel = Build.MANUFACTURER +" "+Build.MODEL;
        operatingSystem = Build.VERSION.RELEASE;

        try {
            PackageInfo pInfo = rokoMobi.getPackageManager().getPackageInfo(rokoMobi.getPackageName(), 0);
            applicationVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to the fixed default intent name when none has been saved.
        pushActivity = rokoMobi.getSharedPreferences().getString("PUSH_ACTIVITY", "com.rokomobi.PUSH_ACTIVITY");
        instabotActivity = rokoMobi.getSharedPreferences().getString("INSTABOT_ACTIVITY", null);
        // load saved values
        String spApiUrl = rokoMobi.getSharedPreferences().getString("apiUrl", null);
        String spApiToken = rokoMobi.getSharedPreferences().getString("apiToken", null);
        // Both values must be saved. A stored URL or token alone is ignored, leaving the default
        // URL and the manifest token in place.
        if (spApiUrl != null && spApiToken != null) {
            apiUrl = spApiUrl;
            apiToken = spApiToken;
        }

    }

    /**
     * Replaces the current session id with a new random one and persists it. apply writes
     * asynchronously.
     */
    public void setSessionId() {
        sessionId = UUID.randomUUID().toString();
        rm.getSharedPreferences().edit().putString("sessionId", sessionId).apply();
        Log.i("Settings", "New sessionId = "+ sessionId);
    }

    public String getDeviceId(){
        return deviceId;
    }

    public String getSessionId(){
        return sessionId;
    }

    public String getPushActivity() {
        return pushActivity;
    }
    /**
     * Updates memory immediately and persists asynchronously, so the constructor restores this
     * value on the next start.
     */
    public void setPushActivity(String intentName) {
        pushActivity = intentName;
        rm.getSharedPreferences().edit().putString("PUSH_ACTIVITY", pushActivity).apply();
    }

    public String getInstabotActivity()
    {
        return instabotActivity;
    }

    public void setInstabotActivity(String intentName)
    {
        instabotActivity = intentName;
        // Saving null stores null, which the constructor reads back as null because that is its
        // default too.
        rm.getSharedPreferences().edit().putString("INSTABOT_ACTIVITY", instabotActivity).apply();
    }
}
