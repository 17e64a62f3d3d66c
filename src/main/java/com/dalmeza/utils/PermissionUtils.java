/*
 * Thin wrappers over the AndroidX permission check and request calls. The result of a request
 * arrives later in the activity's onRequestPermissionsResult, carrying the request code passed
 * here.
 */
package com.dalmeza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
	//存储权限请求码
	public static final int WRITE_EXTERNAL_STORAGE = 10011;

	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		requestMorePermissions(activity, new String[]{permission}, requestCode);
	}

	public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
