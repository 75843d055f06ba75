/*
 * Static wrappers over the private preferences file named config, the same file UserSession uses,
 * so keys written here and there share one namespace. Each call looks the file up by name; writes
 * go through apply, which updates the in-memory copy at once and saves to disk in the background,
 * so a read right after a write already sees the new value.
 */
package com.zenvavio.shixunlive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrefs {
	public static void remove(Context context,String key) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.remove(key);
		edit.apply();
	}
	
	public static void putString(Context context,String key,String value) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(key, value);
		edit.apply();
	}
	
	public static void putBoolean(Context context,String key,boolean value) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}
	
	public static String getString(Context context,String key,String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String result = sp.getString(key, defaultValue);
		return result;
	}
	
	public static boolean getBoolean(Context context,String key,boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		boolean result = sp.getBoolean(key, defaultValue);
		return result;
	}
}
