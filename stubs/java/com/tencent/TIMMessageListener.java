// Stand-in for com.tencent.TIMMessageListener of the Tencent IM SDK (plain stand-in of the messaging
// service, written from its callers): receives new group messages on the main thread, oldest first.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
