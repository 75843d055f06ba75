/*
 * Carries one event from TXFlvPlayer.onPlayEvent onto the notify handler's thread, where it
 * becomes a pause or resume message for FlvHandler, is dropped, or reaches the player's listener.
 */
package com.tencent.rtmp;

import android.os.Bundle;
import android.util.Log;

final class FlvEventTask
  implements Runnable
{
  final TXFlvPlayer owner;
  final int eventCode;
  /**
   * Passed to the listener as is; the pause and resume codes never read it.
   */
  final Bundle extras;

  FlvEventTask(TXFlvPlayer player, int eventCode, Bundle extras)
  {
    this.owner = player;
    this.eventCode = eventCode;
    this.extras = extras;
  }

  public final void run()
  {
    // 6102 and 6103 become pause (msgDisconnect) and resume (msgResume) on the flv handler. 6101 is
    // dropped. Any other code reaches the listener, and -2301 also clears playing.
    if (this.eventCode == 6102) {
      // stop() sets flvHandler to null, so it is checked each time.
      if (this.owner.flvHandler != null) {
        Log.w("TXFlvPlayer", "flv play pause");
        this.owner.flvHandler.sendEmptyMessage(TXFlvPlayer.msgDisconnect);
      }
    }
    else if (this.eventCode == 6103) {
      if (this.owner.flvHandler != null) {
        Log.w("TXFlvPlayer", "flv play resume");
        this.owner.flvHandler.sendEmptyMessage(TXFlvPlayer.msgResume);
      }
    }
    else if (this.eventCode != 6101)
    {
      if (this.eventCode == -2301) this.owner.playing = false;

      if (this.owner.mListener != null)
        this.owner.mListener.onPlayEvent(this.eventCode, this.extras);
    }
  }
}
