// Stand-in for com.tencent.rtmp.TXLivePlayer of the Tencent live SDK (plain stand-in, written from its
// caller PlayActivity). It plays ".flv" URLs through the SDK's own FLV player TXFlvPlayer (HTTP
// download on FlvThread, events to the listener on the main thread); other URLs are refused.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    private final Context context;
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private TXFlvPlayer player;
    private int renderRotation;

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
        if (view != null) {
            view.setRenderRotation(renderRotation);
        }
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
        if (player != null) {
            player.mListener = listener;
        }
    }

    /** type: 1 live, 2 on demand. Returns 0 when playing starts, -1 otherwise. */
    public int startPlay(String url, int type) {
        // Only FLV URLs are played; the SDK also plays RTMP streams and HLS or MP4 files.
        if (url == null || !url.contains(".flv")) {
            return -1;
        }
        if (player != null) {
            player.stop();
            player = null;
        }
        TXFlvPlayer flv = new TXFlvPlayer(context);
        flv.mPlayType = type;
        flv.mListener = listener;
        int result = flv.start(url);
        if (result == 0) {
            flv.startDownload();
            player = flv;
        }
        return result;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * clearLastFrame is ignored; in the SDK, true also clears the last frame from the view.
     */
    public int stopPlay(boolean clearLastFrame) {
        if (player != null) {
            player.stop();
            player = null;
        }
        return 0;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
        if (playerView != null) {
            playerView.setRenderRotation(rotation);
        }
    }
}
