/*
 * Runs the app's own screens under Robolectric with the fixtures from AppTestBase, using its
 * server and nextStarted helpers. Registration takes two clicks of sign_in, one with a name and
 * one after the email is added. It ends on main, with the email stored in default preferences. The
 * password screen opens secret only for the admin_password string. A thought posted from secret is
 * found in the delete screen's list, deleted after confirmation, and absent once the list is
 * rebuilt.
 */
package com.ixroto.vbdb1;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering, the admin password, posting a thought and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AppTestBase {

    @Test
    public void registerSavesTheUserAndOpensMain() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText("Asha");
        // Sign-in is clicked once with only the name set and again after the email is filled in.
        screen.findViewById(R.id.sign_in).performClick();

        ((EditText) screen.findViewById(R.id.email)).setText("asha@example.com");
        screen.findViewById(R.id.sign_in).performClick();
        assertEquals(main.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("successfully registered", ShadowToast.getTextOfLatestToast());
        assertEquals("asha@example.com", PreferenceManager.getDefaultSharedPreferences(screen).getString("email", ""));
        // Exactly one request reaches login.php across both clicks.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("/vbdb/login.php")).count());
    }

    @Test
    public void onlyTheAdminPasswordOpensSecret() {
        password screen = Robolectric.buildActivity(password.class).setup().get();
        ((EditText) screen.findViewById(R.id.pass)).setText("guess");
        screen.findViewById(R.id.ok).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.pass)).setText(screen.getString(R.string.admin_password));
        screen.findViewById(R.id.ok).performClick();
        assertEquals(secret.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPostedThoughtIsListedAndDeleted() {
        secret post = Robolectric.buildActivity(secret.class).setup().get();
        ((EditText) post.findViewById(R.id.msg)).setText("Be kind today");
        post.findViewById(R.id.upload).performClick();
        waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        // The form is URL-encoded: spaces become + and the slashes in today's dd/MM/yyyy date
        // become %2F.
        assertTrue(sent("msg=Be+kind+today") && sent("date=" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()).replace("/", "%2F")));
        post.findViewById(R.id.del).performClick();
        Intent open = nextStarted();
        assertEquals(delete.class.getName(), open.getComponent().getClassName());

        ListView list = Robolectric.buildActivity(delete.class, open).setup().get().findViewById(R.id.lvProduct);
        waitFor(() -> list.getAdapter() != null);
        // The list may hold other thoughts, so scan forward from row 0 until the posted text is
        // found.
        int position = 0;
        while (!ListsTest.text(list, position, R.id.t1).equals("Be kind today")) position++;
        list.performItemClick(null, position, 0);
        // Deleting asks for confirmation; the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Delete Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After a delete the screen starts itself again, and the list is rebuilt from that new
        // intent.
        Intent reopened = nextStarted();
        assertEquals(delete.class.getName(), reopened.getComponent().getClassName());

        ListView after = Robolectric.buildActivity(delete.class, reopened).setup().get().findViewById(R.id.lvProduct);
        waitFor(() -> after.getAdapter() != null);
        // No row of the rebuilt list may still show the deleted text.
        for (int i = 0; i < after.getAdapter().getCount(); i++) {
            assertFalse(ListsTest.text(after, i, R.id.t1).equals("Be kind today"));
        }
    }
}
