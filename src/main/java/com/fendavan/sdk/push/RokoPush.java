package com.fendavan.sdk.push;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the API which push registration id belongs to this device.
 */
public class RokoPush {

    private static final String TAG = RokoPush.class.getSimpleName();

    public static void register(Context context, String registrationId) {
        // The service can get its registration before the app has started the SDK, whose
        // settings the request needs.
        RokoMobi.start(context);
        Map<String, String> body = new HashMap<>();
        body.put("registrationId", registrationId);
        body.put("deviceId", RokoMobi.getSettings().getDeviceId());
        body.put("platform", "android");
        RokoHttp.POST(RokoMobi.getSettings().apiUrl + "/push/register", new Gson().toJson(body), new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i(TAG, "register success: " + response.body);
            }

            @Override
            public void failure(Response response) {
                Log.w(TAG, "register failure: " + response.code);
            }
        });
    }
}
