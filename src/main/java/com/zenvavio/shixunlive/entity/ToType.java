/*
 * Maps receiver kinds, a single user or a group, to numeric codes for MyMessage. Unlike
 * MessageType.check, check here propagates BusinessException for a null or unknown code.
 */
package com.zenvavio.shixunlive.entity;

import com.zenvavio.shixunlive.util.BusinessException;

/**
 * 消息接收方类型
 */
public enum ToType {
    /**
     * Codes 1 and 2 are what MyMessage stores in toType.
     */
    SINGLE(1, "用户"), GROUP(2,"用户组") ;

    private int code;
    private String label;

    ToType(int code,String label) {
        this.code=code;
        this.label=label;
    }

    public static ToType check(Integer code) throws BusinessException {
        if(code==null){
        	throw new BusinessException("请选择消息接收方类型");
        }
        ToType toType = getEnum(code);
        if(toType==null){
        	throw new BusinessException("消息接收方类型错误code["+code+"]");
        }
        return toType;
    }

    /**
     * Returns null for null or unmatched codes: 2 gives GROUP, 3 gives null.
     */
    public static ToType getEnum(Integer code) {
    	ToType typeEnum=null;
    	if(code==null){
    		return typeEnum;
    	}
        for(ToType e : values()){
            if(e.getCode()==code){
                return e;
            }
        }
        return typeEnum;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
