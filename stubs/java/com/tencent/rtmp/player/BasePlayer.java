// Stand-in for the base player class of the Tencent live SDK that the FLV player
// com.tencent.rtmp.TXFlvPlayer extends (plain stand-in, written from its callers TXFlvPlayer,
// FlvEventTask, FlvHandler and TXLivePlayer). It keeps the play type, URL, listener and the main-looper handler that the
// player's events are posted on.
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ITXLivePlayListener;

public class BasePlayer {
    /** 1 = live, 2 = on demand. */
    public int mPlayType;
    public String mPlayUrl;
    public ITXLivePlayListener mListener;
    /** Events reach mListener through this handler, on the main thread. */
    public Handler mNotifyHandler;
    public long mCurrentPlaybackTime;
    protected Context mContext;

    public BasePlayer(Context context) {
        this.mContext = context;
        this.mNotifyHandler = new Handler(Looper.getMainLooper());
    }

    public int start(String url) {
        this.mPlayUrl = url;
        return 0;
    }

    /** Events not yet delivered to the listener are dropped once the player stops. */
    public void stop() {
        this.mNotifyHandler.removeCallbacksAndMessages(null);
    }
}
