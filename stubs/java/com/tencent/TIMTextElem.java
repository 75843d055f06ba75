// Stand-in for com.tencent.TIMTextElem of the Tencent IM SDK (plain stand-in of the messaging service,
// written from its callers): a plain text element.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
