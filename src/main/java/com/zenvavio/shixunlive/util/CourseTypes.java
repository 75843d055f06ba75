/*
 * Groups the fixed value sets that courses use for price, an on/off switch, the kind of limit and
 * the topic scope. The enums declare only constants, so a constant's name is its value in name()
 * and in serialized form.
 */
package com.zenvavio.shixunlive.util;

import java.io.Serializable;

/**
 * <p>
 * 课程公共类型
 * </p>
 */

public class CourseTypes {

    /**
     * <p>
     * 价格类型
     * </p>
     */
    public enum PriceType implements Serializable {

        FREE, UN_FREE

    }

    /**
     * <p>
     * 开关状态
     * </p>
     */
    public enum SwitchState implements Serializable {

        ENABLE, DISABLE

    }
    /**
     * <p>
     * 课程限制
     * </p>
     */
    public enum LimitType implements Serializable {

        NON_SUPPORT, LIMIT_TIME, LIMIT_CLASSES

    }

    /**
     * <p>
     * 课程主题范围
     * </p>
     */
    public enum ScopeType implements Serializable {

        FULL, PORTION

    }

}
