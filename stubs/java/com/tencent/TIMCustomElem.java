// Stand-in for com.tencent.TIMCustomElem of the Tencent IM SDK (plain stand-in of the messaging
// service, written from its callers): a custom element; here its data is the UTF-8 text of the
// stored chat message JSON.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
