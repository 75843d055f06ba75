/*
 * Before each test the BackendServer starts on port 0 and its origin is stored under the
 * HttpUtil.SERVER_PROPERTY system property. After the test, the rule first waits for the shared
 * executor to go idle, then clears the property and stops the server. until and settle are static,
 * so other tests poll the main looper the same way.
 */
package com.zenvavio.shixunlive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvavio.shixunlive.backend.BackendServer;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.ThreadPoolUtil;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Starts the backend replacement from stubs/ on a free port and points the app at it. */
public class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0);
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.origin());
    }

    @Override
    protected void after() {
        // Requests still running are answered here, not by a stopped server in a later test.
        try {
            settle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        server.stop();
    }

    /** Points the app at the backend's image path: every request gets a 200 whose body is a picture, not JSON. */
    public void answerWithAPicture() {
        // Replaces the plain origin for the rest of the test; after() clears it.
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.origin() + "/files/avatar/10001.png?");
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, not Robolectric's fake clock, so advancing the fake clock
        // inside a condition does not shorten it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling before each sleep runs callbacks that background requests posted to the main
            // thread; otherwise the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after success runs work posted during the last check. until(() -> true)
        // therefore idles exactly once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request is running and the answers have been handled on the main looper. */
    public static void settle() throws Exception {
        // The cast needs ThreadPoolUtil.executor to be a ThreadPoolExecutor. Both an idle pool and
        // an empty queue are required, so a task queued but not started still counts.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtil.executor;
        until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }
}
