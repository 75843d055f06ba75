// Rules of the project's own FLV player (TXFlvPlayer with its FlvThread handler FlvHandler and event
// runnable FlvEventTask), run under Robolectric against a small local HTTP server that serves a tiny
// FLV built here.
package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvavio.shixunlive.BackendRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Each test builds its own server with start() and player with play(), then records Range headers
 * and listener events. tearDown stops every player and the server, so no download carries into the
 * next test.
 */
@RunWith(RobolectricTestRunner.class)
public class FlvPlayerTest {
    /** Header, then four 1000-byte video tags: 13 + 4 * (11 + 1000 + 4) = 4073 bytes. */
    static final byte[] FLV = flv(4, 1000);
    /**
     * Partial answers stop after 2000 bytes. With a 13-byte header and 1015-byte tags, the second
     * tag spans 1028..2042, so the cut falls inside its body.
     */
    static final int CUT = 2000;

    /**
     * n counts requests since the last start(), beginning at 1. from is the offset taken from the
     * Range header, or 0 without one.
     */
    interface Serve {
        void serve(HttpExchange ex, int n, long from) throws Exception;
    }

    private HttpServer server;
    /** The Range header of each request, in order ("none" when absent). */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** Events the listener got, and whether every one came on the main thread. */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Once any event arrives off the main looper this stays true, because play() ORs into it.
     */
    private boolean offMain;
    private final List<TXFlvPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        for (TXFlvPlayer p : players) p.stop();
        if (server != null) server.stop(0);
    }

    @Test
    public void fullDownloadFinishesWithoutReconnect() throws Exception {
        // The promised length matches what is sent, so the download ends cleanly at 4073 bytes.
        String url = start((ex, n, from) -> body(ex, 200, FLV.length, FLV, 0, FLV.length));
        TXFlvPlayer p = play(url, 1);
        // Waits for the whole file to be read and the player to drop both its connection and its
        // stream, not only for the event.
        BackendRule.until(() -> events.contains(2004) && TXRtmpApi.getFileOffset() == FLV.length
                && p.connection == null && p.inputStream == null);
        assertEquals("connected, then play begin", 2001, (int) events.get(0));
        // Ten fake seconds pass, so any reconnect the player had scheduled would have fired before
        // the checks below.
        advance(10);
        assertFalse("no reconnect after a full download", events.contains(2103));
        assertFalse(p.flvHandler.hasMessages(TXFlvPlayer.msgReconnect));
        assertEquals(1, ranges.size());
        assertTrue(p.isPlaying());
        assertFalse("listener ran off the main looper", offMain);
    }

    @Test
    public void cutStreamReconnectsThreeTimesThenStopsForGood() throws Exception {
        // The first answer sends the whole FLV but promises 1000 bytes more; later ones send nothing.
        String url = start((ex, n, from) -> body(ex, 200, FLV.length + 1000, FLV, 0, n == 1 ? FLV.length : 0));
        TXFlvPlayer p = play(url, 1);
        // After 4073 of the promised 5073 bytes the stream ends early, and the test expects a
        // reconnect message to be queued on the handler.
        BackendRule.until(() -> p.flvHandler.hasMessages(TXFlvPlayer.msgReconnect));
        assertTrue("the first part was played", events.contains(2004));
        // At 2.9 s, just under the 3 s wait the assertion names, no reconnect event may have
        // arrived yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2900));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a reconnect waits 3 s", events.contains(2103));
        // Each poll moves the fake clock half a second, and until() idles the main looper between
        // polls, so the queued reconnects keep firing until the final stop.
        BackendRule.until(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            return events.contains(-2301);
        });
        advance(10);
        assertEquals("three reconnects, then the final stop", 3, Collections.frequency(events, 2103));
        assertEquals(-2301, (int) events.get(events.size() - 1));
        assertEquals(1, Collections.frequency(events, -2301));
        // Four requests in all: the first answer, then one per reconnect.
        assertEquals("first try and three reconnects", 4, ranges.size());
        assertFalse("a final stop clears playing", p.isPlaying());
        assertFalse(offMain);
    }

    @Test
    public void onDemandResumeAsksForTheRestByRangeLiveStartsOver() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // First answer of each player: CUT bytes, a stall until released, then the connection drops.
        String url = start((ex, n, from) -> {
            boolean first = n == 1;
            // A request with a Range gets 206 and only the remaining bytes. Example: from = 2000
            // gives length 2073 and bytes 2000..4072. Without a Range the answer is 200 from
            // offset 0.
            body(ex, from > 0 ? 206 : 200, FLV.length - from, FLV, (int) from, first ? CUT : FLV.length - (int) from);
            // The first exchange stays open after CUT bytes, so the player is blocked mid-read at
            // offset 2000 when it is paused. Releasing the latch closes that connection.
            if (first) release.await(10, TimeUnit.SECONDS);
        });
        TXFlvPlayer vod = play(url, 2);
        BackendRule.until(() -> TXRtmpApi.getFileOffset() == CUT);
        vod.pause();
        // The stall is released between pause and resume, so the first exchange ends and resume
        // has to open a second request.
        release.countDown();
        vod.resume();
        BackendRule.until(() -> ranges.size() == 2 && TXRtmpApi.getFileOffset() == FLV.length && vod.connection == null);
        assertEquals("bytes=0-", ranges.get(0));
        // The on-demand player (type 2) asks for "bytes=2000-". The server strips that to 2000 and
        // answers with the remaining 2073 bytes.
        assertEquals("type 2 resumes at the offset reached", "bytes=" + CUT + "-", ranges.get(1));
        vod.stop();

        final CountDownLatch release2 = new CountDownLatch(1);
        String url2 = start((ex, n, from) -> {
            // This server never reads Range. It cuts only the first answer and always starts at
            // byte 0.
            body(ex, 200, FLV.length, FLV, 0, n == 1 ? CUT : FLV.length);
            if (n == 1) release2.await(10, TimeUnit.SECONDS);
        });
        TXFlvPlayer live = play(url2, 1);
        BackendRule.until(() -> TXRtmpApi.getFileOffset() == CUT);
        live.pause();
        release2.countDown();
        live.resume();
        BackendRule.until(() -> ranges.size() == 2 && TXRtmpApi.getFileOffset() == FLV.length);
        // The list joins as "[none, none]" only if both requests came without a Range header.
        assertEquals("live never sends Range", "[none, none]", ranges.toString());
    }

    @Test
    public void missingStreamStopsAtOnce() throws Exception {
        // A 404 with a short text body, before any FLV data.
        String url = start((ex, n, from) -> body(ex, 404, 9, "not found".getBytes("UTF-8"), 0, 9));
        TXFlvPlayer live = play(url, 1);
        BackendRule.until(() -> events.contains(-2301));
        assertEquals("[-2301]", events.toString());
        assertFalse(live.isPlaying());
        live.stop();

        // On demand, a 404 before any data is a final stop too.
        events.clear();
        TXFlvPlayer vod = play(url, 2);
        BackendRule.until(() -> events.contains(-2301));
        advance(10);
        assertEquals("[-2301]", events.toString());
        // start() is not called again, so ranges still holds the live player's single request. Two
        // in all means the on-demand player also asked only once.
        assertEquals("no retry of a missing stream", 2, ranges.size());
        assertFalse(offMain);
    }

    @Test
    public void stopDuringAReadClosesTheConnection() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        String url = start((ex, n, from) -> {
            // Every answer stalls after CUT bytes, so stop() lands while the player is blocked in
            // a read.
            body(ex, 200, FLV.length, FLV, 0, CUT);
            release.await(10, TimeUnit.SECONDS);
        });
        TXFlvPlayer live = play(url, 1);
        BackendRule.until(() -> TXRtmpApi.getFileOffset() == CUT);
        live.stop();
        release.countDown();
        // Passes only once the player has cleared its connection field after stop.
        BackendRule.until(() -> live.connection == null);
    }

    // ------------------------------------------------------------------ helpers

    private String start(Serve serve) throws IOException {
        // A test can call start() twice; the old server goes away and ranges empties, so n starts
        // again at 1.
        if (server != null) server.stop(0);
        ranges.clear();
        // Port 0 lets the system pick a free loopback port, which the returned URL reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so a handler waiting on a latch does
        // not hold up the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "none" : range);
            // Every non-digit is removed, so "bytes=2000-" becomes 2000.
            long from = range == null ? 0 : Long.parseLong(range.replaceAll("\\D", ""));
            try {
                // The Range is added before this call, so the first request sees n = 1.
                serve.serve(ex, ranges.size(), from);
            } catch (Exception e) {
                // a cut-short body ends here; the exchange is closed below
            } finally {
                ex.close();
            }
        });
        server.start();
        // The context is "/", so any path reaches the handler; the path only shapes the URL the
        // player gets.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live/9.flv";
    }

    /** Sends headers promising length bytes and then count bytes of data from off. */
    static void body(HttpExchange ex, int status, long length, byte[] data, int off, int count) throws IOException {
        // When count is smaller than length, closing the exchange leaves the client short of the
        // promised bytes. That is how these tests cut a stream.
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        out.write(data, off, count);
        out.flush();
    }

    /** Starts TXFlvPlayer as TXLivePlayer.startPlay does. */
    private TXFlvPlayer play(String url, int type) {
        TXFlvPlayer p = new TXFlvPlayer(RuntimeEnvironment.getApplication());
        // The tests use 1 for the live player and 2 for the on-demand one, matching their variable
        // names.
        p.mPlayType = type;
        p.mListener = new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                offMain |= Looper.myLooper() != Looper.getMainLooper();
                events.add(event);
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        };
        // The test expects start to return 0 before the download begins.
        assertEquals(0, p.start(url));
        p.startDownload();
        // Kept so tearDown can stop it even when an assertion fails.
        players.add(p);
        return p;
    }

    /**
     * After each fake second, a real 30 ms sleep gives the download thread time to post, and then
     * the main looper runs what was posted.
     */
    private static void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A 13-byte header, then per tag an 11-byte tag header, size bytes of body and a 4-byte
     * trailer. flv(4, 1000) gives the 4073 bytes used above.
     */
    static byte[] flv(int tags, int size) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0}, 0, 13);
        for (int i = 0; i < tags; i++) {
            // Bytes 1–3 carry size big-endian; for 1000 that is 0, 3, 232.
            o.write(new byte[]{9, (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, (byte) (40 * i), 0, 0, 0, 0}, 0, 11);
            byte[] data = new byte[size];
            data[0] = (byte) (i == 0 ? 0x17 : 0x27);
            o.write(data, 0, size);
            // The trailer holds size + 11. For 1000 that is 1011, written as 0, 0, 3, 243.
            int prev = size + 11;
            o.write(new byte[]{0, 0, (byte) (prev >> 8), (byte) prev}, 0, 4);
        }
        return o.toByteArray();
    }
}
