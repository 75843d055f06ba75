// Stand-in for com.tencent.rtmp.TXRtmpApi, the static bridge between the Tencent live SDK's Java
// players and its native demuxer/decoder (plain stand-in, written from its callers TXFlvPlayer, FlvHandler and TXLog).
// The native part is replaced by a small incremental FLV parser: it counts the bytes it is given,
// follows the FLV header, PreviousTagSize fields and tag headers, and reports the first complete
// video tag of a stream as the play-begin event 2004. Nothing is decoded or rendered.
package com.tencent.rtmp;

import android.os.Bundle;
import android.util.Log;

public class TXRtmpApi {

    /** Receives the events of the stream (the FLV player TXFlvPlayer implements it). */
    public interface TXFlvConnectListener {
        void onPlayEvent(int event, Bundle param);
    }

    /** Returned by parseStreamData for data that is not FLV (above TXFlvPlayer.maxFrameSize). */
    static final int INVALID_STREAM = Integer.MAX_VALUE;

    private static final int ST_HEADER = 0;      // 9-byte FLV header
    private static final int ST_SKIP = 1;        // rest of a longer header (DataOffset > 9)
    private static final int ST_PREV_SIZE = 2;   // 4-byte PreviousTagSize
    private static final int ST_TAG_HEADER = 3;  // 11-byte tag header
    private static final int ST_TAG_DATA = 4;    // tag body of tagSize bytes
    private static final int ST_INVALID = 5;     // not an FLV stream; everything is skipped

    private static volatile TXFlvConnectListener listener;

    private static final Object lock = new Object();
    private static int state = ST_HEADER;
    private static final byte[] field = new byte[11];
    private static int fieldFill;
    private static long skipRemaining;
    private static int tagType;
    private static int tagSize;
    private static int tagRemaining;
    private static long fileOffset;
    private static boolean videoReported;
    private static boolean paused;

    /** A new player registers itself here; its stream starts unpaused. */
    public static void setTXFlvConnectListener(TXFlvConnectListener l) {
        listener = l;
        synchronized (lock) {
            paused = false;
        }
    }

    /** Hands an event of the stream to the registered listener. */
    public static void onPushEvent(int event, Bundle param) {
        TXFlvConnectListener l = listener;
        if (l != null) {
            l.onPlayEvent(event, param);
        }
    }

    /** Levels: 1 error, 2 warning, 3 info, 4 debug. */
    public static void onLogCallback(int level, String tag, String msg) {
        switch (level) {
            case 1: Log.e(tag, msg); break;
            case 2: Log.w(tag, msg); break;
            case 3: Log.i(tag, msg); break;
            case 4: Log.d(tag, msg); break;
            default: Log.v(tag, msg); break;
        }
    }

    /** The native side only reports the address; nothing here uses it. */
    public static void notifyConnectedServerIP(String ip) {
    }

    /**
     * Parses the next len bytes of the stream. Returns the data size of the tag being assembled
     * when the bytes end inside a tag body, 0 between tags, INVALID_STREAM when the stream does not
     * start with "FLV".
     */
    public static int parseStreamData(byte[] buf, int len) {
        boolean playBegin = false;
        int result;
        synchronized (lock) {
            int end = buf == null ? 0 : Math.min(Math.max(len, 0), buf.length);
            int i = 0;
            while (i < end) {
                if (state == ST_INVALID) {
                    i = end;
                } else if (state == ST_SKIP) {
                    int n = (int) Math.min(skipRemaining, end - i);
                    skipRemaining -= n;
                    i += n;
                    if (skipRemaining == 0) {
                        state = ST_PREV_SIZE;
                    }
                } else if (state == ST_TAG_DATA) {
                    int n = Math.min(tagRemaining, end - i);
                    tagRemaining -= n;
                    i += n;
                    if (tagRemaining == 0) {
                        playBegin |= tagCompleted();
                    }
                } else {
                    int need = state == ST_HEADER ? 9 : state == ST_PREV_SIZE ? 4 : 11;
                    int n = Math.min(need - fieldFill, end - i);
                    System.arraycopy(buf, i, field, fieldFill, n);
                    fieldFill += n;
                    i += n;
                    if (fieldFill == need) {
                        fieldFill = 0;
                        playBegin |= fieldCompleted();
                    }
                }
            }
            fileOffset += end;
            result = state == ST_TAG_DATA ? tagSize : state == ST_INVALID ? INVALID_STREAM : 0;
        }
        if (playBegin) {
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "视频播放开始");
            onPushEvent(2004, bundle);
        }
        return result;
    }

    /** Called with the lock held when a header, PreviousTagSize or tag header is complete. */
    private static boolean fieldCompleted() {
        if (state == ST_HEADER) {
            if (field[0] != 'F' || field[1] != 'L' || field[2] != 'V') {
                state = ST_INVALID;
                return false;
            }
            long dataOffset = ((field[5] & 0xFFL) << 24) | ((field[6] & 0xFF) << 16)
                    | ((field[7] & 0xFF) << 8) | (field[8] & 0xFF);
            skipRemaining = Math.max(0L, dataOffset - 9);
            state = skipRemaining > 0 ? ST_SKIP : ST_PREV_SIZE;
        } else if (state == ST_PREV_SIZE) {
            state = ST_TAG_HEADER;
        } else {
            tagType = field[0] & 0x1F;
            tagSize = ((field[1] & 0xFF) << 16) | ((field[2] & 0xFF) << 8) | (field[3] & 0xFF);
            tagRemaining = tagSize;
            state = ST_TAG_DATA;
            if (tagSize == 0) {
                return tagCompleted();
            }
        }
        return false;
    }

    /** Called with the lock held when a tag body is complete; true when 2004 is due. */
    private static boolean tagCompleted() {
        state = ST_PREV_SIZE;
        tagSize = 0;
        if (tagType == 9 && !videoReported && !paused) {
            videoReported = true;
            return true;
        }
        return false;
    }

    /**
     * t < 0: keep the parser state and return the offset the bytes stopped at, so the download
     * resumes there. t >= 0: start a new stream (the next first video tag reports 2004 again) and
     * return 0, the byte offset of a fresh stream; no index is kept to map a time to an offset.
     */
    public static int seek(int t) {
        synchronized (lock) {
            if (t < 0) {
                return (int) fileOffset;
            }
            state = ST_HEADER;
            fieldFill = 0;
            skipRemaining = 0;
            tagType = 0;
            tagSize = 0;
            tagRemaining = 0;
            fileOffset = 0;
            videoReported = false;
            return 0;
        }
    }

    /** Bytes of the current stream given to parseStreamData so far. */
    public static int getFileOffset() {
        synchronized (lock) {
            return (int) fileOffset;
        }
    }

    /** The native side would stop waiting for more bytes; the parser here needs no such flag. */
    public static void setLoadFinished(boolean finished) {
    }

    /** While paused the parser still consumes bytes but reports no event. */
    public static void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public static void resume() {
        synchronized (lock) {
            paused = false;
        }
    }
}
