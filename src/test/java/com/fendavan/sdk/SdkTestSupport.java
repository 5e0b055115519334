/*
 * Gives each test a fresh stub server and a restarted SDK. It writes the server's url and token
 * into the SDK's preferences and shortens the logger interval. Then, holding the logger's mutex
 * with the logger thread parked on it, it clears the static SDK instance and login data and runs
 * the start action. waitFor polls a condition while draining the main looper, so that callbacks
 * posted there get to run.
 */
package com.fendavan.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.RokoLogger;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared SDK test support: a fresh stub server and a freshly started SDK pointed at it. */
public class SdkTestSupport {

    private static StubServer server;

    public static StubServer startSdk() {
        return startSdk(() -> RokoMobi.start(RuntimeEnvironment.getApplication()));
    }

    /** As startSdk, with the SDK left to the first entry point that start runs. */
    public static StubServer startSdk(Runnable start) {
        // Only one server is kept at a time; the one from a previous test is stopped first.
        if (server != null) server.stop();
        server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the start below reads these values.
        app.getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", server.url() + "/v1").putString("apiToken", "stub-api-token").commit();
        // Shortens the logger's interval to 100 so that queued events go out within a test's wait.
        RokoLogger.TRACKING_INTERVAL = 100;
        try {
            // The logger's thread outlives a test: it is held parked on its mutex while the SDK
            // restarts, so it never reads the settings while they are null.
            Object mutex = get("mMutex");
            Thread bg = (Thread) get("bgThread");
            synchronized (mutex) {
                while (bg != null && bg.isAlive() && !parkedOn(bg, mutex)) Thread.sleep(1);
                clear(RokoMobi.class, "instance");
                clear(RokoAccount.class, "mLoginData");
                start.run();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /**
     * Checks the condition, and while it is false idles the main looper and sleeps 20 ms, failing
     * after 10 s; one last idle after success runs what the condition's own work posted.
     */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean parkedOn(Thread t, Object lock) {
        // getLockInfo names the monitor the thread is blocked or waiting on, or is null when there
        // is none; the two are compared by identity hash code.
        LockInfo on = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
        return on != null && on.getIdentityHashCode() == System.identityHashCode(lock);
    }

    private static Object get(String name) throws ReflectiveOperationException {
        // Reads a private static field of RokoLogger; get(null) works only because the field is
        // static.
        Field f = RokoLogger.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void clear(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
