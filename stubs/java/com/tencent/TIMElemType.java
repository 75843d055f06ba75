// Stand-in for com.tencent.TIMElemType of the Tencent IM SDK (plain stand-in of the messaging service,
// written from its callers): kinds of message elements.
package com.tencent;

public enum TIMElemType {
    /**
     * This enum has far fewer kinds than the SDK's TIMElemType, which also has kinds such as
     * Sound, File, Location and Face.
     */
    Invalid, Text, Image, Custom
}
