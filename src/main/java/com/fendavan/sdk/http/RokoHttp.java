/*
 * Sends GET, POST, PUT and DELETE requests, each on a new thread, and reports the result through a
 * ResponseCallback called on that same thread. Each request gets the SDK's default headers before
 * its headers are set on the connection. Both paths classify the status by its hundreds digit: 2xx
 * reads the body, unzipping gzip, and calls success; 4xx and 5xx call failure without a body; 3xx
 * only logs, so the caller hears nothing. A code of -1, a malformed URL or an I/O error calls
 * failure with code -1.
 */
package com.fendavan.sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.request.PostRequest;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.rokomobi.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class RokoHttp {
    /**
     * Hundreds digit of the status code for each class, compared with code / 100.
     */
    final static private int OK=2;
    final static private  int REDIRECT=3;
    final static private int  CLIENT_ERROR=4;
    final static private int SERVER_ERROR=5;

    /**
     * Adds the API key, device, OS, SDK, timezone, network type and carrier headers, plus an
     * Authorization header when a user session is stored. A failure reading the active network,
     * such as having no network, only skips the network type header.
     */
    static void addDefaultHeaders(Request request) {
        if (request != null) {
            RokoMobi rm = RokoMobi.getInstance();
            // Asking for gzip by hand turns off any transparent decompression, so the readers
            // below unzip a gzip body themselves.
            request.addHeader("Accept-Encoding", "gzip");

            // apiToken and the device fields are read from the singleton settings on every
            // request, so changes apply to later requests.
            request.addHeader("X-ROKO-Mobi-Api-Key", rm.settings.apiToken);
            request.addHeader("X-ROKO-Mobi-Device-Type", "Android");
            request.addHeader("X-ROKO-Mobi-Device-Model", rm.settings.deviceModel);
            request.addHeader("X-ROKO-Mobi-OS", "Android ");
            request.addHeader("X-ROKO-Mobi-OS-Version", "Android " + rm.settings.operatingSystem);
            request.addHeader("X-ROKO-Mobi-Application-Version", "");
            request.addHeader("X-ROKO-Mobi-SDK-Version", Settings.sdkVersion);
            // Short display name of the default zone, using its standard-time name.
            request.addHeader("X-ROKO-Mobi-Timezone",TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

            try {
                ConnectivityManager cm = (ConnectivityManager) rm.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = cm.getActiveNetworkInfo();
                request.addHeader("X-ROKO-Mobi-Network-Type", net.getTypeName());
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            // No carrier header when the telephony service is not available.
            TelephonyManager tM = (TelephonyManager) rm.getSystemService(Context.TELEPHONY_SERVICE);
            if(tM!=null)
                request.addHeader("X-ROKO-Mobi-Carrier",tM.getNetworkOperatorName());

            // Only added when authSession is set, so requests before login go without it.
            if(rm.settings.authSession != null) {
                request.addHeader("Authorization", "X-ROKO-Mobi-User-Session "+rm.settings.authSession);
            }
        }
    }

    /**
     * Runs the request on a new thread and returns at once; the callback runs on that thread, not
     * the caller's.
     */
    private static void doGet(final Request request, final ResponseCallback callback) {

        new Thread(new Runnable() {
            public void run() {

                try {
                    if(request == null) throw new RuntimeException();
                    addDefaultHeaders(request);
                    URL url = new URL(request.url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // The method name comes from the request; the public GET methods always pass
                    // GET.
                    urlConnection.setRequestMethod(request.method.getMethodStringName());

                    // setRequestProperty replaces an earlier value for the same header name.
                    for (Map.Entry<String,String> item : request.headers.entrySet()) {
                        urlConnection.setRequestProperty(item.getKey(),item.getValue());
                    }
                    //get
                    urlConnection.connect();

                    // getResponseCode sends the request if needed and blocks until the status line
                    // arrives.
                    Response resp = new Response(urlConnection.getResponseCode());

                    // getResponseCode returns -1 when the response is not valid HTTP; that is a
                    // failure.
                    if(resp.code == -1){
                        Log.e("RokoHttp","doGet: error in connection");
                        if(callback != null) callback.failure(resp);
                        return;
                    }

                    // e.g. 404 / 100 = 4, a client error. Every 2xx reads the body (empty for 204)
                    // and calls success; 3xx codes call neither callback.
                    int firstCodeNumber = resp.code / 100;
                    /**
                     * status code 2xx - OK
                     */
                    if(firstCodeNumber == OK)
                    {
                        // getInputStream is only called for 2xx; the error body of a 4xx or 5xx is
                        // never read, so failure responses keep a null body.
                        InputStream in = urlConnection.getInputStream();
                        // Content-Encoding is checked case-insensitively, and a gzip body is
                        // unzipped before it is read as text.
                        if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) in = new GZIPInputStream(in);
                        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                        StringBuilder sb = new StringBuilder();

                        String line;
                        // readLine drops line breaks, so a multi-line body arrives joined into one
                        // string.
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();
                        resp.body = sb.toString();

                        if(callback != null) callback.success(resp);
                    }
                    /**
                     * status code is 4xx or 5xx
                     * call failure callback
                     */
                    if(firstCodeNumber == CLIENT_ERROR || firstCodeNumber == SERVER_ERROR)
                        if(callback != null) callback.failure(resp);

                    /**
                     * status code is 3xx
                     * redirect is only logged
                     */
                    if(firstCodeNumber == REDIRECT)
                    {
                        // A 3xx reaches here only when the connection does not follow the redirect
                        // itself, and no callback is called.
                        Log.e("RokoHttp","doGet: Redirect");
                    }


                }catch(MalformedURLException ex) {
                    // URL and I/O errors are failures with code -1, as for a reply that is not
                    // HTTP.
                    Log.e("RokoHttp","doGet: error in connection");
                    if(callback != null) callback.failure(new Response(-1));
                }catch(IOException io){
                    Log.e("RokoHttp","doGet: error in connection");
                    if(callback != null) callback.failure(new Response(-1));
                }
            }
        }).start();
    }

    /**
     * Same flow as doGet for POST, PUT and DELETE, but the body is written before the status is
     * read.
     */
    private static void doPost(final PostRequest request, final ResponseCallback callback) {

        new Thread(new Runnable() {
            public void run() {

                try {

                    if(request == null) throw new RuntimeException();
                    addDefaultHeaders(request);
                    URL url = new URL(request.url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // The method name comes from the request: POST, PUT or DELETE from the public
                    // methods.
                    urlConnection.setRequestMethod(request.method.getMethodStringName());


                    // The content type is set before the custom headers, so a Content-Type among
                    // them replaces it.
                    if(request.contentType != null)
                        urlConnection.setRequestProperty("Content-Type", request.contentType.getContentTypeString());

                    for (Map.Entry<String,String> item : request.headers.entrySet()) {
                        urlConnection.setRequestProperty(item.getKey(),item.getValue());
                    }

                    // send the body
                    if(!RequestMethod.DELETE.equals(request.method)) {
                        urlConnection.setDoOutput(true);
                        // getOutputStream opens the connection and writes the headers, so every
                        // header must already be set above.
                        OutputStream out = urlConnection.getOutputStream();
                        // A null body still opens and closes the output stream, sending an empty
                        // body; the public POST and PUT methods turn null into "" anyway.
                        if(request.body != null) {
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
                            writer.write(request.body);
                            writer.flush();

                        }
                        out.close();
                    }
                    // connect does nothing here when getOutputStream has already opened the
                    // connection.
                    urlConnection.connect();

                    Response resp = new Response(urlConnection.getResponseCode());

                    if(resp.code == -1){
                        Log.e("RokoHttp","doPost: error in connection");
                        if(callback != null) callback.failure(resp);
                        return;
                    }

                    // As in doGet, every 2xx (200, 201, 202, 204 ...) reads the body and calls
                    // success.
                    int firstCodeNumber = resp.code / 100;
                    /**
                     * status code 2xx - OK
                     */
                    if(firstCodeNumber == OK)
                    {
                        InputStream in = urlConnection.getInputStream();
                        if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) in = new GZIPInputStream(in);
                        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                        StringBuilder sb = new StringBuilder();

                        String line;
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();

                        resp.body = sb.toString();

                        if(callback != null) callback.success(resp);
                    }
                    /**
                     * status code is 4xx or 5xx
                     * call failure callback
                     */
                    if(firstCodeNumber == CLIENT_ERROR || firstCodeNumber == SERVER_ERROR)
                        if(callback != null) callback.failure(resp);

                    /**
                     * status code is 3xx
                     * redirect is only logged
                     */
                    if(firstCodeNumber == REDIRECT)
                    {
                        Log.e("RokoHttp","doPost: Redirect");
                    }



                }catch(MalformedURLException ex) {
                    // As in doGet, these errors are failures with code -1.
                    Log.e("RokoHttp","doPost: incorrect url");
                    if(callback != null) callback.failure(new Response(-1));
                }catch(IOException io){
                    Log.e("RokoHttp","doPost: error in connection");
                    if(callback != null) callback.failure(new Response(-1));

                }

            }
        }).start();
    }

    /**
     * GET method
     */
    public static void GET(String url, Map<String,String> headers, ResponseCallback callback) {
        Request request = new Request(url, RequestMethod.GET, headers);
        doGet(request,callback);
    }

    /**
     * GET method without specified headers
     */
    public static void GET(String url, ResponseCallback callback) {
        Request request = new Request(url, RequestMethod.GET, null);
        doGet(request,callback);
    }

    /**
     * POST method
     */
    public static void POST(String url, Map<String,String> headers, String body, ResponseCallback callback) {
        // Sent as JSON; a null body becomes an empty string.
        PostRequest request = new PostRequest(url, RequestMethod.POST, headers, ContentType.APPLICATION_JSON, body == null ? "" : body);
        doPost(request, callback);
    }

    /**
     * POST method without specified headers
     * Content-type=ContentType.APPLICATION_JSON
     */
    public static void POST(String url, String body, ResponseCallback callback) {
        PostRequest request = new PostRequest(url, RequestMethod.POST, null, ContentType.APPLICATION_JSON, body == null ? "" : body);
        doPost(request, callback);
    }

    /**
     * DELETE method
     */
    public static void DELETE(String url, Map<String,String> headers, ResponseCallback callback) {
        // DELETE goes through doPost, which sends no body for this method.
        PostRequest request = new PostRequest(url, RequestMethod.DELETE, headers);
        doPost(request, callback);
    }

    /**
     * DELETE method without specified headers
     */
    public static void DELETE(String url, ResponseCallback callback) {
        PostRequest request = new PostRequest(url, RequestMethod.DELETE, null);
        doPost(request, callback);
    }

    /**
     * PUT method
     */
    public static void PUT(String url, Map<String,String> headers, String body, ResponseCallback callback) {
        // PUT uses the same JSON body path as POST, with null turned into "".
        PostRequest request = new PostRequest(url, RequestMethod.PUT, headers, ContentType.APPLICATION_JSON, body == null ? "" :body);
        doPost(request,callback);
    }

    /**
     * PUT method without headers
     */
    public static void PUT(String url, String body, ResponseCallback callback) {
        PostRequest request = new PostRequest(url, RequestMethod.PUT, null, ContentType.APPLICATION_JSON, body == null ? "" :body);
        doPost(request,callback);
    }

}
