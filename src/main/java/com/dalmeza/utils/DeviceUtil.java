/*
 * Reads app and device facts from the package manager, resources and telephony service: manifest
 * meta-data, version code, debuggable flag, orientation and device id. Failed lookups return null,
 * "0" or an empty string instead of throwing. getAppid is the exception, since it requires its
 * meta-data key to exist.
 */
package com.dalmeza.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

public class DeviceUtil {

	/**
	 * 读取application下meta-data的值，没有时返回null
	 */
	public static String getGameInfo(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares none; non-string values such as
			// numbers are returned through toString.
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppid(Context context) {
		// Every "kk" in the app-id meta-data is removed, e.g. "kk1234" gives "1234"; a missing key
		// makes getGameInfo return null and this call throws.
		return getGameInfo(context, "qianguo_app_id").replace("kk", "");
	}

	public static String getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public static boolean isDebug(Context context) {
		// True when the installed build is marked debuggable; App uses this to switch logging on.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static boolean isLandscape(Context context) {
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getIMEI(Context context) {
		try {
			// getDeviceId throws SecurityException without the phone-state permission; any
			// exception or a null id gives an empty string.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
