package com.fendavan.sdk.push;

import android.content.Context;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the API which push registration id belongs to this device.
 */
public class RokoPush {

    private static final String TAG = RokoPush.class.getSimpleName();

    public static void register(Context context, String registrationId) {
        // The service can get its registration before the app has started the SDK, whose
        // settings the request needs.
        RokoMobi.start(context);
        JSONObject params = new JSONObject();
        try {
            params.put("registrationId", registrationId);
            params.put("deviceId", RokoMobi.getSettings().getDeviceId());
            params.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RokoHttp.POST(RokoMobi.getSettings().apiUrl + "/push/register", params.toString(), new ResponseCallback() {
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
