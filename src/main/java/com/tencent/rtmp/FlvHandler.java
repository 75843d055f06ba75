/*
 * Does all of the player's HTTP work on FlvThread, one message at a time, so connect, read, seek
 * and disconnect never overlap. Its state lives on TXFlvPlayer: it replaces connection,
 * inputStream and readBuffer, counts bytes and spends remainingReconnects. Each follow-up message
 * is queued on player.flvHandler and not on this handler, so once stop() clears that field nothing
 * new is queued. Bytes go to TXRtmpApi.parseStreamData, and load and connection state are reported
 * through TXRtmpApi.
 */
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * All network work runs on FlvThread. The usual chain is msgSeek, then msgConnect, then msgRead
 * repeated; failures queue msgReconnect after reconnectDelaySec seconds.
 */
final class FlvHandler extends Handler
{
  /**
   * The player whose fields make up all the state this handler reads and changes.
   */
  final TXFlvPlayer player;

  FlvHandler(TXFlvPlayer flvPlayer, Looper looper)
  {
    super(looper);
    this.player = flvPlayer;
  }

  /**
   * Chooses a branch by msg.what; an unknown code does nothing, and so does msgResume while a
   * connection is open.
   */
  public final void handleMessage(Message msg)
  {
    if (msg.what == TXFlvPlayer.msgConnect) {
      try {
        // Any previous connection is dropped first, so at most one is open.
        if (this.player.connection != null) {
          this.player.connection.disconnect();
          this.player.connection = null;
        }
        // mPlayUrl is set by TXFlvPlayer.start(); if it is null or malformed, the constructor
        // throws and the generic catch schedules a reconnect.
        URL url = new URL(this.player.mPlayUrl);
        player.connection = (HttpURLConnection)url.openConnection();
        player.connection.setConnectTimeout(TXFlvPlayer.connectTimeoutMs);
        player.connection.setReadTimeout(TXFlvPlayer.connectTimeoutMs);
        // Without compression, getContentLength matches the raw byte count kept in
        // downloadedBytes.
        player.connection.setRequestProperty("Accept-Encoding", "identity");
        // For type 2 the request resumes at arg1, e.g. 5000 sends "bytes=5000-"; live always
        // starts from the beginning.
        if (player.mPlayType == 2) player.connection.setRequestProperty("Range", "bytes=" + msg.arg1 + "-");

        this.player.connection.setInstanceFollowRedirects(true);
        this.player.connection.connect();
        // If this throws, receivedFirstPacket still holds the previous connection's value, which
        // the FileNotFoundException branch relies on.
        player.inputStream = player.connection.getInputStream();
        // A new buffer for each connection, sized for exactly one read of packetSize bytes.
        player.readBuffer = new byte[TXFlvPlayer.packetSize];
        player.receivedFirstPacket = false;
        player.contentLength = player.connection.getContentLength();

        // Counted from the connect, so for a Range request it measures only the bytes after the
        // offset, which is what the Content-Length of a partial answer covers.
        player.downloadedBytes = 0L;

        Log.d("TXFlvPlayer", "http ContentLength: " + player.contentLength);
        // A new connection means more data will follow; only end of stream or a missing file sets
        // this back to true.
        TXRtmpApi.setLoadFinished(false);

        // A failed host lookup lands in the generic catch and schedules a reconnect.
        String serverIP = InetAddress.getByName(this.player.connection.getURL().getHost()).getHostAddress();
        Bundle bundle = new Bundle();
        bundle.putString("EVT_DESCRIPTION", "step1：已连接服务器");
        // Connection progress goes out through TXRtmpApi.onPushEvent, with the text under
        // EVT_DESCRIPTION.
        TXRtmpApi.onPushEvent(2001, bundle);
        TXRtmpApi.notifyConnectedServerIP(serverIP);

        Log.d("TXFlvPlayer", "flv play start connect at offset[" + msg.arg1 + "] serverIP:" + serverIP);
      }
      catch (SocketTimeoutException e) {
        // Thrown when connect, or waiting for the answer, takes longer than connectTimeoutMs (8000
        // ms).
        if (player.flvHandler != null) {
          // Delay is seconds times 1000, e.g. 3 gives 3000 ms.
          player.flvHandler.sendEmptyMessageDelayed(TXFlvPlayer.msgReconnect, player.reconnectDelaySec * 1000);
        }
        return;
      }
      catch (FileNotFoundException e) {
        // Live streams, or type 2 before any data arrived, stop for good. Type 2 after data counts
        // as end of file.
        if (((!player.receivedFirstPacket) && (player.mPlayType == 2)) || (player.mPlayType == TXFlvPlayer.playTypeLive)) {
          // reportFinalStop sends -2301, which FlvEventTask turns into playing = false before it
          // tells the listener.
          TXFlvPlayer.reportFinalStop("该流地址无视频");
        } else {
          TXRtmpApi.setLoadFinished(true);
          if (player.flvHandler != null) {
            player.flvHandler.sendEmptyMessage(TXFlvPlayer.msgDisconnect);
          }
        }

        return;
      }
      catch (Exception e) {
        e.printStackTrace();

        // Uses the same delay as a timeout, so refused connections, bad URLs and lookup failures
        // all spend the reconnect budget when msgReconnect runs.
        if (player.flvHandler != null) {
          player.flvHandler.sendEmptyMessageDelayed(TXFlvPlayer.msgReconnect, player.reconnectDelaySec * 1000);
        }

        return;
      }

      // Reached only after a successful connect; starts the read loop.
      if (player.flvHandler != null) {
        player.flvHandler.sendEmptyMessage(TXFlvPlayer.msgRead);
      }
    }
    else if (msg.what == TXFlvPlayer.msgRead) {
      if (player.inputStream != null) {
        int bytesRead;
        try {
          // Each msgRead reads at most packetSize bytes and then requeues itself, so pause and seek
          // messages run between reads. A read of 0 bytes just loops.
          bytesRead = player.inputStream.read(player.readBuffer, 0, TXFlvPlayer.packetSize);
          if (bytesRead > 0) {
            player.downloadedBytes += bytesRead;
            if (!player.receivedFirstPacket) {
              Log.w("TXFlvPlayer", "flv play receive first packet");
              player.receivedFirstPacket = true;
            }
            // The buffer is reused, so only its first bytesRead bytes belong to this read.
            int frameSize = TXRtmpApi.parseStreamData(player.readBuffer, bytesRead);

            // A parse result above maxFrameSize stops the loop and schedules a reconnect.
            if (frameSize > TXFlvPlayer.maxFrameSize) {
              Log.e("TXFlvPlayer", "flv play parse frame: " + frameSize + ",sart recoonect");
              if (player.flvHandler != null) {
                player.flvHandler.sendEmptyMessageDelayed(TXFlvPlayer.msgReconnect, player.reconnectDelaySec * 1000);
              }
              return;
            }
          } else if (bytesRead < 0) {
            // getContentLength returns -1 when the length is unknown, so any end of stream then
            // counts as finished. Otherwise, e.g. 6000 of 10000 bytes, a reconnect follows.
            if (player.downloadedBytes >= player.contentLength) {
              Log.d("TXFlvPlayer", "http download finished: downloaded:" + player.downloadedBytes + " contentLength:" + player.contentLength);
              TXRtmpApi.setLoadFinished(true);
              if (player.flvHandler != null) {
                player.flvHandler.sendEmptyMessage(TXFlvPlayer.msgDisconnect);
              }
            } else {
              Log.w("TXFlvPlayer", "http read: " + bytesRead + ", asyncReconnect");
              if (player.flvHandler != null) {
                player.flvHandler.sendEmptyMessageDelayed(TXFlvPlayer.msgReconnect, player.reconnectDelaySec * 1000);
              }
            }
            return;
          }

          // After two failed reconnects with a budget of 3, remainingReconnects is 1; this read
          // restores it to 3.
          player.remainingReconnects = player.maxReconnects;
          if (player.flvHandler != null)
            player.flvHandler.sendEmptyMessage(TXFlvPlayer.msgRead);
        }
        catch (SocketTimeoutException | SocketException e) {
          // The stream and connection stay open here; the reconnect goes through msgSeek, which
          // closes them.
          if (player.flvHandler != null)
            player.flvHandler.sendEmptyMessageDelayed(TXFlvPlayer.msgReconnect, player.reconnectDelaySec * 1000);
        }
        catch (Exception e) {
          // Other errors close the connection and end the loop without a reconnect. Only a later
          // seek or resume reopens the connection.
          player.inputStream = null;
          player.connection.disconnect();
          player.connection = null;
          e.printStackTrace();
        }

      }

    }
    else if (msg.what == TXFlvPlayer.msgDisconnect) {
      // Does nothing when no connection is open.
      if (player.connection != null) {
        try {
          Log.d("TXFlvPlayer", "fly play disconnect");
          player.connection.disconnect();
          player.connection = null;
          // The stream is closed after the disconnect. An exception from either is only logged,
          // and if disconnect throws, connection and inputStream keep their values.
          if (player.inputStream != null) {
            player.inputStream.close();
            player.inputStream = null;
          }
        } catch (Exception e) {
          Log.e("TXFlvPlayer", "disconnect http error");
          e.printStackTrace();
        }
      }
    }
    else if (msg.what == TXFlvPlayer.msgReconnect) {
      if (player.remainingReconnects > 0) {
        // Each reconnect goes through seek: type 2 passes -1 and live passes 0.
        if (player.mPlayType == 2) player.seek(-1L);
        else if (player.mPlayType == TXFlvPlayer.playTypeLive) player.seek(0L);

        // With a budget of 3, three reconnects are tried; the next failure reports a final stop.
        player.remainingReconnects -= 1;
        Log.w("TXFlvPlayer", "flv play reconnect " + player.remainingReconnects);
        Bundle bundle = new Bundle();
        bundle.putString("EVT_DESCRIPTION", "step1：网络断连, 已启动自动重连!");
        TXRtmpApi.onPushEvent(2103, bundle);
      } else {
        // No retries are left: reading stops and the listener hears of the final stop through
        // reportFinalStop.
        player.inputStream = null;
        if (player.connection != null) {
          player.connection.disconnect();
        }
        TXFlvPlayer.reportFinalStop("网络断连, 且经多次抢救无效, 可以放弃治疗!");
      }
    }
    else if (msg.what == TXFlvPlayer.msgSeek) {
      // arg1 holds the offset from TXFlvPlayer.seek, already cast to int there.
      int offset = msg.arg1;
      // mCurrentPlaybackTime keeps the requested offset, but the Range uses the offset that
      // TXRtmpApi.seek returns.
      player.mCurrentPlaybackTime = offset;
      offset = TXRtmpApi.seek(offset);
      // With inputStream null, a msgRead that is still queued does nothing, so no read touches the
      // old connection.
      player.inputStream = null;

      if (player.connection != null) {
        player.connection.disconnect();
        player.connection = null;
      }
      TXRtmpApi.setLoadFinished(false);
      Message localMessage = new Message();
      localMessage.what = TXFlvPlayer.msgConnect;
      localMessage.arg1 = offset;
      if (player.flvHandler != null)
        player.flvHandler.sendMessage(localMessage);
    }
    else if ((msg.what == TXFlvPlayer.msgResume) && 
      (player.connection == null)) {
      // Runs only while no connection is open, so a msgResume during an active read does nothing.
      Log.w("TXFlvPlayer", "flv play resume");
      // For type 2 this offset becomes the start of the Range header in msgConnect, so the
      // download continues where the file left off.
      int offset = TXRtmpApi.getFileOffset();
      player.inputStream = null;

      if (player.connection != null) {
        player.connection.disconnect();
        player.connection = null;
      }
      TXRtmpApi.setLoadFinished(false);
      Message localMessage = new Message();
      localMessage.what = TXFlvPlayer.msgConnect;
      localMessage.arg1 = offset;
      if (player.flvHandler != null)
        player.flvHandler.sendMessage(localMessage);
    }
  }
}
