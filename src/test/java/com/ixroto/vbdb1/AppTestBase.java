package com.ixroto.vbdb1;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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

    /** The next activity the app starts, waiting for it. */
    public static Intent nextStarted() {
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
