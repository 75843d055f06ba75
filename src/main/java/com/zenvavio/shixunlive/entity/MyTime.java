/*
 * Stores a date and time to the minute in separate fields, with a 1-based month, and does its own
 * arithmetic and formatting through Calendar and SimpleDateFormat in the default time zone.
 * addminute relies on addaday to carry days, months and years, and compare gives the signed minute
 * gap to another instance. Methods mutate the instance in place, and hour starts at 9 unless a
 * constructor sets it.
 */
package com.zenvavio.shixunlive.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTime implements Serializable{
	
	private int minute;
	private int hour=9;
	private int year;
	private int day;
	private int month;
	
	
	/**
	 * Copies all five fields, so later addminute calls on either object leave the other unchanged.
	 */
	public MyTime(MyTime mytime){
		this.year=mytime.year;
		this.day=mytime.day;
		this.month=mytime.month;
		this.hour=mytime.hour;
		this.minute=mytime.minute;
	}
	public MyTime(int year, int month, int day, int hour, int minute) {
		this.year=year;
		this.day=day;
		this.month=month;
		this.hour=hour;
		this.minute=minute;
	}
	
	/**
	 * The Long is unboxed, so null throws NullPointerException; Calendar months are 0-based, hence
	 * the +1.
	 */
	public MyTime(Long time){
		Date date=new Date(time);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		year=calendar.get(Calendar.YEAR);
		day=calendar.get(Calendar.DAY_OF_MONTH);
		month=calendar.get(Calendar.MONTH)+1;
		hour=calendar.get(Calendar.HOUR_OF_DAY);
		minute=calendar.get(Calendar.MINUTE);
	}
    public MyTime(Date date){
    	Calendar calendar=Calendar.getInstance();
    	calendar.setTime(date);
    	year=calendar.get(Calendar.YEAR);
		day=calendar.get(Calendar.DAY_OF_MONTH);
		month=calendar.get(Calendar.MONTH)+1;
		hour=calendar.get(Calendar.HOUR_OF_DAY);
		minute=calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * hour keeps its default 9 and minute stays 0.
	 */
	public MyTime(int year, int month,int day) {
		this.year=year;
		this.day=day;
		this.month=month;
	}

	/**
	 * Builds an unpadded string such as year-3-5 and parses it as midnight local time; numeric
	 * fields parse without fixed width, so single-digit months and days are accepted.
	 */
	private Date getdate(int year,int month,int day) throws ParseException{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String mydate=year+"-"+month+"-"+day;
		return sdf.parse(mydate);
		
	}

	/**
	 * Date fields stay 0, so date methods on such an instance work on year 0.
	 */
	public MyTime(int hour, int minute) {
		this.hour=hour;
		this.minute=minute;
	}

	public MyTime() {

	}
	
	/**
	 * Calendar.add on DAY_OF_YEAR carries over month and year ends; hour and minute are left as
	 * they were.
	 */
	public void addaday(){
		Calendar calendar=Calendar.getInstance();
		calendar.set(this.getYear(), this.getMonth()-1, this.getDay(), this.getHour(), this.getMinute());
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		this.setYear(calendar.get(Calendar.YEAR));
		this.setMonth(calendar.get(Calendar.MONTH)+1);
	}
	
	//增加minute分钟得到的分钟
	public MyTime addminute(int minute){
		// Only overflow past 59 is normalized: 10:50 plus 25 gives minute 75, then hour 11 and
		// minute 15. A negative argument is added without any borrow.
		this.minute+=minute;
		if(this.minute>=60){
			hour+=this.minute/60;
			this.minute=this.minute%60;
			// Each 24 hours past 23 become a day through addaday, which rolls month and year:
			// 31 December at 23:50 plus 20 minutes gives 1 January at 0:10.
			while(this.hour>23){
				this.hour=this.hour-24;
				addaday();
			}
		}
		return this;
	}

	//获得当前时刻与mytime的时间差，单位为分钟
	public long compare(MyTime mytime){
		Calendar calendar1=Calendar.getInstance();
		Calendar calendar2=Calendar.getInstance();
		// Cleared so that the seconds and milliseconds of now don't leak into the difference.
		calendar1.clear();
		calendar2.clear();
		calendar1.set(this.getYear(), this.getMonth()-1, this.getDay(), this.getHour(), this.getMinute());
		calendar2.set(mytime.getYear(), mytime.getMonth()-1, mytime.getDay(), mytime.getHour(), mytime.getMinute());
		// Integer division truncates toward zero, so 9:00 against 10:30 gives 90, and the reverse
		// gives -90.
		long t= calendar2.getTimeInMillis()-calendar1.getTimeInMillis();
		return t/(1000*60);
	}
	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
	
	/**
	 * Returns epoch milliseconds as a string, read as local time; on a parse failure the trace is
	 * printed and null is returned.
	 */
	public String gettimestamp(){
		String timestring=this.getYear()+"-"+this.getMonth()+"-"+this.getDay()+" "+this.getHour()+":"+this.getMinute();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timestamp=null;
		try {
			Date date=format.parse(timestring);
			timestamp=String.valueOf(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return timestamp;
	}

	/**
	 * Calendar counts Sunday as 1 through Saturday 7; this maps Monday to 0 and Sunday to 6
	 * (Sunday 1 becomes -1, then 6; Wednesday 4 becomes 2), and gives -1 if parsing fails.
	 */
	public int getweekday(){
		Calendar calendar=Calendar.getInstance();
		int day=-1;
		try {
			calendar.setTime(this.getdate(year, month, this.day));
			int num=calendar.get(Calendar.DAY_OF_WEEK);
			
				day=num-2==-1?6:(num-2);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return day;
		
	}

	/**
	 * Indexes the names by DAY_OF_WEEK minus 1, so Sunday is index 0. If parsing fails, the
	 * calendar keeps the current moment and today's weekday is returned.
	 */
	public String getweekdaytosting(){
		String[] weekdaystrings={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		int[] weekday={0,1,2,3,4,5,6};
		Calendar calendar=Calendar.getInstance();
		try {
			calendar.setTime(getdate(year, month, day));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return weekdaystrings[weekday[calendar.get(Calendar.DAY_OF_WEEK)-1]];
	}

	public void setDay(int day) {
		this.day = day;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public void setYear(int year) {
		this.year = year;
	}
	@Override
	public String toString() {
		
		return this.todatestring()+"  "+this.totimestring();
	}
	public String todatestring(){
		return year+"年"+month+"月"+day+"日";
	}
	public String totimestring(){
		// Pads only the minute and uses a full-width colon, so 9 and 5 print as 9：05.
		return minute>9? hour+"："+minute: hour+"：0"+minute;
	}
}
