/*
 * Static helpers shared across screens: converting dp to pixels, mapping HTTP status codes to
 * messages, compressing a picked image into the app's picture folder, reading the version name,
 * requesting storage permission, toasting, posting Handler messages and debouncing clicks. Only
 * isFastClick keeps state, in one static timestamp shared by every caller, so all views that use
 * it share a single 800 ms window.
 */
package com.zenvavio.shixunlive.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.IOException;

public class CommonUtil {
	/**
	 * Time in ms of the last click isFastClick accepted; it starts at 0, so the first call always
	 * passes.
	 */
	private static long lastClickTime;
	
    private static String[] storagePermissions = {
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE
    	};
    
	private static String[] mediaPermissions = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA
	};
	
	public static int dp2px(Context context,float dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to nearest instead of truncating: at density 2.75,
		// 10 dp gives 27.5 + 0.5 = 28 px.
		int px = (int) (dm.density*dp+.5f);
		return px;
	}
	
	/**
	 * Only four client-error codes get their own text; any other code, success codes included,
	 * falls to the default message with the number in parentheses, so 500 ends in "(500)".
	 */
	public static String getErrorMessage(int code) {
		String errMsg = "";
		switch (code) {
			case HttpStatus.SC_NOT_FOUND:
				errMsg = "链接错误!";
				break;
			case HttpStatus.SC_BAD_REQUEST:
				errMsg = "参数错误!";
				break;
			case HttpStatus.SC_FORBIDDEN:
				errMsg = "权限不足!";
				break;
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				errMsg = "请求方式错误!";
				break;
			default:
				errMsg =  "服务器繁忙! ("+code+")";
				break;
		}
		
		return errMsg;
	}
	
	public static final String saveCompressedPicture(Activity activity,Uri originalUri) {
		String storagePath = UserSession.getStorageDir()+"/picture";
		File storageFile = new File(storagePath);
		if(!storageFile.exists()) {
			storageFile.mkdirs();
		}
		File camera = HttpUtil.getFileFromUri(originalUri,activity);
		String originalPath = camera.getAbsolutePath();
		// The substring starts at the last slash, so it keeps that slash: /sdcard/DCIM/a.jpg
		// becomes <storage dir>/picture/a.jpg.
		String compressedPath = storagePath+originalPath.substring(originalPath.lastIndexOf("/"), originalPath.length());
		try {
			// The compressed path is returned whether or not this call threw.
			ImageUtils.compressFile(originalPath, compressedPath, 300, false);
		} catch (IOException e) {
			e.printStackTrace();
			// No partial file is left behind, so the upload of this path reports the failure.
			new File(compressedPath).delete();
		}
		
		return compressedPath;
	}
	
	public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            // A missing or empty version name yields "", and any exception, such as the package
            // not being found, also leaves the initial "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
	
	public static void requestStoragePermission(Activity activity) {
    	// Only write access is checked, but both storage permissions are requested together; the
    	// answer arrives in the activity's onRequestPermissionsResult with request code 1.
    	if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Do not have permissions, request them now
			ActivityCompat.requestPermissions(activity, storagePermissions, 1);
		}
    }
    
    public static void showToast(Context context,String msg) {
    	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
	public static void sendObjectMessage(Handler handler,Object object) {
		Message msg = new Message();
		// what is fixed at 2, so the receiving Handler must treat what 2 as an object payload.
		msg.what = 2;
		msg.obj = object;
		handler.sendMessage(msg);
	}
	
	public static void sendMessage(Handler handler,Object object,int arg1,int arg2,int what) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = object;
		handler.sendMessage(msg);
	}
	
	public static boolean isFastClick() {
		long currentTime = System.currentTimeMillis();
		long timeRange = currentTime-lastClickTime;
		// A click within 800 ms of the last accepted one is rejected without moving lastClickTime,
		// so a burst of taps is blocked only until 800 ms after the first; a zero or negative gap
		// counts as a normal click.
		if(0<timeRange && timeRange<800) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}
}
