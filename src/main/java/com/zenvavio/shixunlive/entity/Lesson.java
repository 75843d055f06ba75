/*
 * Mutable, serializable record of one course: mostly string fields filled from outside, a list of
 * Coursesegment schedule entries, cover images, and four settings held as enums (charge mode, jump
 * rule, jump charge scope, refund rule). Each enum setting has an int setter that maps numeric
 * codes to constants and an int getter that maps back, so callers can move between codes and
 * enums. Unknown codes are ignored on the way in, and null reads as 0 on the way out. refundrule
 * is the one setting with a default, NON_SUPPORT, which reads as 1. The nested Coursesegment class
 * carries each schedule entry.
 */
package com.zenvavio.shixunlive.entity;

import com.zenvavio.shixunlive.util.CourseTypes.LimitType;
import com.zenvavio.shixunlive.util.CourseTypes.PriceType;
import com.zenvavio.shixunlive.util.CourseTypes.ScopeType;
import com.zenvavio.shixunlive.util.CourseTypes.SwitchState;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//课程对象
public class Lesson implements Serializable {
    private String id;
    private String categoryId;    // 所属分类Id
    private String categoryThirdId;    // 三级分类Id
    private String categoryName;    // 分类名字
    private String createTime;    // 创建时间
    private String updateTime;    // 更新时间
    private String subTitle;    // 副标题
    private String introduce;    // 介绍
    private String sort;    // 排序
    private String title;    // 标题
    private String praise;     // 点赞
    private String favtimes;     // 收藏
    private String replyNum;     // 回复
    private String typeValue;
    private String pv;
    private String liveCount;
    private String star;

    private String userId;
    private String userName;


    private String img;
    private String readyLiveSegmentId;
    private String startLiveTime;

    /**
     * live_status and liveStatus are independent fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    private String liveRecorded;
    private String live_status;
    private String liveStatus;
    private String marketPrice;

    private String auditTime;
    private String recordEndTime;

    private String auditRemark;
    private int auditStatus;

    private String auditUserId;
    private String coverImg;
    private String coverPv;
    private String isDelete;

    private String topicId;

    private boolean favorite;
    private String imgs;

    private String submitAuditTime;
    private String isExclusive;
    private String img_url_str;
    private int upperQuota;
    private int refundLimitDays;

    private int refundLimitClasses;
    private int lowerQuota;
    private String applyNum;

    private String startDate;
    private String endDate;
    /**
     * Starts as an empty list, so getCoverlist is non-null until setCoverlist stores another
     * reference.
     */
    private List<String> coverlist = new ArrayList<String>();
    /**
     * Null until set; getChargermodeint then reads 0, the same code as FREE.
     */
    private PriceType chargermode;//收费模式，0（免费），1（收费）
    /**
     * Null until set; getJumpRuleint reads null as 0, the same code as ENABLE.
     */
    private SwitchState jumpRule;		//跳转规则: 0（启用），1（禁用）
    /**
     * Stays null until set; null reads as code 0 in getJumpchargemodeint.
     */
    private ScopeType jumpchargemode;//跳转范围，0（无），1（全免费），2（收费部分免费）
    /**
     * A new lesson therefore reports refund code 1 before any setter runs.
     */
    private LimitType refundrule = LimitType.NON_SUPPORT;//退费规则 1：不支持退费 2:限制时间3：限制课程课时
    private double price;//收费价格
    private int peoplenumber;//报名人数
    private MyTime date;
    /**
     * Created empty by every constructor, except the copy constructor when the source has no
     * createTime.
     */
    private List<Coursesegment> classtimelist;
    private boolean isselect = false;
    /**
     * Both flags start false and are changed only through setIsselect and setIsinvite.
     */
    private boolean isinvite = false;

    /**
     * Starts with an empty schedule list, so callers can add to getClasstimelist at once.
     */
    public Lesson() {
        classtimelist = new ArrayList<>();
    }

    /**
     * Separate from date; getDatetoString reads date, not this field.
     */
    private MyTime Datetime;

    /**
     * Sets only the id and title; the enum settings stay null except refundrule.
     */
    public Lesson(String id, String title) {
        this.id = id;
        this.title = title;
        classtimelist = new ArrayList<>();
    }


    public Lesson(String id, String categoryId, String title) {
        this.id = id;
        this.categoryId = categoryId;
        this.title = title;
        classtimelist = new ArrayList<>();
    }

    /**
     * Copies only id, categoryId and title, plus createTime, updateTime, img and sort when the
     * source has a createTime; every other field keeps its default. The schedule list is a new
     * empty one rather than the source's, or null when the source's createTime is null.
     */
    public Lesson(Lesson lesson) {
        this.id = lesson.getId();
        this.categoryId = lesson.getCategoryId();
        this.title = lesson.getTitle();
        if (lesson.getCreateTime() != null) {
            this.createTime = lesson.getCreateTime();
            this.updateTime = lesson.getUpdateTime();
            this.img = lesson.getImg();
            this.sort = lesson.getSort();
            classtimelist = new ArrayList<>();
        }
    }

    public String getApplyNum() {
        return applyNum;
    }

    public String getAuditRemark() {
        return auditRemark;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String getAuditUserId() {
        return auditUserId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryThirdId() {
        return categoryThirdId;
    }

    public PriceType getChargermode() {
        return chargermode;
    }

    /**
     * FREE gives 0, UN_FREE gives 1, and null or any other value gives 0.
     */
    public int getChargermodeint() {
        if (chargermode == PriceType.FREE)
            return 0;
        else if (chargermode == PriceType.UN_FREE)
            return 1;
        else
            return 0;
    }

    /**
     * Returns the stored list itself, so the caller's changes show up in this lesson; it may be
     * null after the copy constructor.
     */
    public List<Coursesegment> getClasstimelist() {
        return classtimelist;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCoverPv() {
        return coverPv;
    }

    public List<String> getCoverlist() {
        return coverlist;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returns the MyTime reference stored by setDate; no copy is made.
     */
    public MyTime getDate() {
        return date;
    }

    public MyTime getDatetime() {
        return Datetime;
    }

    /**
     * Pads month and day to two digits: month 3, day 7 gives "03月07日", and month 11, day 25 gives
     * "11月25日". date must be set, because it is read without a null check.
     */
    public String getDatetoString() {

        return date.getMonth() > 9 ? date.getDay() > 9 ? date.getMonth() + "月" + date.getDay() + "日"
                : date.getMonth() + "月" + 0 + date.getDay() + "日" :
                date.getDay() > 9 ? "0" + date.getMonth() + "月" + date.getDay() + "日"
                        : "0" + date.getMonth() + "月" + 0 + date.getDay() + "日";
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFavtimes() {
        return favtimes;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImg_url_str() {
        return img_url_str;
    }

    public String getImgs() {
        return imgs;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public String getIsExclusive() {
        return isExclusive;
    }

    public SwitchState getJumpRule() {
        return jumpRule;
    }

    /**
     * Null reads as 0, so a lesson with no jump rule reports the enabled code.
     */
    public int getJumpRuleint() {
        if (jumpRule == SwitchState.ENABLE)
            return 0;
        else if (jumpRule == SwitchState.DISABLE)
            return 1;
        else
            return 0;
    }

    public ScopeType getJumpchargemode() {
        return jumpchargemode;
    }

    /**
     * FULL gives 1, PORTION gives 2, and anything else, including null, gives 0.
     */
    public int getJumpchargemodeint() {
        if (jumpchargemode == ScopeType.FULL)
            return 1;
        else if (jumpchargemode == ScopeType.PORTION)
            return 2;
        else
            return 0;
    }

    public String getLiveCount() {
        return liveCount;
    }

    public String getLiveRecorded() {
        return liveRecorded;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public String getLive_status() {
        return live_status;
    }

    public int getLowerQuota() {
        return lowerQuota;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public int getPeoplenumber() {
        return peoplenumber;
    }

    public String getPraise() {
        return praise;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Formats with exactly two decimals, e.g. 99.9 becomes "99.90" and 8 becomes "8.00".
     */
    public String getPricetoString() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    public String getPv() {
        return pv;
    }

    public String getReadyLiveSegmentId() {
        return readyLiveSegmentId;
    }

    public String getRecordEndTime() {
        return recordEndTime;
    }

    public int getRefundLimitClasses() {
        return refundLimitClasses;
    }

    public int getRefundLimitDays() {
        return refundLimitDays;
    }

    public LimitType getRefundrule() {
        return refundrule;
    }

    /**
     * NON_SUPPORT, LIMIT_TIME and LIMIT_CLASSES give 1, 2 and 3; 0 comes back only when the field
     * holds null (set through the enum setter) or another constant.
     */
    public int getRefundruleint() {
        if (refundrule == LimitType.NON_SUPPORT)
            return 1;
        else if (refundrule == LimitType.LIMIT_TIME)
            return 2;
        else if (refundrule == LimitType.LIMIT_CLASSES)
            return 3;
        else
            return 0;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public String getSort() {
        return sort;
    }

    public String getStar() {
        return star;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartLiveTime() {
        return startLiveTime;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubmitAuditTime() {
        return submitAuditTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUpperQuota() {
        return upperQuota;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isinvite() {
        return isinvite;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public void setAuditRemark(String auditRemark) {
        this.auditRemark = auditRemark;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public void setAuditUserId(String auditUserId) {
        this.auditUserId = auditUserId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryThirdId(String categoryThirdId) {
        this.categoryThirdId = categoryThirdId;
    }

    /**
     * Maps 0 to FREE and 1 to UN_FREE; any other code leaves the current mode unchanged, e.g.
     * setChargermode(2) after setChargermode(1) keeps UN_FREE.
     */
    public void setChargermode(int mode) {
        if (mode == 0) {
            this.chargermode = PriceType.FREE;
        } else if (mode == 1) {
            this.chargermode = PriceType.UN_FREE;
        }
    }

    /**
     * Accepts null, which getChargermodeint then reports as 0.
     */
    public void setChargermode(PriceType chargermode) {
        this.chargermode = chargermode;
    }

    /**
     * Stores the caller's list by reference, without copying, and may set it to null.
     */
    public void setClasstimelist(List<Coursesegment> classtimelist) {
        this.classtimelist = classtimelist;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCoverPv(String coverPv) {
        this.coverPv = coverPv;
    }

    /**
     * Replaces the initial empty list with the caller's reference.
     */
    public void setCoverlist(List<String> coverlist) {
        this.coverlist = coverlist;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDate(MyTime date) {
        this.date = date;
    }

    public void setDatetime(MyTime datetime) {
        Datetime = datetime;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFavtimes(String favtimes) {
        this.favtimes = favtimes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImg_url_str(String img_url_str) {
        this.img_url_str = img_url_str;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsExclusive(String isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setIsinvite(boolean isinvite) {
        this.isinvite = isinvite;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    /**
     * 0 maps to ENABLE and 1 to DISABLE; other codes leave the rule unchanged.
     */
    public void setJumpRule(int state) {
        if (state == 0) {
            this.jumpRule = SwitchState.ENABLE;
        } else if (state == 1) {
            this.jumpRule = SwitchState.DISABLE;
        }
    }

    /**
     * Accepts null, which getJumpRuleint reports as 0, like ENABLE.
     */
    public void setJumpRule(SwitchState jumpRule) {
        this.jumpRule = jumpRule;
    }

    /**
     * 1 maps to FULL and 2 to PORTION; 0 and other codes leave the scope unchanged, so going back
     * to code 0 needs setJumpchargemode(null).
     */
    public void setJumpchargemode(int mode) {
        if (mode == 1) {
            this.jumpchargemode = ScopeType.FULL;
        } else if (mode == 2) {
            this.jumpchargemode = ScopeType.PORTION;
        }
    }

    public void setJumpchargemode(ScopeType jumpchargemode) {
        this.jumpchargemode = jumpchargemode;
    }

    public void setLiveCount(String liveCount) {
        this.liveCount = liveCount;
    }

    public void setLiveRecorded(String liveRecorded) {
        this.liveRecorded = liveRecorded;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    public void setLowerQuota(int lowerQuota) {
        this.lowerQuota = lowerQuota;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setPeoplenumber(int peoplenumber) {
        this.peoplenumber = peoplenumber;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setReadyLiveSegmentId(String readyLiveSegmentId) {
        this.readyLiveSegmentId = readyLiveSegmentId;
    }

    public void setRecordEndTime(String recordEndTime) {
        this.recordEndTime = recordEndTime;
    }

    public void setRefundLimitClasses(int refundLimitClasses) {
        this.refundLimitClasses = refundLimitClasses;
    }

    public void setRefundLimitDays(int refundLimitDays) {
        this.refundLimitDays = refundLimitDays;
    }

    /**
     * 1, 2 and 3 map to NON_SUPPORT, LIMIT_TIME and LIMIT_CLASSES; other codes, including 0, leave
     * the rule unchanged, e.g. setRefundrule(0) on a new lesson keeps NON_SUPPORT.
     */
    public void setRefundrule(int type) {
        if (type == 1) {
            this.refundrule = LimitType.NON_SUPPORT;
        } else if (type == 2) {
            this.refundrule = LimitType.LIMIT_TIME;
        } else if (type == 3) {
            this.refundrule = LimitType.LIMIT_CLASSES;
        }
    }

    /**
     * Accepts null, after which getRefundruleint reports 0 instead of the default 1.
     */
    public void setRefundrule(LimitType refundrule) {
        this.refundrule = refundrule;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartLiveTime(String startLiveTime) {
        this.startLiveTime = startLiveTime;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubmitAuditTime(String submitAuditTime) {
        this.submitAuditTime = submitAuditTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpperQuota(int upperQuota) {
        this.upperQuota = upperQuota;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * One schedule entry of a lesson. It implements Serializable because Lesson is serialized
     * together with a list of these, and a non-serializable element would make that fail.
     */
    public static class Coursesegment implements Serializable {
        private String id;
        private String scheduleLength;
        private String scheduleTime;

        public String getId() {
            return id;
        }

        public String getScheduleLength() {
            return scheduleLength;
        }

        public String getScheduleTime() {
            return scheduleTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setScheduleLength(String scheduleLength) {
            this.scheduleLength = scheduleLength;
        }

        public void setScheduleTime(String scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

    }
}
