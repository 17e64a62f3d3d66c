/*
 * Debug logging that stays silent until canlog is set true; a null message prints as "null".
 */
package com.dalmeza.utils;

import android.util.Log;

public class Yayalog {
	public static boolean canlog = false;

	public static void loger(String msg) {
		loger("yayalog", msg);
	}

	public static void loger(String tag, String msg) {
		if (canlog) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
