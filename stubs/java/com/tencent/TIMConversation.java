// Stand-in for com.tencent.TIMConversation of the Tencent IM SDK (plain stand-in of the messaging
// service backed by the backend replacement over HTTP, written from its callers): a group chat whose
// history is read from /im/messages.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    /** The group id. */
    public String getPeer() {
        return peer;
    }

    /**
     * Delivers, on the main thread, the last count messages of the group (older than last when it
     * is given), newest first.
     */
    public void getMessage(final int count, final TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final String origin = TIMManager.getInstance().signedInOrigin();
        if (origin == null) {
            TIMManager.postError(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<TIMMessage> all = TIMManager.fetchMessages(origin, peer, 0);
                    List<TIMMessage> older = new ArrayList<TIMMessage>();
                    for (TIMMessage m : all) {
                        if (last == null || m.seq < last.seq) {
                            older.add(m);
                        }
                    }
                    final List<TIMMessage> result = new ArrayList<TIMMessage>(
                            older.subList(Math.max(0, older.size() - Math.max(count, 0)), older.size()));
                    Collections.reverse(result);
                    TIMManager.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) {
                                cb.onSuccess(result);
                            }
                        }
                    });
                } catch (TIMManager.ServiceException e) {
                    TIMManager.postError(cb, e.code, e.getMessage());
                } catch (Exception e) {
                    TIMManager.postError(cb, TIMManager.ERR_NETWORK, String.valueOf(e));
                }
            }
        }, "TIMGetMessage").start();
    }
}
