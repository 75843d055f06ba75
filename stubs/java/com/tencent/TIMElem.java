// Stand-in for com.tencent.TIMElem of the Tencent IM SDK (plain stand-in of the messaging service,
// written from its callers): one element of a message; callers cast by getType().
package com.tencent;

public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
