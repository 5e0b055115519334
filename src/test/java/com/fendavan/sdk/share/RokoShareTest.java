/*
 * Covers RokoShare in two ways. The first shows the share dialog from an activity and sends
 * through one channel. The second calls send directly for each channel and checks the texts built
 * from the portal scheme. chosen unwraps a chooser intent after checking its title, and text reads
 * its EXTRA_TEXT. An empty content id makes both send and show throw RokoNoContentIdException, and
 * show then adds no dialog.
 */
package com.fendavan.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.account.RokoAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoShareTest {

    /** The intent inside the chooser, after checking the chooser's title. */
    private static Intent chosen(Intent chooser, String title) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // Returns the wrapped intent, which carries the channel's own action, type and texts.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(Intent intent) {
        return intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }

    @Test
    public void showListsChannelsAndSends() {
        StubServer server = SdkTestSupport.startSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RokoShare share = new RokoShare(activity, "42");
        share.show(activity);
        SdkTestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("roko_share") != null);
        ViewGroup channels = (ViewGroup) activity.getFragmentManager().findFragmentByTag("roko_share").getView();
        // Channel buttons appear only after the scheme loads; this scheme gives five.
        SdkTestSupport.waitFor(() -> channels.getChildCount() == 5);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < channels.getChildCount(); i++) buttons.add(((Button) channels.getChildAt(i)).getText().toString());
        assertEquals("[Email, SMS, Facebook, Twitter, Copy code]", buttons.toString());

        // Child 3 is Twitter, following the button order checked above.
        channels.getChildAt(3).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Started from an activity, the chooser has no NEW_TASK flag, unlike the
        // application-context case in the next test.
        assertEquals(0, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent twitter = chosen(chooser, "Share on Twitter");
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("A thought worth sharing #thoughts", text(twitter));
        // Sending dismisses the dialog; Open and Close events carrying the channel name and
        // content id then reach the server.
        SdkTestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("roko_share") == null);
        SdkTestSupport.waitFor(() -> {
            String sent = server.requests().toString();
            return sent.contains("_ROKO.Share.Open") && sent.contains("\"channelName\":\"twitter\"")
                    && sent.contains("\"contentId\":\"42\"") && sent.contains("_ROKO.Share.Close");
        });
        // promoSharedWithChannelType reports a Promo.Shared event on its own, without the dialog.
        share.promoSharedWithChannelType(RokoShareChannelType.SMS);
        SdkTestSupport.waitFor(() -> server.requests().toString().contains("_ROKO.Promo.Shared"));
    }

    @Test
    public void channelsBuildTheirTextsAndNeedAContentId() {
        SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Logging in as alice gives the referral code that the copy channel later puts on the
        // clipboard.
        RokoAccount.login(app, "alice", "alice-pass", null);
        SdkTestSupport.waitFor(() -> !RokoAccount.anonymous());
        RokoShare share = new RokoShare(app, "42");
        // text and contentURL are spliced into each template; single letters make their positions
        // easy to see in the expected strings.
        share.text = "T";
        share.contentURL = "u";
        // The scheme callback is ignored; waitFor watches shareScheme, the source of the titles
        // and templates checked below.
        share.loadSchemeFromPortal(scheme -> { });
        SdkTestSupport.waitFor(() -> share.shareScheme != null);

        share.send(RokoShareChannelType.EMAIL);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sent from the application context, the chooser carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent mail = chosen(chooser, "Send mail");
        assertEquals("message/rfc822", mail.getType());
        assertEquals("A thought for you", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\nHello,\nI liked this thought:T\nu\n\nSent from Thoughts\n", text(mail));

        share.send(RokoShareChannelType.SMS);
        Intent sms = chosen(shadowOf(app).getNextStartedActivity(), "Share on SMS");
        assertEquals("\nHi\nRead this thought:\nT\nu\n", text(sms));
        // SMS also copies its text into the sms_body extra.
        assertEquals(text(sms), sms.getCharSequenceExtra("sms_body").toString());

        share.send(RokoShareChannelType.FACEBOOK);
        Intent facebook = chosen(shadowOf(app).getNextStartedActivity(), "Share on Facebook");
        assertEquals("text/plain", facebook.getType());
        // Facebook joins text and URL with no separator, so T and u give Tu.
        assertEquals("\nA thought worth sharing\nTu\n", text(facebook));

        share.send(RokoShareChannelType.TWITTER);
        Intent twitter = chosen(shadowOf(app).getNextStartedActivity(), "Share on Twitter");
        // Twitter puts the title with its hashtag into the subject as well as into the first line
        // of the text.
        assertEquals("A thought worth sharing #thoughts", twitter.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\nA thought worth sharing #thoughts\nTu\n", text(twitter));

        share.send(RokoShareChannelType.COPY);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // COPY starts no chooser; it puts the user's referral code on the clipboard.
        assertEquals("ALICE10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An empty id counts as missing: send and show both throw, and show leaves no fragment
        // behind.
        share.contentId = "";
        assertThrows(RokoNoContentIdException.class, () -> share.send(RokoShareChannelType.SMS));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(RokoNoContentIdException.class, () -> share.show(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("roko_share"));
    }
}
