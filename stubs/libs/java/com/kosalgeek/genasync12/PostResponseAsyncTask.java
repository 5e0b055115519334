// Stand-in for the kosalgeek genasync12 library (not served by any registry): an AsyncTask that POSTs its map
// form-encoded to the URL given to execute and hands the reply text to processFinish on the UI thread.
// The system property "vbdb.server" (e.g. http://127.0.0.1:8080), when set, replaces each URL's scheme, host
// and port, so that runs and tests reach the stub server on this machine.
package com.kosalgeek.genasync12;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {

    private final HashMap<String, String> postData;
    private final AsyncResponse delegate;

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, AsyncResponse delegate) {
        this.postData = postData;
        this.delegate = delegate;
    }

    public PostResponseAsyncTask(Context context, AsyncResponse delegate) {
        this(context, null, delegate);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            String server = System.getProperty("vbdb.server");
            if (server != null) {
                url = new URL(server + url.getFile());
            }
            StringBuilder body = new StringBuilder();
            if (postData != null) {
                for (Map.Entry<String, String> entry : postData.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e("PostResponseAsyncTask", "request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            delegate.processFinish(result);
        }
    }
}
