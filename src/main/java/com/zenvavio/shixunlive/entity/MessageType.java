/*
 * Enumerates message kinds by numeric code and label, and turns a stored code back into a
 * constant. getEnum does the lookup, and check wraps it. isFile and isNormalFile classify a
 * constant as file-like; both reject null.
 */
package com.zenvavio.shixunlive.entity;

import com.zenvavio.shixunlive.util.BusinessException;

/**
 * 消息类型
 */
public enum MessageType {
    /**
     * The codes are not contiguous: 1 to 3 for chat media, 10 to 15 for document kinds, and 999
     * for JSON, so lookups must go by code and never by ordinal.
     */
    TEXT(1, "文字"), VOICE(2,"语音"), IMAGE(3,"图片"), FILE(10,"文件"),COMPRESSION(11,"rar/zip"),PPT(12,"ppt"),EXCEL(13,"excel"),DOC(14,"doc"),TEXT_FILE(15,"text"), JSON(999,"json");

    private int code;
    private String label;

    MessageType(int code,String label) {
        this.code=code;
        this.label=label;
    }

    /**
     * Each BusinessException here is thrown and caught at once, so check only prints a stack trace
     * and returns null for a null or unknown code; callers still have to test the result for null.
     */
    public static MessageType check(Integer code) {
    	if(code==null){
    		try {
    			throw new BusinessException("消息类型不能为空");
    		} catch (BusinessException e) {
    			e.printStackTrace();
    		}
    	}
        MessageType typeEnum = getEnum(code);
        if(typeEnum==null){
        	try {
        		throw new BusinessException("消息类型错误[{0}]",code);
        	} catch (BusinessException e) {
        		e.printStackTrace();
        	}
        }
        return typeEnum;
    }

    /**
     * Linear search over values(); the Integer is unboxed for the comparison, so 12 gives PPT,
     * while 4 or null gives null.
     */
    public static MessageType getEnum(Integer code) {
    	MessageType typeEnum=null;
    	if(code==null){
    		return typeEnum;
    	}
        for(MessageType e : values()){
            if(e.getCode()==code){
                return e;
            }
        }
        return typeEnum;
    }
    
    /**
     * True for VOICE, IMAGE and every kind accepted by isNormalFile; TEXT and JSON give false.
     */
    public static boolean isFile(MessageType typeEnum) {
    	if(typeEnum==null){
    		throw new IllegalArgumentException("参数typeEnum不能为空");
    	}
    	if(isNormalFile(typeEnum) || typeEnum == MessageType.VOICE || typeEnum == MessageType.IMAGE){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Accepts exactly the constants with codes 10 through 15 (FILE, COMPRESSION, PPT, EXCEL, DOC,
     * TEXT_FILE).
     */
    public static boolean isNormalFile(MessageType typeEnum) {
    	if (typeEnum == null) {
			throw new IllegalArgumentException("参数typeEnum不能为空");
		}
		if (typeEnum == MessageType.FILE || typeEnum == MessageType.COMPRESSION || typeEnum == MessageType.PPT
				|| typeEnum == MessageType.EXCEL || typeEnum == MessageType.DOC
				|| typeEnum == MessageType.TEXT_FILE) {
			return true;
		}
    	return false;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
