// Stand-in for com.tencent.rtmp.ui.TXCloudVideoView, the video renderer view of the Tencent live SDK
// (plain stand-in, written from its callers PushActivity and PlayActivity). It draws nothing; it
// only keeps its lifecycle state and the render rotation a player gave it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public static final int STATE_CREATED = 0;
    public static final int STATE_RESUMED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DESTROYED = 3;

    private int state = STATE_CREATED;
    private int renderRotation;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        state = STATE_RESUMED;
    }

    public void onPause() {
        state = STATE_PAUSED;
    }

    public void onDestroy() {
        state = STATE_DESTROYED;
    }

    public int getState() {
        return state;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public int getRenderRotation() {
        return renderRotation;
    }
}
