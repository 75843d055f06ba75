/*
 * Plain mutable holder for a login's username, password, session id, login-time string and
 * logged-in flag, with no logic of its own; islogin stays false until setIslogin is called.
 */
package com.zenvavio.shixunlive.entity;

public class LoginUser {
	private String username;
	private String password;
	private String jsessionid;
	private boolean islogin;
	public String getJsessionid() {
		return jsessionid;
	}
	public String getLogintime() {
		return logintime;
	}
	private String logintime;
	public String getPassword() {
		return password;
	}
	public String getUsername() {
		return username;
	}
	public boolean islogin() {
		return islogin;
	}
	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}
	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}
	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
