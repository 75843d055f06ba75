package com.zenvavio.shixunlive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvavio.shixunlive.backend.BackendServer;
import com.zenvavio.shixunlive.util.HttpUtil;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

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
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
