/*
 * Holds one class session's start and end MyTime plus a display label built from them: month and
 * day, the Chinese weekday, and the time range. The label is rebuilt whenever either time is set
 * through its setter. The one-argument constructor instead gives fixed labels for types 7, 8 and 9
 * and sets no times.
 */
package com.zenvavio.shixunlive.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//课节对象
public class Classtime implements Serializable{
	private MyTime starttime;
	private MyTime endtime;
	private String continuestring;
	private String str;
	private int type;
	
	public Classtime(int type,MyTime starttime,MyTime endtime) {
		this.type = type;
		this.starttime = starttime;
		this.endtime = endtime;
		try {
			str = starttime.getMonth()+"月"+starttime.getDay()+"日 "+getweekday(getdate(starttime.getYear(), starttime.getMonth(), starttime.getDay())) + " "+starttime.totimestring()+"\u2014"+endtime.totimestring();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the date by parsing year-month-day text, e.g. year Y, month 3, day 5 become "Y-3-5";
	 * callers catch a ParseException and keep their previous label.
	 */
	private Date getdate(int year,int month,int day) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    String dateStr = year+"-"+month+"-"+day;
	 return sdf.parse(dateStr);
	}
	private String getweekday(Date date){
		String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
		// from Sunday at 0 to Saturday at 6.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDays[w];
	}
	
	/**
	 * 创建固定类型的课时
	 * @param type 课时类型
	 */
	public Classtime(int type){
		this.type = type;
		// Any other type leaves str null, so toString then returns null.
		if(type == 7){
			str = "添加多次课";
		}else if(type == 8){
			str = "添加一次课";
		}else if(type == 9){
			str = "尚未添加课节";
		}
	}
	public MyTime getEndtime() {
		return endtime;
	}
	public MyTime getStarttime() {
		return starttime;
	}
	public int getType() {
		return type;
	}
	public void setEndtime(MyTime endtime) {
		this.endtime = endtime;
		try {
			this.str = starttime.getMonth()+"月"+starttime.getDay()+"日 "+getweekday(getdate(starttime.getYear(), starttime.getMonth(), starttime.getDay())) + " "+starttime.totimestring()+"-"+endtime.totimestring();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * endtime must already be set, because the label reads both times.
	 */
	public void setStarttime(MyTime starttime) {
		this.starttime = starttime;
		try {
			this.str = starttime.getMonth()+"月"+starttime.getDay()+"日 "+getweekday(getdate(starttime.getYear(), starttime.getMonth(), starttime.getDay())) + " "+starttime.totimestring()+"-"+endtime.totimestring();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	public void setStr(String str) {
		this.str = str;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return str;
	}
}
