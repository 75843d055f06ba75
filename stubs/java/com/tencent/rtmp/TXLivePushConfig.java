// Stand-in for com.tencent.rtmp.TXLivePushConfig of the Tencent live SDK (plain stand-in, written from
// its caller PushActivity): the video settings a TXLivePusher is given.
package com.tencent.rtmp;

public class TXLivePushConfig {
    private int videoResolution;
    private boolean autoAdjustBitrate;
    private int maxVideoBitrate;
    private int minVideoBitrate;
    private int videoBitrate;
    private int videoFPS;

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void setMaxVideoBitrate(int kbps) {
        maxVideoBitrate = kbps;
    }

    public void setMinVideoBitrate(int kbps) {
        minVideoBitrate = kbps;
    }

    public void setVideoBitrate(int kbps) {
        videoBitrate = kbps;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }
}
