/*
 * Fetches one conversation with its message style and conversation tree resolved, then starts
 * InstabotActivity and passes it the raw JSON body. The request is asynchronous, so the activity
 * starts from the success callback. It starts only when the server reports the conversation as not
 * yet sent to the user. The long overload only converts the id to a string.
 */
package com.fendavan.sdk.instabot;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

/**
 * Class responsible for showing Instabot - feature to discover app functionality
 * Instabot starts if user has not Interacted with it before
 */
public class Instabot {

    private final static String TAG = Instabot.class.getSimpleName();

    /**
     * Show instabot functionality
     * @param conversationId
     */
    public void show(long conversationId) {
        show(String.valueOf(conversationId));
    }

    /**
     * Call GET /instabot/conversations/{conversationId}, parse JSON and start instabot Activity
     * @param conversationId
     */
    public void show(String conversationId) {
        final Intent intent = new Intent(RokoMobi.getInstance().getApplicationContext(), InstabotActivity.class);
        // The activity is started from the application context rather than from an activity, and
        // Android requires NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The resolve parameter asks the server to fill in messageStyle and conversationTree,
        // which InstabotActivity needs to render the chat.
        String url = RokoMobi.getSettings().apiUrl + "/instabot/conversations/" + conversationId + "?resolve=messageStyle,conversationTree";
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.d(TAG, "success: " + response.body);
                try {
                    // The unparsed body travels in the intent, and InstabotActivity parses it
                    // again for itself.
                    intent.putExtra("response", response.body);
                    InstabotResponse res = new Gson().fromJson(response.body, InstabotResponse.class);
                    // InstabotActivity requests markAsSent=true when it opens, so a conversation
                    // shown once comes back with isSentToUser true and is not launched again.
                    if (!res.data.isSentToUser)
                        RokoMobi.getInstance().getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    // Parse errors and startActivity errors both end here. They are logged and
                    // nothing is rethrown.
                    Log.e(TAG, "show: activity haven't been added to manifest");
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Response response) {
                // On failure only the HTTP code is logged, and no activity starts.
                Log.d(TAG, "failure: " + response.code);
            }
        });
    }

}
