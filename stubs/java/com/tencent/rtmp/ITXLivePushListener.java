// Stand-in for com.tencent.rtmp.ITXLivePushListener of the Tencent live SDK (plain stand-in, written
// from its callers): push events and network status of a TXLivePusher.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
