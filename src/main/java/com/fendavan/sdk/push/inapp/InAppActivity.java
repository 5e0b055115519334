package com.fendavan.sdk.push.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.push.InAppResponse;

/**
 * Shows an overlay, loaded from /overlays/{id}: its name and text, and a button that closes it.
 */
public class InAppActivity extends AppCompatActivity {

    private static final String TAG = InAppActivity.class.getSimpleName();

    public static void show(Context context, String id, InAppType type) {
        Intent intent = new Intent(context, InAppActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("data_type", type);
        // Callers pass the service's or the application's context as well as activities.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A notification's tap can open this screen in a fresh process, before the app has started the SDK.
        RokoMobi.start(this);
        setContentView(R.layout.inapp_layout);
        final TextView name = (TextView) findViewById(R.id.inapp_name);
        final TextView text = (TextView) findViewById(R.id.inapp_text);
        findViewById(R.id.inapp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = RokoMobi.getSettings().apiUrl + "/overlays/" + getIntent().getStringExtra("_id");
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                final InAppResponse resp = new Gson().fromJson(response.body, InAppResponse.class);
                // The callback runs on the request's thread; views change on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        name.setText(resp.data.name);
                        text.setText(resp.data.text);
                    }
                });
            }

            @Override
            public void failure(Response response) {
                Log.w(TAG, "Failure [code: " + response.code + "]");
            }
        });
    }
}
