/*
 * Models a participant by name, id, avatar URL, role code and a speaking-ban flag, and it is
 * serializable. Emptiness and equality checks look only at the name.
 */
package com.zenvavio.shixunlive.entity;

import java.io.Serializable;

public class User implements Serializable {
	
	/**
	 * Values meant for usertype, which itself stays 0 until it is set.
	 */
	public static final int STUDENT_TYPE=1;
	public static final int TEACHER_TYPE=2;
	
	private String name;
	
	private int usertype;
	
	private String headurl;
	
	private boolean isBanSpeak=false;

	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public User() {
		
		
	}
	  public User(String name) {
		  this.name = name;
	  }

	  public String getName() {
		  return name;
	  }
	  
	  /**
	   * Treats a null or zero-length name as empty.
	   */
	  public boolean isEmpty() {
		  return getName()==null|| getName().isEmpty();
	  } 
	  
	  /**
	   * Compares names only, ignoring userId; a null name on the argument throws
	   * NullPointerException.
	   */
	  public boolean isequals(User user) {
		  return user.getName().equals(this.getName());
	  }
	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public boolean isBanSpeak() {
		return isBanSpeak;
	}
	public void setBanSpeak(boolean isBanSpeak) {
		this.isBanSpeak = isBanSpeak;
	}
	public void setName(String name) {
		this.name = name;
	} 
	
	private String userId;
	 public String getUserId() {
			return userId;
	 }
	 public void setUserId(String userId) {
			this.userId = userId;
	 }
}
