// Stand-in for com.tencent.rtmp.ui.TXCloudVideoView, the video renderer view of the Tencent live SDK
// (plain stand-in, written from its callers PushActivity and PlayActivity). It draws nothing; it
// keeps the render rotation a player gave it, and its lifecycle calls have nothing to render.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private int renderRotation;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public int getRenderRotation() {
        return renderRotation;
    }
}
