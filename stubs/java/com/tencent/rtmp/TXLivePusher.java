// Stand-in for com.tencent.rtmp.TXLivePusher, the camera capture and RTMP pusher of the Tencent live
// SDK (plain stand-in, written from its caller PushActivity). No camera is opened and nothing is
// sent; it keeps the pusher state and tells its listener, on the main looper, the events of a start
// (1001 connected, 1002 push begin) and of a stop (PUSH_EVT_STOP).
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_CONNECT_SUCC = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    /** The stand-in's own event for a stopped push (the SDK has no fixed code for it). */
    public static final int PUSH_EVT_STOP = 1010;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config;
    private TXCloudVideoView previewView;
    private String pushUrl;
    private boolean pushing;
    private boolean paused;
    private boolean frontCamera = true;
    private int beautyLevel;
    private int whitenessLevel;

    public TXLivePusher(Context context) {
        this.context = context;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    /** Listener current when an event is delivered gets it, so setPushListener(null) silences. */
    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public int startPusher(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        pushUrl = url;
        pushing = true;
        paused = false;
        postEvent(PUSH_EVT_CONNECT_SUCC, "已经连接推流服务器");
        postEvent(PUSH_EVT_PUSH_BEGIN, "已经与服务器握手完毕,开始推流");
        return 0;
    }

    public void stopPusher() {
        if (!pushing) {
            return;
        }
        pushing = false;
        paused = false;
        postEvent(PUSH_EVT_STOP, "推流已停止");
    }

    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        paused = false;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    /**
     * clearLastFrame is ignored; in the SDK, true also clears the last frame from the preview.
     */
    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    /** beauty and whiteness levels 0..9; 0, 0 turns the filter off. */
    public boolean setBeautyFilter(int beauty, int whiteness) {
        // The levels are only stored and no filter is applied, so success is always reported; the
        // SDK applies the filter to the captured picture.
        beautyLevel = beauty;
        whitenessLevel = whiteness;
        return true;
    }

    public boolean isPushing() {
        return pushing;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    private void postEvent(final int event, String description) {
        final Bundle bundle = new Bundle();
        bundle.putString("EVT_DESCRIPTION", description);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePushListener l = listener;
                if (l != null) {
                    l.onPushEvent(event, bundle);
                }
            }
        });
    }
}
