package com.ixroto.vbdb1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub backend and points the app's requests at it. */
public abstract class AppTestBase {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("vbdb.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Polls up to 10 s, running the main looper between polls. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        fail("timed out");
    }

    /** The next activity the app starts, waiting for it. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The list of main's tab, once the server's reply has filled it. */
    static ListView tabList(main activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        String tag = "android:switcher:" + R.id.pager + ":" + tab;
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ListView list = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lvProduct);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    boolean sent(String path) {
        return server.requests().stream().anyMatch(r -> r.contains(path));
    }
}
