/*
 * Holds the payload of one chat message: a sequence number, a type code, a client-side identifier
 * and the fields for text, image URL, preview URL, voice length and file size. The typed
 * constructor fills only the field matching its type, and MyMessage.tojson later reads the type to
 * decide which fields to write out.
 */
package com.zenvavio.shixunlive.entity;

/**
 * 消息主体
 */
public class MessageBody {
    /**
     * 序列号
     */
    private long seq;
    /**
     * 1-文字，2-语音，3-图片
     */
    private int type;
    /**
     * 客户端消息标识
     */
    private long clientId;
    /**
     * 文字消息
     */
    private String content;
    /**
     * 图片URL
     */
    private String url;
    /**
     * 预览图片URL
     */
    private String previewUrl;
    /**
     * 语音消息时长
     */
    private Integer voiceLength;
    /**
     * 文件大小
     */
    private Integer fileSize;

    /**
     * Leaves every field at its default (seq 0, type 0, strings null) for filling through the
     * setters.
     */
    public MessageBody(){};
    /**
     * msg is cast to String only for TEXT (into content) and IMAGE (into url); for VOICE, FILE and
     * the other types msg is ignored and seq stays 0. A non-String msg for text or image throws
     * ClassCastException.
     */
    public MessageBody(MessageType type, Object msg, long clientId){
        int typecode=type.getCode();
        this.type=typecode;
        this.clientId=clientId;
        if(typecode==MessageType.TEXT.getCode()){
            this.content=(String)msg;
        }else if(typecode==MessageType.IMAGE.getCode()){
            url=(String) msg;
        }
    }

    public long getClientId() {
        return clientId;
    }

    public String getContent() {
        return content;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public long getSeq() {
        return seq;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Integer getVoiceLength() {
        return voiceLength;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVoiceLength(Integer voiceLength) {
        this.voiceLength = voiceLength;
    }
}
