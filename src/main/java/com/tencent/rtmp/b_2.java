package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.player.e;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class b_2 extends e
  implements TXRtmpApi.b_2
{
  /**
   * d uses these values as literals (8000, 1388, 1048576, message codes 100–105), so changing a
   * constant here does not change its behavior.
   */
  private final int bufferSizeLevel = 9;
  private final int maxFrameSize = 1048576;
  private final int msgConnect = 100;
  private final int msgRead = 101;
  private final int msgDisconnect = 102;
  private final int msgReconnect = 103;
  private final int msgSeek = 104;
  private final int msgResume = 105;
  private final int connectTimeoutMs = 8000;
  private final int packetSize = 1388;
  private final int maxReadFailures = 10;
  private final int defaultRetries = 3;
  private final int playTypeLive = 1;
  private final int sessionTimeoutSec = 30;
  private final int defaultReconnects = 3;
  private HandlerThread flvThread = null;
  Handler flvHandler = null;

  InputStream inputStream = null;
  HttpURLConnection connection = null;
  byte[] readBuffer = null;

  boolean receivedFirstPacket = false;

  long contentLength = 0L; long downloadedBytes = 0L;
  boolean playing = false;
  /**
   * remainingReconnects is reset to maxReconnects by start() and by every successful read, so only
   * consecutive failures use up the budget.
   */
  int maxReconnects = 3; int remainingReconnects = this.maxReconnects; int reconnectDelaySec = 3;

  public b_2(Context paramContext) {
    super(paramContext);
    TXRtmpApi.setTXFlvConnectListener(this);
  }

  static void reportFinalStop(String paramString)
  {
    Log.w("TXFlvPlayer", "flv play final stop");
    Bundle localBundle = new Bundle();
    localBundle.putString("EVT_DESCRIPTION", "step1：" + paramString);
    TXRtmpApi.onPushEvent(-2301, localBundle);
  }

  /**
   * The thread is started before its looper is taken, because getLooper() waits for a started
   * HandlerThread. seek(0) then queues 104, which queues 100 and opens the connection.
   */
  public final void a()
  {
    if (this.flvThread == null) {
      Log.d("TXFlvPlayer", "FlvThread start");
      this.flvThread = new HandlerThread("FlvThread");
      this.flvThread.start();
    }
    if (this.flvHandler == null) {
      Log.d("TXFlvPlayer", "FlvHandler start");
      this.flvHandler = new d(this, this.flvThread.getLooper());
    }

    seek(0L);
  }

  public final boolean isPlaying() {
    return this.playing;
  }

  public final void onPlayEvent(int paramInt, Bundle paramBundle) {
    // Events go through mNotifyHandler, so c runs on that handler's thread and not on FlvThread.
    this.mNotifyHandler.post(new c(this, paramInt, paramBundle));
  }

  public final void pause() {
    TXRtmpApi.pause();
    this.playing = false;
    if (this.flvHandler != null) {
      Log.w("TXFlvPlayer", "flv play pause");
      // 102 closes the connection and a pending reconnect (103) is dropped; resume() reopens it.
      this.flvHandler.removeMessages(103);
      this.flvHandler.sendEmptyMessage(102);
    }
  }

  public final void resume()
  {
    TXRtmpApi.resume();
    this.playing = true;
    // Type 2 resumes from the current file offset through 105; type 1 starts over from offset 0.
    if (this.mPlayType == 2) {
      if (this.flvHandler != null) {
        Log.w("TXFlvPlayer", "flv vod play resume");
        this.flvHandler.sendEmptyMessage(105);
      }
    }
    else if (this.mPlayType == 1) {
      Log.w("TXFlvPlayer", "flv live play resume");
      seek(0L);
    }
  }

  public final void seek(long paramLong) {
    if (this.flvHandler != null) {
      Log.d("TXFlvPlayer", "flv play seek");
      TXRtmpApi.setLoadFinished(false);

      Message localMessage = new Message();
      localMessage.what = 104;
      // The offset is cast to int, so values above Integer.MAX_VALUE wrap. Nothing is queued until
      // a() has created the handler.
      localMessage.arg1 = (int)paramLong;
      this.flvHandler.sendMessage(localMessage);
    }
  }

  public final int start(String paramString)
  {
    int i = -1;

    if ((TextUtils.isEmpty(paramString)) || (!paramString.contains(".flv"))) {
      Log.d("TXFlvPlayer", "flv url is invalid :" + paramString);
    }
    else if ((this.mPlayType == 1) || (this.mPlayType == 2)) {
      Log.d("TXFlvPlayer", "flv play start play");
      super.start(paramString);

      this.remainingReconnects = this.maxReconnects;
      this.mPlayUrl = paramString;

      this.playing = true;
      i = 0;
    } else {
      Log.d("TXFlvPlayer", "flv play type  is invalid : " + this.mPlayType);
    }

    return i;
  }

  public final void stop() {
    super.stop();
    this.playing = false;
    Log.d("TXFlvPlayer", "flv play stop play");
    if (this.flvHandler != null) {
      // Queued reads and reconnects are dropped before 102 is queued. After flvHandler is set to
      // null, later seek and pause calls do nothing.
      this.flvHandler.removeCallbacksAndMessages(null);
      this.flvHandler.sendEmptyMessage(102);
      this.flvHandler = null;
    }

    this.remainingReconnects = 0;
    if (this.flvThread != null) {
      // quitSafely still runs the 102 queued above, so the connection is closed.
      this.flvThread.quitSafely();
      this.flvThread = null;
    }
  }
}
