// Stand-in for com.tencent.rtmp.ITXLivePlayListener of the Tencent live SDK (plain stand-in, written
// from its callers): play events and network status of a TXLivePlayer.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
