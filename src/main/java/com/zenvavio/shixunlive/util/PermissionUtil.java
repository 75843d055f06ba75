/*
 * Requests only the permissions still missing, under one request code, and when the answer comes,
 * shows a single toast if any was refused.
 */
package com.zenvavio.shixunlive.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the camera, microphone and storage permissions that live teaching and pictures need.
 */
public class PermissionUtil {
	private static final String[] permissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static void requestPermissions(Activity activity) {
		requestPermissions(activity, 2); // 1 is CommonUtil.requestStoragePermission's
	}

	public static void requestPermissions(Activity activity, int requestCode) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When all four are granted, no dialog is shown and no result callback arrives.
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * The result is judged by grantResults alone; an empty array, as when the request was
	 * interrupted, shows no toast.
	 */
	public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		for (int result : grantResults) {
			// One refusal is enough, and the toast is shown only once.
			if (result != PackageManager.PERMISSION_GRANTED) {
				CommonUtil.showToast(activity, "缺少相机、麦克风或存储权限，请在设置中开启");
				return;
			}
		}
	}
}
