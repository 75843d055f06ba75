// Test of HeartbeatThread: it ticks as soon as it runs and ends once asked to stop.
package com.zenvavio.shixunlive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HeartbeatThreadTest {

    @Test(timeout = 10000)
    public void ticksAtOnceAndEndsAfterStopAndInterrupt() throws Exception {
        // tick runs on the heartbeat thread, not on the test thread, which is why the count and
        // the signal use thread-safe types.
        final AtomicInteger ticks = new AtomicInteger();
        final CountDownLatch first = new CountDownLatch(1);
        HeartbeatThread thread = new HeartbeatThread(new HeartbeatThread.HeartbeatCallback() {
            @Override
            public void tick() {
                ticks.incrementAndGet();
                first.countDown();
            }
        });
        thread.start();
        // Two seconds is well under the 5 s interval, so only a tick sent right at start can open
        // the latch in time.
        assertTrue("first tick comes without waiting an interval", first.await(2, TimeUnit.SECONDS));
        thread.requestStop();
        // Besides requestStop, an interrupt is sent so that a thread blocked between ticks can end
        // within the 3 s join rather than after the interval.
        thread.interrupt();
        thread.join(3000);
        assertFalse("thread still running after requestStop", thread.isAlive());
        // The interval after the first tick is 5 s, so the stop came before a second tick.
        assertEquals(1, ticks.get());
    }
}
