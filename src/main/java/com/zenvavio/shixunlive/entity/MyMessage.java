/*
 * Wraps a MessageBody with a sender, a receiver and a receiver-type code, and serializes it to a
 * JSONObject for sending. buildMessage turns a ToType into its code, and tojson then reads the
 * body's type to choose which body fields to emit.
 */
package com.zenvavio.shixunlive.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage {
    private String from;
    private Integer toType;
    private String to;
    private MessageBody msgbody;

    /**
     * toType must be non-null, since its code is read here; only the numeric code is stored, so
     * getToType returns 1 or 2 rather than the enum.
     */
    public static MyMessage buildMessage(String from, String to, ToType toType, MessageBody msgBody){
        MyMessage message=new MyMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setToType(toType.getCode());
        message.setMsgbody(msgBody);
        return message;
    }

    public String getFrom() {
        return from;
    }

    public MessageBody getMsgbody() {
        return msgbody;
    }

    public String getTo() {
        return to;
    }

    public Integer getToType() {
        return toType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsgbody(MessageBody msgbody) {
        this.msgbody = msgbody;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToType(Integer toType) {
        this.toType = toType;
    }

    /**
     * from is not written. A missing msgbody throws NullPointerException. Text bodies add content,
     * image bodies add url and a fileSize of 10, and any other type carries only type and
     * clientId.
     */
    public JSONObject tojson(){
        JSONObject value=new JSONObject();
        try {
            value.put("toType",toType);
            value.put("to",to);
            JSONObject body=new JSONObject();
            body.put("type",getMsgbody().getType());
            body.put("clientId",getMsgbody().getClientId());
            if(getMsgbody().getType()==MessageType.TEXT.getCode()){
                body.put("content",getMsgbody().getContent());
            }else if(getMsgbody().getType()==MessageType.IMAGE.getCode()){
                body.put("url",getMsgbody().getUrl());
                body.put("fileSize",10);
            }
            value.put("msgbody",body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
