/*
 * Plays FLV over HTTP for live (type 1) and type 2 by downloading on a FlvThread and passing the
 * bytes to TXRtmpApi. start() checks the URL and type and records mPlayUrl; it has to run before
 * the connect that startDownload() queues, or that connect fails and is retried. pause, resume,
 * seek and stop only queue messages for FlvHandler, which owns the connection. Events from
 * TXRtmpApi come back through onPlayEvent and are handled as FlvEventTask on the notify handler.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.player.BasePlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class TXFlvPlayer extends BasePlayer
  implements TXRtmpApi.TXFlvConnectListener
{
  private static final int bufferSizeLevel = 9;
  /**
   * Largest result of parseStreamData that FlvHandler accepts (1 MiB); a larger one starts a
   * reconnect.
   */
  static final int maxFrameSize = 1048576;
  /**
   * These codes share one handler, so their values must stay distinct.
   */
  static final int msgConnect = 100;
  static final int msgRead = 101;
  static final int msgDisconnect = 102;
  static final int msgReconnect = 103;
  static final int msgSeek = 104;
  static final int msgResume = 105;
  /**
   * Used for both the connect and the read timeout.
   */
  static final int connectTimeoutMs = 8000;
  /**
   * Bytes asked for in each msgRead, and the size of readBuffer.
   */
  static final int packetSize = 1388;
  private static final int maxReadFailures = 10;
  private static final int defaultRetries = 3;
  /**
   * mPlayType value for live; type 2 is compared by its literal throughout.
   */
  static final int playTypeLive = 1;
  private static final int sessionTimeoutSec = 30;
  static final int defaultReconnects = 3;
  /**
   * Created once by startDownload() and quit by stop().
   */
  private HandlerThread flvThread = null;
  /**
   * Every sender checks it for null before queueing, since stop() clears it.
   */
  Handler flvHandler = null;

  InputStream inputStream = null;
  HttpURLConnection connection = null;
  byte[] readBuffer = null;

  boolean receivedFirstPacket = false;

  /**
   * downloadedBytes counts only the bytes since the latest connect and is compared with
   * contentLength at end of stream.
   */
  long contentLength = 0L; long downloadedBytes = 0L;
  /**
   * Set true by start() and resume(), and false by pause(), stop() and the -2301 event.
   */
  boolean playing = false;
  /**
   * remainingReconnects is reset to maxReconnects by start() and by every successful read, so only
   * consecutive failures use up the budget.
   */
  int maxReconnects = defaultReconnects; int remainingReconnects = this.maxReconnects; int reconnectDelaySec = 3;

  public TXFlvPlayer(Context context) {
    super(context);
    // Makes this player the one that TXRtmpApi reports connection events to.
    TXRtmpApi.setTXFlvConnectListener(this);
  }

  /**
   * Static, so FlvHandler can call it without a player reference; the reason follows the "step1："
   * prefix in EVT_DESCRIPTION of a -2301 event.
   */
  static void reportFinalStop(String reason)
  {
    Log.w("TXFlvPlayer", "flv play final stop");
    Bundle localBundle = new Bundle();
    localBundle.putString("EVT_DESCRIPTION", "step1：" + reason);
    TXRtmpApi.onPushEvent(-2301, localBundle);
  }

  /**
   * The thread is started before its looper is taken, because getLooper() waits for a started
   * HandlerThread. seek(0) then queues msgSeek, which queues msgConnect and opens the connection.
   */
  public final void startDownload()
  {
    if (this.flvThread == null) {
      Log.d("TXFlvPlayer", "FlvThread start");
      this.flvThread = new HandlerThread("FlvThread");
      this.flvThread.start();
    }
    if (this.flvHandler == null) {
      Log.d("TXFlvPlayer", "FlvHandler start");
      this.flvHandler = new FlvHandler(this, this.flvThread.getLooper());
    }

    seek(0L);
  }

  public final boolean isPlaying() {
    return this.playing;
  }

  public final void onPlayEvent(int event, Bundle param) {
    // Events go through mNotifyHandler, so FlvEventTask runs on that handler's thread and not on FlvThread.
    this.mNotifyHandler.post(new FlvEventTask(this, event, param));
  }

  public final void pause() {
    TXRtmpApi.pause();
    this.playing = false;
    if (this.flvHandler != null) {
      Log.w("TXFlvPlayer", "flv play pause");
      // msgDisconnect closes the connection and a pending msgReconnect is dropped; resume() reopens it.
      this.flvHandler.removeMessages(msgReconnect);
      this.flvHandler.sendEmptyMessage(msgDisconnect);
    }
  }

  public final void resume()
  {
    TXRtmpApi.resume();
    this.playing = true;
    // Type 2 resumes from the current file offset through msgResume; live starts over from offset 0.
    if (this.mPlayType == 2) {
      if (this.flvHandler != null) {
        Log.w("TXFlvPlayer", "flv vod play resume");
        this.flvHandler.sendEmptyMessage(msgResume);
      }
    }
    else if (this.mPlayType == playTypeLive) {
      Log.w("TXFlvPlayer", "flv live play resume");
      seek(0L);
    }
  }

  public final void seek(long offset) {
    if (this.flvHandler != null) {
      Log.d("TXFlvPlayer", "flv play seek");
      TXRtmpApi.setLoadFinished(false);

      Message localMessage = new Message();
      localMessage.what = msgSeek;
      // The offset is cast to int, so values above Integer.MAX_VALUE wrap. Nothing is queued until
      // startDownload() has created the handler.
      localMessage.arg1 = (int)offset;
      this.flvHandler.sendMessage(localMessage);
    }
  }

  /**
   * Returns 0 when the URL and type are accepted and -1 otherwise; for example "a.mp4", an empty
   * URL or play type 3 gives -1. No download starts here.
   */
  public final int start(String url)
  {
    int result = -1;

    if ((TextUtils.isEmpty(url)) || (!url.contains(".flv"))) {
      Log.d("TXFlvPlayer", "flv url is invalid :" + url);
    }
    else if ((this.mPlayType == playTypeLive) || (this.mPlayType == 2)) {
      Log.d("TXFlvPlayer", "flv play start play");
      super.start(url);

      // Each new play starts with the full reconnect budget.
      this.remainingReconnects = this.maxReconnects;
      this.mPlayUrl = url;

      this.playing = true;
      result = 0;
    } else {
      Log.d("TXFlvPlayer", "flv play type  is invalid : " + this.mPlayType);
    }

    return result;
  }

  public final void stop() {
    super.stop();
    this.playing = false;
    Log.d("TXFlvPlayer", "flv play stop play");
    if (this.flvHandler != null) {
      // Queued reads and reconnects are dropped before msgDisconnect is queued. After flvHandler is set to
      // null, later seek and pause calls do nothing.
      this.flvHandler.removeCallbacksAndMessages(null);
      this.flvHandler.sendEmptyMessage(msgDisconnect);
      this.flvHandler = null;
    }

    this.remainingReconnects = 0;
    if (this.flvThread != null) {
      // quitSafely still runs the msgDisconnect queued above, so the connection is closed.
      this.flvThread.quitSafely();
      this.flvThread = null;
    }
  }
}
