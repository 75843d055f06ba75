// Stand-in for com.tencent.TIMUser of the Tencent IM SDK (plain stand-in of the messaging service,
// written from its callers): the identifier a user signs in with.
package com.tencent;

public class TIMUser {
    private String identifier = "";

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
