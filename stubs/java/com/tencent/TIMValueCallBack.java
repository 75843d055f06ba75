// Stand-in for com.tencent.TIMValueCallBack of the Tencent IM SDK (plain stand-in of the messaging
// service, written from its callers): result of an operation with a value, called on the main thread.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T data);
}
