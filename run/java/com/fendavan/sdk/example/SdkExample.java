/*
 * Drives the SDK from one test method against a local stub server, in a fixed order where later
 * steps use earlier results such as the login and the created link. Each asynchronous call gets a
 * callback that adds exactly one string to the shared replies queue, and reply() takes the next
 * one, so each print follows its own call. Steps without a callback, such as events and push
 * registration, are checked by scanning the requests the stub server has recorded. Screens and
 * dialogs are read through StartApp.texts.
 */
package com.fendavan.sdk.example;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.links.ResponseCreateLink;
import com.fendavan.sdk.links.ResponseVanityLink;
import com.fendavan.sdk.links.RokoLinkType;
import com.fendavan.sdk.links.RokoLinks;
import com.fendavan.sdk.promo.ResponsePromo;
import com.fendavan.sdk.promo.RokoPromo;
import com.fendavan.sdk.promo.RokoPromoDeliveryType;
import com.fendavan.sdk.push.GCMIntentService;
import com.fendavan.sdk.referrals.ResponseActivatedDiscount;
import com.fendavan.sdk.referrals.ResponseActivatedDiscountsList;
import com.fendavan.sdk.referrals.ResponseCompletedDiscount;
import com.fendavan.sdk.referrals.ResponseDiscount;
import com.fendavan.sdk.referrals.RokoReferrals;
import com.fendavan.sdk.referrals.invite.RokoInviteFriends;
import com.fendavan.sdk.share.RokoShare;
import com.fendavan.sdk.share.RokoShareChannelType;
import com.google.gson.Gson;
import com.ixroto.vbdb1.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/**
 * The README's SDK example: under Robolectric it starts the stub server, points the SDK at it,
 * starts the SDK and goes through its calls, printing what each returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Callbacks add to this queue and reply() polls it on the test thread; LinkedBlockingQueue is
     * a concurrent queue, so callbacks that run on another thread can hand results over.
     */
    final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();
    final Gson gson = new Gson();

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the url and token are stored before RokoMobi.start
        // runs on the next line; the /v1 suffix is the prefix the request checks below look for.
        app.getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", server.url() + "/v1").putString("apiToken", "stub-api-token").commit();
        RokoMobi.start(app);
        print("start", "device " + RokoMobi.getSettings().getDeviceId() + ", session " + RokoMobi.getSettings().getSessionId());

        // Each call is followed by exactly one reply(): if a callback added a second entry, every
        // later print would show the reply meant for the call before it.
        RokoAccount.register("erin", "erin-pass", "erin@example.com", "ALICE10", callback());
        print("register erin", reply());
        RokoAccount.login(app, "bob", "bob-pass", callback());
        print("login bob", reply());
        print("user", gson.toJson(RokoAccount.getLoginUser(app)));
        RokoAccount.setUserCustomProperty("plan", "pro", callback());
        print("custom property", reply());

        RokoLogger.addEvents(new Event("Example.Opened").set("screen", "main"));
        // addEvents takes no callback, so the step waits until some recorded request is a POST to
        // /v1/events whose text contains the event name.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /v1/events") && r.contains("Example.Opened")));
        print("events", "the batch with Example.Opened reached /v1/events");

        RokoLinks.createLinkWithName("Spring thoughts", RokoLinkType.SHARE, "https://example.com/thoughts",
                RokoShareChannelType.EMAIL, null, null, new RokoLinks.CallbackCreateLink() {
                    public void success(ResponseCreateLink response) { replies.add(gson.toJson(response.data)); }
                    public void failure(String error) { replies.add(error); }
                });
        String link = reply();
        print("create link", link);
        // The printed link JSON is parsed back into ResponseCreateLink.Data to get its url, which
        // is opened as a VIEW intent so the link just created is resolved again.
        RokoLinks.getByVanityLinkCmd(app, new Intent(Intent.ACTION_VIEW, Uri.parse(gson.fromJson(link, ResponseCreateLink.Data.class).link)),
                new RokoLinks.CallbackVanityLink() {
                    public void success(ResponseVanityLink response) { replies.add(gson.toJson(response.data)); }
                    public void failure(String error) { replies.add(error); }
                });
        print("open link", reply());

        // The failure callback adds fixed text instead of the response, so either outcome yields
        // one reply for each code.
        for (String code : new String[]{"SAVE10", "NOPE"}) {
            RokoPromo.loadPromoDiscountWithPromoCode(code, new RokoPromo.CallbackDiscountLoaded() {
                public void success(ResponsePromo res) { replies.add("value " + res.data.value + ", can be used " + res.data.canBeUsed); }
                public void failure(ResponsePromo res) { replies.add("failure (unknown code)"); }
            });
            print("promo " + code, reply());
        }
        RokoPromo.markPromoCodeAsUsed("WELCOME5", 20, 2, RokoPromoDeliveryType.MANUAL, new RokoPromo.CallbackPromoMarkedAsUsed() {
            public void success(String apiStatusCode) { replies.add(apiStatusCode); }
            public void failure(String error) { replies.add(error); }
        });
        print("promo WELCOME5 used", reply());

        // Each referral callback reduces its result to one field or its JSON, and failure passes
        // the code string through, so each of the four steps prints one line.
        RokoReferrals.loadDiscountInfoWithCode("ALICE10", new RokoReferrals.OnLoadDiscountInfoWithCode() {
            public void success(ResponseDiscount result) { replies.add(gson.toJson(result.data)); }
            public void failure(String code) { replies.add(code); }
        });
        print("referral ALICE10", reply());
        RokoReferrals.activateDiscountWithCode("ALICE10", new RokoReferrals.OnActivateDiscountWithCode() {
            public void success(ResponseActivatedDiscount result) { replies.add("discount " + result.data.discount.objectId); }
            public void failure(String code) { replies.add(code); }
        });
        print("activate ALICE10", reply());
        RokoReferrals.completeDiscountWithCode("ALICE10", new RokoReferrals.OnCompleteDiscountWithCode() {
            public void success(ResponseCompletedDiscount result) { replies.add("referrer " + result.data.referrerUser.objectId); }
            public void failure(String code) { replies.add(code); }
        });
        print("complete ALICE10", reply());
        RokoReferrals.loadReferralDiscountsList(new RokoReferrals.OnLoadReferralDiscountsList() {
            public void success(ResponseActivatedDiscountsList result) { replies.add(result.data.length + " discounts"); }
            public void failure(String code) { replies.add(code); }
        });
        print("referral discounts", reply());

        // setup() takes the activity through create, start and resume; dialog() then finds each
        // dialog in its fragment manager by tag.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RokoShare(activity, "thought-1").show(activity);
        print("share dialog", StartApp.texts(dialog(activity, "roko_share")));
        RokoInviteFriends.show(activity);
        print("invite dialog", StartApp.texts(dialog(activity, "roko_referrals_invite")));

        // Robolectric records started activities instead of launching them, so the chat intent is
        // read back through StartApp.nextStarted and the activity is built from it.
        new Instabot().show(301);
        Intent chat = StartApp.nextStarted();
        InstabotActivity instabot = Robolectric.buildActivity(InstabotActivity.class, chat).setup().get();
        // Delayed posts on the main looper run only when Robolectric's clock is advanced, so two
        // seconds are idled before the buttons are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the question's typing animation
        waitFor(() -> instabot.findViewById(com.fendavan.sdk.R.id.btLeft).getVisibility() == View.VISIBLE);
        print("instabot", StartApp.texts(instabot.findViewById(com.fendavan.sdk.R.id.instabot)));

        // The service is built and its intent handled directly on the test thread; the base class
        // routes a REGISTRATION intent with registration_id to onRegistered.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-registration");
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /v1/push/register")));
        print("push registration", "example-registration reached /v1/push/register");
        // A RECEIVE intent goes to onMessage; the step then waits for a posted notification and
        // prints the title and text of the first one Robolectric recorded.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "A new thought is waiting").putExtra("rkMsgId", "7");
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        print("push message", "notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        server.stop();
    }

    /**
     * Success records the HTTP code and body, failure only the code; each path adds exactly one
     * entry, e.g. a 200 reply with body {} is printed as "200 {}".
     */
    ResponseCallback callback() {
        return new ResponseCallback() {
            public void success(Response response) { replies.add(response.code + " " + response.body); }
            public void failure(Response response) { replies.add("failure " + response.code); }
        };
    }

    /**
     * A lambda captures only effectively final locals, so the polled string is kept in a
     * one-element array filled inside the waitFor condition; poll() returns null on an empty
     * queue, which keeps the condition false.
     */
    String reply() throws InterruptedException {
        String[] reply = new String[1];
        waitFor(() -> (reply[0] = replies.poll()) != null);
        return reply[0];
    }

    /**
     * Two waits: first for the fragment with this tag, then for its view to hold at least one
     * TextView, since texts gives even an empty TextView as " ", length 1. The view is read once,
     * between the waits.
     */
    View dialog(Activity activity, String tag) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        View view = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
        waitFor(() -> StartApp.texts(view).length() > 0);
        return view;
    }

    static void print(String call, String result) {
        System.out.println(call + ": " + result);
    }
}
