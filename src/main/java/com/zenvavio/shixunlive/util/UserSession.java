/*
 * Persists the logged-in user and cached course data in the private config preferences file and
 * rebuilds a LoginUser from it. Username and password pass through CredentialCodec on the way in
 * and out, so saveLogin and getLoginUser must stay paired; the session id, login time and islogin
 * flag are stored as given. It also supplies the external storage folder that other helpers write
 * into.
 */
package com.zenvavio.shixunlive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.zenvavio.shixunlive.entity.LoginUser;

import java.io.File;

public class UserSession {
	private Context context;
	/**
	 * Keys removed by clearCourseCache; they must match the keys written by saveCourseDetail and
	 * savePrice for the clear to reach them.
	 */
	private String courseKeys[] = {"course_detail", "cover_uri", "now price", "original price"};
	private String loginKeys[] = {"username", "password", "jsessionid", "logintime"};
	
	public UserSession(Context context) {
		super();
		this.context = context;
	}
	
	public static String getStorageDir() {
		String cacheDir = null;
		// Returns null when external storage is not mounted, so callers must handle a null
		// directory.
		if("mounted".equals(Environment.getExternalStorageState())) {
			cacheDir = Environment.getExternalStorageDirectory().getPath()+"/shixun";
			File cacheFile = new File(cacheDir);
			if(!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
		}
		return cacheDir;
	}
	
	public float getPrice(boolean now) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		if(now) {
			// -1 comes back when no price has been saved, for example after clearCourseCache.
			return sp.getFloat("now price", -1);
		}else {
			return sp.getFloat("original price", -1);
		}
	}
	
	public void saveCourseDetail(String courseDetail) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("course_detail", courseDetail);
		edit.apply();
	}
	
	public void saveLogin(String username,String password,String jsessionid,String logintime) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		String[] userAndPass = CredentialCodec.encode(username, password, context);
		edit.putString("username", userAndPass[0]);
		edit.putString("password", userAndPass[1]);
		edit.putString("jsessionid", jsessionid);
		edit.putString("logintime", logintime);
		// The flag is set in the same edit as the credentials, so both become visible together.
		edit.putBoolean("islogin", true);
		edit.apply();
	}
	
	public void savePrice(boolean now,float price) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		if(now) {
			edit.putFloat("now price", price);
		}else {
			edit.putFloat("original price", price);
		}
		
		edit.apply();
	}
	
	public LoginUser getLoginUser() {
		LoginUser loginUser = new LoginUser();
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String usernameInPrefs = sp.getString("username", null);
		String passwordInPrefs = sp.getString("password", "no password");
		// Missing entries reach decode as null for the username and the text "no password" for the
		// password; what decode makes of them rests with CredentialCodec.
		String[] userAndPass = CredentialCodec.decode(usernameInPrefs, passwordInPrefs, context);
		loginUser.setUsername(userAndPass[0]);
		loginUser.setPassword(userAndPass[1]);
		loginUser.setJsessionid(sp.getString("jsessionid", "no jsessionid"));
		loginUser.setLogintime(sp.getString("logintime", "no logintime"));
		loginUser.setIslogin(sp.getBoolean("islogin", false));
		return loginUser;
	}
	
	public String getCourseDetail() {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getString("course_detail", "no detail");
	}
	
	public void clearCourseCache() {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		
		for(String key:courseKeys) {
			edit.remove(key);
		}
		
		edit.apply();
	}
	
	public boolean isLogin() {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getBoolean("islogin", false);
	}
	
	/**
	 * Only the flag is cleared; credentials, session id and login time stay stored, so
	 * getLoginUser still returns them with islogin false.
	 */
	public void logout() {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("islogin", false);
		edit.apply();
	}
}
