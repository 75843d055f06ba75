// Stand-in for com.tencent.TIMCallBack of the Tencent IM SDK (plain stand-in of the messaging service,
// written from its callers): result of an operation without a value, called on the main thread.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
