/*
 * Checks the invite-friends dialog: it is not shown to anonymous users, and after login it is
 * styled from the server's scheme. From there it leads either to a contacts list that opens an SMS
 * with the referral code, or to the referral share dialog. show waits first for the fragment to be
 * added, then for its view to become visible. The contacts query is answered by a one-row fake
 * cursor registered on the content resolver.
 */
package com.fendavan.sdk.referrals.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.account.RokoAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoInviteFriendsTest {

    /**
     * Set in the test before show is called, because show reads it.
     */
    private Activity activity;

    /** Shows the invite dialog and waits for its scheme to style it. */
    private RokoInviteFriends show() {
        RokoInviteFriends.show(activity);
        FragmentManager fm = activity.getFragmentManager();
        // The fragment is added asynchronously, so wait for its tag before looking it up.
        SdkTestSupport.waitFor(() -> fm.findFragmentByTag("roko_referrals_invite") != null);
        RokoInviteFriends dialog = (RokoInviteFriends) fm.findFragmentByTag("roko_referrals_invite");
        SdkTestSupport.waitFor(() -> dialog.view.getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void invitesByContactOrShareForLoggedInUsersOnly() {
        StubServer server = SdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        // For an anonymous user show adds no dialog, even after the main looper has run pending
        // work.
        RokoInviteFriends.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("roko_referrals_invite"));

        RokoAccount.login(activity, "alice", "alice-pass", null);
        SdkTestSupport.waitFor(() -> !RokoAccount.anonymous());
        RokoInviteFriends dialog = show();
        assertEquals("Invite friends", dialog.bannerText.getText().toString());
        assertEquals("Give 10%, get 5", dialog.headlineText.getText().toString());
        assertEquals("Invite contacts", dialog.inviteButton.getText().toString());
        assertEquals("Close", dialog.closeText.getText().toString());
        assertEquals(View.VISIBLE, dialog.closeText.getVisibility());
        // This scheme selects the text close link, so the close button is hidden.
        assertEquals(View.GONE, dialog.closeButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.shareButton.getVisibility());

        // invite: the contacts dialog lists the phone's numbers; picking one opens an SMS with the code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The fake cursor yields exactly one row: moveToNext returns true once as row goes from -1
        // to 0, then false. Column 0 answers the name and every other column the number.
        shadowOf(activity.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
            int row = -1;

            @Override
            public boolean moveToNext() {
                return ++row < 1;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? "Ann" : "555-0101";
            }

            @Override
            public void close() {
            }
        });
        dialog.inviteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The invite dialog dismisses itself, and a contacts list fragment appears under the share
        // tag.
        assertNull(fm.findFragmentByTag("roko_referrals_invite"));
        ListView contacts = (ListView) fm.findFragmentByTag("roko_referrals_share").getView();
        // Each row shows the name and the number on two lines.
        assertEquals("Ann\n555-0101", contacts.getAdapter().getItem(0));
        shadowOf(contacts).performItemClick(0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555-0101", sms.getDataString());
        // The SMS body carries the logged-in user's referral code.
        assertTrue(sms.getStringExtra("sms_body").contains("ALICE10"));

        // share: the referral share dialog with the referral scheme's channels
        show().shareButton.performClick();
        SdkTestSupport.waitFor(() -> fm.findFragmentByTag("roko_share") != null);
        ViewGroup channels = (ViewGroup) fm.findFragmentByTag("roko_share").getView();
        // The referral scheme yields three channel buttons, against five for the content share in
        // the other tests.
        SdkTestSupport.waitFor(() -> channels.getChildCount() == 3);
        assertTrue(server.requests().toString().contains("GET /v1/referrals/settings/share"));
    }
}
