/*
 * Drives main's tabs and the video screens in Robolectric against the server that the base class
 * starts for each test. Each test waits until a list has been filled from the server's reply, then
 * acts on its first row. It checks the Intent the app starts next and, for the player, the
 * activity built from that Intent.
 */
package com.ixroto.vbdb1;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages, videos and random tabs, the video list screen and the player. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

    main activity;

    @Before
    public void openMain() {
        // An email must be stored before main is built: StartTest shows that without one, main
        // starts login and finishes itself, so no tab would be reachable.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("email", "a@b.c").apply();
        // setup() takes the activity through create, start and resume, so the pager and its
        // fragments exist before tabList looks them up by tag.
        activity = Robolectric.buildActivity(main.class).setup().get();
    }

    /**
     * Builds a fresh row from the adapter (no view to reuse) instead of reading an on-screen
     * child, so it works even when the ListView has not laid that row out.
     */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void messagesListAndLongPressShares() {
        ListView list = tabList(activity, 0);
        String msg = text(list, 0, R.id.t1);
        assertTrue(text(list, 0, R.id.t2).length() > 0);
        // The listener is called directly for position 0, with no row view and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start of the shared text is checked: the first row's t1 text followed by a
        // newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(msg + "\n"));
    }

    @Test
    public void videoTapOpensThePlayerWhichLoadsItsEmbedPage() {
        ListView list = tabList(activity, 1);
        String name = text(list, 0, R.id.t1);
        // Fires the list's item-click listener for position 0 with no row view.
        list.performItemClick(null, 0, 0);
        Intent play = nextStarted();
        // The tapped video travels as the Serializable extra "product", so its name must equal the
        // first row's t1 text.
        product_video_list product = (product_video_list) play.getSerializableExtra("product");
        assertEquals(name, product.name);

        // The player is built from the very Intent the list started, so it receives the same
        // "product" extra.
        final_video_play player = Robolectric.buildActivity(final_video_play.class, play).setup().get();
        assertEquals("https://www.youtube.com/embed/" + product.video_id,
                shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl());
        assertEquals(name, ((TextView) player.findViewById(R.id.video_name)).getText().toString());
        assertEquals(product.detail, ((TextView) player.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void randomListAndTenTapsOpenThePasswordScreen() {
        ListView list = tabList(activity, 2);
        // sent() matches any recorded request that contains the path, so this only proves
        // random.php was requested at least once.
        assertTrue(sent("/vbdb/random.php"));
        // tt1 is found in the list's parent layout, not inside a row.
        View tt1 = ((View) list.getParent()).findViewById(R.id.tt1);
        for (int i = 0; i < 9; i++) tt1.performClick();
        // Nine clicks must start nothing; the tenth, below, must open the password screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tt1.performClick();
        assertEquals(password.class.getName(), nextStarted().getComponent().getClassName());
        // The server shuffles this list, so only a non-empty first row is checked, not its text.
        assertTrue(text(list, 0, R.id.t1).length() > 0);
    }

    @Test
    public void videoListScreenOpensThePlayer() {
        video_list screen = Robolectric.buildActivity(video_list.class).setup().get();
        ListView list = screen.findViewById(R.id.lvProduct);
        // The list fills only after the asynchronous reply arrives, so the test waits for a
        // non-empty adapter before reading rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getHeight() > 0);
        list.performItemClick(null, 0, 0);
        Intent play = nextStarted();
        assertEquals(final_video_play.class.getName(), play.getComponent().getClassName());
        assertEquals(text(list, 0, R.id.t1), ((product_video_list) play.getSerializableExtra("product")).name);
    }
}
