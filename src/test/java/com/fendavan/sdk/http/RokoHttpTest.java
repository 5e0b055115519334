/*
 * Tests RokoHttp against the stub server and a local replying server: default headers, callbacks
 * chosen by status class, gzip bodies, empty 204 replies and connection errors. It also checks
 * that ImageDownloadManager loads an image into a view and then serves it from its memory cache.
 * Rec is shared with other tests to record which callback a request reached, and replying builds a
 * server whose first path segment picks the status.
 */
package com.fendavan.sdk.http;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.account.model.LoginData;
import com.fendavan.sdk.rokomobi.Settings;
import com.google.gson.Gson;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RokoHttpTest {

    /** Records the callback a request got. */
    public static class Rec implements ResponseCallback {
        /**
         * volatile because the callbacks run on other threads while the test thread polls these
         * fields in waitFor.
         */
        public volatile Response ok, fail;

        public void success(Response r) { ok = r; }

        public void failure(Response r) { fail = r; }
    }

    @Test
    public void methodsSendDefaultHeadersAndReportByStatusClass() {
        String api = SdkTestSupport.startSdk().url() + "/v1";
        Rec get = new Rec(), missing = new Rec(), post = new Rec(), put = new Rec(), del = new Rec(), again = new Rec();
        // every API call needs the key header; PUT and DELETE need the session header
        RokoHttp.GET(api + "/promo/discounts/SAVE10", get);
        // The three-argument GET passes null for extra headers; an unknown code gives 404 and a
        // failure with no body.
        RokoHttp.GET(api + "/promo/discounts/NONE", null, missing);
        RokoHttp.POST(api + "/usersession", "{\"login\":\"alice\",\"password\":\"alice-pass\"}", post);
        waitFor(() -> get.ok != null && missing.fail != null && post.ok != null);
        assertTrue(get.ok.body.contains("\"value\":10"));
        assertEquals(404, missing.fail.code);
        assertNull(missing.fail.body);
        // Copies the session key from the login reply into the settings, so the PUT and DELETE
        // below carry it as the session header.
        RokoMobi.getSettings().authSession = new Gson().fromJson(post.ok.body, LoginData.class).data.sessionKey;
        // Sends an extra header along with the default ones.
        RokoHttp.PUT(api + "/usersession/user", Collections.singletonMap("X-Test", "1"), "{\"customProperties\":{\"plan\":\"gold\"}}", put);
        waitFor(() -> put.ok != null);
        assertTrue(put.ok.body.contains("\"plan\":\"gold\""));
        RokoHttp.DELETE(api + "/usersession", del);
        waitFor(() -> del.ok != null);
        // The first DELETE ended the session, so a second one with the same key gets 401.
        RokoHttp.DELETE(api + "/usersession", again);
        waitFor(() -> again.fail != null);
        assertEquals(401, again.fail.code);
    }

    /** Answers "/<status>/..." with that status and an error result, gzipped when the request asks. */
    public static HttpServer replying() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Splitting on "/" gives an empty first element, so index 1 is the first segment:
            // "/204" gives 204. That segment must be a number.
            int status = Integer.parseInt(ex.getRequestURI().getPath().split("/")[1]);
            // A 204 reply carries no body, so it is never gzipped.
            boolean gzip = status != 204 && "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer before body.size() is read, so the size
            // is the full compressed length.
            try (OutputStream out = gzip ? new GZIPOutputStream(body) : body) {
                if (status != 204) out.write("{\"apiStatusCode\":\"ERROR\"}".getBytes(StandardCharsets.UTF_8));
            }
            if (gzip) ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // -1 tells HttpServer that no body follows; otherwise the exact length is sent.
            ex.sendResponseHeaders(status, status == 204 ? -1 : body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        http.start();
        return http;
    }

    @Test
    public void gzipNoContentAndConnectionErrorsReachTheCallback() throws Exception {
        SdkTestSupport.startSdk();
        HttpServer http = replying();
        // The port is bound and then freed when the try block closes the socket, so connecting to
        // it is expected to be refused.
        String at = "http://127.0.0.1:" + http.getAddress().getPort(), closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        Rec zipped = new Rec(), empty = new Rec(), deleted = new Rec(), getRefused = new Rec(), getBadUrl = new Rec(), postRefused = new Rec(), postBadUrl = new Rec();
        RokoHttp.GET(at + "/200", zipped);
        RokoHttp.GET(at + "/204", empty);
        RokoHttp.DELETE(at + "/204", deleted);
        RokoHttp.GET(closed, getRefused);
        // A string that is no URL must also end in the failure callback.
        RokoHttp.GET("no url", getBadUrl);
        RokoHttp.POST(closed, "{}", postRefused);
        RokoHttp.POST("no url", "{}", postBadUrl);
        waitFor(() -> zipped.ok != null && empty.ok != null && deleted.ok != null && getRefused.fail != null
                && getBadUrl.fail != null && postRefused.fail != null && postBadUrl.fail != null);
        // The body arrives decompressed, so gzip stays hidden from callers.
        assertEquals("{\"apiStatusCode\":\"ERROR\"}", zipped.ok.body);
        // A connection error has no HTTP status and reports code -1.
        assertEquals(-1, postRefused.fail.code);
        http.stop(0);
    }

    @Test
    public void imagesLoadIntoViewsThenComeFromTheMemoryCache() throws Exception {
        File png = File.createTempFile("image", ".png");
        // A 3x2 image, so the width check below shows the decoded bitmap came from this file.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The flag is static, so the finally block resets it for other tests.
        Settings.cacheImageInMemory = true;
        try {
            ImageDownloadManager manager = new ImageDownloadManager();
            ImageView first = new ImageView(RuntimeEnvironment.getApplication());
            ImageView second = new ImageView(RuntimeEnvironment.getApplication());
            manager.loadImage(png.toURI().toString(), first);
            waitFor(() -> first.getDrawable() != null);
            assertEquals(3, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
            // With the file deleted, the second load can succeed only from the memory cache.
            assertTrue(png.delete()); // now only the cache has it
            manager.loadImage(png.toURI().toString(), second);
            waitFor(() -> second.getDrawable() != null);
        } finally {
            Settings.cacheImageInMemory = false;
        }
    }
}
